/*
 * After an item stack is edited for a player, makes sure its gear data exists and persists it as
 * the held item. It then forces a full skill-bridge resync, marks the inventory changed and
 * broadcasts the open menu. Null players and empty stacks are ignored.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class ItemEditSync {
    private ItemEditSync() {
    }

    public static void afterItemChanged(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }
        WeaponItemEpUtil.ensureGearExistence(player.serverLevel(), stack);
        WeaponItemEpUtil.persistHeld(player, stack);
        ItemSkillBridgeService.forceResync(player);
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
    }
}
