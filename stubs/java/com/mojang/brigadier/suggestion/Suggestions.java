// Stand-in for Brigadier's Suggestions: the completions for one span of the input, sorted without case.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

/**
 * Unlike Brigadier's Suggestions, this stub has no equals or hashCode, so two instances with the
 * same range and list are not equal.
 */
public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(StringRange.at(0), List.of());

    private final StringRange range;
    private final List<Suggestion> suggestions;

    public Suggestions(StringRange range, List<Suggestion> suggestions) {
        this.range = range;
        this.suggestions = suggestions;
    }

    public StringRange getRange() {
        return range;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public boolean isEmpty() {
        return suggestions.isEmpty();
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    public static Suggestions merge(String command, Collection<Suggestions> input) {
        if (input.isEmpty()) {
            return EMPTY;
        }
        if (input.size() == 1) {
            return input.iterator().next();
        }
        Set<Suggestion> all = new LinkedHashSet<>();
        for (Suggestions suggestions : input) {
            all.addAll(suggestions.getList());
        }
        return create(command, all);
    }

    public static Suggestions create(String command, Collection<Suggestion> suggestions) {
        if (suggestions.isEmpty()) {
            return EMPTY;
        }
        int start = Integer.MAX_VALUE;
        int end = Integer.MIN_VALUE;
        for (Suggestion suggestion : suggestions) {
            start = Math.min(start, suggestion.getRange().getStart());
            end = Math.max(end, suggestion.getRange().getEnd());
        }
        StringRange range = new StringRange(start, end);
        // Collects into a LinkedHashSet where Brigadier uses a HashSet, so after the stable
        // case-insensitive sort, texts that compare equal ignoring case stay in input order here
        // rather than in hash order.
        Set<Suggestion> expanded = new LinkedHashSet<>();
        for (Suggestion suggestion : suggestions) {
            expanded.add(suggestion.expand(command, range));
        }
        List<Suggestion> sorted = new ArrayList<>(expanded);
        sorted.sort(Suggestion::compareToIgnoreCase);
        return new Suggestions(range, sorted);
    }

    @Override
    public String toString() {
        return "Suggestions{range=" + range + ", suggestions=" + suggestions + "}";
    }
}
