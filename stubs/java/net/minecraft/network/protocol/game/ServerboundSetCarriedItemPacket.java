// Stand-in for Minecraft's ServerboundSetCarriedItemPacket: the client picked another hotbar slot.
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;

public record ServerboundSetCarriedItemPacket(int slot) implements Packet<PacketListener> {
}
