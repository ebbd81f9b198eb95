/*
 * Decides whether a skill acquired while an ItemSkillContext frame is active goes onto the item
 * skill's host instance instead of the player. shouldLearnToWeapon says yes only when there is a
 * frame, the player does not own the frame's skill, the host qualifies, and the incoming skill
 * differs from the host. A host qualifies in one of three ways, checked in this order: it
 * implements one of five Tensura subclass interfaces found by reflection, it is one of a fixed set
 * of UniqueSkills registry entries, or its registry path contains one of several name fragments.
 */
package dev.gartetec.nightmareutils.service;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.registry.skill.UniqueSkills;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Eligibility for learning copied/acquired child skills onto host (projectile/weapon) instances for a
 * {@link ItemSkillContext} frame.
 */
public final class SkillSubAcquisitionGate {
    private SkillSubAcquisitionGate() {
    }

    /**
     * True when copies may be learned to the weapon/projectile stack instance rather than only on the player.
     */
    public static boolean shouldLearnToWeapon(ServerPlayer player, @Nullable ManasSkillInstance incoming, int removeTime) {
        // Any null input means the skill is learned on the player as usual.
        if (player == null || incoming == null || incoming.getSkill() == null) {
            return false;
        }
        ItemSkillContext.Frame frame = ItemSkillContext.current();
        // Without an active frame, or when the player owns the frame's skill, acquisition stays on
        // the player.
        if (frame == null || frame.playerOwnsSkill()) {
            return false;
        }
        ManasSkill host = frame.itemSkill().getSkill();
        if (!canHostAcquiredSkills(host)) {
            return false;
        }
        ResourceLocation incomingId = incoming.getSkillId();
        ResourceLocation hostId = host.getRegistryName();
        // A host never learns a copy of itself. If either id is null this check is skipped and the
        // method returns true.
        if (incomingId != null && hostId != null && incomingId.equals(hostId)) {
            return false;
        }
        return true;
    }

    public static boolean canHostAcquiredSkills(@Nullable ManasSkill skill) {
        if (skill == null) {
            return false;
        }
        if (implementsSubHostInterface(skill)) {
            return true;
        }
        // Known host skills; registry lookups may fail, in which case the path check below applies.
        try {
            // These are identity comparisons against the registry objects returned by get().
            if (skill == UniqueSkills.PREDATOR.get()) {
                return true;
            }
            if (skill == UniqueSkills.STARVED.get()) {
                return true;
            }
            if (skill == UniqueSkills.GLUTTONY.get()) {
                return true;
            }
            if (skill == UniqueSkills.GREAT_SAGE.get()) {
                return true;
            }
            if (skill == UniqueSkills.CREATOR.get()) {
                return true;
            }
            if (skill == UniqueSkills.GOURMET.get()) {
                return true;
            }
            if (skill == UniqueSkills.GOURMAND.get()) {
                return true;
            }
            if (skill == UniqueSkills.RESEARCHER.get()) {
                return true;
            }
            if (skill == UniqueSkills.GODLY_CRAFTSMAN.get()) {
                return true;
            }
            if (skill == UniqueSkills.USURPER.get()) {
                return true;
            }
            if (skill == UniqueSkills.SEEKER.get()) {
                return true;
            }
            if (skill == UniqueSkills.ANALYST.get()) {
                return true;
            }
            if (skill == UniqueSkills.DEGENERATE.get()) {
                return true;
            }
            if (skill == UniqueSkills.INFINITY_PRISON.get()) {
                return true;
            }
            if (skill == UniqueSkills.UNYIELDING.get()) {
                return true;
            }
            if (skill == UniqueSkills.CHOSEN_ONE.get()) {
                return true;
            }
            if (skill == UniqueSkills.SPEARHEAD.get()) {
                return true;
            }
        } catch (Throwable ignored) {
        }
        ResourceLocation id = skill.getRegistryName();
        if (id == null) {
            return false;
        }
        String path = id.getPath();
        // Plain substring tests on the path alone, ignoring namespace. For example, a path such as
        // "mana_drain" qualifies through "drain".
        return path.contains("predator")
                || path.contains("gluttony")
                || path.contains("starved")
                || path.contains("gourmet")
                || path.contains("gourmand")
                || path.contains("great_sage")
                || path.contains("wise_man")
                || path.contains("raphael")
                || path.contains("creator")
                || path.contains("researcher")
                || path.contains("craftsman")
                || path.contains("usurper")
                || path.contains("seeker")
                || path.contains("analyst")
                || path.contains("degenerate")
                || path.contains("infinity_prison")
                || path.contains("engorger")
                || path.contains("drain");
    }

    private static boolean implementsSubHostInterface(ManasSkill skill) {
        return implementsInterface(skill, "io.github.manasmods.tensura.ability.subclass.ISpatialStorage")
                || implementsInterface(skill, "io.github.manasmods.tensura.ability.subclass.IRefining")
                || implementsInterface(skill, "io.github.manasmods.tensura.ability.subclass.IRepeatCrafting")
                || implementsInterface(skill, "io.github.manasmods.tensura.ability.subclass.IAbilityCreator")
                || implementsInterface(skill, "io.github.manasmods.tensura.ability.subclass.ICloning");
    }

    private static boolean implementsInterface(ManasSkill skill, String interfaceName) {
        try {
            // The class is looked up on each call. If it cannot be loaded, the Throwable is caught
            // and the skill is treated as not implementing it.
            Class<?> type = Class.forName(interfaceName);
            return type.isInstance(skill);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Legacy name; same as {@link #canHostAcquiredSkills(ManasSkill)}. */
    @Deprecated
    public static boolean isPredatorFamily(ManasSkill skill) {
        return canHostAcquiredSkills(skill);
    }
}
