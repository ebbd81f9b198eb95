// Stand-in for Minecraft's InputConstants: key identities and names, and key-down state the host sets.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    private static final Map<String, Key> NAME_MAP = new HashMap<>();
    /** GLFW key codes whose names are not just the code's character. */
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    private static final Set<Integer> PRESSED = new HashSet<>();

    static {
        String[] named = {"32 space", "39 apostrophe", "44 comma", "45 minus", "46 period", "47 slash", "59 semicolon",
                "61 equal", "91 left.bracket", "92 backslash", "93 right.bracket", "96 grave.accent", "256 escape",
                "257 enter", "258 tab", "259 backspace", "260 insert", "261 delete", "262 right", "263 left", "264 down",
                "265 up", "266 page.up", "267 page.down", "268 home", "269 end", "280 caps.lock", "281 scroll.lock",
                "282 num.lock", "283 print.screen", "284 pause", "330 keypad.decimal", "331 keypad.divide",
                "332 keypad.multiply", "333 keypad.subtract", "334 keypad.add", "335 keypad.enter", "336 keypad.equal",
                "340 left.shift", "341 left.control", "342 left.alt", "343 left.win", "344 right.shift",
                "345 right.control", "346 right.alt", "347 right.win", "348 menu"};
        for (String entry : named) {
            String[] parts = entry.split(" ");
            KEY_NAMES.put(Integer.parseInt(parts[0]), parts[1]);
        }
        for (int c = 48; c <= 57; c++) {
            KEY_NAMES.put(c, String.valueOf((char) c));
        }
        for (int c = 65; c <= 90; c++) {
            KEY_NAMES.put(c, String.valueOf((char) (c + 32)));
        }
        for (int i = 0; i < 25; i++) {
            KEY_NAMES.put(290 + i, "f" + (i + 1));
        }
        for (int i = 0; i < 10; i++) {
            KEY_NAMES.put(320 + i, "keypad." + i);
        }
        for (int code : KEY_NAMES.keySet()) {
            Type.KEYSYM.getOrCreate(code);
        }
        for (int button = 0; button < 8; button++) {
            Type.MOUSE.getOrCreate(button);
        }
    }

    public static final int KEY_LSHIFT = 340;
    public static final int KEY_RSHIFT = 344;
    public static final int KEY_LCONTROL = 341;
    public static final int KEY_RCONTROL = 345;
    public static final int KEY_LALT = 342;
    public static final int KEY_RALT = 346;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static Key getKey(String name) {
        Key key = NAME_MAP.get(name);
        if (key != null) {
            return key;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.defaultPrefix + ".")) {
                return type.getOrCreate(Integer.parseInt(name.substring(type.defaultPrefix.length() + 1)));
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    /** Whether the keyboard key is held; the host's input sets this through {@link #standinSetKeyDown}. */
    public static boolean isKeyDown(long window, int key) {
        // The window handle is ignored and the answer comes from the set the host fills through
        // standinSetKeyDown; Minecraft instead asks GLFW whether the key is down in that window.
        synchronized (PRESSED) {
            return PRESSED.contains(key);
        }
    }

    public static void standinSetKeyDown(int key, boolean down) {
        synchronized (PRESSED) {
            if (down) {
                PRESSED.add(key);
            } else {
                PRESSED.remove(key);
            }
        }
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String defaultPrefix;
        private final Map<Integer, Key> map = new HashMap<>();

        Type(String defaultPrefix) {
            this.defaultPrefix = defaultPrefix;
        }

        public Key getOrCreate(int value) {
            Key key = map.get(value);
            if (key == null) {
                String suffix = switch (this) {
                    case KEYSYM -> KEY_NAMES.getOrDefault(value, value == -1 ? "unknown" : String.valueOf(value));
                    case SCANCODE -> String.valueOf(value);
                    case MOUSE -> value == 0 ? "left" : value == 1 ? "right" : value == 2 ? "middle" : String.valueOf(value + 1);
                };
                key = map.computeIfAbsent(value, v -> new Key(defaultPrefix + "." + suffix, this, v));
                NAME_MAP.put(key.getName(), key);
            }
            return key;
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        /** Printable keyboard keys show their character (as on a US layout); other keys their translated name. */
        public Component getDisplayName() {
            // Minecraft instead asks GLFW for the key's name on the current keyboard layout and
            // falls back to the translated name only when GLFW has none, so non-US layouts can
            // show other characters there than here.
            if (type == Type.KEYSYM && value >= 39 && value <= 96) {
                return Component.literal(String.valueOf((char) value).toUpperCase(Locale.ROOT));
            }
            return Component.translatable(name);
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
