/*
 * Registers the mod's payload types with NeoForge under the "nightmareutils" namespace, pairing
 * each type id with its codec and handler. Weapon preset payloads travel both ways: the open
 * payload goes to clients and the action payload goes to the server.
 */
package dev.gartetec.nightmareutils.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class NightmareUtilsNetwork {
    private NightmareUtilsNetwork() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // NeoForge compares this version string between the two sides when it negotiates the
        // channel.
        PayloadRegistrar registrar = event.registrar("nightmareutils").versioned("1");
        registrar.playToClient(
                WeaponPresetPackets.OpenPayload.TYPE,
                WeaponPresetPackets.OpenPayload.CODEC,
                WeaponPresetPackets::handleOpen
        );
        // This is the only server-bound registration here, so actions arriving from clients are
        // the only payloads handled on the server.
        registrar.playToServer(
                WeaponPresetPackets.ActionPayload.TYPE,
                WeaponPresetPackets.ActionPayload.CODEC,
                WeaponPresetPackets::handleAction
        );
        // The shape, skin and mimicry state payloads are registered client-bound only, so they flow from server
        // to client.
        registrar.playToClient(
                MimicMorphPackets.ShapeSyncPayload.TYPE,
                MimicMorphPackets.ShapeSyncPayload.CODEC,
                (payload, ctx) -> payload.handle(ctx)
        );
        registrar.playToClient(
                MimicMorphPackets.SkinSyncPayload.TYPE,
                MimicMorphPackets.SkinSyncPayload.CODEC,
                (payload, ctx) -> payload.handle(ctx)
        );
        registrar.playToClient(
                MimicMorphPackets.MimicryStateSyncPayload.TYPE,
                MimicMorphPackets.MimicryStateSyncPayload.CODEC,
                (payload, ctx) -> payload.handle(ctx)
        );
    }
}
