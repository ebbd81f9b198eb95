// Stand-in for Minecraft's Packet: a message between client and server (here handed over in process).
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
}
