// Stand-in for Minecraft's EntitySelector (with its parser): @p @s @a @r @e with [type=,limit=,sort=,name=,distance=], a player name, or a UUID.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntitySelector {
    /**
     * These messages are fixed English literals in this stub, while Minecraft builds these errors
     * from translatable keys.
     */
    public static final SimpleCommandExceptionType ERROR_INVALID_NAME_OR_UUID =
            new SimpleCommandExceptionType(Component.literal("Invalid name or UUID"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR_TYPE =
            new DynamicCommandExceptionType(type -> Component.literal("Unknown selector type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_MISSING_SELECTOR_TYPE =
            new SimpleCommandExceptionType(Component.literal("Missing selector type"));
    public static final DynamicCommandExceptionType ERROR_UNKNOWN_OPTION =
            new DynamicCommandExceptionType(option -> Component.literal("Unknown option '" + option + "'"));
    public static final DynamicCommandExceptionType ERROR_EXPECTED_OPTION_VALUE =
            new DynamicCommandExceptionType(option -> Component.literal("Expected value for option '" + option + "'"));
    public static final SimpleCommandExceptionType ERROR_EXPECTED_END_OF_OPTIONS =
            new SimpleCommandExceptionType(Component.literal("Expected end of options"));
    public static final DynamicCommandExceptionType ERROR_ENTITY_TYPE_INVALID =
            new DynamicCommandExceptionType(type -> Component.literal("Invalid or unknown entity type '" + type + "'"));
    public static final SimpleCommandExceptionType ERROR_LIMIT_TOO_SMALL =
            new SimpleCommandExceptionType(Component.literal("Limit must be at least 1"));
    public static final DynamicCommandExceptionType ERROR_SORT_UNKNOWN =
            new DynamicCommandExceptionType(sort -> Component.literal("Invalid or unknown sort type '" + sort + "'"));
    public static final SimpleCommandExceptionType ERROR_RANGE_EMPTY =
            new SimpleCommandExceptionType(Component.literal("Expected value or range of values"));

    private enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private int maxResults = Integer.MAX_VALUE;
    private boolean includesEntities;
    private boolean usesSelector;
    private boolean currentEntity;
    private String playerName;
    private UUID entityUUID;
    private Order order = Order.ARBITRARY;
    private Predicate<Entity> predicate = e -> true;
    private Double minDistance;
    private Double maxDistance;

    private EntitySelector() {
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    private void checkPermissions(CommandSourceStack source) throws CommandSyntaxException {
        if (usesSelector && !source.hasPermission(2)) {
            throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.create();
        }
    }

    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<? extends Entity> entities = findEntities(source);
        if (entities.isEmpty()) {
            throw EntityArgument.NO_ENTITIES_FOUND.create();
        }
        if (entities.size() > 1) {
            throw EntityArgument.ERROR_NOT_SINGLE_ENTITY.create();
        }
        return entities.get(0);
    }

    public List<? extends Entity> findEntities(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        if (!includesEntities) {
            return findPlayers(source);
        }
        if (currentEntity) {
            Entity self = source.getEntity();
            return self != null && matches(self, source) ? List.of(self) : List.of();
        }
        // Every level's entities, plus the players in case a level does not list them.
        Set<Entity> all = new LinkedHashSet<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            for (Entity entity : level.getAllEntities()) {
                all.add(entity);
            }
        }
        all.addAll(source.getServer().getPlayerList().getPlayers());
        List<Entity> found = new ArrayList<>();
        for (Entity entity : all) {
            if (entityUUID != null ? entityUUID.equals(entity.getUUID()) : matches(entity, source)) {
                found.add(entity);
            }
        }
        return sortAndLimit(source.getPosition(), found);
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw EntityArgument.NO_PLAYERS_FOUND.create();
        }
        return players.get(0);
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) throws CommandSyntaxException {
        checkPermissions(source);
        List<ServerPlayer> online = source.getServer().getPlayerList().getPlayers();
        if (playerName != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayerByName(playerName);
            return player == null ? List.of() : List.of(player);
        }
        if (entityUUID != null) {
            ServerPlayer player = source.getServer().getPlayerList().getPlayer(entityUUID);
            return player == null ? List.of() : List.of(player);
        }
        if (currentEntity) {
            return source.getEntity() instanceof ServerPlayer self && matches(self, source) ? List.of(self) : List.of();
        }
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : online) {
            if (matches(player, source)) {
                found.add(player);
            }
        }
        return sortAndLimit(source.getPosition(), found);
    }

    private boolean matches(Entity entity, CommandSourceStack source) {
        if (!predicate.test(entity)) {
            return false;
        }
        if (minDistance == null && maxDistance == null) {
            return true;
        }
        if (entity.level() != source.getLevel()) {
            return false;
        }
        double distanceSqr = entity.distanceToSqr(source.getPosition());
        return (minDistance == null || distanceSqr >= minDistance * minDistance)
                && (maxDistance == null || distanceSqr <= maxDistance * maxDistance);
    }

    private <T extends Entity> List<T> sortAndLimit(Vec3 pos, List<T> entities) {
        switch (order) {
            case NEAREST -> entities.sort(Comparator.comparingDouble(e -> e.distanceToSqr(pos)));
            case FURTHEST -> entities.sort(Comparator.comparingDouble((T e) -> e.distanceToSqr(pos)).reversed());
            case RANDOM -> Collections.shuffle(entities, ThreadLocalRandom.current());
            case ARBITRARY -> { }
        }
        return entities.size() > maxResults ? new ArrayList<>(entities.subList(0, maxResults)) : entities;
    }

    private void and(Predicate<Entity> test) {
        predicate = predicate.and(test);
    }

    /** Reads a selector; {@code allowSelectors} false rejects the @ forms ("Selector not allowed"). */
    public static EntitySelector parse(StringReader reader, boolean allowSelectors) throws CommandSyntaxException {
        EntitySelector selector = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            if (!allowSelectors) {
                throw EntityArgument.ERROR_SELECTORS_NOT_ALLOWED.createWithContext(reader);
            }
            reader.skip();
            selector.parseSelector(reader, start);
        } else {
            selector.parseNameOrUUID(reader, start);
        }
        return selector;
    }

    private void parseNameOrUUID(StringReader reader, int start) throws CommandSyntaxException {
        String text = reader.readString();
        try {
            entityUUID = UUID.fromString(text);
            includesEntities = true;
        } catch (IllegalArgumentException notUuid) {
            if (text.isEmpty() || text.length() > 16) {
                reader.setCursor(start);
                throw ERROR_INVALID_NAME_OR_UUID.createWithContext(reader);
            }
            playerName = text;
            includesEntities = false;
        }
        maxResults = 1;
    }

    private void parseSelector(StringReader reader, int start) throws CommandSyntaxException {
        usesSelector = true;
        if (!reader.canRead()) {
            throw ERROR_MISSING_SELECTOR_TYPE.createWithContext(reader);
        }
        char type = reader.read();
        switch (type) {
            case 'p' -> {
                maxResults = 1;
                order = Order.NEAREST;
                and(Entity::isAlive);
            }
            case 'r' -> {
                maxResults = 1;
                order = Order.RANDOM;
                and(Entity::isAlive);
            }
            case 'a' -> { }
            case 's' -> {
                maxResults = 1;
                includesEntities = true;
                currentEntity = true;
            }
            case 'e' -> {
                includesEntities = true;
                and(Entity::isAlive);
            }
            default -> {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR_TYPE.createWithContext(reader, "@" + type);
            }
        }
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            parseOptions(reader);
        }
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            reader.skipWhitespace();
            int keyStart = reader.getCursor();
            String key = reader.readUnquotedString();
            reader.skipWhitespace();
            if (!reader.canRead() || reader.peek() != '=') {
                reader.setCursor(keyStart);
                throw ERROR_EXPECTED_OPTION_VALUE.createWithContext(reader, key);
            }
            reader.skip();
            reader.skipWhitespace();
            parseOption(reader, key, keyStart);
            reader.skipWhitespace();
            if (!reader.canRead()) {
                break;
            }
            if (reader.peek() == ',') {
                reader.skip();
            } else if (reader.peek() != ']') {
                throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
            }
        }
        if (!reader.canRead()) {
            throw ERROR_EXPECTED_END_OF_OPTIONS.createWithContext(reader);
        }
        reader.skip();
    }

    private static boolean readInverted(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == '!') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    private void parseOption(StringReader reader, String key, int keyStart) throws CommandSyntaxException {
        switch (key) {
            case "type" -> {
                boolean inverted = readInverted(reader);
                int start = reader.getCursor();
                // Only a single plain id is read, so entity type tags written with a leading #,
                // which Minecraft accepts, are not supported in this stub.
                ResourceLocation id = ResourceLocationArgument.id().parse(reader);
                if (!BuiltInRegistries.ENTITY_TYPE.containsKey(id)) {
                    reader.setCursor(start);
                    throw ERROR_ENTITY_TYPE_INVALID.createWithContext(reader, id.toString());
                }
                if (!inverted && "minecraft:player".equals(id.toString())) {
                    includesEntities = false;
                }
                and(e -> id.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())) != inverted);
            }
            case "limit" -> {
                int start = reader.getCursor();
                int limit = reader.readInt();
                if (limit < 1) {
                    reader.setCursor(start);
                    throw ERROR_LIMIT_TOO_SMALL.createWithContext(reader);
                }
                maxResults = limit;
            }
            case "sort" -> {
                int start = reader.getCursor();
                String sort = reader.readUnquotedString();
                order = switch (sort) {
                    case "nearest" -> Order.NEAREST;
                    case "furthest" -> Order.FURTHEST;
                    case "random" -> Order.RANDOM;
                    case "arbitrary" -> Order.ARBITRARY;
                    default -> {
                        reader.setCursor(start);
                        throw ERROR_SORT_UNKNOWN.createWithContext(reader, sort);
                    }
                };
            }
            case "name" -> {
                boolean inverted = readInverted(reader);
                String name = reader.readString();
                and(e -> name.equals(e.getName().getString()) != inverted);
            }
            case "distance" -> parseDistance(reader);
            // Only type, limit, sort, name and distance are known to this stub. Minecraft's other
            // selector options, such as tag, team, scores, nbt, x, y, z and gamemode, reach this
            // branch and fail as unknown.
            default -> {
                reader.setCursor(keyStart);
                throw ERROR_UNKNOWN_OPTION.createWithContext(reader, key);
            }
        }
    }

    /** "5", "..5", "2..", "2..5". */
    private void parseDistance(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Double min = readBound(reader);
        if (reader.canRead(2) && reader.peek() == '.' && reader.peek(1) == '.') {
            reader.setCursor(reader.getCursor() + 2);
            Double max = readBound(reader);
            if (min == null && max == null) {
                reader.setCursor(start);
                throw ERROR_RANGE_EMPTY.createWithContext(reader);
            }
            // No check here rejects a negative bound or a minimum above the maximum, both of which
            // Minecraft reports as errors when parsing a distance range.
            minDistance = min;
            maxDistance = max;
        } else {
            if (min == null) {
                reader.setCursor(start);
                throw ERROR_RANGE_EMPTY.createWithContext(reader);
            }
            minDistance = min;
            maxDistance = min;
        }
    }

    private static Double readBound(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.isDigit(reader.peek()) || reader.peek() == '-'
                || reader.peek() == '.' && !(reader.canRead(2) && reader.peek(1) == '.'))) {
            reader.skip();
        }
        String number = reader.getString().substring(start, reader.getCursor());
        if (number.isEmpty()) {
            return null;
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            reader.setCursor(start);
            throw CommandSyntaxException.BUILT_IN_EXCEPTIONS.readerInvalidDouble().createWithContext(reader, number);
        }
    }
}
