/*
 * Keeps a client-side map from skill id to copies of the skill instances stored on Nightmare
 * weapons held in either hand, so the HUD can still get data for skills read from those weapons.
 * Whenever either held stack differs in item or components from the snapshot kept in cachedMain
 * and cachedOff, the map is rebuilt from both hands. It is cleared when there is no player.
 * resolve runs this check before every lookup, so callers never need to tick it first.
 */
package dev.gartetec.nightmareutils.client.weapon;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Builds a lookup of {@link ManasSkillInstance}s read from Nightmare weapons in
 * both hands so the HUD can show cooldowns / mastery for them.
 *
 * <p>The lookup is only rebuilt when either held stack changes.</p>
 */
public final class WeaponHudSkillCache {
    private static final Map<ResourceLocation, ManasSkillInstance> BY_SKILL = new HashMap<>();

    private static ItemStack cachedMain = ItemStack.EMPTY;
    private static ItemStack cachedOff = ItemStack.EMPTY;

    private WeaponHudSkillCache() {
    }

    public static void tick(@Nullable LocalPlayer player) {
        if (player == null) {
            BY_SKILL.clear();
            cachedMain = ItemStack.EMPTY;
            cachedOff = ItemStack.EMPTY;
            return;
        }

        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        if (ItemStack.isSameItemSameComponents(main, cachedMain)
                && ItemStack.isSameItemSameComponents(off, cachedOff)) {
            return;
        }

        // Stores copies so the next comparison is made against a snapshot rather than the live
        // held stack, which could change in place.
        cachedMain = main.copy();
        cachedOff = off.copy();
        BY_SKILL.clear();
        // The main hand is read first and putIfAbsent keeps the first instance for each id, so a
        // skill found on both weapons reports the main-hand copy.
        ingest(main);
        ingest(off);
    }

    @Nullable
    public static ManasSkillInstance resolve(LocalPlayer player, ManasSkill skill) {
        // A null skill returns before tick, so that lookup does not refresh the map.
        if (skill == null) return null;
        tick(player);
        return BY_SKILL.get(skill.getRegistryName());
    }

    private static void ingest(ItemStack stack) {
        if (!NightmareWeaponUtil.isNightmareWeapon(stack)) return;
        for (ManasSkillInstance instance : WeaponSkillCompat.readInstances(stack)) {
            BY_SKILL.putIfAbsent(instance.getSkillId(), instance.copy());
        }
    }
}
