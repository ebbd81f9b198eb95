// Stand-in for Minecraft's HolderLookup: only the Provider type that save/load methods receive.
package net.minecraft.core;

public interface HolderLookup<T> {
    interface Provider {
    }
}
