// Stand-in for Minecraft's TranslatableContents: a language key plus arguments, filled in (%s, %1$s, %%) when
// the text is read, through Language.getInstance(); a key with no translation shows as the key.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;

public class TranslatableContents implements ComponentContents {
    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    public String getKey() {
        return key;
    }

    @Override
    public <T> Optional<T> visit(FormattedText.ContentConsumer<T> consumer) {
        Language language = Language.getInstance();
        String format = fallback == null ? language.getOrDefault(key) : language.getOrDefault(key, fallback);
        for (FormattedText part : fill(format)) {
            Optional<T> result = part.visit(consumer);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    /** Splits the format into literal pieces and arguments; a malformed format is shown as it is. */
    private List<FormattedText> fill(String format) {
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int next = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c != '%') {
                text.append(c);
                i++;
                continue;
            }
            if (i + 1 < format.length() && format.charAt(i + 1) == '%') {
                text.append('%');
                i += 2;
                continue;
            }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) {
                j++;
            }
            int index;
            if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') {
                index = Integer.parseInt(format.substring(i + 1, j)) - 1;
                i = j + 2;
            } else if (j == i + 1 && j < format.length() && format.charAt(j) == 's') {
                index = next++;
                i = j + 1;
            } else {
                return List.of(FormattedText.of(format));
            }
            if (index < 0 || index >= args.length) {
                return List.of(FormattedText.of(format));
            }
            if (!text.isEmpty()) {
                parts.add(FormattedText.of(text.toString()));
                text.setLength(0);
            }
            Object arg = args[index];
            parts.add(arg instanceof FormattedText t ? t : FormattedText.of(String.valueOf(arg)));
        }
        if (!text.isEmpty()) {
            parts.add(FormattedText.of(text.toString()));
        }
        return parts;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Objects.equals(t.fallback, fallback)
                && Arrays.equals(t.args, args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "'" + (fallback == null ? "" : ", fallback='" + fallback + "'")
                + ", args=" + Arrays.toString(args) + "}";
    }
}
