package dev.gartetec.nightmareutils.client.itemstatus;

import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusContext;
import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusRegistry;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Holds the resolved {@link ItemStatusContext} while a status menu is open.
 */
public final class ItemStatusClientSession {
    /**
     * One static context on the client: beginning a new one replaces the last.
     */
    @Nullable
    private static ItemStatusContext context;

    private ItemStatusClientSession() {
    }

    public static void begin(ItemStatusContext ctx) {
        context = ctx;
    }

    public static void clear() {
        context = null;
    }

    public static boolean isActive() {
        return context != null;
    }

    @Nullable
    public static ItemStatusContext context() {
        return context;
    }

    @Nullable
    public static InteractionHand hand() {
        return context == null ? null : context.hand();
    }

    /** Live held stack for {@link #context()}; null without a context, empty without a player. */
    @Nullable
    public static ItemStack stack() {
        if (context == null) {
            return null;
        }
        Player player = context.player();
        // Reads the hand on every call, so it reflects swaps since the session began.
        return player == null ? ItemStack.EMPTY : player.getItemInHand(context.hand());
    }

    /** True when {@code player} is the context's player and still holds a non-empty stack in its hand. */
    public static boolean isEditingSubject(@Nullable Player player) {
        if (context == null || player == null) {
            return false;
        }
        // Compares players by reference. stack() cannot be null here because context is non-null.
        return context.player() == player && !stack().isEmpty();
    }

    /**
     * Sets the context without opening a screen. Unlike openStatusMenu, a failed resolve keeps the
     * previous context.
     */
    public static boolean beginFromPlayer(@Nullable Player player, @Nullable InteractionHand preferredHand) {
        return ItemStatusRegistry.resolve(player, preferredHand)
                .map(ctx -> {
                    begin(ctx);
                    return true;
                })
                .orElse(false);
    }
}
