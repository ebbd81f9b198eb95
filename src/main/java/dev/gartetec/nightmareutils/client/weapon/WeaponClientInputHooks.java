package dev.gartetec.nightmareutils.client.weapon;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.data.TensuraItemTags;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Raw scroll interception for weapon-bar mode changes.
 *
 * <p>Catches the scroll only when shift is held, a tensura mode-cycle key is down
 * AND at least one hand resolves to a weapon bar; otherwise the scroll passes on
 * untouched.</p>
 */
public final class WeaponClientInputHooks {
    private WeaponClientInputHooks() {
    }

    /**
     * Guards against double registration; a second listener would send two mode-change packets for
     * each scroll.
     */
    private static boolean rawInputRegistered;

    public static void registerRawInput() {
        if (rawInputRegistered) return;
        rawInputRegistered = true;
        ClientRawInputEvent.MOUSE_SCROLLED.register(WeaponClientInputHooks::onScroll);
    }

    // Trigger is shift + scroll while the tensura NEXT/PREVIOUS_ABILITY_MODE
    // binding is held; shift is read from the player directly.
    private static EventResult onScroll(Minecraft minecraft, double distanceX, double distanceY) {
        Player player = minecraft.player;
        // The shift check runs first because it is the cheapest, and no further lookups happen
        // without it.
        if (player == null || !player.isShiftKeyDown()) return EventResult.pass();
        if (!WeaponBarBindings.resolve(player).any()) return EventResult.pass();
        // Both the weapon bar and one of the two mode keys must be present; otherwise the scroll
        // passes through to normal handling.
        if (!TensuraKeybinds.NEXT_ABILITY_MODE.isDown()
                && !TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown()) return EventResult.pass();

        // Spell-casting weapon in main hand: leave the scroll to it.
        if (player.getMainHandItem().is(TensuraItemTags.SPELL_CAST_WEAPONS)) return EventResult.pass();

        // Scrolling down (negative distanceY) cycles in reverse. The scroll always targets bar
        // slot 0.
        sendChangeWeaponMode(player, 0, distanceY < 0);
        // Consumes the scroll so it is not also applied by the game's own scroll handling.
        return EventResult.interruptFalse();
    }

    private static void sendChangeWeaponMode(Player player, int barSlot, boolean reverse) {
        InteractionHand hand = editingHand(player);
        if (hand == null) return;
        int oldPreset = WeaponPresetAlignment.playerActivePreset(player);
        // The payload carries the preset that was active before the change.
        WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(
                hand, WeaponPresetPackets.ActionPayload.ACTION_CHANGE_WEAPON_MODE, oldPreset, barSlot, null, reverse, 0));
    }

    @Nullable
    private static InteractionHand editingHand(Player player) {
        ItemStack main = player.getMainHandItem();
        // Main hand is checked first, so when both hands qualify the main hand is edited.
        if (WeaponDeepStorageHelper.qualifies(main, player)) return InteractionHand.MAIN_HAND;
        ItemStack off = player.getOffhandItem();
        if (WeaponDeepStorageHelper.qualifies(off, player)) return InteractionHand.OFF_HAND;
        return null;
    }
}
