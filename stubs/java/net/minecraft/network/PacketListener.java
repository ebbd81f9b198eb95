// Stand-in for Minecraft's PacketListener: the side that handles packets (type bound of Packet only).
package net.minecraft.network;

public interface PacketListener {
}
