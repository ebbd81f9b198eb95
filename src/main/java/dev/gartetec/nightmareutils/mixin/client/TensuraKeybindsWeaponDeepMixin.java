/*
 * Adds deep-slot keybinds to Tensura's client keybind setup and bends Tensura's own ability-key
 * handling around them. After Tensura's init, three bindings on F, G and H send fixed indices 3, 4
 * and 5 to WeaponDeepKeybindHandler. For any slot in the inclusive range DEEP_START to DEEP_END,
 * Tensura's press and release handlers are cancelled at entry. Two further hooks inside Tensura's
 * methods act on deep slots too. Mode-change packets are rerouted to a weapon preset action when a
 * bound weapon is held. Ability-slot lookups return the weapon's combat override slot when it
 * holds a skill.
 */
package dev.gartetec.nightmareutils.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.client.weapon.WeaponDeepKeybindHandler;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.keybind.api.KeybindingCategory;
import io.github.manasmods.manascore.keybind.api.KeybindingManager;
import io.github.manasmods.manascore.keybind.api.ManasKeybinding;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.InteractionHand;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client keybinds for weapon deep slots and Tensura mode-change packets.
 */
@Mixin(value = TensuraKeybinds.class, remap = false, priority = 3200)
public class TensuraKeybindsWeaponDeepMixin {

    /**
     * Shared category for the three bindings below, so they are grouped under one heading apart
     * from Tensura's own keys.
     */
    private static final KeybindingCategory DEEP_SLOT_CATEGORY = KeybindingCategory.of("nightmareutils");

    /**
     * Injected at TAIL so these bindings are registered after everything Tensura's init registers.
     */
    @Inject(method = "init", at = @At("TAIL"))
    private static void nightmareutils$registerDeepSlots(final CallbackInfo ci) {
        // Each binding passes a fixed slot index to the handler on press, and forwards the same
        // index plus the release delta on release.
        KeybindingManager.register(
                new ManasKeybinding(
                        "nightmareutils.keybinding.ability.deep_slot_a",
                        GLFW.GLFW_KEY_F,
                        DEEP_SLOT_CATEGORY,
                        () -> WeaponDeepKeybindHandler.onPressed(3),
                        delta -> WeaponDeepKeybindHandler.onReleased(3, delta)),
                new ManasKeybinding(
                        "nightmareutils.keybinding.ability.deep_slot_b",
                        GLFW.GLFW_KEY_G,
                        DEEP_SLOT_CATEGORY,
                        () -> WeaponDeepKeybindHandler.onPressed(4),
                        delta -> WeaponDeepKeybindHandler.onReleased(4, delta)),
                new ManasKeybinding(
                        "nightmareutils.keybinding.ability.deep_slot_c",
                        GLFW.GLFW_KEY_H,
                        DEEP_SLOT_CATEGORY,
                        () -> WeaponDeepKeybindHandler.onPressed(5),
                        delta -> WeaponDeepKeybindHandler.onReleased(5, delta)));
    }

    /**
     * Cancelling at HEAD means none of Tensura's press logic runs for a deep slot. The bounds
     * check is inclusive at both ends.
     */
    @Inject(method = "onAbilityPressed", at = @At("HEAD"), cancellable = true)
    private static void nightmareutils$blockVanillaDeepPress(final int slot, final CallbackInfo ci) {
        if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
            ci.cancel();
        }
    }

    /**
     * require = 0 makes this optional: if Tensura has no single-int overload of onAbilityReleased,
     * the mixin is skipped instead of failing to apply.
     */
    @Inject(method = "onAbilityReleased(I)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void nightmareutils$blockVanillaDeepRelease1(final int slot, final CallbackInfo ci) {
        if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
            ci.cancel();
        }
    }

    /**
     * Covers the two-int overload the same way. heldTicks is not read; only the slot decides
     * whether Tensura's release logic is cancelled.
     */
    @Inject(method = "onAbilityReleased(II)V", at = @At("HEAD"), cancellable = true, require = 0)
    private static void nightmareutils$blockVanillaDeepRelease2(final int slot, final int heldTicks, final CallbackInfo ci) {
        if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
            ci.cancel();
        }
    }

    /**
     * Replaces every sendToServer call inside onAbilityPressed, not only mode changes. Any payload
     * this method does not take over must therefore reach the final send, or it would never reach
     * the server.
     */
    @Redirect(
            method = "onAbilityPressed",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V"),
            remap = false)
    private static void nightmareutils$weaponDeepModeChange(final CustomPacketPayload payload) {
        // Only a CHANGE_MODE request whose slot lies in the deep range is a candidate. Other
        // actions and slots fall straight through to the normal send.
        if (payload instanceof RequestAbilityModeChangePacket packet
                && packet.action() == RequestAbilityModeChangePacket.Action.CHANGE_MODE
                && packet.slot() >= WeaponBarBindings.DEEP_START
                && packet.slot() <= WeaponBarBindings.DEEP_END) {
            final LocalPlayer player = Minecraft.getInstance().player;
            // Without a client player, or with no weapon bound in either hand, the Tensura packet
            // is sent unchanged.
            if (player != null && WeaponBarBindings.resolve(player).any()) {
                // Picks the main hand when it has a binding, otherwise the off hand. A null result
                // again falls back to the Tensura packet.
                final var hand = editingHand(player);
                if (hand != null) {
                    final int preset = WeaponPresetAlignment.playerActivePreset(player);
                    // Converts the Tensura slot into a zero-based deep index. A slot equal to
                    // DEEP_START gives 0, and the next slot gives 1.
                    final int deepIndex = packet.slot() - WeaponBarBindings.DEEP_START;
                    // Sends the weapon-mode change for the player's active preset, keeping
                    // Tensura's alternative flag. The remaining fields are fixed at null and 0.
                    WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(
                            hand,
                            WeaponPresetPackets.ActionPayload.ACTION_CHANGE_WEAPON_MODE,
                            preset,
                            deepIndex,
                            null,
                            packet.alternative(),
                            0));
                    // Returning here stops the original Tensura packet from also being sent, so
                    // the server gets only the weapon action.
                    return;
                }
            }
        }
        // Fallback for everything not handled above, keeping the original behaviour of the
        // redirected call.
        NetworkManager.sendToServer(payload);
    }

    /**
     * Wraps Tensura's slot lookup during a press. For a deep slot, the weapon's combat override
     * slot is used when it exists and holds a skill; otherwise the player's own ability slot is
     * read as usual.
     */
    @WrapOperation(
            method = "onAbilityPressed",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/storage/ability/IAbility;getAbilitySlot(I)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;"),
            remap = false)
    private static AbilitySlot nightmareutils$pressSlot(
            final IAbility ability,
            final int slot,
            final Operation<AbilitySlot> original) {
        if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
            final LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                final AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
                if (deep != null && deep.getSkill() != null) {
                    return deep;
                }
            }
        }
        return original.call(ability, slot);
    }

    /**
     * Same substitution for the lookup during release, so press and release resolve a deep slot to
     * the same source.
     */
    @WrapOperation(
            method = "onAbilityReleased",
            at = @At(
                    value = "INVOKE",
                    target = "Lio/github/manasmods/tensura/storage/ability/IAbility;getAbilitySlot(I)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;"),
            remap = false)
    private static AbilitySlot nightmareutils$releaseSlot(
            final IAbility ability,
            final int slot,
            final Operation<AbilitySlot> original) {
        if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
            final LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                final AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
                if (deep != null && deep.getSkill() != null) {
                    return deep;
                }
            }
        }
        return original.call(ability, slot);
    }

    /**
     * Main hand takes priority over off hand. Null means neither hand has a weapon binding, and
     * the caller then leaves the mode change to Tensura.
     */
    private static InteractionHand editingHand(final LocalPlayer player) {
        final WeaponBarBindings.Hands hands = WeaponBarBindings.resolve(player);
        if (hands.mainHand() != null) {
            return InteractionHand.MAIN_HAND;
        }
        if (hands.offHand() != null) {
            return InteractionHand.OFF_HAND;
        }
        return null;
    }
}
