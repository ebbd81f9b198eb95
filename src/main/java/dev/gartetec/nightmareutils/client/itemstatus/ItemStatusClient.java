/*
 * Opens the item status screen and keeps ItemStatusClientSession in step with it. When the
 * player's item resolves, the session begins before the screen is built, so screen setup can read
 * the new context. A failed resolve clears any earlier session. reopenStatusMenu reuses the stored
 * context without resolving again.
 */
package dev.gartetec.nightmareutils.client.itemstatus;

import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusContext;
import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusRegistry;
import dev.gartetec.nightmareutils.client.screen.ItemStatusMainScreen;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public final class ItemStatusClient {
    private ItemStatusClient() {
    }

    public static boolean openStatusMenu(@Nullable Player player, @Nullable InteractionHand preferredHand) {
        if (player == null) {
            return false;
        }
        return ItemStatusRegistry.resolve(player, preferredHand)
                .map(ctx -> {
                    ItemStatusClientSession.begin(ctx);
                    ScreenHelper.openScreen(new ItemStatusMainScreen(ctx));
                    return true;
                })
                .orElseGet(() -> {
                    ItemStatusClientSession.clear();
                    return false;
                });
    }

    public static boolean reopenStatusMenu() {
        ItemStatusContext ctx = ItemStatusClientSession.context();
        if (ctx == null) {
            return false;
        }
        ScreenHelper.openScreen(new ItemStatusMainScreen(ctx));
        return true;
    }

    public static boolean tryOpenFromInput(@Nullable Player player) {
        if (player == null) {
            return false;
        }
        // The item is resolved once here only as a check, and openStatusMenu then resolves again
        // with no preferred hand. An early false from this check leaves any existing session
        // untouched, unlike a failed openStatusMenu.
        if (ItemStatusRegistry.resolve(player).isEmpty()) {
            return false;
        }
        return openStatusMenu(player, null);
    }
}
