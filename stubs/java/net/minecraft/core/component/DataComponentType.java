// Stand-in for Minecraft's DataComponentType: the key of one item data component; persistent ones carry their NBT form.
package net.minecraft.core.component;

import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.Tag;

public final class DataComponentType<T> {
    private final Function<T, Tag> encoder;
    private final Function<Tag, T> decoder;

    private DataComponentType(Function<T, Tag> encoder, Function<Tag, T> decoder) {
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    /** Transient components are not written when a stack is saved. */
    public boolean isTransient() {
        return encoder == null;
    }

    public Tag encode(T value) {
        return encoder.apply(value);
    }

    public T decode(Tag tag) {
        return decoder.apply(tag);
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
    }

    public static class Builder<T> {
        private Function<T, Tag> encoder;
        private Function<Tag, T> decoder;

        /** Makes the component saved with the stack, written and read by these two functions. */
        public Builder<T> persistent(Function<T, Tag> encoder, Function<Tag, T> decoder) {
            this.encoder = encoder;
            this.decoder = decoder;
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(encoder, decoder);
        }
    }
}
