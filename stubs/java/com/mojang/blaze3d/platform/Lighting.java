// Stand-in for Minecraft's Lighting: GUI lighting switches, no-ops because nothing is drawn.
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {
    }

    public static void setupForFlatItems() {
    }

    public static void setupFor3DItems() {
    }
}
