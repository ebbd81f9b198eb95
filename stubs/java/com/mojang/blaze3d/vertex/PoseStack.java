// Stand-in for Minecraft's PoseStack: keeps the push/pop depth and the x/y translation and scale (enough to place GUI
// drawing on the screen); z and rotations are not computed.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.NoSuchElementException;

import com.mojang.math.Quaternionf;

public class PoseStack {
    private final Deque<double[]> saved = new ArrayDeque<>();
    /** Translation x, y and scale x, y. */
    private double[] pose = {0.0, 0.0, 1.0, 1.0};

    public void pushPose() {
        saved.push(pose.clone());
    }

    public void popPose() {
        if (saved.isEmpty()) {
            throw new NoSuchElementException("PoseStack popped more often than pushed");
        }
        pose = saved.pop();
    }

    /** True when every push has been popped. */
    public boolean clear() {
        return saved.isEmpty();
    }

    public void translate(float x, float y, float z) {
        translate((double) x, y, z);
    }

    public void translate(double x, double y, double z) {
        pose[0] += pose[2] * x;
        pose[1] += pose[3] * y;
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    public void mulPose(Quaternionf rotation) {
    }

    /** Where a point of the current pose lands on the screen. */
    public int standinX(double x) {
        return (int) Math.round(pose[0] + pose[2] * x);
    }

    public int standinY(double y) {
        return (int) Math.round(pose[1] + pose[3] * y);
    }
}
