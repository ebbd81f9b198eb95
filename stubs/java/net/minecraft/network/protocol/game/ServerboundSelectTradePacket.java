// Stand-in for Minecraft's ServerboundSelectTradePacket: the offer picked on the trade screen.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public record ServerboundSelectTradePacket(int item) implements Packet<PacketListener> {
}
