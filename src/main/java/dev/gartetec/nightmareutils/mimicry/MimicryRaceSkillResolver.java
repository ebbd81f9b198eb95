/*
 * Lists a race's skill ids by creating a default instance of the registered race and reading its
 * intrinsic skills and, for a TensuraRace only, its learnable intrinsic skills. Results keep
 * first-seen order with each id once; a null or unregistered race id gives an empty list. The
 * optional context entity is passed on to the race's own skill queries and may be null.
 */
package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.race.TensuraRace;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Gathers intrinsic and learnable skill ids from registered races.
 */
public final class MimicryRaceSkillResolver {

    /**
     * Chooses which skill list collectFromRace reads.
     */
    private enum SkillKind {
        INTRINSIC,
        LEARNABLE
    }

    private MimicryRaceSkillResolver() {
    }

    public static List<ResourceLocation> collectIntrinsics(ResourceLocation raceId, @Nullable LivingEntity context) {
        return collectFromRace(raceId, context, SkillKind.INTRINSIC);
    }

    public static List<ResourceLocation> collectAllGrantable(ResourceLocation raceId, @Nullable LivingEntity context) {
        // LinkedHashSet keeps intrinsics first and drops ids found in both lists; List.copyOf
        // returns an unmodifiable list, so callers copy it before changing it.
        Set<ResourceLocation> out = new LinkedHashSet<>();
        out.addAll(collectFromRace(raceId, context, SkillKind.INTRINSIC));
        out.addAll(collectFromRace(raceId, context, SkillKind.LEARNABLE));
        return List.copyOf(out);
    }

    private static List<ResourceLocation> collectFromRace(
            ResourceLocation raceId, @Nullable LivingEntity context, SkillKind kind) {
        if (raceId == null) return List.of();
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        if (race == null) return List.of();

        // A fresh default instance, not the entity's own race instance, so the lists reflect the
        // race's defaults.
        ManasRaceInstance instance = race.createDefaultInstance();
        List<ResourceLocation> out = new ArrayList<>();

        if (kind == SkillKind.INTRINSIC) {
            for (ManasSkill skill : instance.getIntrinsicSkills(context)) {
                addSkillId(out, skill);
            }
        } else if (race instanceof TensuraRace tensuraRace) {
            for (TensuraSkill skill : tensuraRace.getIntrinsicLearnable(instance, context)) {
                addSkillId(out, skill);
            }
        }
        return out;
    }

    private static void addSkillId(List<ResourceLocation> out, @Nullable ManasSkill skill) {
        // Null skills and unnamed skills are skipped, and the contains check keeps each id once.
        if (skill == null) return;
        ResourceLocation id = skill.getRegistryName();
        if (id != null && !out.contains(id)) {
            out.add(id);
        }
    }
}
