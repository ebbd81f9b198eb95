/*
 * Hooks Tensura's client input setup for weapon abilities. It registers the weapon raw input
 * handler just before init makes its first event registration. It also intercepts one
 * preset-change packet send: while weapon ability sync is active, a number-key preset pick changes
 * the local weapon preset instead of reaching the server.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.client.WeaponTensuraAbilitySync;
import dev.gartetec.nightmareutils.client.weapon.WeaponClientInputHooks;

import io.github.manasmods.tensura.handler.client.PlayerInputHandler;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Registers the weapon raw input handler before Tensura's own, and routes number-key
 * preset changes to the weapon preset while weapon ability sync is active.
 */
@Mixin(value = PlayerInputHandler.class, remap = false)
public class PlayerInputHandlerWeaponMixin {

    @Inject(
            method = "init",
            at = @At(value = "INVOKE", target = "Ldev/architectury/event/Event;register(Ljava/lang/Object;)V", ordinal = 0, shift = At.Shift.BEFORE),
            remap = false)
    private static void nightmareutils$registerWeaponInputBeforeTensura(CallbackInfo ci) {
        WeaponClientInputHooks.registerRawInput();
    }

    /** Select the weapon preset locally instead of sending a number-key preset change to the server. */
    @Redirect(
            method = "lambda$init$2",
            at = @At(
                    value = "INVOKE",
                    target = "Ldev/architectury/networking/NetworkManager;sendToServer(Lnet/minecraft/network/protocol/common/custom/CustomPacketPayload;)V",
                    ordinal = 1),
            remap = false)
    private static void nightmareutils$weaponNumberKeyPreset(CustomPacketPayload payload) {
        // Only a non-alternative CHANGE_PRESET request is rerouted. Every other payload, and every
        // request while sync is off, goes to the server unchanged.
        if (WeaponTensuraAbilitySync.isActive()
                && payload instanceof RequestAbilityModeChangePacket packet
                && packet.action() == RequestAbilityModeChangePacket.Action.CHANGE_PRESET
                && !packet.alternative()) {
            // The delta is read as a one-based preset number, so a delta of 1 selects weapon
            // preset 0 and a delta equal to PRESET_COUNT selects the last one.
            int preset = (int) packet.presetDelta() - 1;
            // A number outside the weapon presets, such as a delta of 0 giving -1, is not
            // swallowed and falls through to the normal server send.
            if (preset >= 0 && preset < WeaponItemAbilityStorage.PRESET_COUNT) {
                WeaponTensuraAbilitySync.setActivePreset(preset);
                return;
            }
        }
        NetworkManager.sendToServer(payload);
    }
}
