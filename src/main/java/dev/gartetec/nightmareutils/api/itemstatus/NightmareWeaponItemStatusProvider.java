/*
 * Built-in provider that claims any stack WeaponDeepStorageHelper.qualifies accepts for the
 * player. It frames that stack as ARMOR_STAND and applies the Nightmare Weapon policy defaults:
 * deep ability bar on, weapon passives counted as slotted, armor actives not counted.
 */
package dev.gartetec.nightmareutils.api.itemstatus;

import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Built-in provider: Nightmare Weapons using the existing deep-storage / ability-slot stack.
 */
public final class NightmareWeaponItemStatusProvider implements ItemStatusProvider {

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
            "nightmareutils", "nightmare_weapon");

    @Override
    public ResourceLocation id() {
        return ID;
    }

    @Override
    public int priority() {
        // 10 sorts ahead of the interface default of 100, so this provider is asked before any
        // provider that keeps the default priority.
        return 10;
    }

    @Override
    public boolean qualifies(Player player, ItemStack stack, InteractionHand hand) {
        // The hand argument is ignored, so the same stack qualifies in either hand.
        return WeaponDeepStorageHelper.qualifies(stack, player);
    }

    @Override
    public ItemStatusViewKind viewKind(ItemStack stack) {
        return ItemStatusViewKind.ARMOR_STAND;
    }

    @Override
    public ItemStatusPolicies policies(ItemStack stack) {
        return ItemStatusPolicies.nightmareWeaponDefaults();
    }
}
