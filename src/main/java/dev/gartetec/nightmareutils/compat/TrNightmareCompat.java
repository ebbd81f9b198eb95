package dev.gartetec.nightmareutils.compat;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Optional compatibility with TrNightmare. Presence is detected reflectively so this mod does not require it.
 */
public final class TrNightmareCompat {

    public static final ResourceLocation BODY_DOUBLE = ResourceLocation.fromNamespaceAndPath("trnightmare", "body_double");

    private static final String ULTIMATE_DEEP_STORAGE = "com.github.hvnbael.trnightmare.util.UltimateDeepStorageHelper";

    /**
     * Null until the first isLoaded call, then cached; concurrent first probes store the same
     * result.
     */
    private static volatile Boolean loaded;

    private TrNightmareCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            try {
                Class.forName(ULTIMATE_DEEP_STORAGE);
                loaded = true;
            } catch (ClassNotFoundException ex) {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * True when Ultimate Deep Storage should be suppressed for this entity: a player with any weapon bar binding.
     */
    public static boolean suppressUltimateDeepStorage(@Nullable LivingEntity entity) {
        if (entity instanceof Player player) {
            return WeaponBarBindings.resolve(player).any();
        }
        return false;
    }
}
