/*
 * Loads mob trading settings from mob_trading.json using the same cycle as the other configs:
 * read, sanitize, write back, then cache an immutable snapshot. The data maps workstation block
 * ids to profession names, maps profession names to trade pools, and holds one separate barter
 * pool paid in hihiirokane. Sanitizing fills in and clamps values, and each pool is normalized
 * through TradePool.sanitized before the snapshot is built. get loads on first use and returns the
 * cached snapshot after that.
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

/**
 * {@code config/nightmareutils/mob_trading.json} — per-profession dummy trade pools and hihiirokane barter.
 */
public final class MobTradingConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH =
            FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve("mob_trading.json");

    private static volatile MobTradingConfig INSTANCE;

    public final boolean enabled;
    public final int workstationSearchRadius;
    public final int barterCooldownTicks;
    public final Map<String, String> workstationProfessions;
    public final Map<String, TradePool> professionPools;
    public final TradePool hihiirokaneBarterPool;

    /**
     * Map.copyOf makes the maps unmodifiable. The TradePool values inside them, and the barter
     * pool, are the same objects that sanitize produced.
     */
    private MobTradingConfig(Data data) {
        this.enabled = data.enabled;
        this.workstationSearchRadius = data.workstationSearchRadius;
        this.barterCooldownTicks = data.barterCooldownTicks;
        this.workstationProfessions = Map.copyOf(data.workstationProfessions);
        this.professionPools = Map.copyOf(data.professionPools);
        this.hihiirokaneBarterPool = data.hihiirokaneBarterPool;
    }

    /**
     * Writes the sanitized data back on every call, so the file always shows the defaults and
     * clamps that are in effect. A malformed file is replaced by defaults.
     */
    public static MobTradingConfig loadOrCreate() {
        Data data = read();
        if (data == null) {
            data = new Data();
        }
        data.sanitize();
        write(data);
        INSTANCE = new MobTradingConfig(data);
        return INSTANCE;
    }

    public static MobTradingConfig get() {
        MobTradingConfig cfg = INSTANCE;
        return cfg != null ? cfg : loadOrCreate();
    }

    /**
     * Returns null for a missing, unreadable, malformed or empty file, and the caller falls back
     * to defaults.
     */
    private static Data read() {
        if (!Files.exists(CONFIG_PATH)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, Data.class);
        } catch (IOException | JsonParseException ex) {
            NightmareUtilsMod.LOGGER.warn("Failed to read {}, using defaults: {}", CONFIG_PATH, ex.getMessage());
            return null;
        }
    }

    /**
     * Write errors are logged only, and the snapshot is still created.
     */
    private static void write(Data data) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.error("Failed to write {}", CONFIG_PATH, ex);
        }
    }

    private static final class Data {
        private int schemaVersion = 1;
        private String note =
                "Dummy zombie-model trader pools and hihiirokane barter pool.";
        private boolean enabled = true;
        private int workstationSearchRadius = 4;
        private int barterCooldownTicks = 20;
        private Map<String, String> workstationProfessions = new LinkedHashMap<>();
        private Map<String, TradePool> professionPools = new LinkedHashMap<>();
        private TradePool hihiirokaneBarterPool = TradePool.defaultBarter();

        /**
         * Floors the radius and the cooldown at 1. It drops profession mappings with a null or
         * blank key or value, which also keeps Map.copyOf from rejecting nulls. Empty maps are
         * refilled so that the lectern maps to scribe and the smithing table to forgemaster, with
         * pools keyed by those same names.
         */
        private void sanitize() {
            workstationSearchRadius = Math.max(1, workstationSearchRadius);
            barterCooldownTicks = Math.max(1, barterCooldownTicks);
            if (workstationProfessions == null) {
                workstationProfessions = new LinkedHashMap<>();
            }
            if (professionPools == null) {
                professionPools = new LinkedHashMap<>();
            }
            workstationProfessions.entrySet().removeIf(e -> e.getKey() == null || e.getKey().isBlank()
                    || e.getValue() == null || e.getValue().isBlank());
            // A null pool becomes an empty default pool (emerald, cost 1, one roll, no entries)
            // instead of being removed, so its key survives.
            professionPools.replaceAll((k, v) -> v == null ? new TradePool() : v.sanitized());
            if (hihiirokaneBarterPool == null) {
                hihiirokaneBarterPool = TradePool.defaultBarter();
            }
            hihiirokaneBarterPool = hihiirokaneBarterPool.sanitized();
            if (workstationProfessions.isEmpty()) {
                workstationProfessions.put("minecraft:lectern", "scribe");
                workstationProfessions.put("minecraft:smithing_table", "forgemaster");
            }
            if (professionPools.isEmpty()) {
                professionPools.put("scribe", TradePool.defaultScribe());
                professionPools.put("forgemaster", TradePool.defaultForgemaster());
            }
        }
    }

    /**
     * Public mutable fields let Gson fill the pool directly. sanitized produces the normalized
     * form that the snapshot holds.
     */
    public static final class TradePool {
        public String currencyItem = "minecraft:emerald";
        public int currencyCost = 1;
        public int minRolls = 1;
        public int maxRolls = 1;
        public List<TradeEntry> entries = new ArrayList<>();

        /**
         * Builds a new pool and leaves the receiver untouched. Entries with a null or blank item
         * id are dropped, but the id is not checked for validity. Example: minRolls 0 and maxRolls
         * -3 become 1 and 1. An entry with weight 0, minCount 5 and maxCount 2 becomes weight 1,
         * min 5, max 5.
         */
        public TradePool sanitized() {
            TradePool p = new TradePool();
            p.currencyItem = currencyItem != null && !currencyItem.isBlank() ? currencyItem : "minecraft:emerald";
            p.currencyCost = Math.max(1, currencyCost);
            p.minRolls = Math.max(1, minRolls);
            p.maxRolls = Math.max(p.minRolls, maxRolls);
            if (entries != null) {
                for (TradeEntry e : entries) {
                    if (e == null || e.itemId == null || e.itemId.isBlank()) continue;
                    TradeEntry c = new TradeEntry();
                    c.itemId = e.itemId;
                    c.weight = Math.max(1, e.weight);
                    c.minCount = Math.max(1, e.minCount);
                    c.maxCount = Math.max(c.minCount, e.maxCount);
                    p.entries.add(c);
                }
            }
            return p;
        }

        /**
         * The scribe and forgemaster defaults leave the rolls at 1 to 1, while the barter default
         * sets them to 1 to 2.
         */
        public static TradePool defaultScribe() {
            TradePool p = new TradePool();
            p.currencyItem = "minecraft:emerald";
            p.currencyCost = 2;
            p.entries.add(new TradeEntry("minecraft:book", 10, 1, 2));
            p.entries.add(new TradeEntry("minecraft:paper", 10, 4, 12));
            p.entries.add(new TradeEntry("minecraft:experience_bottle", 6, 1, 2));
            return p;
        }

        public static TradePool defaultForgemaster() {
            TradePool p = new TradePool();
            p.currencyItem = "minecraft:emerald";
            p.currencyCost = 3;
            p.entries.add(new TradeEntry("minecraft:iron_ingot", 12, 3, 8));
            p.entries.add(new TradeEntry("minecraft:gold_ingot", 8, 2, 5));
            p.entries.add(new TradeEntry("minecraft:diamond", 2, 1, 1));
            return p;
        }

        public static TradePool defaultBarter() {
            TradePool p = new TradePool();
            p.currencyItem = "tensura:hihiirokane_block";
            p.currencyCost = 1;
            p.minRolls = 1;
            p.maxRolls = 2;
            p.entries.add(new TradeEntry("minecraft:gold_block", 10, 1, 2));
            p.entries.add(new TradeEntry("minecraft:diamond", 6, 1, 3));
            p.entries.add(new TradeEntry("minecraft:netherite_scrap", 2, 1, 1));
            return p;
        }
    }

    public static final class TradeEntry {
        public String itemId;
        public int weight = 1;
        public int minCount = 1;
        public int maxCount = 1;

        /**
         * No-argument constructor used by Gson. The field initializers fill in any values missing
         * from the JSON.
         */
        public TradeEntry() {}

        public TradeEntry(String itemId, int weight, int minCount, int maxCount) {
            this.itemId = itemId;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }
    }
}
