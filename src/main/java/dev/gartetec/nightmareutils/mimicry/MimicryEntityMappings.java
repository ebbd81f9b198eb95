/*
 * Maps a target living entity to the races a player can mimic from it. A static table, filled once
 * at class load, keys rules by entity type id, and each rule carries one candidate race plus an
 * optional compat name. resolve walks the rules for the target's type, then appends races derived
 * from the direwolf variant, the orc variant and clone detection. A candidate is dropped unless
 * its race is present in the race registry at call time. mappedRaceKey turns a chosen race and its
 * suffix into a string key.
 */
package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.compat.MysticismCompat;
import dev.gartetec.nightmareutils.compat.TrNightmareCompat;
import dev.gartetec.nightmareutils.compat.TrOriginsCompat;
import dev.gartetec.nightmareutils.morph.variant.MimicVariantRegistry;

import io.github.manasmods.manascore.race.api.RaceAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class MimicryEntityMappings {
    /**
     * A candidate race whose displayName and keySuffix are both optional; keySuffix separates
     * candidates that share a race id, e.g. three true-dragon bosses all map to
     * TrOriginsCompat.TRUE_DRAGON with td_storm, td_scorch and td_frost.
     */
    public record MappedRace(ResourceLocation raceId, @Nullable String displayName, @Nullable String keySuffix) {
        @Nullable public String displayName() {
            return displayName;
        }

        @Nullable public String keySuffix() {
            return keySuffix;
        }
    }

    /**
     * One registration: the entity type it belongs to, a filter the target must pass, the races it
     * offers and the compat name that must be loaded, with null meaning no requirement. Rules
     * built by map always use a filter that accepts every entity and hold a single race.
     */
    private record Rule(ResourceLocation entityTypeId, Predicate<LivingEntity> entityFilter, List<MappedRace> races,
            @Nullable String requiredCompat) {
        @Nullable public String requiredCompat() {
            return requiredCompat;
        }
    }

    /**
     * Entity type id to its rules in registration order; an entity registered several times, e.g.
     * tensura:giant_bat with vampire and ghoul, gets one rule per map call. Written only during
     * static initialisation.
     */
    private static final Map<ResourceLocation, List<Rule>> RULES_BY_ENTITY = new LinkedHashMap<>();
    /**
     * Keys are DirewolfVariant enum constant names read by reflection; names not listed fall back
     * to mysticism:direwolf in resolveDirewolfRace.
     */
    private static final Map<String, ResourceLocation> DIREWOLF_VARIANT_RACES = Map.ofEntries(
            Map.entry("DIREWOLF", rl("mysticism", "direwolf")),
            Map.entry("RED_FANG", rl("mysticism", "red_fang")),
            Map.entry("MYSTIC_FIRE_WOLF", rl("mysticism", "mystical_red_fang")),
            Map.entry("GREEN_FANG", rl("mysticism", "green_fang")),
            Map.entry("MYSTIC_WIND_WOLF", rl("mysticism", "mystical_green_fang")),
            Map.entry("BLUE_FANG", rl("mysticism", "blue_fang")),
            Map.entry("MYSTIC_WATER_WOLF", rl("mysticism", "mystical_blue_fang")),
            Map.entry("BROWN_FANG", rl("mysticism", "brown_fang")),
            Map.entry("MYSTIC_EARTH_WOLF", rl("mysticism", "mystical_brown_fang")),
            Map.entry("PURPLE_FANG", rl("mysticism", "purple_fang")),
            Map.entry("MYSTIC_SPACE_WOLF", rl("mysticism", "mystical_purple_fang")),
            Map.entry("BLACK_FANG", rl("mysticism", "black_fang")),
            Map.entry("MYSTIC_WOLF", rl("mysticism", "mystical_black_fang")),
            Map.entry("TEMPEST_WOLF", rl("mysticism", "storm_spirit_wolf")),
            Map.entry("STAR_WOLF", rl("mysticism", "star_wolf")),
            Map.entry("TEMPEST_STAR_WOLF", rl("mysticism", "tempest_star_wolf")));

    static {
        // Static initialisers run in textual order, so both maps above are already built here;
        // moving this block above the field declarations would leave the map calls writing to a
        // null map. The call order also fixes rule order per entity.
        registerTensuraCore();
        registerMysticism();
        registerTrNightmare();
        registerTrOrigins();
    }

    private MimicryEntityMappings() {}

    /**
     * Builds a fresh list on each call. Table rules come first, skipping any whose compat is not
     * loaded or whose filter rejects the target. Then the direwolf, orc and clone extras follow,
     * each kept only if its race is registered. A null target, or an unmapped type with no extras,
     * gives an empty list. For example, a sentient_boss_arios with trnightmare and trorigins
     * loaded and both races registered yields mysticism:mystic_angel (arios_mysticism) followed by
     * trorigins:mystic_angel_of_origin (arios_origin).
     */
    public static List<MappedRace> resolve(LivingEntity target) {
        if (target == null) return List.of();
        ResourceLocation typeId = EntityType.getKey(target.getType());
        List<Rule> rules = RULES_BY_ENTITY.get(typeId);

        List<MappedRace> out = new ArrayList<>();
        if (rules != null) {
            for (Rule rule : rules) {
                if (!compatLoaded(rule.requiredCompat())) continue;
                if (!rule.entityFilter().test(target)) continue;
                for (MappedRace mapped : rule.races()) {
                    if (raceExists(mapped.raceId())) {
                        out.add(mapped);
                    }
                }
            }
        }
        // The variant extras add to the table matches rather than replace them: a royal
        // tensura:orc yields tensura:orc from the table and then tensura:orc_lord.
        MappedRace direwolf = resolveDirewolfRace(target, typeId);
        if (direwolf != null && raceExists(direwolf.raceId())) {
            out.add(direwolf);
        }
        MappedRace orc = resolveOrcRace(target, typeId);
        if (orc != null && raceExists(orc.raceId())) {
            out.add(orc);
        }
        MappedRace clone = resolveCloneRace(typeId);
        if (clone != null && raceExists(clone.raceId())) {
            out.add(clone);
        }
        return out;
    }

    /**
     * Core entities need no compat gate. An entity registered twice offers both races, e.g.
     * supermassive_slime gives metal_slime and demon_slime, told apart by their suffixes.
     */
    private static void registerTensuraCore() {
        map("tensura", "slime", rl("tensura", "slime"));
        map("tensura", "lizardman", rl("tensura", "lizardman"));
        map("tensura", "lesser_daemon", rl("tensura", "lesser_daemon"));
        map("tensura", "greater_daemon", rl("tensura", "greater_daemon"));
        map("tensura", "arch_daemon", rl("tensura", "arch_daemon"));
        map("tensura", "orc", rl("tensura", "orc"));
        map("tensura", "orc_lord", rl("tensura", "orc_lord"));
        map("tensura", "orc_disaster", rl("tensura", "orc_disaster"));
        map("tensura", "metal_slime", rl("tensura", "metal_slime"));
        map("tensura", "supermassive_slime", rl("tensura", "metal_slime"), "metal_slime");
        map("tensura", "supermassive_slime", rl("tensura", "demon_slime"), "demon_slime");
        map("tensura", "sissie", rl("tensura", "enlightened_merfolk"));
        map("tensura", "spear_toro", rl("tensura", "merfolk"));
        map("tensura", "giant_bat", rl("tensura", "vampire"), "vampire");
        map("tensura", "giant_bat", rl("tensura", "ghoul"), "ghoul");
        map("tensura", "tempest_serpent", rl("tensura", "beastfolk"));
        map("tensura", "dwarf", rl("tensura", "dwarf"));
        map("tensura", "basilisk", rl("tensura", "harpy"));
        map("tensura", "hinata_sakaguchi", rl("tensura", "divine_human"));
        map("tensura", "shizu", rl("tensura", "human_saint"));
        map("tensura", "shogo_taguchi", rl("tensura", "enlightened_human"));
        map("tensura", "shin_ryusei", rl("tensura", "enlightened_human"));
        map("tensura", "kirara_mizutani", rl("tensura", "enlightened_human"));
        map("tensura", "mark_lauren", rl("tensura", "enlightened_human"));
        map("tensura", "shinji_tanimura", rl("tensura", "enlightened_human"));
        map("tensura", "kyoya_tachibana", rl("tensura", "enlightened_human"));
        map("tensura", "mai_furuki", rl("tensura", "enlightened_human"));
    }

    /**
     * Every rule here needs Mysticism loaded even when the entity is in the tensura namespace; the
     * five greater spirits all produce the same race, suffix and name, as do the five medium
     * spirits.
     */
    private static void registerMysticism() {
        String compat = "mysticism";
        map(compat, "tensura", "ifrit", rl("mysticism", "greater_elemental"), "greater_spirit", "Greater Spirit");
        map(compat, "tensura", "akash", rl("mysticism", "greater_elemental"), "greater_spirit", "Greater Spirit");
        map(compat, "tensura", "undine", rl("mysticism", "greater_elemental"), "greater_spirit", "Greater Spirit");
        map(compat, "tensura", "war_gnome", rl("mysticism", "greater_elemental"), "greater_spirit", "Greater Spirit");
        map(compat, "tensura", "sylphide", rl("mysticism", "greater_elemental"), "greater_spirit", "Greater Spirit");
        map(compat, "tensura", "salamander", rl("mysticism", "medium_elemental"), "medium_spirit", "Medium Spirit");
        map(compat, "tensura", "winged_cat", rl("mysticism", "medium_elemental"), "medium_spirit", "Medium Spirit");
        map(compat, "tensura", "aqua_frog", rl("mysticism", "medium_elemental"), "medium_spirit", "Medium Spirit");
        map(compat, "tensura", "beast_gnome", rl("mysticism", "medium_elemental"), "medium_spirit", "Medium Spirit");
        map(compat, "tensura", "feathered_serpent", rl("mysticism", "medium_elemental"), "medium_spirit", "Medium Spirit");
        map(compat, "tensura", "giant_ant", rl("mysticism", "hardshell_ant"));
        map(compat, "tensura", "army_wasp", rl("mysticism", "army_wasp"));
        map(compat, "tensura", "evil_centipede", rl("mysticism", "yellow_centipede"));
        map(compat, "tensura", "knight_spider", rl("mysticism", "insect"), "knight_spider", "Knight Spider");
        map(compat, "tensura", "black_spider", rl("mysticism", "insect"), "black_spider", "Black Spider");
        map(compat, "mysticism", "memoires", rl("mysticism", "divine_inferius"), "divine_inferius");
        map(compat, "mysticism", "memoires", rl("mysticism", "divine_excelsius"), "divine_excelsius");
    }

    /**
     * Gated on TrNightmare; several bosses share a race with no suffix, e.g. glenda, lucius and
     * raymond all give tensura:enlightened_human.
     */
    private static void registerTrNightmare() {
        String compat = "trnightmare";
        map(compat, "trnightmare", "sentient_boss_milim_wrath", rl("mysticism", "dragonoid"), "milim");
        map(compat, "trnightmare", "sentient_boss_arios", rl("mysticism", "mystic_angel"), "arios_mysticism");
        map(compat, "trnightmare", "sentient_boss_frey", rl("tensura", "spirit_bird"), "frey", "Spirit Harpy");
        map(compat, "trnightmare", "sentient_boss_agera", rl("tensura", "arch_daemon"));
        map(compat, "trnightmare", "sentient_boss_yuuki_desire", rl("tensura", "human_saint"));
        map(compat, "trnightmare", "sentient_boss_mariabell_rosso", rl("tensura", "human_saint"));
        map(compat, "trnightmare", "sentient_boss_glenda", rl("tensura", "enlightened_human"));
        map(compat, "trnightmare", "sentient_boss_lucius", rl("tensura", "enlightened_human"));
        map(compat, "trnightmare", "sentient_boss_raymond", rl("tensura", "enlightened_human"));
        map(compat, "trnightmare", "sentient_boss_kokuyou", rl("tensura", "spirit_beast"), "carrion");
        map(compat, "trnightmare", "sentient_boss_gii_crimson", rl("tensura", "daemon_lord"), "gii_tensura");
        map(compat, "trnightmare", "sentient_boss_masayuuki", rl("tensura", "divine_human"), "masayuuki");
    }

    /**
     * Gated on TrOrigins and registered after the TrNightmare rules, so bosses mapped in both
     * (arios, gii_crimson) list the TrNightmare race first.
     */
    private static void registerTrOrigins() {
        String compat = "trorigins";
        map(compat, "trnightmare", "sentient_boss_arios", rl("trorigins", "mystic_angel_of_origin"), "arios_origin");
        map(compat, "trnightmare", "sentient_boss_gii_crimson", TrOriginsCompat.PRIMORDIAL_DAEMON_LORD, "gii_origin");
        map(compat, "trnightmare", "sentient_boss_veldora", TrOriginsCompat.TRUE_DRAGON, "td_storm", "TD Storm");
        map(compat, "trnightmare", "sentient_boss_velgrynd", TrOriginsCompat.TRUE_DRAGON, "td_scorch", "TD Scorch");
        map(compat, "trnightmare", "sentient_boss_velzard", TrOriginsCompat.TRUE_DRAGON, "td_frost", "TD Frost");
    }

    /**
     * The overloads differ only by argument types. A ResourceLocation in third position means
     * there is no compat gate. A ResourceLocation in fourth position means the first string is the
     * compat name. So map("tensura", "orc", rl(...)) is ungated, while map(compat, "tensura",
     * "giant_ant", rl(...)) is gated.
     */
    private static void map(String namespace, String path, ResourceLocation raceId) {
        map(null, namespace, path, raceId, null, null);
    }

    private static void map(String namespace, String path, ResourceLocation raceId, String keySuffix) {
        map(null, namespace, path, raceId, keySuffix, null);
    }

    private static void map(String namespace, String path, ResourceLocation raceId, String keySuffix,
            @Nullable String displayName) {
        map(null, namespace, path, raceId, keySuffix, displayName);
    }

    private static void map(@Nullable String compat, String namespace, String path, ResourceLocation raceId) {
        map(compat, namespace, path, raceId, null, null);
    }

    private static void map(@Nullable String compat, String namespace, String path, ResourceLocation raceId,
            String keySuffix) {
        map(compat, namespace, path, raceId, keySuffix, null);
    }

    /**
     * Every overload ends here. It builds the entity id from namespace and path, creates the rule
     * list on first use and appends an accept-all rule holding one race. Repeated calls for one
     * entity keep their order and never replace earlier rules.
     */
    private static void map(@Nullable String compat, String namespace, String path, ResourceLocation raceId,
            @Nullable String keySuffix, @Nullable String displayName) {
        ResourceLocation entityId = ResourceLocation.fromNamespaceAndPath(namespace, path);
        RULES_BY_ENTITY.computeIfAbsent(entityId, ignored -> new ArrayList<>())
                .add(new Rule(entityId, entity -> true,
                        List.of(new MappedRace(raceId, displayName, keySuffix)), compat));
    }

    /**
     * Runs only for tensura:direwolf with Mysticism loaded. A negative variant index or a
     * reflective failure gives plain mysticism:direwolf with no suffix. Otherwise
     * DirewolfVariant.byId is invoked reflectively, and the constant name both selects the race
     * and, lower-cased, becomes the suffix. For example, RED_FANG gives mysticism:red_fang with
     * suffix red_fang. An unlisted name gives mysticism:direwolf but still keeps its own suffix.
     */
    @Nullable
    private static MappedRace resolveDirewolfRace(LivingEntity target, ResourceLocation typeId) {
        if (MysticismCompat.isLoaded()
                && ResourceLocation.fromNamespaceAndPath("tensura", "direwolf").equals(typeId)) {
            int variantIndex = MimicVariantRegistry.readVariantIndex(target);
            if (variantIndex < 0) {
                return new MappedRace(rl("mysticism", "direwolf"), null, null);
            }
            try {
                Class<?> variantClass = Class.forName("io.github.manasmods.tensura.entity.variant.DirewolfVariant");
                Object variant = variantClass.getMethod("byId", int.class).invoke(null, variantIndex);
                String enumName = ((Enum<?>) variant).name();
                ResourceLocation raceId = DIREWOLF_VARIANT_RACES.getOrDefault(enumName,
                        rl("mysticism", "direwolf"));
                return new MappedRace(raceId, null, enumName.toLowerCase());
            } catch (ReflectiveOperationException ignored) {
                return new MappedRace(rl("mysticism", "direwolf"), null, null);
            }
        }
        return null;
    }

    /**
     * Needs TrNightmare loaded and MimicryAnalysisService to treat the type as a clone; the result
     * is always TrNightmareCompat.BODY_DOUBLE with suffix body_double and no display name.
     */
    @Nullable
    private static MappedRace resolveCloneRace(ResourceLocation typeId) {
        if (TrNightmareCompat.isLoaded() && MimicryAnalysisService.isCloneEntity(typeId)) {
            return new MappedRace(TrNightmareCompat.BODY_DOUBLE, null, "body_double");
        }
        return null;
    }

    /**
     * Unlike the direwolf case this has no compat gate. Only the ROYAL and ROYAL_LORD variants
     * produce a race: tensura:orc_lord named Royal Orc, with suffix royal_orc. Other variants, a
     * negative index or a reflective failure give null, leaving just the table's tensura:orc.
     */
    @Nullable
    private static MappedRace resolveOrcRace(LivingEntity target, ResourceLocation typeId) {
        if (!ResourceLocation.fromNamespaceAndPath("tensura", "orc").equals(typeId)) {
            return null;
        }
        int variantIndex = MimicVariantRegistry.readVariantIndex(target);
        if (variantIndex < 0) return null;
        try {
            Class<?> variantClass = Class.forName("io.github.manasmods.tensura.entity.variant.OrcVariant");
            Object variant = variantClass.getMethod("byId", int.class).invoke(null, variantIndex);
            String enumName = ((Enum<?>) variant).name();
            if ("ROYAL".equals(enumName) || "ROYAL_LORD".equals(enumName)) {
                return new MappedRace(rl("tensura", "orc_lord"), "Royal Orc", "royal_orc");
            }
        } catch (ReflectiveOperationException ignored) {
            // Fall through and do not advertise a variant race.
        }
        return null;
    }

    /**
     * Null means ungated and always passes; any name outside the three cases fails, so rules
     * carrying it never match.
     */
    private static boolean compatLoaded(@Nullable String compat) {
        if (compat == null) return true;
        return switch (compat) {
            case "mysticism" -> MysticismCompat.isLoaded();
            case "trorigins" -> TrOriginsCompat.isLoaded();
            case "trnightmare" -> TrNightmareCompat.isLoaded();
            default -> false;
        };
    }

    /**
     * Looked up at call time, so races from mods that are not present drop out even when their
     * rule is ungated.
     */
    private static boolean raceExists(ResourceLocation raceId) {
        return raceId != null && RaceAPI.getRaceRegistry().get(raceId) != null;
    }

    private static ResourceLocation rl(String namespace, String path) {
        return ResourceLocation.fromNamespaceAndPath(namespace, path);
    }

    /**
     * Appends a colon and the suffix to MimicryAnalysisService.raceKey when the suffix is
     * non-blank; e.g. suffix td_storm gives the base key followed by :td_storm, while a null or
     * blank suffix gives the base key alone.
     */
    public static String mappedRaceKey(ResourceLocation raceId, @Nullable String keySuffix) {
        String base = MimicryAnalysisService.raceKey(raceId);
        return keySuffix == null || keySuffix.isBlank()
                ? base
                : base + ":" + keySuffix;
    }
}
