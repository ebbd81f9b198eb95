/*
 * Stores a per-player flag, outside item NBT, that lets armor slots count for off-hand hybrid
 * projections.
 */
package dev.gartetec.nightmareutils.api.weapon;

import net.minecraft.world.entity.player.Player;

/**
 * 武装穿戴（武器装备模式）状态。
 *
 * 该状态存于玩家持久化数据中，不写入物品 NBT。
 * 开启后，副手混合类投影也接受穿戴中的防具。
 */
public final class WeaponArmorMode {
    private static final String FLAG = "nightmareutils_weaponarmor";

    private WeaponArmorMode() {}

    public static boolean isEnabled(Player player) {
        return player != null && player.getPersistentData().getBoolean(FLAG);
    }

    public static void setEnabled(Player player, boolean enabled) {
        if (player == null) return;
        if (enabled) {
            player.getPersistentData().putBoolean(FLAG, true);
        } else {
            // Disabling removes the key instead of storing false; a missing key reads as false, so
            // both mean off.
            player.getPersistentData().remove(FLAG);
        }
    }
}
