package dev.gartetec.nightmareutils.client;

import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClient;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

/**
 * Client entry for editing a held weapon's abilities through the item status menu.
 */
public final class WeaponTensuraGuiClient {
    private WeaponTensuraGuiClient() {}

    /** Open the item status menu for the item in {@code hand}. */
    public static void beginWeaponAbilityEditor(InteractionHand hand) {
        // Does nothing when there is no client player.
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        ItemStatusClient.openStatusMenu(player, hand);
    }

    /** Hand currently edited (matches {@link #isEditingWeaponAbilities}). */
    @Nullable
    public static InteractionHand editingHand() {
        // Reads the shared session, so this is null whenever no status menu context is held.
        return ItemStatusClientSession.hand();
    }

    public static boolean isEditingWeaponAbilities(@Nullable Player player) {
        return ItemStatusClientSession.isEditingSubject(player);
    }

    public static void clearWeaponAbilityEditor() {
        // Clearing the session also makes WeaponTensuraAbilitySync.isActive false, so later preset
        // actions are dropped.
        ItemStatusClientSession.clear();
    }

}
