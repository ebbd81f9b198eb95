// Stand-in for Minecraft's GameRules: rule types registered by name (vanilla's and the mods'), and one value per rule.
package net.minecraft.world.level;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

/**
 * Holds one value per registered rule key; the rule types sit in static maps shared by every
 * instance.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
    private static final Map<String, Key<?>> KEYS_BY_NAME = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_MOBGRIEFING = register("mobGriefing", Category.MOBS, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (KEYS_BY_NAME.containsKey(name)) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        TYPES.put(key, type);
        KEYS_BY_NAME.put(name, key);
        return key;
    }

    /** For the host's /gamerule: every registered rule by name, in registration order. */
    public static Map<String, Key<?>> standinKeys() {
        return Collections.unmodifiableMap(KEYS_BY_NAME);
    }

    /** The value of a rule; a rule registered after this instance was made starts at its default. */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).createRule());
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public enum Category {
        PLAYER,
        UPDATES,
        CHAT,
        SPAWNING,
        DROPS,
        MOBS,
        MISC
    }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        @Override
        public String toString() {
            return id;
        }
    }

    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;

        Type(Function<Type<T>, T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() {
            return constructor.apply(this);
        }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        protected Value(Type<T> type) {
            this.type = type;
        }

        /** Sets the value from its text form; throws IllegalArgumentException when the text is not a valid value. */
        public abstract void deserialize(String value);

        public abstract String serialize();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) {
            super(type);
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(type -> new BooleanValue(type, defaultValue));
        }

        public boolean get() {
            return value;
        }

        /**
         * Only stores the value, whereas the game's set also runs the rule's change callback with
         * the server, so nothing reacts to a change here.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String text) {
            // Rejects any text but true or false, whereas the game's parser accepts any text and
            // reads everything other than true, ignoring case, as false.
            if (!text.equals("true") && !text.equals("false")) {
                throw new IllegalArgumentException("Invalid boolean, expected 'true' or 'false' but found '" + text + "'");
            }
            value = Boolean.parseBoolean(text);
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) {
            super(type);
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(type -> new IntegerValue(type, defaultValue));
        }

        public int get() {
            return value;
        }

        /**
         * Also skips the change callback the game runs.
         */
        public void set(int value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public void deserialize(String text) {
            // Text that is not a number throws NumberFormatException here; the game logs it and
            // uses 0 instead.
            value = Integer.parseInt(text);
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }
    }
}
