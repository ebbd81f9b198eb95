/*
 * Reacts to incoming damage on entities that pass SentientSkillService.hasSentient and have
 * learned tensura:pride. Through reflection it reads the ability instance and mode carried by the
 * damage source. When that ability is a skill other than Pride, it asks Pride's learnSubSkill to
 * copy it onto the damaged entity, passing the source's mode and a value of 100. A successful copy
 * resets Pride's cooldown in each of its modes, and any reflective failure ends the handler
 * silently.
 */
package dev.gartetec.nightmareutils.service;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public final class NpcPrideReactiveCopyService {
    private static final ResourceLocation PRIDE_ID = ResourceLocation.fromNamespaceAndPath("tensura", "pride");

    private NpcPrideReactiveCopyService() {}

    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        // Damage to a dead entity, or to one that fails the sentient check, is ignored before any
        // skill lookup.
        if (target == null || !target.isAlive() || !SentientSkillService.hasSentient(target)) {
            return;
        }
        DamageSource source = event.getSource();
        if (source == null) {
            return;
        }
        ManasSkillInstance pride = getSkill(target, PRIDE_ID);
        if (pride == null || pride.getSkill() == null) {
            return;
        }
        try {
            // The damage source's ability instance is exposed through a mixin accessor.
            Object sourceInstance = source.getClass().getMethod("tensura$getAbilityInstance").invoke(source);
            if (sourceInstance == null) {
                return;
            }
            Object sourceSkill = sourceInstance.getClass().getMethod("getSkill").invoke(sourceInstance);
            if (sourceSkill == null) {
                return;
            }
            Object sourceIdObj = sourceSkill.getClass().getMethod("getRegistryName").invoke(sourceSkill);
            // Each step returns on a null or wrongly typed result, so nothing is learned from a
            // partial chain.
            if (!(sourceIdObj instanceof ResourceLocation sourceId)) {
                return;
            }
            // Pride never copies itself.
            if (sourceId.equals(PRIDE_ID)) {
                return;
            }
            // The mode defaults to 0 when the source does not report one, and negative values are
            // clamped to 0, so -2 becomes 0.
            int sourceMode = 0;
            try {
                Object rawMode = source.getClass().getMethod("tensura$getAbilityMode").invoke(source);
                if (rawMode instanceof Number n) {
                    sourceMode = Math.max(0, n.intValue());
                }
            } catch (Exception ignored) {
            }

            // The ManasSkill class is loaded by name to build the parameter list. The lookup runs
            // against the runtime class of Pride's skill, so learnSubSkill must be public on that
            // class or on one of its supertypes.
            Method learnSub = pride.getSkill().getClass().getMethod(
                "learnSubSkill",
                ManasSkillInstance.class,
                LivingEntity.class,
                Class.forName("io.github.manasmods.manascore.skill.api.ManasSkill"),
                int.class,
                double.class
            );
            // The arguments are Pride's skill as receiver, then the Pride instance, the damaged
            // entity, the source skill, the mode and 100.0, in the order of the lookup above.
            boolean learned = (Boolean) learnSub.invoke(pride.getSkill(), pride, target, sourceSkill, sourceMode, 100.0D);
            if (learned) {
                clearPrideCooldowns(pride);
            }
        } catch (Exception ignored) {
        }
    }

    private static void clearPrideCooldowns(ManasSkillInstance pride) {
        try {
            // At least one mode is always reset, so an instance that reports 0 modes still has
            // index 0 cleared. With 3 modes, indices 0, 1 and 2 each get a cooldown of 0.
            int modes = Math.max(1, pride.getModes());
            for (int i = 0; i < modes; i++) {
                pride.setCoolDown(0, i);
            }
        } catch (Exception ignored) {
        }
    }

    private static ManasSkillInstance getSkill(LivingEntity entity, ResourceLocation id) {
        // This is the same first-match scan over a copy of the learned skills; it returns null
        // when Pride is absent.
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        for (ManasSkillInstance inst : copy) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }
}
