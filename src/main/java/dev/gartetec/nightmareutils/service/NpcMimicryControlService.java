/*
 * On each server level tick, removes the mimicry_test and programmable_menu_test skills from every
 * player in that level while the nightmare utils test game rule is off, and leaves players alone
 * while it is on.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcMimicryControlService {
    private static final ResourceLocation MIMICRY_TEST_ID =
        ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimicry_test");
    private static final ResourceLocation PROGRAMMABLE_MENU_TEST_ID =
        ResourceLocation.fromNamespaceAndPath("nightmareutils", "programmable_menu_test");

    private NpcMimicryControlService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // The rule is read once per level per tick, so a change takes effect on the next tick.
        boolean enabled = level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST);
        for (ServerPlayer player : level.players()) {
            if (enabled) {
                continue;
            }
            removeSkill(player, MIMICRY_TEST_ID);
            removeSkill(player, PROGRAMMABLE_MENU_TEST_ID);
        }
    }

    private static void removeSkill(ServerPlayer player, ResourceLocation id) {
        ManasSkillInstance inst = getSkill(player, id);
        if (inst != null) {
            SkillAPI.getSkillsFrom(player).forgetSkill(inst);
        }
    }

    /**
     * Searches a copy of the learned skills and returns the first instance whose skill's registry
     * name equals id, or null, in which case removeSkill does nothing.
     */
    private static ManasSkillInstance getSkill(LivingEntity entity, ResourceLocation id) {
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        for (ManasSkillInstance inst : copy) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }
}
