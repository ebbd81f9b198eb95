// Stand-in for Minecraft's SharedSuggestionProvider: what a command source offers completions from, plus the completion helpers.
package net.minecraft.commands;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Only two abstract methods are declared here, while Minecraft's interface also asks a source for
 * teams, levels, registry access and more.
 */
public interface SharedSuggestionProvider {
    Collection<String> getOnlinePlayerNames();

    boolean hasPermission(int level);

    /** Whether {@code input} starts {@code text}, or one of its parts after a '_' or '.'. */
    static boolean matchesSubStr(String input, String text) {
        if (text.startsWith(input)) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c == '_' || c == '.') && text.startsWith(input, i + 1)) {
                return true;
            }
        }
        return false;
    }

    static CompletableFuture<Suggestions> suggest(Iterable<String> strings, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String string : strings) {
            if (matchesSubStr(remaining, string.toLowerCase(Locale.ROOT))) {
                builder.suggest(string);
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggest(Stream<String> strings, SuggestionsBuilder builder) {
        return suggest(strings::iterator, builder);
    }

    /** Typed text with a ':' matches the whole id; without, the namespace (or, for minecraft ids, the path). */
    private static boolean matchesResource(String remaining, ResourceLocation id) {
        if (remaining.indexOf(':') >= 0) {
            return matchesSubStr(remaining, id.toString());
        }
        return matchesSubStr(remaining, id.getNamespace())
                || "minecraft".equals(id.getNamespace()) && matchesSubStr(remaining, id.getPath());
    }

    static CompletableFuture<Suggestions> suggestResource(Iterable<ResourceLocation> ids, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (ResourceLocation id : ids) {
            if (matchesResource(remaining, id)) {
                builder.suggest(id.toString());
            }
        }
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> suggestResource(Stream<ResourceLocation> ids, SuggestionsBuilder builder) {
        return suggestResource(ids::iterator, builder);
    }

    static <T> CompletableFuture<Suggestions> suggestResource(Stream<T> resources, SuggestionsBuilder builder,
                                                              Function<T, ResourceLocation> id, Function<T, Message> tooltip) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        resources.forEach(resource -> {
            ResourceLocation location = id.apply(resource);
            if (matchesResource(remaining, location)) {
                builder.suggest(location.toString(), tooltip.apply(resource));
            }
        });
        return builder.buildFuture();
    }
}
