package dev.gartetec.nightmareutils.api.itemstatus;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Opt-in integration point for Status / equipment UI and other item-anchored stat views.
 * Implementations must be side-safe (reads of stored data only unless documented otherwise).
 */
public interface ItemStatusProvider {

    /**
     * Identifies the provider; the registry orders and matches by priority and qualifies(), not by
     * this id.
     */
    ResourceLocation id();

    /**
     * Lower runs first when several providers might qualify the same stack.
     * Keep the Nightmare Weapon built-in using a lower value than generic fallbacks.
     */
    default int priority() {
        // Providers left at 100 sort after the built-in weapon provider at 10, and the lowest
        // value is asked first.
        return 100;
    }

    /**
     * Whether this stack should be handled by this provider for the current UI context.
     */
    boolean qualifies(Player player, ItemStack stack, InteractionHand hand);

    /**
     * Read once when a context is built; the stored value does not follow later changes to the
     * stack.
     */
    ItemStatusViewKind viewKind(ItemStack stack);

    /**
     * Also captured once into ItemStatusContext, so menus see the policies from resolution time.
     */
    ItemStatusPolicies policies(ItemStack stack);

    /**
     * Header / “armor stand” style title. Default: vanilla hover name.
     */
    default Component displayName(ItemStack stack) {
        return stack.getHoverName();
    }

    /**
     * Registry id of the stack. Default: item registry key.
     */
    @Nullable
    default ResourceLocation registryId(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * When {@code false}, Status should hide “Ability config →” and related menus.
     * Default: {@code true}.
     */
    default boolean hasAbilityEditor(Player player, ItemStack stack) {
        return true;
    }
}
