/*
 * Loads per-entity spawn profiles from a JSON file in the mod config folder, repairs their values
 * and keeps an immutable snapshot shared through get(). Gson reads a mutable Data holder, and
 * sanitize fixes each SpawnProfile. The result is written back to disk, then copied into the
 * config. profileForEntityType looks up an entity id by exact key, then by namespace wildcard,
 * then by "*". Each profile carries an optional EP value, a skill-count range, allow and deny sets
 * for spawn type, dimension and biome, and a weighted skill list.
 */
package dev.gartetec.nightmareutils.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import dev.gartetec.nightmareutils.NightmareUtilsMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.neoforged.fml.loading.FMLPaths;

public final class SpawnProfileConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve("spawn_profiles.json");
    /**
     * Volatile so that get() on any thread sees the latest instance assigned by loadOrCreate().
     */
    private static volatile SpawnProfileConfig INSTANCE;

    public final boolean enabled;
    public final boolean applyOnlyNaturalSpawns;
    public final Map<String, SpawnProfile> profiles;

    private SpawnProfileConfig(Data data) {
        this.enabled = data.enabled;
        this.applyOnlyNaturalSpawns = data.applyOnlyNaturalSpawns;
        // Immutable copy of the sanitized map; null profile values were already replaced, which
        // Map.copyOf would otherwise reject.
        this.profiles = Map.copyOf(data.profiles);
    }

    public static SpawnProfileConfig loadOrCreate() {
        Data data = read();
        if (data == null) data = new Data();
        data.sanitize();
        write(data);
        // Replaces the shared instance, so calling this again acts as a reload.
        INSTANCE = new SpawnProfileConfig(data);
        return INSTANCE;
    }

    public static SpawnProfileConfig get() {
        SpawnProfileConfig cfg = INSTANCE;
        return cfg != null ? cfg : loadOrCreate();
    }

    /**
     * Unlike the reward-pool lookup, this ignores the enabled flag and returns null when no key
     * matches. With the default data only "tensura:*" exists, so "tensura:goblin" resolves to it.
     * "minecraft:zombie" finds neither a namespace entry nor "*" and gets null.
     */
    public SpawnProfile profileForEntityType(String id) {
        SpawnProfile exact = profiles.get(id);
        if (exact != null) return exact;
        int i = id.indexOf(':');
        // Ids with no colon, or with a colon at index 0, skip the namespace step.
        if (i > 0) {
            SpawnProfile ns = profiles.get(id.substring(0, i) + ":*");
            if (ns != null) return ns;
        }
        return profiles.get("*");
    }

    private static Data read() {
        if (!Files.exists(CONFIG_PATH)) return null;
        try (Reader r = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            return GSON.fromJson(r, Data.class);
        } catch (IOException | JsonParseException ex) {
            // A failed read is logged and treated like a missing file, so defaults are then
            // written over the broken file.
            NightmareUtilsMod.LOGGER.warn("Failed to read {}, using defaults: {}", CONFIG_PATH, ex.getMessage());
            return null;
        }
    }

    private static void write(Data data) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer w = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, w);
            }
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.error("Failed to write {}", CONFIG_PATH, ex);
        }
    }

    private static final class Data {
        private int schemaVersion = 1;
        private String note = "Configurable mob spawn profiles for EP and skill pool assignment.";
        private boolean enabled = true;
        private boolean applyOnlyNaturalSpawns = false;
        private Map<String, SpawnProfile> profiles = new LinkedHashMap<>();

        private void sanitize() {
            if (profiles == null) profiles = new LinkedHashMap<>();
            // Null entries become a default profile: enabled, with no EP override and zero skills.
            profiles.replaceAll((k, v) -> v == null ? new SpawnProfile() : v.sanitized());
            // An empty or absent map gets a single default profile keyed "tensura:*" rather than a
            // global "*" entry.
            if (profiles.isEmpty()) profiles.put("tensura:*", SpawnProfile.defaultTensuraProfile());
        }
    }

    public static final class SpawnProfile {
        /** Whether this profile is enabled. */
        public boolean enabled = true;
        /** Optional EP value (non-negative). */
        public Double epOverride = null;
        /** Minimum number of skills to assign. */
        public int minSkills = 0;
        /** Maximum number of skills to assign (at least minSkills). */
        public int maxSkills = 0;
        /** Allowed spawn source strings (e.g., NATURAL, SPAWNER). */
        public Set<String> allowedSpawnTypes = new LinkedHashSet<>();
        /** Denied spawn source strings. */
        public Set<String> deniedSpawnTypes = new LinkedHashSet<>();
        /** Allowed dimension ids (e.g., minecraft:overworld). */
        public Set<String> allowedDimensions = new LinkedHashSet<>();
        /** Denied dimension ids. */
        public Set<String> deniedDimensions = new LinkedHashSet<>();
        /** Allowed biome ids. */
        public Set<String> allowedBiomes = new LinkedHashSet<>();
        /** Denied biome ids. */
        public Set<String> deniedBiomes = new LinkedHashSet<>();
        /** Weighted skill list. */
        public List<WeightedSkill> skills = new ArrayList<>();

        /**
         * Returns a new profile. An EP value below zero becomes 0.0, and minSkills may stay 0.
         * maxSkills is raised to minSkills when lower, so 2 and 1 give 2 and 2. Set entries are
         * trimmed and deduplicated, while skill ids are kept as written.
         */
        public SpawnProfile sanitized() {
            SpawnProfile p = new SpawnProfile();
            p.enabled = enabled;
            p.epOverride = epOverride == null ? null : Math.max(0.0, epOverride);
            p.minSkills = Math.max(0, minSkills);
            p.maxSkills = Math.max(p.minSkills, maxSkills);
            if (allowedSpawnTypes != null) p.allowedSpawnTypes.addAll(sanitizeSet(allowedSpawnTypes));
            if (deniedSpawnTypes != null) p.deniedSpawnTypes.addAll(sanitizeSet(deniedSpawnTypes));
            if (allowedDimensions != null) p.allowedDimensions.addAll(sanitizeSet(allowedDimensions));
            if (deniedDimensions != null) p.deniedDimensions.addAll(sanitizeSet(deniedDimensions));
            if (allowedBiomes != null) p.allowedBiomes.addAll(sanitizeSet(allowedBiomes));
            if (deniedBiomes != null) p.deniedBiomes.addAll(sanitizeSet(deniedBiomes));
            if (skills != null) {
                for (WeightedSkill ws : skills) {
                    if (ws == null || ws.skillId == null || ws.skillId.isBlank()) continue;
                    WeightedSkill c = new WeightedSkill();
                    c.skillId = ws.skillId;
                    // Weights of zero or below become 1; for example, -5 gives 1.
                    c.weight = Math.max(1, ws.weight);
                    p.skills.add(c);
                }
            }
            return p;
        }

        public static SpawnProfile defaultTensuraProfile() {
            SpawnProfile p = new SpawnProfile();
            p.enabled = true;
            p.epOverride = null;
            p.minSkills = 1;
            // Skill count range 1 to 2, with spawns limited to the NATURAL and SPAWNER types; the
            // four skill weights 10, 10, 8 and 8 total 36.
            p.maxSkills = 2;
            p.allowedSpawnTypes.add("NATURAL");
            p.allowedSpawnTypes.add("SPAWNER");
            p.skills.add(new WeightedSkill("tensura:water_blade", 10));
            p.skills.add(new WeightedSkill("tensura:wind_cutter", 10));
            p.skills.add(new WeightedSkill("tensura:fire_ball", 8));
            p.skills.add(new WeightedSkill("tensura:stone_shot", 8));
            return p;
        }

        private static Set<String> sanitizeSet(Set<String> in) {
            Set<String> out = new LinkedHashSet<>();
            for (String s : in) {
                if (s == null || s.isBlank()) continue;
                // Trimming before insertion merges variants such as " NATURAL" and "NATURAL" into
                // one entry.
                out.add(s.trim());
            }
            return out;
        }
    }

    public static final class WeightedSkill {
        public String skillId;
        public int weight = 1;
        /**
         * Gson uses this no-argument constructor, so an entry without "weight" keeps weight 1.
         */
        public WeightedSkill() {}
        public WeightedSkill(String skillId, int weight) { this.skillId = skillId; this.weight = weight; }
    }
}
