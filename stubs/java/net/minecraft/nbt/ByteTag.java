// Stand-in for Minecraft's ByteTag: an NBT byte (type 1).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class ByteTag extends NumericTag {
    private final byte data;

    private ByteTag(byte data) {
        this.data = data;
    }

    public static ByteTag valueOf(byte data) {
        // Builds a new tag on every call, unlike Minecraft, which returns one shared cached
        // instance for each of the 256 byte values.
        return new ByteTag(data);
    }

    public static ByteTag valueOf(boolean data) {
        // Allocates a fresh tag for true and false, whereas Minecraft returns its shared ONE and
        // ZERO constants.
        return new ByteTag((byte) (data ? 1 : 0));
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "b";
    }
}
