/*
 * Registers the boolean game rule nightmareutilstest, default false, in the player category.
 */
package dev.gartetec.nightmareutils.config;

import net.minecraft.world.level.GameRules;

public final class NightmareUtilsGameRules {
    /**
     * Registration happens when this class is first initialized.
     */
    public static final GameRules.Key<GameRules.BooleanValue> NIGHTMARE_UTILS_TEST =
            GameRules.register("nightmareutilstest", GameRules.Category.PLAYER, GameRules.BooleanValue.create(false));

    private NightmareUtilsGameRules() {
    }
}
