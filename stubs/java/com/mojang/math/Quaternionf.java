// Stand-in for JOML's Quaternionf (JOML is not available here): a rotation as x, y, z, w.
package com.mojang.math;

public record Quaternionf(float x, float y, float z, float w) {
    /** Rotation by {@code radians} around the unit axis (ax, ay, az). */
    public static Quaternionf axisAngle(float ax, float ay, float az, float radians) {
        float s = (float) Math.sin(radians / 2.0);
        return new Quaternionf(ax * s, ay * s, az * s, (float) Math.cos(radians / 2.0));
    }
}
