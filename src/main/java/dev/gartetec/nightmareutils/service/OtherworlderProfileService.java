/*
 * Keeps an in-memory map of otherworlder profiles parsed from JSON with Gson, keyed by profile id
 * and guarded by locking on the map itself. loadOrCreate makes sure the example template exists
 * under the config folder, then fills the map with the bundled profile only.
 * reloadFromWorldDatapacks builds a new map from every directory datapack's "otherworlders"
 * folder, then swaps it in and adds the bundled profile. Readers get single lookups or copied
 * lists, so a reload can't change a list a caller is already using.
 */
package dev.gartetec.nightmareutils.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.loading.FMLPaths;

public final class OtherworlderProfileService {
    /**
     * Pretty printing affects only output written by write; parsing is unaffected.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path ROOT = FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve("exampleotherworlderdatapack");
    private static final Path PROFILE_DIR = ROOT.resolve("otherworlders");
    private static final String WEAK_PROFILE_NAME = "weak_shinro_nakuba.json";
    private static final String WEAK_TEMPLATE_RESOURCE = "/assets/nightmareutils/exampleotherworlderdatapack/otherworlders/weak_shinro_nakuba.json";

    /**
     * Insertion order is kept, so allProfiles returns datapack profiles in listing order before
     * the bundled one. Spawn code tries profiles in that order.
     */
    private static final Map<String, OtherworlderProfile> PROFILES = new LinkedHashMap<>();

    private OtherworlderProfileService() {
    }

    public static void loadOrCreate() {
        // Only touches the filesystem, so it runs before the lock is taken.
        ensureExamplePack();
        synchronized (PROFILES) {
            PROFILES.clear();
            loadBundledProfiles();
        }
    }

    /**
     * Callers must already hold the PROFILES lock. A missing resource adds nothing, and a parse
     * failure is logged and skipped.
     */
    private static void loadBundledProfiles() {
        try (InputStream in = OtherworlderProfileService.class.getResourceAsStream(WEAK_TEMPLATE_RESOURCE)) {
            if (in == null) return;
            OtherworlderProfile profile = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), OtherworlderProfile.class);
            // The id is the map key, so a profile without a usable id is dropped.
            if (profile != null && profile.id != null && !profile.id.isBlank()) {
                PROFILES.put(profile.id, profile);
            }
        } catch (Exception ex) {
            NightmareUtilsMod.LOGGER.warn("Failed loading bundled otherworlder profile: {}", ex.getMessage());
        }
    }

    /**
     * Profiles are collected into a local map first, so the lock is held only for the swap and
     * readers never see a half-filled map.
     */
    public static void reloadFromWorldDatapacks(Path worldDatapackDir) {
        Map<String, OtherworlderProfile> loaded = new LinkedHashMap<>();
        // A null or non-directory path clears the map fully; here the bundled profile is not
        // re-added.
        if (worldDatapackDir == null || !Files.isDirectory(worldDatapackDir)) {
            synchronized (PROFILES) {
                PROFILES.clear();
            }
            return;
        }

        // Files.list is not recursive. If listing fails partway, whatever was collected before the
        // failure is still swapped in.
        try (Stream<Path> packs = Files.list(worldDatapackDir)) {
            packs.forEach(packPath -> readPackProfiles(packPath, loaded));
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.warn("Failed reading world datapacks for otherworlders: {}", ex.getMessage());
        }

        synchronized (PROFILES) {
            PROFILES.clear();
            PROFILES.putAll(loaded);
            // The bundled profile goes in last, so it replaces a datapack profile with the same
            // id.
            loadBundledProfiles();
        }
    }

    private static void readPackProfiles(Path packPath, Map<String, OtherworlderProfile> out) {
        try {
            // Only unpacked folder datapacks are read; a datapack stored as a single file is not a
            // directory and yields nothing.
            Path folder = Files.isDirectory(packPath) ? packPath.resolve("otherworlders") : null;
            if (folder == null || !Files.isDirectory(folder)) return;
            try (Stream<Path> stream = Files.list(folder)) {
                // The suffix test is case-sensitive, so a file ending in ".JSON" is ignored.
                stream.filter(p -> p.toString().endsWith(".json"))
                        .forEach(p -> {
                            OtherworlderProfile parsed = read(p);
                            if (parsed != null && parsed.id != null && !parsed.id.isBlank()) {
                                // The flag marks the entry for datapackProfileIds. If two packs
                                // share an id, the one listed later replaces the earlier one.
                                parsed.datapackProvided = true;
                                out.put(parsed.id, parsed);
                            }
                        });
            }
        } catch (IOException ignored) {
        }
    }

    public static OtherworlderProfile get(String id) {
        synchronized (PROFILES) {
            return PROFILES.get(id);
        }
    }

    /**
     * Builds a fresh list of ids whose entries came from datapacks, in map order.
     */
    public static List<String> datapackProfileIds() {
        List<String> out = new ArrayList<>();
        synchronized (PROFILES) {
            for (OtherworlderProfile profile : PROFILES.values()) {
                if (profile.datapackProvided) out.add(profile.id);
            }
        }
        return out;
    }

    public static List<OtherworlderProfile> allProfiles() {
        synchronized (PROFILES) {
            return new ArrayList<>(PROFILES.values());
        }
    }

    /**
     * The template is copied only when the file is absent, so edits to an existing copy are kept.
     * Parent folders are created first so the copy has a target.
     */
    private static void ensureExamplePack() {
        try {
            Files.createDirectories(PROFILE_DIR);
            Path weak = PROFILE_DIR.resolve(WEAK_PROFILE_NAME);
            if (Files.exists(weak)) return;
            try (InputStream in = OtherworlderProfileService.class.getResourceAsStream(WEAK_TEMPLATE_RESOURCE)) {
                if (in == null) return;
                Files.copy(in, weak);
            }
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.warn("Failed to create example otherworlder datapack: {}", ex.getMessage());
        }
    }

    /**
     * Any read or parse error is logged and turned into null. Callers skip a null result, so one
     * bad file doesn't stop the rest.
     */
    private static OtherworlderProfile read(Path path) {
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, OtherworlderProfile.class);
        } catch (Exception ex) {
            NightmareUtilsMod.LOGGER.warn("Skipping invalid otherworlder profile {}: {}", path, ex.getMessage());
            return null;
        }
    }

    /**
     * Creates or overwrites the file with the profile as UTF-8 JSON.
     */
    private static void write(Path path, OtherworlderProfile profile) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
            GSON.toJson(profile, writer);
        }
    }
}
