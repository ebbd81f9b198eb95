// Stand-in for Minecraft's WorldCoordinates: three coordinates, each absolute or relative (~) to the source's position.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class WorldCoordinates implements Coordinates {
    private final double x;
    private final double y;
    private final double z;
    private final boolean relativeX;
    private final boolean relativeY;
    private final boolean relativeZ;

    public WorldCoordinates(double x, boolean relativeX, double y, boolean relativeY, double z, boolean relativeZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.relativeX = relativeX;
        this.relativeY = relativeY;
        this.relativeZ = relativeZ;
    }

    @Override
    public Vec3 getPosition(CommandSourceStack source) {
        Vec3 origin = source.getPosition();
        return new Vec3(relativeX ? origin.x + x : x, relativeY ? origin.y + y : y, relativeZ ? origin.z + z : z);
    }
}
