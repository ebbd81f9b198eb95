// Stand-in for Minecraft's Window: the window handle and its GUI-scaled size, set by the host.
package com.mojang.blaze3d.platform;

public final class Window {
    private final long window;
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(long window, int guiScaledWidth, int guiScaledHeight) {
        this.window = window;
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    public long getWindow() {
        return window;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
