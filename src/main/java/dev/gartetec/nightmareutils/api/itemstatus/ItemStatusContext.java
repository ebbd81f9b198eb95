package dev.gartetec.nightmareutils.api.itemstatus;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stable handles for menus and callers after resolution.
 */
public record ItemStatusContext(
        ItemStatusProvider provider,
        Player player,
        InteractionHand hand,
        ItemStack stack,
        ItemStatusViewKind viewKind,
        ItemStatusPolicies policies) {
}
