/*
 * Holds one shared integer constant; the class cannot be instantiated.
 */
package dev.gartetec.nightmareutils.mimicry;

public final class MimicryConstants {
    public static final int TEMP_SKILL_REMOVE_TIME = -2;

    private MimicryConstants() {}
}
