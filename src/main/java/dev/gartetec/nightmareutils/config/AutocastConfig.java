/*
 * Loads autocast settings from config/nightmareutils/autocast.json, fills in and clamps missing or
 * bad values, writes the result back, and exposes it as an immutable snapshot. loadOrCreate reads
 * the JSON into mutable ConfigData, sanitizes it, and rewrites the file so defaults and clamps
 * show on disk. It then builds the instance from copied sets and parsed toggle rules. get returns
 * the cached snapshot, loading on first use. permits and tunedCooldownForPath answer per-skill
 * queries against that snapshot.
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class AutocastConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve("autocast.json");

    /**
     * Volatile so a reload is seen by other threads. get is unsynchronized, so racing first calls
     * may each load, and the last assignment wins.
     */
    private static volatile AutocastConfig INSTANCE;

    public final boolean enabled;
    public final int defaultCooldownTicks;
    public final boolean strictAllowlist;
    public final Set<String> allowlist;
    public final Set<String> denylist;
    public final Set<String> fastCooldownPaths;
    public final Set<String> carefulCastPaths;

    /** Applied after default/path cooldown; useful to globally lower all cast cooldowns. */
    public final double globalCooldownMultiplier;
    /** Extra minimum cooldown for expensive paths flagged as careful cast. */
    public final int carefulMinCooldownTicks;
    /** Max range in blocks for careful cast paths. */
    public final double carefulMaxRangeBlocks;
    public final List<PressedToggleEnsureRule> pressedToggleEnsureOn;

    /**
     * The sets become unmodifiable copies. Toggle entries that are null, or have a blank skill id
     * or a blank tag key, are skipped silently, and the kept values are trimmed.
     */
    private AutocastConfig(ConfigData data) {
        this.enabled = data.enabled;
        this.defaultCooldownTicks = data.defaultCooldownTicks;
        this.strictAllowlist = data.strictAllowlist;
        this.allowlist = Set.copyOf(data.allowlist);
        this.denylist = Set.copyOf(data.denylist);
        this.fastCooldownPaths = Set.copyOf(data.fastCooldownPaths);
        this.carefulCastPaths = Set.copyOf(data.carefulCastPaths);
        this.globalCooldownMultiplier = data.globalCooldownMultiplier;
        this.carefulMinCooldownTicks = data.carefulMinCooldownTicks;
        this.carefulMaxRangeBlocks = data.carefulMaxRangeBlocks;
        List<PressedToggleEnsureRule> rules = new ArrayList<>();
        if (data.pressedToggleEnsureOn != null) {
            for (PressedToggleData d : data.pressedToggleEnsureOn) {
                if (d == null || d.skillId == null || d.skillId.isBlank() || d.tagKey == null || d.tagKey.isBlank()) {
                    continue;
                }
                // tryParse yields null for malformed ids, so a bad entry is dropped instead of
                // failing the whole load.
                ResourceLocation id = ResourceLocation.tryParse(d.skillId.trim());
                if (id == null) {
                    continue;
                }
                rules.add(new PressedToggleEnsureRule(id, d.tagKey.trim()));
            }
        }
        this.pressedToggleEnsureOn = List.copyOf(rules);
    }

    /**
     * A missing, unreadable or malformed file falls back to defaults. write runs every time, so a
     * file that failed to parse is replaced by the default settings.
     */
    public static AutocastConfig loadOrCreate() {
        ConfigData data = read();
        if (data == null) {
            data = new ConfigData();
        }
        data.sanitize();
        write(data);
        INSTANCE = new AutocastConfig(data);
        return INSTANCE;
    }

    public static AutocastConfig get() {
        AutocastConfig cfg = INSTANCE;
        return cfg != null ? cfg : loadOrCreate();
    }

    /**
     * The full namespace:path string is compared. The denylist wins over everything. In strict
     * mode only allowlisted ids pass. Otherwise an empty allowlist permits every id not denied,
     * while a non-empty one behaves exactly as in strict mode.
     */
    public boolean permits(ResourceLocation skillId) {
        String id = skillId.toString();
        if (denylist.contains(id)) {
            return false;
        }
        if (strictAllowlist) {
            return allowlist.contains(id);
        }
        return allowlist.isEmpty() || allowlist.contains(id);
    }

    /**
     * Matches the bare path, so the same path in any namespace is tuned alike. Example with the
     * default multiplier 0.34 and fallback 20: water_blade gives max(6, 10) = 10, then round(3.4)
     * = 3, raised to the floor of 4. solar_beam gives max(20, 30) = 30, then round(10.2) = 10.
     */
    public int tunedCooldownForPath(String path, int fallbackTicks) {
        int tuned = fallbackTicks;
        if (fastCooldownPaths.contains(path)) {
            tuned = Math.max(6, fallbackTicks / 2);
        }
        if (carefulCastPaths.contains(path)) {
            tuned = Math.max(tuned, carefulMinCooldownTicks);
        }
        return Math.max(4, (int) Math.round(tuned * globalCooldownMultiplier));
    }

    /**
     * Returns null for a missing file, an I/O error or malformed JSON. Gson also returns null for
     * an empty file, which loadOrCreate treats the same way.
     */
    private static ConfigData read() {
        if (!Files.exists(CONFIG_PATH)) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, ConfigData.class);
        } catch (IOException | JsonParseException ex) {
            NightmareUtilsMod.LOGGER.warn("Failed to read {}, using defaults: {}", CONFIG_PATH, ex.getMessage());
            return null;
        }
    }

    /**
     * Failures are only logged, and loadOrCreate still builds the in-memory config.
     */
    private static void write(ConfigData data) {
        try {
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.error("Failed to write {}", CONFIG_PATH, ex);
        }
    }

    /**
     * Mirrors the JSON layout. Gson uses the no-argument constructor, so any field absent from the
     * file keeps its initializer. schemaVersion and note are only written out and are never read
     * into the snapshot.
     */
    private static final class ConfigData {
        private int schemaVersion = 1;
        private String note = "Controls shared mob skill autocast behavior for any external compat mod that registers mobs.";
        private boolean enabled = true;
        private int defaultCooldownTicks = 20;
        private boolean strictAllowlist = false;
        private Set<String> allowlist = new LinkedHashSet<>();
        private Set<String> denylist = new LinkedHashSet<>();
        private Set<String> fastCooldownPaths = new LinkedHashSet<>();
        private Set<String> carefulCastPaths = new LinkedHashSet<>();
        private double globalCooldownMultiplier = 0.34;
        private int carefulMinCooldownTicks = 30;
        private double carefulMaxRangeBlocks = 28.0;
        private List<PressedToggleData> pressedToggleEnsureOn = new ArrayList<>();

        /**
         * Clamps numbers to their floors and turns null sets into empty ones. Empty path sets and
         * an empty toggle list are refilled with defaults, so clearing them in the file restores
         * the defaults on the next load.
         */
        private void sanitize() {
            if (allowlist == null) allowlist = new LinkedHashSet<>();
            if (denylist == null) denylist = new LinkedHashSet<>();
            if (fastCooldownPaths == null) fastCooldownPaths = new LinkedHashSet<>();
            if (carefulCastPaths == null) carefulCastPaths = new LinkedHashSet<>();
            // A null element (e.g. a trailing comma in a hand-edited list) is dropped, since
            // Set.copyOf rejects it.
            allowlist.remove(null);
            denylist.remove(null);
            fastCooldownPaths.remove(null);
            carefulCastPaths.remove(null);
            defaultCooldownTicks = Math.max(0, defaultCooldownTicks);
            // This 0.10 floor works together with the 4-tick floor in tunedCooldownForPath to keep
            // cooldowns from reaching zero.
            globalCooldownMultiplier = Math.max(0.10, globalCooldownMultiplier);
            carefulMinCooldownTicks = Math.max(0, carefulMinCooldownTicks);
            carefulMaxRangeBlocks = Math.max(1.0, carefulMaxRangeBlocks);
            if (fastCooldownPaths.isEmpty()) {
                fastCooldownPaths.add("water_blade");
                fastCooldownPaths.add("wind_cutter");
                fastCooldownPaths.add("fire_ball");
                fastCooldownPaths.add("stone_shot");
            }
            if (carefulCastPaths.isEmpty()) {
                carefulCastPaths.add("dimension_cut");
                carefulCastPaths.add("spatial_ray");
                carefulCastPaths.add("electro_blast");
                carefulCastPaths.add("solar_beam");
            }
            if (pressedToggleEnsureOn == null) {
                pressedToggleEnsureOn = new ArrayList<>();
            }
            // The default rule keeps ChaoticFateActivated on for tensura:cook.
            if (pressedToggleEnsureOn.isEmpty()) {
                PressedToggleData cook = new PressedToggleData();
                cook.skillId = "tensura:cook";
                cook.tagKey = "ChaoticFateActivated";
                pressedToggleEnsureOn.add(cook);
            }
        }
    }

    /**
     * Raw JSON form of a toggle rule. The constructor validates it and converts it to
     * PressedToggleEnsureRule.
     */
    private static final class PressedToggleData {
        private String skillId;
        private String tagKey;
    }
}
