// Stand-in for Minecraft's FriendlyByteBuf: Minecraft's wire encodings (varints, UTF-8 strings, ids, UUIDs, NBT,
// lists) over a netty ByteBuf. Unlike the real class it wraps the ByteBuf instead of being one.
package net.minecraft.network;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.EndTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.StreamDecoder;
import net.minecraft.network.codec.StreamEncoder;
import net.minecraft.resources.ResourceLocation;

public class FriendlyByteBuf {
    public static final int MAX_STRING_LENGTH = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public FriendlyByteBuf readBytes(byte[] dst) {
        source.readBytes(dst);
        return this;
    }

    public boolean release() {
        return source.release();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new IllegalStateException("VarInt too big");
            }
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /**
     * Length failures here, in readUtf and in readNbt throw IllegalStateException, whereas
     * Minecraft throws netty's DecoderException, which is not a subtype of it, so a handler
     * catching DecoderException misses them.
     */
    public byte[] readByteArray() {
        int length = readVarInt();
        if (length < 0 || length > readableBytes()) {
            throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + readableBytes());
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        return bytes;
    }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    public String readUtf() {
        return readUtf(MAX_STRING_LENGTH);
    }

    public String readUtf(int maxLength) {
        int bytes = readVarInt();
        if (bytes > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed ("
                    + bytes + " > " + maxLength * 3 + ")");
        }
        if (bytes < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (bytes > readableBytes()) {
            throw new IllegalStateException("Not enough bytes in buffer, expected " + bytes + ", but got " + readableBytes());
        }
        byte[] data = new byte[bytes];
        source.readBytes(data);
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed ("
                    + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, MAX_STRING_LENGTH);
    }

    /**
     * Over-long strings throw IllegalStateException in this stub, whereas Minecraft throws netty's
     * EncoderException.
     */
    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        if (text.length() > maxLength) {
            throw new IllegalStateException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        if (data.length > maxLength * 3) {
            throw new IllegalStateException("String too big (was " + data.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        writeVarInt(data.length);
        source.writeBytes(data);
        return this;
    }

    public ResourceLocation readResourceLocation() {
        return ResourceLocation.parse(readUtf(MAX_STRING_LENGTH));
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    @Nullable
    public CompoundTag readNbt() {
        Tag tag;
        try {
            tag = NbtIo.readAnyTag(new ByteBufInputStream(source), NbtAccounter.create(2097152L));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (tag == EndTag.INSTANCE) {
            return null;
        }
        if (!(tag instanceof CompoundTag compound)) {
            throw new IllegalStateException("Not a compound tag: " + tag);
        }
        return compound;
    }

    public FriendlyByteBuf writeNbt(@Nullable Tag tag) {
        try {
            NbtIo.writeAnyTag(tag == null ? EndTag.INSTANCE : tag, new ByteBufOutputStream(source));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return this;
    }

    @Nullable
    public <T> T readNullable(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        return readBoolean() ? reader.decode(this) : null;
    }

    public <T> void writeNullable(@Nullable T value, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        if (value != null) {
            writeBoolean(true);
            writer.encode(this, value);
        } else {
            writeBoolean(false);
        }
    }

    public <T> List<T> readList(StreamDecoder<? super FriendlyByteBuf, T> reader) {
        int size = readVarInt();
        List<T> list = new ArrayList<>(Math.min(size, 65536));
        for (int i = 0; i < size; i++) {
            list.add(reader.decode(this));
        }
        return list;
    }

    public <T> void writeCollection(Collection<T> values, StreamEncoder<? super FriendlyByteBuf, T> writer) {
        writeVarInt(values.size());
        for (T value : values) {
            writer.encode(this, value);
        }
    }
}
