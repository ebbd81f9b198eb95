/*
 * Runs charm behaviour for mobs on even server ticks. Each living entity is scanned: players lose
 * the test charm skill while the test game rule is off, and each mob with a temporary owner is
 * steered to follow that owner or to attack what the owner is fighting. A mob that holds a charm
 * skill and targets a player may cast it, with about a 12% chance per scan, unless that player
 * already belongs to the mob. Tensura's owner storage and charm helper are reached by reflection,
 * and skills are found through SkillAPI's learned list.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcCharmControlService {
    /**
     * Each learned skill's registry name is compared to these IDs. The test ID only counts toward
     * casting while the test game rule is on.
     */
    private static final ResourceLocation CHARM_ID = ResourceLocation.fromNamespaceAndPath("tensura", "charm");
    private static final ResourceLocation CHARM_TEST_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "charm_test");

    private NpcCharmControlService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Only runs on the server, every other tick
        if (!(event.getLevel() instanceof ServerLevel level) || (level.getGameTime() & 1L) != 0L) {
            return;
        }

        boolean testRule = level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST);
        for (Entity entity : level.getAllEntities()) {
            if (!(entity instanceof LivingEntity living) || !living.isAlive()) {
                continue;
            }

            // With the rule off, the test skill is taken from every living player on each scan, so
            // it cannot outlast the rule.
            if (!testRule && living instanceof ServerPlayer player) {
                removeSkill(player, CHARM_TEST_ID);
            }

            if (!(living instanceof Mob mob)) {
                continue;
            }

            // This runs before the cast check. A mob whose target is its own owner has that target
            // cleared here, so the check below sees no player target and does not cast at the
            // owner.
            adaptCharmedBehavior(mob);
            if (mob.getTarget() instanceof ServerPlayer && (hasSkill(living, CHARM_ID) || (testRule && hasSkill(living, CHARM_TEST_ID)))) {
                // nextFloat returns a value in [0,1), and anything above 0.12 skips. That gives
                // about a 12% chance per eligible scan, or about 6% per tick.
                if (mob.getRandom().nextFloat() > 0.12F) {
                    continue;
                }
                // This skips the cast when the targeted player's temporary owner is this mob.
                if (isAlreadyCharmedBy(mob.getTarget(), living)) {
                    continue;
                }
                tryUseCharmLikeSkill(living);
            }
        }
    }

    /**
     * The real charm skill is tried first. The test skill is used only when the real one is not
     * accepted for use, so at most one cast happens per call.
     */
    public static void tryUseCharmLikeSkill(LivingEntity caster) {
        ManasSkillInstance charm = getSkill(caster, CHARM_ID);
        if (EntitySkillUsePolicy.isLearnedForUse(charm)) {
            invokeCharm(charm, caster);
            return;
        }
        ManasSkillInstance charmTest = getSkill(caster, CHARM_TEST_ID);
        if (EntitySkillUsePolicy.isLearnedForUse(charmTest)) {
            invokeCharm(charmTest, caster);
        }
    }

    private static void adaptCharmedBehavior(Mob mob) {
        UUID owner = temporaryOwner(mob);
        if (owner == null) {
            return;
        }

        // A charmed mob never keeps its owner as its target.
        if (mob.getTarget() != null && owner.equals(mob.getTarget().getUUID())) {
            mob.setTarget(null);
        }

        // The cast is sound because callers only reach this from a ServerLevel. If the owner is
        // not found as a living entity in this level, the mob keeps only its cleared target.
        Entity ownerEntity = ((ServerLevel) mob.level()).getEntity(owner);
        if (!(ownerEntity instanceof LivingEntity livingOwner)) {
            return;
        }

        LivingEntity assistTarget = resolveAssistTarget(livingOwner, mob);
        if (assistTarget != null && assistTarget.isAlive() && !mob.isAlliedTo(assistTarget)) {
            mob.setTarget(assistTarget);
            // Chasing runs at 1.22, slightly faster than the 1.15 used to follow the owner.
            mob.getNavigation().moveTo(assistTarget, 1.22D);
            mob.getLookControl().setLookAt(assistTarget, 35.0F, 35.0F);
        } else {
            mob.getNavigation().moveTo(livingOwner, 1.15D);
            mob.getLookControl().setLookAt(livingOwner, 30.0F, 30.0F);
        }
    }

    /**
     * Order: whoever the owner last hurt, then whoever last hurt the owner, then a mob owner's
     * current target. Dead or allied candidates, and the servant itself, are skipped.
     */
    private static LivingEntity resolveAssistTarget(LivingEntity owner, Mob servant) {
        LivingEntity target = owner.getLastHurtMob();
        if (target != null && target != servant && target.isAlive() && !servant.isAlliedTo(target)) {
            return target;
        }
        target = owner.getLastHurtByMob();
        if (target != null && target != servant && target.isAlive() && !servant.isAlliedTo(target)) {
            return target;
        }
        if (owner instanceof Mob ownerMob) {
            target = ownerMob.getTarget();
            if (target != null && target != servant && target.isAlive() && !servant.isAlliedTo(target)) {
                return target;
            }
        }
        return null;
    }

    // Looked up reflectively so the mod works without a compile-time dependency on Tensura
    private static UUID temporaryOwner(LivingEntity entity) {
        try {
            // Any failure returns null: a missing class or method, a null storage object causing
            // an exception, or a failing invocation.
            Object existence = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages")
                .getMethod("getExistenceFrom", LivingEntity.class)
                .invoke(null, entity);
            Object uuid = existence.getClass().getMethod("getTemporaryOwner").invoke(existence);
            return uuid instanceof UUID u ? u : null;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static boolean isAlreadyCharmedBy(LivingEntity target, LivingEntity expectedOwner) {
        UUID owner = temporaryOwner(target);
        // The check only matches when both UUIDs exist and are equal.
        return owner != null && expectedOwner != null && owner.equals(expectedOwner.getUUID());
    }

    private static void invokeCharm(ManasSkillInstance instance, LivingEntity caster) {
        try {
            Object skill = instance.getSkill();
            // Both call paths pass mode 0. onPressed also gets 0 for its other int argument.
            int mode = 0;
            try {
                skill.getClass()
                    .getMethod("onPressed", instance.getClass(), LivingEntity.class, int.class, int.class)
                    .invoke(skill, instance, caster, 0, mode);
            } catch (Exception e) {
                // Fall back to the static charm helper when the skill has no matching onPressed
                Class<?> charmClass = Class.forName("io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill");
                // If this helper is also missing or throws, the outer catch drops the error and
                // nothing is cast.
                Method charm = charmClass.getMethod("charm", Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance"), LivingEntity.class, int.class);
                charm.invoke(null, instance, caster, mode);
            }
        } catch (Exception ignored) {
        }
    }

    private static boolean hasSkill(LivingEntity entity, ResourceLocation id) {
        return getSkill(entity, id) != null;
    }

    private static ManasSkillInstance getSkill(LivingEntity entity, ResourceLocation id) {
        // The loop runs over a copy, so changes to the learned set during the loop do not disturb
        // it. The first skill whose registry name matches is returned.
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        for (ManasSkillInstance inst : copy) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }

    private static void removeSkill(ServerPlayer player, ResourceLocation id) {
        ManasSkillInstance inst = getSkill(player, id);
        if (inst != null) {
            // The matched instance is forgotten from the same player's skill storage it was found
            // in.
            SkillAPI.getSkillsFrom(player).forgetSkill(inst);
        }
    }
}
