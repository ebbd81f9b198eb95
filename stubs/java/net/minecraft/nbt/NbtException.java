// Stand-in for Minecraft's NbtException: thrown when NBT data is malformed or too large.
package net.minecraft.nbt;

public class NbtException extends RuntimeException {
    public NbtException(String message) {
        super(message);
    }
}
