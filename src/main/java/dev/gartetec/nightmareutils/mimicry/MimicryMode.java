package dev.gartetec.nightmareutils.mimicry;

/**
 * Mimicry modes: entity, race, player and analysis, each with a numeric id and a string key.
 */
public enum MimicryMode {
    ENTITY(0, "entity"),
    RACE(1, "race"),
    PLAYER(2, "player"),
    ANALYSIS(3, "analysis");

    private final int id;
    private final String key;

    MimicryMode(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int id() {
        return id;
    }

    public String key() {
        return key;
    }

    public static MimicryMode fromId(int id) {
        for (MimicryMode mode : values()) {
            if (mode.id == id) return mode;
        }
        return ENTITY;
    }
}
