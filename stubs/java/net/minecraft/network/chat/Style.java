// Stand-in for Minecraft's Style: colour and bold/italic/underlined/strikethrough/obfuscated of a text part.
package net.minecraft.network.chat;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);

    @Nullable
    private final TextColor color;
    @Nullable
    private final Boolean bold;
    @Nullable
    private final Boolean italic;
    @Nullable
    private final Boolean underlined;
    @Nullable
    private final Boolean strikethrough;
    @Nullable
    private final Boolean obfuscated;

    private Style(@Nullable TextColor color, @Nullable Boolean bold, @Nullable Boolean italic,
            @Nullable Boolean underlined, @Nullable Boolean strikethrough, @Nullable Boolean obfuscated) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.strikethrough = strikethrough;
        this.obfuscated = obfuscated;
    }

    @Nullable
    public TextColor getColor() {
        return color;
    }

    public boolean isEmpty() {
        // Empty means equal to EMPTY, so any style with all six values unset counts here;
        // Minecraft's Style.isEmpty is true only for the EMPTY instance itself.
        return this.equals(EMPTY);
    }

    public Style withColor(@Nullable TextColor c) {
        return new Style(c, bold, italic, underlined, strikethrough, obfuscated);
    }

    public Style withColor(@Nullable ChatFormatting format) {
        return withColor(format == null ? null : TextColor.fromLegacyFormat(format));
    }

    public Style withBold(@Nullable Boolean b) {
        return new Style(color, b, italic, underlined, strikethrough, obfuscated);
    }

    public Style withItalic(@Nullable Boolean b) {
        return new Style(color, bold, b, underlined, strikethrough, obfuscated);
    }

    public Style withUnderlined(@Nullable Boolean b) {
        return new Style(color, bold, italic, b, strikethrough, obfuscated);
    }

    public Style withStrikethrough(@Nullable Boolean b) {
        return new Style(color, bold, italic, underlined, b, obfuscated);
    }

    public Style withObfuscated(@Nullable Boolean b) {
        return new Style(color, bold, italic, underlined, strikethrough, b);
    }

    /** This style's set values over the given style's. */
    public Style applyTo(Style other) {
        return this == EMPTY ? other : other == EMPTY ? this : new Style(color != null ? color : other.color,
                bold != null ? bold : other.bold, italic != null ? italic : other.italic,
                underlined != null ? underlined : other.underlined,
                strikethrough != null ? strikethrough : other.strikethrough,
                obfuscated != null ? obfuscated : other.obfuscated);
    }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }

    public Style applyFormats(ChatFormatting... formats) {
        Style style = this;
        for (ChatFormatting f : formats) {
            style = style.applyFormat(f);
        }
        return style;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold)
                && Objects.equals(italic, s.italic) && Objects.equals(underlined, s.underlined)
                && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated);
    }

    @Override
    public String toString() {
        // Every field is printed here, unset ones as null; Minecraft's Style.toString lists only
        // the set values, with a flag shown as its bare name, led by ! when false.
        return "{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined
                + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
