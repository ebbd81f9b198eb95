/*
 * Loads skill-reward settings from a JSON file in the mod config folder, clamps them into valid
 * ranges and keeps the result as a shared, immutable snapshot. Gson reads the file into the
 * mutable Data holder, and Data.sanitize repairs its values and nested RewardPool entries. The
 * repaired Data is written back to disk, then copied into final fields. Callers reach the snapshot
 * through get(), which loads on first use. poolForEntityType falls back from the exact id to a
 * namespace wildcard to the global "*" entry.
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
import java.util.List;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

public final class SkillRewardConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve("skill_rewards.json");
    /**
     * Volatile so that a thread calling get() sees the instance published by the most recent
     * loadOrCreate(); it is reassigned on each reload.
     */
    private static volatile SkillRewardConfig INSTANCE;

    public final boolean enabled;
    public final double grantChance;
    public final int maxSkillsPerKill;
    public final boolean playerKillsOnly;
    /**
     * If false, {@link #poolForEntityType(String)} never resolves a pool.
     */
    public final boolean weightedPoolsEnabled;
    /**
     * Reward pools keyed by entity id with wildcard support:
     *  - Exact: "minecraft:zombie"
     *  - Namespace wildcard: "minecraft:*"
     *  - Global fallback: "*"
     */
    public final Map<String, RewardPool> rewardPools;

    private SkillRewardConfig(Data data) {
        this.enabled = data.enabled;
        this.grantChance = data.grantChance;
        this.maxSkillsPerKill = data.maxSkillsPerKill;
        this.playerKillsOnly = data.playerKillsOnly;
        this.weightedPoolsEnabled = data.weightedPoolsEnabled;
        // Immutable copy, detached from the Data map; sanitize has already replaced null pool
        // values, which Map.copyOf would reject.
        this.rewardPools = Map.copyOf(data.rewardPools);
    }

    /**
     * Resolve a reward pool for the given victim entity type id (namespaced).
     * Supports exact match, namespace wildcard (e.g., {@code "tensura:*"}), and global wildcard {@code "*"}.
     */
    public RewardPool poolForEntityType(String entityTypeId) {
        // Returns null both when pools are switched off and when none are configured. Otherwise
        // three keys are tried in turn: for "tensura:goblin" the lookup checks "tensura:goblin",
        // then "tensura:*", then "*", and returns the first hit.
        if (!weightedPoolsEnabled || rewardPools.isEmpty()) return null;
        RewardPool exact = rewardPools.get(entityTypeId);
        if (exact != null) return exact;
        int idx = entityTypeId.indexOf(':');
        // idx > 0 skips the namespace step for ids without a colon or with an empty namespace such
        // as ":goblin"; those go straight to the global fallback.
        if (idx > 0) {
            String ns = entityTypeId.substring(0, idx);
            RewardPool nsPool = rewardPools.get(ns + ":*");
            if (nsPool != null) return nsPool;
        }
        return rewardPools.get("*");
    }

    public static SkillRewardConfig loadOrCreate() {
        // A missing or unreadable file yields null here, so the defaults from Data's field
        // initializers take over.
        Data data = read();
        if (data == null) data = new Data();
        data.sanitize();
        // Writing the sanitized data back creates the file on first run and replaces out-of-range
        // values on disk with their clamped forms.
        write(data);
        INSTANCE = new SkillRewardConfig(data);
        return INSTANCE;
    }

    public static SkillRewardConfig get() {
        SkillRewardConfig cfg = INSTANCE;
        // Loads lazily on first access, then returns the cached snapshot until loadOrCreate() runs
        // again.
        return cfg != null ? cfg : loadOrCreate();
    }

    private static Data read() {
        if (!Files.exists(CONFIG_PATH)) return null;
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            // Gson builds Data through its no-argument constructor, so keys absent from the JSON
            // keep their field defaults.
            return GSON.fromJson(reader, Data.class);
        } catch (IOException | JsonParseException ex) {
            // Parse and I/O failures are logged and reported as null, so a broken file falls back
            // to defaults and is then overwritten by loadOrCreate's write.
            NightmareUtilsMod.LOGGER.warn("Failed to read {}, using defaults: {}", CONFIG_PATH, ex.getMessage());
            return null;
        }
    }

    private static void write(Data data) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            // Only logged; the in-memory config is still built from the sanitized data.
            NightmareUtilsMod.LOGGER.error("Failed to write {}", CONFIG_PATH, ex);
        }
    }

    /**
     * Mutable mirror of the JSON layout; schemaVersion and note are only written to the file and
     * never copied into the config.
     */
    private static final class Data {
        private int schemaVersion = 1;
        private String note = "Controls skill reward grants from killing skill-capable mobs.";
        private boolean enabled = false;
        private double grantChance = 0.10;
        private int maxSkillsPerKill = 1;
        private boolean playerKillsOnly = true;
        private boolean weightedPoolsEnabled = false;
        private Map<String, RewardPool> rewardPools = new LinkedHashMap<>();

        private void sanitize() {
            // Clamps to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0.
            this.grantChance = Math.max(0.0, Math.min(1.0, this.grantChance));
            // At least one skill per kill, so 0 or a negative value becomes 1.
            this.maxSkillsPerKill = Math.max(1, this.maxSkillsPerKill);
            if (this.rewardPools == null) this.rewardPools = new LinkedHashMap<>();
            // Null pool entries become plain defaults; the others are replaced by sanitized
            // copies.
            this.rewardPools.replaceAll((k, v) -> v == null ? new RewardPool() : v.sanitized());
            // Ensures a global "*" pool exists, though it is only consulted when
            // weightedPoolsEnabled is true.
            if (this.rewardPools.isEmpty()) {
                this.rewardPools.put("*", RewardPool.defaultPool());
            }
        }
    }

    /** Per-entity reward pool definition. */
    public static final class RewardPool {
        /** Override for max skills granted on a single kill (at least 1). */
        public int maxSkillsPerKillOverride = 1;
        /** Minimum number of skills per kill (default 1). */
        public int minSkillsPerKill = 1;
        /** Maximum number of skills per kill (default 1). */
        public int maxSkillsPerKill = 1;
        /** Optional chance override (0..1). */
        public Double grantChanceOverride = null;

        /** Whitelist of receiver ids. */
        public List<String> receiverWhitelist = new ArrayList<>();
        /** Blacklist of receiver ids. */
        public List<String> receiverBlacklist = new ArrayList<>();

        /** Victim (mob) whitelist. */
        public List<String> victimWhitelist = new ArrayList<>();
        /** Victim (mob) blacklist. */
        public List<String> victimBlacklist = new ArrayList<>();

        /** Weighted skill list. */
        public List<WeightedSkill> skills = new ArrayList<>();

        /**
         * Builds a fresh copy rather than editing this one. Counts are raised to at least 1, and
         * max is raised to min when lower, so min 3 with max 2 gives 3 and 3. The chance override
         * is clamped to [0, 1]. Null and blank ids are dropped, while kept ids stay untrimmed.
         */
        public RewardPool sanitized() {
            RewardPool p = new RewardPool();
            p.maxSkillsPerKillOverride = Math.max(1, this.maxSkillsPerKillOverride);
            p.minSkillsPerKill = Math.max(1, this.minSkillsPerKill);
            p.maxSkillsPerKill = Math.max(p.minSkillsPerKill, this.maxSkillsPerKill);
            if (this.grantChanceOverride != null) {
                p.grantChanceOverride = Math.max(0.0, Math.min(1.0, this.grantChanceOverride));
            }
            if (this.receiverWhitelist != null) {
                for (String id : this.receiverWhitelist) if (id != null && !id.isBlank()) p.receiverWhitelist.add(id);
            }
            if (this.receiverBlacklist != null) {
                for (String id : this.receiverBlacklist) if (id != null && !id.isBlank()) p.receiverBlacklist.add(id);
            }
            if (this.victimWhitelist != null) {
                for (String id : this.victimWhitelist) if (id != null && !id.isBlank()) p.victimWhitelist.add(id);
            }
            if (this.victimBlacklist != null) {
                for (String id : this.victimBlacklist) if (id != null && !id.isBlank()) p.victimBlacklist.add(id);
            }
            if (this.skills != null) {
                for (WeightedSkill s : this.skills) {
                    // Entries without a usable id are skipped; weights of 0 or below become 1.
                    if (s == null || s.skillId == null || s.skillId.isBlank()) continue;
                    WeightedSkill c = new WeightedSkill();
                    c.skillId = s.skillId;
                    c.weight = Math.max(1, s.weight);
                    p.skills.add(c);
                }
            }
            return p;
        }

        public static RewardPool defaultPool() {
            RewardPool p = new RewardPool();
            p.maxSkillsPerKillOverride = 1;
            p.minSkillsPerKill = 1;
            p.maxSkillsPerKill = 1;
            p.grantChanceOverride = null;
            // Example Tensura skills
            p.skills.add(new WeightedSkill("tensura:water_blade", 10));
            p.skills.add(new WeightedSkill("tensura:wind_cutter", 10));
            p.skills.add(new WeightedSkill("tensura:fire_ball", 8));
            p.skills.add(new WeightedSkill("tensura:stone_shot", 8));
            return p;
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
