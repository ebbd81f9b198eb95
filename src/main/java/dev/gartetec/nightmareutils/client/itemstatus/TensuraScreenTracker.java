/*
 * Tells whether a screen is the item status screen or any screen whose class name starts with the
 * Tensura mod's package.
 */
package dev.gartetec.nightmareutils.client.itemstatus;

import dev.gartetec.nightmareutils.client.screen.ItemStatusMainScreen;

import javax.annotation.Nullable;

import net.minecraft.client.gui.screens.Screen;

/** Detects when a Tensura menu or the item status screen is active. */
public final class TensuraScreenTracker {
    private TensuraScreenTracker() {
    }

    public static boolean isTensuraMenu(@Nullable Screen screen) {
        if (screen == null) {
            return false;
        }
        if (screen instanceof ItemStatusMainScreen) {
            return true;
        }
        // A prefix match on the class name also counts classes in subpackages, and nested or
        // anonymous classes in that package.
        return screen.getClass().getName().startsWith("io.github.manasmods.tensura");
    }
}
