// Stand-in for Architectury's NetworkManager: client-to-server payloads go through NeoForge's PacketDistributor.
package dev.architectury.networking;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.PacketDistributor;

public final class NetworkManager {
    private NetworkManager() {
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
