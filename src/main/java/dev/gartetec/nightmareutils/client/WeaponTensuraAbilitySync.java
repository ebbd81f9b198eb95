/*
 * Keeps client-side state and sends requests for editing the abilities of the weapon held in the
 * open item status session. Slot binds and skill toggles are sent to the server and are also
 * applied at once to the local held stack. Both do nothing when the session has no hand. Preset
 * switches are sent as an offset from the player's current preset. The chosen preset is kept in a
 * static field, which toggles read and open preset screens are told about.
 */
package dev.gartetec.nightmareutils.client;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.client.weapon.WeaponPresetScreenAccess;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Client helpers for the server-authoritative {@link WeaponItemAbilityStorage} loadouts.
 *
 * <p>Active preset changes go through {@link RequestAbilityModeChangePacket}; slot binding and
 * single-skill toggles use {@link WeaponPresetPackets} and are mirrored on the local held stack.
 * The player's active preset is queried via {@link WeaponPresetAlignment#playerActivePreset}.
 */
public final class WeaponTensuraAbilitySync {
    /**
     * The preset index the client works with. It stays within 0 to PRESET_COUNT-1 because its only
     * writer, setSelectedPreset, wraps its input.
     */
    private static int selectedPreset;

    private WeaponTensuraAbilitySync() {}

    public static int selectedPreset() {
        return selectedPreset;
    }

    public static void setSelectedPreset(int preset) {
        // floorMod keeps negative input in range. If PRESET_COUNT were 4, -1 would become 3 and 5
        // would become 1.
        selectedPreset = Math.floorMod(preset, WeaponItemAbilityStorage.PRESET_COUNT);
    }

    public static boolean isActive() {
        // hand() is already null without a context, so this reports whether a session with a hand
        // is open.
        return ItemStatusClientSession.isActive() && ItemStatusClientSession.hand() != null;
    }

    /** Equip a slot via the weapon-preset packet. */
    public static void bindSlot(int slot, int preset, @Nullable ResourceLocation skillId) {
        // Mode 0 is sent when the caller gives none.
        bindSlot(slot, preset, skillId, 0);
    }

    /** Equip a slot via the weapon-preset packet. */
    public static void bindSlot(int slot, int preset, @Nullable ResourceLocation skillId, int mode) {
        // The boolean field is always sent as false for binds.
        send(WeaponPresetPackets.ActionPayload.ACTION_BIND_SLOT, preset, slot, skillId, false, mode);
    }

    public static void clearSlot(int slot, int preset) {
        // A null skill id reaches applyLocalSlotChange as a null skill, which empties the local
        // slot the same way the server request does.
        bindSlot(slot, preset, null);
    }

    /** Requests the server to switch the player's active preset by the needed offset. */
    public static void setActivePreset(int preset) {
        int target = Math.floorMod(preset, WeaponItemAbilityStorage.PRESET_COUNT);
        LocalPlayer player = Minecraft.getInstance().player;

        if (player != null) {
            int effectiveActive = WeaponPresetAlignment.playerActivePreset(player);
            // The server takes an offset, not an index: with the player on preset 1 and a target
            // of 3, delta is 2. The offset is not wrapped, so going from 2 to 0 sends -2.
            int delta = target - effectiveActive;
            // No packet is sent when the player is already on the target.
            if (delta != 0) {
                NetworkManager.sendToServer(RequestAbilityModeChangePacket.changePresetPacket(delta, true));
            }
        }
        // The local selection and any open preset screen update even when there is no player or no
        // packet was sent.
        setSelectedPreset(target);
        refreshOpenPresetScreens(target);
    }

    /** {@link ManasSkillInstance#setToggled} on the held weapon copy. */
    public static void toggleSkill(@Nullable ResourceLocation skillId) {
        if (skillId == null) {
            return;
        }
        // A toggle acts on the locally selected preset and names no slot, so it passes -1.
        send(WeaponPresetPackets.ActionPayload.ACTION_TOGGLE_SKILL, selectedPreset, -1, skillId, false);
        applyLocalToggle(skillId);
    }

    private static void applyLocalToggle(ResourceLocation skillId) {
        InteractionHand hand = ItemStatusClientSession.hand();
        // Without a session hand there is no held copy to flip, as send() skips too.
        if (hand == null) {
            return;
        }
        ItemStack stack = localStack(hand);
        if (stack == null) {
            return;
        }
        List<ManasSkillInstance> instances = WeaponSkillCompat.readInstances(stack);
        // The first instance with a matching id is flipped and the whole list is written back.
        // Nothing is written when no instance matches.
        for (ManasSkillInstance instance : instances) {
            if (skillId.equals(instance.getSkillId())) {
                instance.setToggled(!instance.isToggled());
                WeaponSkillCompat.writeInstancesPublic(stack, instances);
                return;
            }
        }
    }

    /** Pull the player's active preset into {@link #selectedPreset}. */
    public static void syncSelectedFromPlayer() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        // Goes through setSelectedPreset so the value is wrapped into range.
        setSelectedPreset(WeaponPresetAlignment.playerActivePreset(player));
    }

    private static void send(
            int action, int preset, int slot, @Nullable ResourceLocation skillId, boolean boolValue) {
        // Overload for actions that carry no mode; it sends mode 0.
        send(action, preset, slot, skillId, boolValue, 0);
    }

    private static void send(
            int action, int preset, int slot, @Nullable ResourceLocation skillId, boolean boolValue, int mode) {
        InteractionHand hand = ItemStatusClientSession.hand();
        // Without a session hand nothing is sent or mirrored, so binds and toggles outside an open
        // status session have no effect.
        if (hand == null) {
            return;
        }
        WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(
                hand,
                action,
                preset,
                slot,
                skillId,
                boolValue,
                mode));
        // Only binds are mirrored here, after the packet is handed off. Toggles are mirrored
        // separately by applyLocalToggle.
        applyLocalSlotChange(hand, action, preset, slot, skillId, mode);
    }

    /** Mirror the server slot bind on the local stack right away. */
    private static void applyLocalSlotChange(
            InteractionHand hand, int action, int preset, int slot, @Nullable ResourceLocation skillId, int mode) {
        if (action != WeaponPresetPackets.ActionPayload.ACTION_BIND_SLOT) {
            return;
        }
        ItemStack stack = localStack(hand);
        if (stack == null) {
            return;
        }
        // A null id gives a null skill, as clearSlot relies on, and setSlot receives it as is.
        ManasSkill skill = skillId == null ? null : SkillAPI.getSkillRegistry().get(skillId);
        WeaponItemAbilityStorage.setSlot(stack, preset, slot, skill, mode);
    }

    private static void refreshOpenPresetScreens(int activePreset) {
        Screen screen = Minecraft.getInstance().screen;
        // Only a screen implementing WeaponPresetScreenAccess is told about the new preset; any
        // other screen is left alone.
        if (screen instanceof WeaponPresetScreenAccess access) {
            access.nightmareutils$onWeaponActivePreset(activePreset);
        }
    }

    @Nullable
    private static ItemStack localStack(InteractionHand hand) {
        Player player = Minecraft.getInstance().player;
        if (player == null) {
            return null;
        }
        ItemStack stack = player.getItemInHand(hand);
        // An empty hand maps to null, so callers have a single check for "nothing to edit".
        return stack.isEmpty() ? null : stack;
    }
}
