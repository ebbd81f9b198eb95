// Stand-in for Minecraft's Direction: the six axis directions with their unit steps.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0),
    UP("up", 0, 1, 0),
    NORTH("north", 0, 0, -1),
    SOUTH("south", 0, 0, 1),
    WEST("west", -1, 0, 0),
    EAST("east", 1, 0, 0);

    private final String name;
    private final Vec3i normal;

    Direction(String name, int x, int y, int z) {
        this.name = name;
        this.normal = new Vec3i(x, y, z);
    }

    public String getName() {
        return name;
    }

    public Vec3i getNormal() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    @Override
    public String toString() {
        return name;
    }
}
