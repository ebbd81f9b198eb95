// Stand-in for Minecraft's PoseStack: keeps only the push/pop depth; transforms are not computed.
package com.mojang.blaze3d.vertex;

import java.util.NoSuchElementException;

import com.mojang.math.Quaternionf;

public class PoseStack {
    private int depth;

    public void pushPose() {
        depth++;
    }

    public void popPose() {
        if (depth == 0) {
            throw new NoSuchElementException("PoseStack popped more often than pushed");
        }
        depth--;
    }

    /** True when every push has been popped. */
    public boolean clear() {
        return depth == 0;
    }

    public void translate(float x, float y, float z) {
    }

    public void translate(double x, double y, double z) {
    }

    public void scale(float x, float y, float z) {
    }

    public void mulPose(Quaternionf rotation) {
    }
}
