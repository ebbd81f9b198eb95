/*
 * Once every 20 game ticks on each server level, removes duplicate nightmare weapons that share a
 * weapon UUID, then archives the nightmare items each player holds in the main hand or wears as
 * armor. Deduplication keeps the highest-scoring copy and strips nightmare data from the rest;
 * archiving runs afterwards, so a stripped copy no longer counts as a nightmare weapon and is
 * skipped. The canonical map is built anew each pass but shared by all players of that level, so a
 * duplicate split across two players is resolved as well.
 */
package dev.gartetec.nightmareutils.service.weapon;

import dev.gartetec.nightmareutils.api.weapon.ItemArchiveUtil;
import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class ItemCacheAutosaveService {

    private ItemCacheAutosaveService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        if (level.getGameTime() % 20L != 0L) {
            return;
        }

        Map<UUID, ItemStack> canonicalByUuid = new HashMap<>();

        for (ServerPlayer player : level.players()) {
            dedupeInventoryNightmareItems(player, canonicalByUuid);

            ItemStack mainHand = player.getMainHandItem();
            if (NightmareWeaponUtil.isNightmareWeapon(mainHand)) {
                ItemArchiveUtil.archive(player, mainHand);
            }

            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Only the four humanoid armor slots pass; the main hand is handled above and the
                // offhand is not archived here.
                if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                    continue;
                }
                ItemStack equipped = player.getItemBySlot(slot);
                if (NightmareWeaponUtil.isNightmareWeapon(equipped)) {
                    ItemArchiveUtil.archive(player, equipped);
                }
            }
        }
    }

    private static void dedupeInventoryNightmareItems(ServerPlayer player, Map<UUID, ItemStack> canonicalByUuid) {
        // The container size spans the main inventory, armor and offhand slots, so all of them are
        // deduplicated.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
                continue;
            }

            UUID uuid = NightmareWeaponUtil.getWeaponUuid(stack);
            ItemStack canonical = canonicalByUuid.get(uuid);
            if (canonical == null) {
                canonicalByUuid.put(uuid, stack);
                continue;
            }

            // Strict comparison means a tie keeps the copy seen first, which may sit in another
            // player's inventory.
            if (isCurrentPreferred(stack, canonical)) {
                NightmareWeaponUtil.stripNightmareData(canonical);
                canonicalByUuid.put(uuid, stack);
            } else {
                NightmareWeaponUtil.stripNightmareData(stack);
            }
        }
    }

    private static boolean isCurrentPreferred(ItemStack current, ItemStack canonical) {
        return score(current) > score(canonical);
    }

    private static int score(ItemStack stack) {
        int score = 0;
        // Every stack compared here has already passed the nightmare check, so this term is equal
        // on both sides; e.g. two skill instances, three skill ids, one enchantment and no damage
        // give 1000 + 40 + 6 + 10 + 5 = 1061.
        if (NightmareWeaponUtil.isNightmareWeapon(stack)) {
            score += 1000;
        }
        score += NightmareWeaponUtil.getSkillInstanceListCopy(stack).size() * 20;
        score += NightmareWeaponUtil.getSkillIds(stack).size() * 2;
        score += stack.getEnchantments().size() * 10;
        score += stack.getDamageValue() == 0 ? 5 : 0;
        return score;
    }
}
