/*
 * On even game ticks in server levels, visits each mob in a level snapshot and does two things in
 * order. First it removes the tensura magicule_poison and fatal_poison effects; then it sets the
 * mob's aura and magicule to their maximums. Energy is reached only through reflection on tensura
 * storage classes, so a missing class or method leaves that mob's energy unchanged and raises no
 * error.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcSkillCombatSanityService {
    private static final ResourceLocation MAGICULE_POISON_ID = ResourceLocation.fromNamespaceAndPath("tensura", "magicule_poison");
    private static final ResourceLocation FATAL_POISON_ID = ResourceLocation.fromNamespaceAndPath("tensura", "fatal_poison");

    private NpcSkillCombatSanityService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        // Runs on server levels every other tick only.
        if (!(event.getLevel() instanceof ServerLevel level) || (level.getGameTime() & 1L) != 0L) {
            return;
        }
        // The predicate accepts every mob the snapshot yields.
        for (Mob mob : LevelEntitySnapshots.mobs(level, e -> true)) {
            stripDangerousPoisonEffects(mob);
            refillTensuraEnergy(mob);
        }
    }

    private static void stripDangerousPoisonEffects(Mob mob) {
        // Matches are collected first and removed after the loop, because removing effects while
        // iterating getActiveEffects would modify the collection being walked.
        List<Holder<MobEffect>> toRemove = new ArrayList<>();
        for (MobEffectInstance effect : mob.getActiveEffects()) {
            // An effect whose holder has no registry key cannot be matched by id and is skipped.
            ResourceLocation id = effect.getEffect().unwrapKey().map(key -> key.location()).orElse(null);
            if (id == null) {
                continue;
            }
            if (MAGICULE_POISON_ID.equals(id) || FATAL_POISON_ID.equals(id)) {
                toRemove.add(effect.getEffect());
            }
        }
        for (Holder<MobEffect> effect : toRemove) {
            mob.removeEffect(effect);
        }
    }

    private static void refillTensuraEnergy(Mob mob) {
        try {
            Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Method getExistenceFrom = storages.getMethod("getExistenceFrom", LivingEntity.class);
            // getExistenceFrom is static, hence the null receiver. A null result leaves the mob
            // unchanged.
            Object existence = getExistenceFrom.invoke(null, mob);
            if (existence == null) {
                return;
            }
            // Both maximums are read before either setter runs. For example, maxAura 500 and
            // maxMagicule 1200 set aura to 500 and magicule to 1200 on every pass.
            double maxAura = ((Number) existence.getClass().getMethod("getMaxAura").invoke(existence)).doubleValue();
            double maxMagicule = ((Number) existence.getClass().getMethod("getMaxMagicule").invoke(existence)).doubleValue();
            existence.getClass().getMethod("setAura", double.class).invoke(existence, maxAura);
            existence.getClass().getMethod("setMagicule", double.class).invoke(existence, maxMagicule);
            // markDirty runs only after both setters succeed; an exception at any earlier step
            // skips it.
            existence.getClass().getMethod("markDirty").invoke(existence);
        } catch (Exception ignored) {
        }
    }
}
