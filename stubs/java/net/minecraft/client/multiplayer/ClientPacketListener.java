// Stand-in for Minecraft's ClientPacketListener: the client's connection; keeps the tab list and sends payloads and game packets.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }

    /** Custom payloads go to the server through NeoForge's PacketDistributor; game packets to the player's connection. */
    public void send(Packet<?> packet) {
        if (packet instanceof ServerboundCustomPayloadPacket custom) {
            PacketDistributor.sendToServer(custom.payload());
            return;
        }
        ServerPlayer player = standin.Network.clientServerPlayer.get();
        if (player != null) {
            player.connection.standinHandle(packet);
        }
    }

    /** Host side of the player-info update packet: a player joined the tab list. */
    public void standinAddPlayer(PlayerInfo info) {
        playerInfoMap.put(info.getProfile().getId(), info);
    }

    /** Host side of the player-info remove packet. */
    public void standinRemovePlayer(UUID id) {
        playerInfoMap.remove(id);
    }
}
