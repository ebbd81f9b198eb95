/*
 * Flips the toggle flag of a skill stored on a nightmare weapon and finds a weapon that stores a
 * given skill id. Both work directly on the item's stored skill list, with no runtime instance or
 * execution frame involved. toggleOnItem writes the changed list back to the stack and reports the
 * edit through ItemEditSync.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/**
 * 아이템 스킬 슬롯 토글.
 */
public final class ItemSkillToggleService {
    private ItemSkillToggleService() {
    }

    /**
     * Refuses non-nightmare weapons and players for whom canUseSpecialFunctions fails. It flips
     * the first entry with the id, for example false to true and then back to false on the next
     * call, and writes the whole list back. Returns false when no entry has the id.
     */
    public static boolean toggleOnItem(ServerPlayer player, ItemStack stack, ResourceLocation skillId) {
        if (!NightmareWeaponUtil.isNightmareWeapon(stack) || !NightmareWeaponUtil.canUseSpecialFunctions(player, stack)) {
            return false;
        }
        List<ManasSkillInstance> instances = WeaponSkillCompat.readInstances(stack);
        for (ManasSkillInstance itemSkill : instances) {
            if (!skillId.equals(itemSkill.getSkillId())) {
                continue;
            }
            itemSkill.setToggled(!itemSkill.isToggled());
            WeaponSkillCompat.writeInstancesPublic(stack, instances);
            ItemEditSync.afterItemChanged(player, stack);
            return true;
        }
        return false;
    }

    /**
     * Searches the main hand, then the offhand, then every inventory slot, then the humanoid armor
     * slots, and returns the first stack storing the skill. Returns null if none does.
     */
    @Nullable
    public static ItemStack findWeaponWithSkill(ServerPlayer player, ResourceLocation skillId) {
        ItemStack main = player.getMainHandItem();
        if (hasSkill(main, skillId)) {
            return main;
        }
        ItemStack off = player.getOffhandItem();
        if (hasSkill(off, skillId)) {
            return off;
        }
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (hasSkill(stack, skillId)) {
                return stack;
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack armor = player.getItemBySlot(slot);
                if (hasSkill(armor, skillId)) {
                    return armor;
                }
            }
        }
        return null;
    }

    /**
     * Non-nightmare stacks are rejected before their skill list is read.
     */
    private static boolean hasSkill(ItemStack stack, ResourceLocation skillId) {
        if (!NightmareWeaponUtil.isNightmareWeapon(stack)) {
            return false;
        }
        return WeaponSkillCompat.readInstances(stack).stream()
                .anyMatch(i -> skillId.equals(i.getSkillId()));
    }
}
