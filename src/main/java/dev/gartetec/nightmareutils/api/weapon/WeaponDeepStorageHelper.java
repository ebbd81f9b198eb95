/*
 * Picks which Nightmare weapon stack backs ability bar rows 3-5 and turns its stored slots into
 * Tensura AbilitySlot values. The search order is: on the client, the item-status session stack if
 * it qualifies; then the main hand; then the offhand; then, while armor mode is on, the first
 * qualifying armor piece. qualifies is the gate every lookup shares. A bar row maps to a storage
 * slot by subtracting EXTRA_SLOT_START, and the read uses the player's active preset.
 */
package dev.gartetec.nightmareutils.api.weapon;

import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.compat.TrNightmareCompat;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Weapon bar rows 3-5 use {@link WeaponItemAbilityStorage}; rows 0-2 stay on Tensura {@code abilities}.
 */
public final class WeaponDeepStorageHelper {
    public static final String DIRECTIVE_EGO_TAG = "nightmareutils_weapon_ego";
    /**
     * Row-to-slot example: bar row 4 reads storage slot 4 - 3 = 1. The range 3..5 gives the three
     * slots that WeaponItemAbilityStorage keeps per preset.
     */
    public static final int EXTRA_SLOT_START = 3;
    public static final int EXTRA_SLOT_END = 5;

    private WeaponDeepStorageHelper() {
    }

    /** Whether the entity has a weapon backing rows 3-5. */
    public static boolean hasWeaponDeepStorage(LivingEntity entity) {
        return getDeepStorageWeapon(entity) != null;
    }

    /**
     * Main/off/armor weapon used for rows 3-5.
     * Client: prefers {@link ItemStatusClientSession} when it qualifies.
     */
    public static @Nullable ItemStack getDeepStorageWeapon(LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return null;
        }
        // Only the client checks the session stack, so client and server can pick different
        // weapons for the same player.
        if (entity.level().isClientSide()) {
            ItemStack session = ItemStatusClientSession.stack();
            if (session != null && !session.isEmpty() && qualifies(session, player)) {
                return session;
            }
        }
        ItemStack main = player.getMainHandItem();
        if (qualifies(main, player)) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (qualifies(off, player)) {
            return off;
        }
        // The armor fallback only runs when neither hand qualifies; getFirst returns the earliest
        // qualifying armor piece in collection order.
        if (WeaponArmorMode.isEnabled(player)) {
            List<ItemStack> armor = collectWeaponArmorStacks(player);
            if (!armor.isEmpty()) {
                return armor.getFirst();
            }
        }
        return null;
    }

    /**
     * Equipped armor that qualifies as a Nightmare weapon.
     * Empty when the player is null or armor mode is off.
     */
    public static List<ItemStack> collectWeaponArmorStacks(Player player) {
        // The empty result is an immutable List.of(). The filled result is a new ArrayList that
        // callers may extend.
        if (player == null || !WeaponArmorMode.isEnabled(player)) {
            return List.of();
        }
        List<ItemStack> out = new ArrayList<>(4);
        // Slots are scanned in EquipmentSlot declaration order and only HUMANOID_ARMOR slots are
        // kept. That order decides which armor piece is index 0, the main fallback, and index 1,
        // the offhand fallback in getOffhandHybridStack.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (qualifies(armor, player)) {
                out.add(armor);
            }
        }
        return out;
    }

    /** Same as {@link #getDeepStorageWeapon(LivingEntity)}. */
    public static @Nullable ItemStack resolveWeaponStack(Player player) {
        return getDeepStorageWeapon(player);
    }

    public static boolean qualifies(ItemStack stack, Player player) {
        // A null or empty stack, or any item that is not a Nightmare weapon, fails before any NBT
        // is read.
        if (stack == null || stack.isEmpty() || !NightmareWeaponUtil.isNightmareWeapon(stack)) {
            return false;
        }
        if (!NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
            return false;
        }
        // The cheaper skill-instance and skill-id checks run first; the preset scan below is the
        // last resort.
        if (!WeaponSkillCompat.readInstances(stack).isEmpty()) {
            return true;
        }
        if (!NightmareWeaponUtil.getSkillIds(stack).isEmpty()) {
            return true;
        }
        // The scan covers all 9 presets × 3 slots, so it can make up to 27 getSlot reads. A skill
        // stored on any preset qualifies the weapon, not only a skill on the player's active
        // preset.
        for (int preset = 0; preset < WeaponItemAbilityStorage.PRESET_COUNT; preset++) {
            for (int slot = 0; slot < WeaponItemAbilityStorage.SLOTS_PER_PRESET; slot++) {
                WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, preset, slot);
                if (stored != null && stored.skillId() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    public static @Nullable WeaponItemAbilityStorage.StoredSlot deepStored(
            ItemStack weapon, Player player, int barSlot) {
        // Rows outside 3..5 return null rather than an empty slot, so callers can tell an
        // out-of-range row from an empty one.
        if (weapon == null || player == null || barSlot < EXTRA_SLOT_START || barSlot > EXTRA_SLOT_END) {
            return null;
        }
        int preset = WeaponPresetAlignment.playerActivePreset(player);
        return WeaponItemAbilityStorage.getSlot(weapon, preset, barSlot - EXTRA_SLOT_START);
    }

    public static AbilitySlot deepBarSlot(ItemStack weapon, Player player, int barSlot) {
        return toAbilitySlot(deepStored(weapon, player, barSlot));
    }

    /**
     * Never returns null. It returns the empty AbilitySlot when no stack or id is stored, or when
     * the id does not resolve to a registered skill. Callers test getSkill() instead of testing
     * for null.
     */
    public static AbilitySlot toAbilitySlot(WeaponItemAbilityStorage.StoredSlot stored) {
        if (stored == null || stored.skillId() == null) {
            return AbilitySlot.getEmpty();
        }
        ManasSkill skill = stored.resolveSkill();
        if (skill == null) {
            return AbilitySlot.getEmpty();
        }
        return new AbilitySlot(skill, stored.mode());
    }

    /** Delegates to {@link TrNightmareCompat#suppressUltimateDeepStorage}. */
    public static boolean shouldOverrideAstralDeepStorage(LivingEntity entity) {
        return TrNightmareCompat.suppressUltimateDeepStorage(entity);
    }

    /** Qualifying offhand stack, else the second weapon armor stack in armor mode. */
    public static @Nullable ItemStack getOffhandHybridStack(Player player) {
        // Unlike getDeepStorageWeapon, this checks the offhand alone, without first checking the
        // main hand.
        ItemStack off = player.getOffhandItem();
        if (qualifies(off, player)) {
            return off;
        }
        if (WeaponArmorMode.isEnabled(player)) {
            List<ItemStack> armor = collectWeaponArmorStacks(player);
            if (armor.size() > 1) {
                return armor.get(1);
            }
        }
        return null;
    }

    public static InteractionHand getEditingHand(Player player) {
        ItemStack main = player.getMainHandItem();
        if (qualifies(main, player)) {
            return InteractionHand.MAIN_HAND;
        }
        ItemStack off = player.getOffhandItem();
        if (qualifies(off, player)) {
            return InteractionHand.OFF_HAND;
        }
        // It falls back to MAIN_HAND even when neither hand qualifies, so this result alone does
        // not show that a weapon is held.
        return InteractionHand.MAIN_HAND;
    }
}
