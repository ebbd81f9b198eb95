// Stand-in for Minecraft's WorldBorder: a square centred on (centerX, centerZ) with side length size.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.999997E7D;

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(Vec3 pos) {
        return isWithinBounds(pos.x, pos.z);
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ()) && isWithinBounds(pos.getX() + 1, pos.getZ() + 1);
    }

    public double getMinX() {
        return centerX - size / 2.0D;
    }

    public double getMaxX() {
        return centerX + size / 2.0D;
    }

    public double getMinZ() {
        return centerZ - size / 2.0D;
    }

    public double getMaxZ() {
        return centerZ + size / 2.0D;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        // Only stores the new size, unlike Minecraft's border, which also tells its registered
        // listeners that the size changed.
        this.size = size;
    }

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }
}
