/*
 * Clears and rebuilds a player's mimicry effects on the server in two layers, a racial one and an
 * appearance one. Clearing the appearance layer drops the shape, skin, boss bar and appearance
 * state, while clearing the race layer resets only the race state. The two refresh methods first
 * strip what mimicry granted before and then re-add what each active layer calls for. Skills come
 * from catalog entries stored on the player's own mimicry skill instance, which is looked up by a
 * fixed registry id.
 */
package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.morph.MimicShapeService;
import dev.gartetec.nightmareutils.morph.MimicSkinService;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Clearing and refreshing of the two mimicry layers:
 * <p><b>Appearance layer:</b> shape, skin, boss bar and the appearance mimic state.
 * <p><b>Racial layer:</b> the race mimic state.
 */
public final class MimicryLayerHelper {

    private MimicryLayerHelper() {
    }

    // --- Appearance layer ---

    public static void clearAppearanceLayer(ServerPlayer player) {
        if (player == null) return;
        MimicShapeService.clearShape(player);
        MimicSkinService.clearSkin(player);
        MimicryBossBarHelper.clear(player);
        MimicryState.clearAppearanceMimic(player);
    }

    // --- Racial layer ---

    public static void clearRaceLayer(ServerPlayer player) {
        if (player == null) return;
        MimicryState.clearRaceMimic(player);
    }

    // --- Skill refresh (two-layer: race + appearance) ---

    public static void refreshMimicSkills(ServerPlayer player) {
        if (player == null) return;
        // Every tagged temporary mimic skill is forgotten first, so a layer that was cleared since
        // the last refresh leaves none of its skills behind, and both layers are granted afresh
        // below.
        MimicryRaceHelper.removeMimicSkills(player);

        // Without the mimicry skill there is no catalog to read entries from, so the player ends
        // with no mimic skills at all.
        ManasSkillInstance skill = findMimicrySkill(player);
        if (skill == null) return;

        if (MimicryState.hasRaceMimic(player)) {
            // The race entry goes through collectEntrySkills, which falls back to the race's own
            // skills when the entry lists none.
            MimicryEntry raceEntry = MimicryCatalog.get(skill, MimicryState.raceEntryKey(player));
            if (raceEntry != null) {
                MimicryRaceHelper.learnTemporaryMimicSkills(player, collectEntrySkills(player, raceEntry));
            }
        }

        // Appearance runs after race; learnTemporaryMimicSkills skips skills already learned, so a
        // skill both layers grant is learned once, in the race pass.
        if (MimicryState.hasAppearanceMimic(player)) {
            MimicryEntry appearanceEntry = MimicryCatalog.get(skill, MimicryState.activeEntryKey(player));
            if (appearanceEntry != null) {
                MimicryRaceHelper.learnTemporaryMimicSkills(player, collectAppearanceSkills(appearanceEntry));
            }
        }
    }

    public static void refreshMimicAttributes(ServerPlayer player) {
        if (player == null) return;
        // Clearing first means a layer that is no longer active loses its attributes here.
        MimicryAttributeHelper.clearMimicAttributes(player);

        if (MimicryState.hasRaceMimic(player)) {
            ResourceLocation raceId = MimicryState.getMimickedRace(player);
            if (raceId != null) {
                MimicryAttributeHelper.applyRaceMimicAttributes(player, raceId);
            }
        }

        // Entity attributes apply only while the active kind is the entity key; any other kind
        // adds none in this step.
        if ("entity".equals(MimicryState.activeKind(player))) {
            LivingEntity shape = MimicShapeService.currentShape(player);
            if (shape != null) {
                MimicryAttributeHelper.applyEntityMimicAttributes(player, shape, false);
            }
        }
    }

    @Nullable
    private static ManasSkillInstance findMimicrySkill(ServerPlayer player) {
        // Fixed skill id; the result is null if that skill is not registered or the player has not
        // learned it.
        ManasSkill skill = SkillAPI.getSkillRegistry()
                .get(ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test"));
        if (skill == null) return null;
        return SkillAPI.getSkillsFrom(player).getSkill(skill).orElse(null);
    }

    private static List<ResourceLocation> collectEntrySkills(ServerPlayer player, MimicryEntry entry) {
        List<ResourceLocation> skills = collectAppearanceSkills(entry);
        // Race fallback happens only when the entry lists no skills and names a race; for example,
        // an entry with four empty lists and a race id yields that race's intrinsic plus learnable
        // skills.
        if (skills.isEmpty() && entry.raceId != null) {
            skills.addAll(MimicryRaceSkillResolver.collectAllGrantable(entry.raceId, player));
        }
        return skills;
    }

    private static List<ResourceLocation> collectAppearanceSkills(MimicryEntry entry) {
        // A new mutable list, so collectEntrySkills can append to it; order is intrinsics, extras,
        // commons, resistances, and duplicates are left to the already-learned check at grant
        // time.
        List<ResourceLocation> skills = new ArrayList<>();
        skills.addAll(entry.intrinsics);
        skills.addAll(entry.extras);
        skills.addAll(entry.commons);
        skills.addAll(entry.resistances);
        return skills;
    }
}
