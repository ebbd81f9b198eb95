// Stand-in for Minecraft's Axis: rotations around the six axis directions.
package com.mojang.math;

@FunctionalInterface
public interface Axis {
    Axis XN = radians -> Quaternionf.axisAngle(-1, 0, 0, radians);
    Axis XP = radians -> Quaternionf.axisAngle(1, 0, 0, radians);
    Axis YN = radians -> Quaternionf.axisAngle(0, -1, 0, radians);
    Axis YP = radians -> Quaternionf.axisAngle(0, 1, 0, radians);
    Axis ZN = radians -> Quaternionf.axisAngle(0, 0, -1, radians);
    Axis ZP = radians -> Quaternionf.axisAngle(0, 0, 1, radians);

    /**
     * This stub returns an immutable record, whereas Minecraft's Axis returns a mutable JOML
     * Quaternionf.
     */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
