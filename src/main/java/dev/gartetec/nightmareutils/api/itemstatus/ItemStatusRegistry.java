/*
 * Keeps a single static list of providers sorted by ascending priority, and resolves which
 * provider owns an item a player is holding. register adds a provider and re-sorts the list.
 * resolve picks which hands to try and in what order. match walks the sorted providers and returns
 * a context from the first one whose qualifies accepts the stack. The context stores the view kind
 * and policies computed at that moment, so later callers read them without asking the provider
 * again.
 */
package dev.gartetec.nightmareutils.api.itemstatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Ordered list of {@link ItemStatusProvider}s. First qualifying provider wins (see {@link ItemStatusProvider#priority()}).
 */
public final class ItemStatusRegistry {

    private static final List<ItemStatusProvider> PROVIDERS = new ArrayList<>();

    private ItemStatusRegistry() {
    }

    public static void register(ItemStatusProvider provider) {
        PROVIDERS.add(provider);
        // Re-sorting after every add keeps the list ordered whatever the registration order;
        // List.sort is stable, so providers with equal priority keep insertion order. Example:
        // registering a default-priority (100) provider and then the weapon provider (10) still
        // checks the weapon provider first.
        PROVIDERS.sort(Comparator.comparingInt(ItemStatusProvider::priority));
    }

    /** Prefers main hand, then off hand, for item-stat anchors. */
    public static Optional<ItemStatusContext> resolve(Player player) {
        return resolve(player, null);
    }

    /**
     * Resolves an {@link ItemStatusContext} for either a specific hand or automatically
     * (main hand first, then off hand) when {@code preferredHand} is {@code null}.
     */
    public static Optional<ItemStatusContext> resolve(Player player, @Nullable InteractionHand preferredHand) {
        if (player == null) {
            return Optional.empty();
        }
        // A preferred hand is tried first, but if it yields nothing the loop below still checks
        // the other hand, so a non-null hand is a preference, not a restriction.
        if (preferredHand != null) {
            ItemStack stack = player.getItemInHand(preferredHand);
            Optional<ItemStatusContext> direct = match(player, preferredHand, stack);
            if (direct.isPresent()) return direct;
        }
        // InteractionHand.values() is MAIN_HAND then OFF_HAND, which gives the main-hand-first
        // order when no hand is preferred.
        for (InteractionHand hand : InteractionHand.values()) {
            // Skips the preferred hand, which was already checked above and failed.
            if (hand == preferredHand) continue;
            Optional<ItemStatusContext> found = match(player, hand, player.getItemInHand(hand));
            if (found.isPresent()) {
                return found;
            }
        }
        return Optional.empty();
    }

    private static Optional<ItemStatusContext> match(Player player, InteractionHand hand, ItemStack stack) {
        // Empty stacks never reach any provider, so qualifies implementations are not called with
        // an empty hand.
        if (stack.isEmpty()) {
            return Optional.empty();
        }
        for (ItemStatusProvider provider : PROVIDERS) {
            if (provider.qualifies(player, stack, hand)) {
                // viewKind and policies are evaluated once here and frozen into the context.
                return Optional.of(new ItemStatusContext(
                        provider,
                        player,
                        hand,
                        stack,
                        provider.viewKind(stack),
                        provider.policies(stack)
                ));
            }
        }
        return Optional.empty();
    }
}
