/*
 * Mutable data holder describing one otherworlder entity. It covers display, stats, appearance,
 * spawn replacement, skills, drops and biome limits. Fields are public and have defaults, so a
 * partially filled instance is still usable. MobSkillSpawnListApi reads skillIds and
 * skillNameTokens and treats null lists as empty.
 */
package dev.gartetec.nightmareutils.api.otherworlder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public final class OtherworlderProfile {
    public String id;
    public String displayName;
    public boolean bossBar;
    public String bossBarColor;
    public boolean nameable;
    public boolean charmable;
    public double armor;
    public double minEp;
    public double maxEp;
    public double maxHealth;
    public double spiritualHealth;
    public boolean testEntity;
    public String texture;
    public String texturePropertyValue;
    public String weaponItemId;
    /** Hostility tier; defaults to {@code neutral}. */
    public String behavior = "neutral";
    public SpawnLike spawnLike;
    public String replaceEntityId;
    /**
     * Defaults to 1 when no value is supplied; the same holds for SpawnLike.chance.
     */
    public int replaceChance = 1;
    public List<String> skillIds = new ArrayList<>();
    /** Case-insensitive substring matches against registered skill ids/namespaces. */
    public List<String> skillNameTokens = new ArrayList<>();
    public List<DropEntry> dropPool = new ArrayList<>();
    public List<IncompatibleDropPool> incompatibleDropPools = new ArrayList<>();
    /** {@code minecraft:biome_id} strings. */
    public List<String> allowedBiomes = new ArrayList<>();
    /** {@code #namespace:tag} biome tag ids. */
    public List<String> allowedBiomeTags = new ArrayList<>();
    /** True when read from datapack JSON. */
    public boolean datapackProvided;

    public static final class DropEntry {
        public String itemId;
        public int count = 1;
        /**
         * Defaults give one item at a chance of 1.0 when these fields are not supplied.
         */
        public double chance = 1.0D;
    }

    public static final class IncompatibleDropPool {
        public List<DropEntry> entries = new ArrayList<>();
    }

    public static final class SpawnLike {
        public String entity;
        public int chance = 1;
    }

    /**
     * Returns null both for a null input and for a string that tryParse rejects.
     */
    public static ResourceLocation asId(String raw) {
        return raw == null ? null : ResourceLocation.tryParse(raw);
    }
}
