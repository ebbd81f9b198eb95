// Stand-in for Minecraft's Language: the en_us table, read on first use from every assets/*/lang/en_us.json on the
// class path (thread context class loader), over a small stand-in table of the vanilla/Tensura keys the mod shows.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public abstract class Language {
    private static final Pattern LANG_ENTRY = Pattern.compile("assets/([^/]+)/lang/en_us\\.json");
    /** Keys of vanilla Minecraft and Tensura (not shipped here) that nightmareutils shows. */
    private static final Map<String, String> STAND_IN_TABLE = Map.ofEntries(
            Map.entry("tensura.skill.mode.changed", "%s: mode changed to %s"),
            Map.entry("tensura.skill.empty", "Empty"),
            Map.entry("tensura.main_menu.existence_points", "EP: %s"),
            Map.entry("tensura.race.none", "None"),
            Map.entry("tensura.analysis.race", "Race: %s"),
            Map.entry("tensura.ability.preset", "Preset %s"),
            Map.entry("tensura.ability.preset.activate", "Activate"),
            Map.entry("gui.back", "Back"),
            Map.entry("tensura.main_menu.tab_0", "Status"),
            Map.entry("tensura.main_menu.tab_1", "Abilities"),
            Map.entry("tensura.main_menu.tab_2", "Tab 3"),
            Map.entry("tensura.main_menu.tab_3", "Tab 4"),
            Map.entry("tensura.main_menu.tab_4", "Tab 5"),
            Map.entry("tensura.ability_type.skill", "Skills"),
            Map.entry("tensura.ability_type.magic", "Magic"),
            Map.entry("tensura.ability_type.battlewill", "Battlewill"),
            Map.entry("tensura.skill.type.intrinsic", "Intrinsic"),
            Map.entry("tensura.skill.type.common", "Common"),
            Map.entry("tensura.skill.type.extra", "Extra"),
            Map.entry("tensura.skill.type.unique", "Unique"),
            Map.entry("tensura.skill.type.ultimate", "Ultimate"),
            Map.entry("tensura.skill.type.resistance", "Resistance"),
            Map.entry("item.minecraft.diamond", "Diamond"),
            Map.entry("item.minecraft.emerald", "Emerald"),
            Map.entry("item.minecraft.iron_ingot", "Iron Ingot"),
            Map.entry("item.minecraft.gold_ingot", "Gold Ingot"),
            Map.entry("item.minecraft.netherite_scrap", "Netherite Scrap"),
            Map.entry("item.minecraft.paper", "Paper"),
            Map.entry("item.minecraft.book", "Book"),
            Map.entry("item.minecraft.experience_bottle", "Bottle o' Enchanting"),
            Map.entry("item.minecraft.cooked_salmon", "Cooked Salmon"),
            Map.entry("item.minecraft.diamond_sword", "Diamond Sword"),
            Map.entry("block.minecraft.stone", "Stone"),
            Map.entry("block.minecraft.glass", "Glass"),
            Map.entry("block.minecraft.glowstone", "Glowstone"),
            Map.entry("block.minecraft.obsidian", "Obsidian"),
            Map.entry("block.minecraft.gold_block", "Block of Gold"),
            Map.entry("block.minecraft.diamond_block", "Block of Diamond"),
            Map.entry("entity.minecraft.zombie", "Zombie"),
            Map.entry("entity.minecraft.wolf", "Wolf"),
            Map.entry("entity.minecraft.cat", "Cat"),
            Map.entry("entity.minecraft.fox", "Fox"),
            Map.entry("entity.minecraft.enderman", "Enderman"),
            Map.entry("entity.minecraft.phantom", "Phantom"),
            Map.entry("entity.minecraft.armor_stand", "Armor Stand"),
            Map.entry("entity.minecraft.player", "Player"),
            Map.entry("death.attack.generic", "%1$s died"),
            Map.entry("death.attack.genericKill", "%1$s was killed"),
            Map.entry("death.attack.outOfWorld", "%1$s fell out of the world"),
            Map.entry("death.attack.magic", "%1$s was killed by magic"),
            Map.entry("death.attack.mob", "%1$s was slain by %2$s"),
            Map.entry("death.attack.player", "%1$s was slain by %2$s"));

    private static volatile Language instance;

    /**
     * Minecraft's getInstance only returns the language last injected (on clients the selected
     * language over the resource packs); this stub builds an en_us table on the first call, and
     * when loading throws, instance stays null so the next call loads again.
     */
    public static Language getInstance() {
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = fromTable(loadTable());
                }
                lang = instance;
            }
        }
        return lang;
    }

    public abstract String getOrDefault(String key, String defaultValue);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    private static Language fromTable(Map<String, String> table) {
        return new Language() {
            @Override
            public String getOrDefault(String key, String defaultValue) {
                return table.getOrDefault(key, defaultValue);
            }

            @Override
            public boolean has(String key) {
                return table.containsKey(key);
            }
        };
    }

    private static Map<String, String> loadTable() {
        Map<String, String> table = new HashMap<>(STAND_IN_TABLE);
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = Language.class.getClassLoader();
        }
        try {
            Set<String> namespaces = new TreeSet<>();
            for (URL root : Collections.list(loader.getResources("assets"))) {
                collectNamespaces(root, namespaces);
            }
            for (String namespace : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json");
                for (URL file : Collections.list(files)) {
                    try (InputStream in = file.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                                .getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                            table.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return table;
    }

    private static void collectNamespaces(URL root, Set<String> out) throws IOException {
        // Only directory (file) and jar roots are searched; a root with any other protocol adds no
        // namespaces, so its lang files stay unread.
        if ("file".equals(root.getProtocol())) {
            try (Stream<Path> dirs = Files.list(Path.of(root.toURI()))) {
                dirs.filter(d -> Files.isRegularFile(d.resolve("lang/en_us.json")))
                        .forEach(d -> out.add(d.getFileName().toString()));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        } else if ("jar".equals(root.getProtocol())) {
            URLConnection connection = root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = ((JarURLConnection) connection).getJarFile()) {
                for (JarEntry entry : Collections.list(jar.entries())) {
                    Matcher m = LANG_ENTRY.matcher(entry.getName());
                    if (m.matches()) {
                        out.add(m.group(1));
                    }
                }
            }
        }
    }
}
