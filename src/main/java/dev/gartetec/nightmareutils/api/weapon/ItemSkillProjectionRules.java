/*
 * Decides whether a projected toggle skill taken from an item should be on by checking where the
 * source item sits on the player. Items are matched by their Nightmare weapon UUID, not by stack
 * identity.
 */
package dev.gartetec.nightmareutils.api.weapon;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * 物品技能投影规则：按 source_kind 决定投影技能是否激活。
 * OFFHAND_HYBRID 在武装穿戴模式开启时也接受穿戴中的防具。
 */
public final class ItemSkillProjectionRules {
    private ItemSkillProjectionRules() {}

    /**
     * held_active never activates here. worn_passive needs the source in an armor slot.
     * offhand_hybrid accepts the off hand, or an armor slot when weapon armor mode is on. Unknown
     * kinds give false.
     */
    public static boolean shouldActivateProjectedToggle(ItemStack source, ServerPlayer player, String sourceKind) {
        if (source == null || source.isEmpty() || player == null || sourceKind == null) return false;
        return switch (sourceKind) {
            case ItemSkillProjectionTags.KIND_HELD_ACTIVE -> false;
            case ItemSkillProjectionTags.KIND_WORN_PASSIVE -> isWornArmor(source, player);
            case ItemSkillProjectionTags.KIND_OFFHAND_HYBRID -> matchesUuid(player.getOffhandItem(), source)
                    || (WeaponArmorMode.isEnabled(player) && isWornArmor(source, player));
            default -> false;
        };
    }

    /** 仅人形防具槽位允许穿戴时的运行期开关。 */
    public static boolean allowsWornRuntimeToggle(EquipmentSlot slot) {
        return slot != null && slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR;
    }

    private static boolean isWornArmor(ItemStack source, ServerPlayer player) {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) continue;
            if (matchesUuid(player.getItemBySlot(slot), source)) return true;
        }
        return false;
    }

    /**
     * Only the candidate stack must carry the Nightmare flag; reading the source's UUID assigns
     * one to it if it has none.
     */
    private static boolean matchesUuid(ItemStack stack, ItemStack source) {
        if (stack == null || stack.isEmpty() || !NightmareWeaponUtil.isNightmareWeapon(stack)) return false;
        UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(source);
        return sourceUuid.equals(NightmareWeaponUtil.getWeaponUuid(stack));
    }
}
