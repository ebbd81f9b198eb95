// Stand-in for Brigadier's Suggestion: one completion text for a span of the input, with an optional tooltip.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;
import java.util.Objects;

/**
 * Unlike Brigadier's Suggestion, this stub does not implement Comparable, so only
 * compareToIgnoreCase can order two suggestions.
 */
public class Suggestion {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }

    /** The same suggestion stretched over the wider {@code range}, taking the extra text from {@code command}. */
    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        String expanded = command.substring(range.getStart(), this.range.getStart()) + text
                + command.substring(this.range.getEnd(), range.getEnd());
        return new Suggestion(range, expanded, tooltip);
    }

    public int compareToIgnoreCase(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion s && s.range.equals(range) && s.text.equals(text) && Objects.equals(s.tooltip, tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        // Leaves out the tooltip, which Brigadier's toString also prints.
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
