// Stand-in for Minecraft's TextColor: an RGB text colour, named when it is one of the chat colours.
package net.minecraft.network.chat;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;
    @Nullable
    private final String name;

    private TextColor(int value, @Nullable String name) {
        this.value = value & 0xFFFFFF;
        this.name = name;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb, null);
    }

    @Nullable
    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null;
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        return name != null ? name : String.format(Locale.ROOT, "#%06X", value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return Integer.hashCode(value);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
