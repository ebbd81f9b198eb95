// Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection; carries custom payloads only.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundCustomPayloadPacket custom) {
            PacketDistributor.sendToPlayer(player, custom.payload());
            return;
        }
        throw new UnsupportedOperationException("The stand-in server only sends custom payloads, not " + packet);
    }
}
