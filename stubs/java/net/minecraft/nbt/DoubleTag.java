// Stand-in for Minecraft's DoubleTag: an NBT double (type 6).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * The int and long getters come from NumericTag, which truncates, so -1.5 gives -1; Minecraft's
 * DoubleTag floors it to -2.
 */
public final class DoubleTag extends NumericTag {
    private final double data;

    private DoubleTag(double data) {
        this.data = data;
    }

    public static DoubleTag valueOf(double data) {
        return new DoubleTag(data);
    }

    @Override
    public byte getId() {
        return TAG_DOUBLE;
    }

    @Override
    public DoubleTag copy() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public Number getAsNumber() {
        return data;
    }

    @Override
    public String toString() {
        return data + "d";
    }
}
