/*
 * Maps a player's active ability preset to a "shadow" index at SHADOW_OFFSET plus the preset, and
 * maps it back.
 */
package dev.gartetec.nightmareutils.api.weapon;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.IAbility;

import net.minecraft.world.entity.player.Player;

public final class WeaponPresetAlignment {

    public static final int SHADOW_OFFSET = 100;

    private WeaponPresetAlignment() {}

    public static int shadowIndex(int playerPreset) {
        // floorMod wraps any int, including negatives, into 0..PRESET_COUNT-1, so -1 maps to
        // SHADOW_OFFSET + PRESET_COUNT - 1.
        return SHADOW_OFFSET + Math.floorMod(playerPreset, WeaponItemAbilityStorage.PRESET_COUNT);
    }

    public static int playerPresetFromShadow(int shadowIndex) {
        return Math.floorMod(shadowIndex - SHADOW_OFFSET, WeaponItemAbilityStorage.PRESET_COUNT);
    }

    public static int playerActivePreset(Player player) {
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        if (ability == null) {
            // A player without ability storage is treated as being on preset 0.
            return 0;
        }
        return Math.floorMod(ability.getActivePreset(), WeaponItemAbilityStorage.PRESET_COUNT);
    }
}
