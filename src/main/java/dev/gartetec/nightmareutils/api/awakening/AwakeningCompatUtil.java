/*
 * Bridges to an optional external mod purely through reflection, so this class loads and runs
 * whether or not that mod is present. One path invokes the external static awakening method, and
 * the four flag queries share readExistenceFlag, which fetches the player's existence object and
 * calls a named no-argument getter on it. Every failure, including a missing class or method, is
 * swallowed and reported as false.
 */
package dev.gartetec.nightmareutils.api.awakening;

import java.lang.reflect.Method;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

// Tensura is accessed via reflection so it stays an optional dependency.
public final class AwakeningCompatUtil {
    private AwakeningCompatUtil() {}

    /**
     * Returns true only when the reflective call completes without throwing; isHero is passed
     * straight through as the second argument.
     */
    public static boolean triggerTensuraAwakening(Player player, boolean isHero) {
        try {
            Class<?> raceHelperClass = Class.forName("io.github.manasmods.tensura.race.RaceHelper");
            Method awakening = raceHelperClass.getMethod("awakening", LivingEntity.class, boolean.class);
            awakening.invoke(null, player, isHero);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean isTrueHero(Player player) {
        return readExistenceFlag(player, "isTrueHero");
    }

    public static boolean isTrueDemonLord(Player player) {
        return readExistenceFlag(player, "isTrueDemonLord");
    }

    public static boolean isHeroEgg(Player player) {
        return readExistenceFlag(player, "isHeroEgg");
    }

    public static boolean isDemonLordSeed(Player player) {
        return readExistenceFlag(player, "isDemonLordSeed");
    }

    private static boolean readExistenceFlag(Player player, String getterName) {
        try {
            Class<?> tensuraStoragesClass = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Method getExistence = tensuraStoragesClass.getMethod("getExistenceFrom", LivingEntity.class);
            Object existence = getExistence.invoke(null, player);
            if (existence == null) {
                return false;
            }
            // The getter is looked up on the runtime class, so it must be public on that object; a
            // null or non-Boolean result counts as false.
            Method getter = existence.getClass().getMethod(getterName);
            Object value = getter.invoke(existence);
            return value instanceof Boolean bool && bool;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
