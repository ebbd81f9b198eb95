/*
 * Converts a command's string argument into a skill ResourceLocation, tolerating surrounding
 * whitespace and spaces in the path, and supplies tab suggestions from the ManasCore skill
 * registry. get reads the raw argument, delegates to parse, and turns a null result into a command
 * syntax error. suggest is independent of parsing and streams every key of the registry.
 */
package dev.gartetec.nightmareutils.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Lightweight resource-location parsing so slash commands accept loosely formatted input
 * (surrounding whitespace, spaces in the path).
 * Suggestions use only skills registered in ManasCore's skill registry API.
 */
public final class SkillIdArgument {

    /**
     * One shared exception type; each failed get creates a fresh exception from it.
     */
    private static final SimpleCommandExceptionType INVALID =
            new SimpleCommandExceptionType(Component.literal("Invalid skill id (use namespace:path)"));

    private SkillIdArgument() {
    }

    public static ResourceLocation get(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String raw = StringArgumentType.getString(ctx, name);
        ResourceLocation id = parse(raw);
        if (id == null) {
            throw INVALID.create();
        }
        return id;
    }

    /**
     * Returns null for null or blank input, or when tryParse rejects the result. Only the first
     * colon splits, and only the path loses inner spaces. For example, "  tensura : fire ball "
     * trims to "tensura : fire ball", the namespace becomes "tensura" and the path becomes
     * "fireball", giving tensura:fireball. A space inside the namespace, as in "ten sura:x",
     * survives and makes tryParse return null. Input without a colon goes to tryParse trimmed,
     * which gives it the default minecraft namespace.
     */
    public static ResourceLocation parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        String normalized = raw.trim();
        int colon = normalized.indexOf(':');
        if (colon >= 0) {
            String ns = normalized.substring(0, colon).trim();
            String path = normalized.substring(colon + 1).replace(" ", "");
            normalized = ns + ":" + path;
        }
        return ResourceLocation.tryParse(normalized);
    }

    public static CompletableFuture<Suggestions> suggest(CommandContext<CommandSourceStack> ctx, SuggestionsBuilder builder) {
        Stream<ResourceLocation> ids = SkillAPI.getSkillRegistry().entrySet().stream()
                .map(e -> e.getKey().location());
        // suggestResource filters the registry ids against the typed text, and the tooltip shows
        // the full id.
        return SharedSuggestionProvider.suggestResource(ids, builder, Function.identity(), id -> Component.literal(id.toString()));
    }
}
