/*
 * Keeps two NPC-only skills off players and drives the skill waves for NPCs that know the sentient
 * skill. Player login and every server-side player tick call purgeSentientFromPlayer. Once every
 * twenty game ticks, each server level scans its living non-player entities. Body-double-like
 * entities lose both skills. Any other entity that knows the sentient skill and is outside its
 * spawn particle guard runs maybeToggleCombatSkillsOn, which keeps its wave state in that entity's
 * persistent data. Removals are reported through SkillUseChatLogService debug messages.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * NightmareUtils "sentient" skill handling.
 *
 * <ul>
 *   <li>Players never keep {@code nightmareutils:sentient} or {@code nightmareutils:sentientdisintegrate}.</li>
 *   <li>Body-double-like entities get both skills stripped.</li>
 *   <li>Other entities carrying {@code nightmareutils:sentient} toggle their combat skills on in waves.</li>
 * </ul>
 */
public final class SentientSkillService {
    public static final ResourceLocation SENTIENT_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "sentient");
    public static final ResourceLocation SENTIENT_DISINTEGRATE_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "sentientdisintegrate");

    /**
     * Rejects null skills and both sentient ids, so a wave never toggles the sentient skills
     * themselves.
     */
    private static final Predicate<ManasSkill> NON_SENTIENT_SKILLS = skill -> skill != null
            && !SENTIENT_ID.equals(skill.getRegistryName())
            && !SENTIENT_DISINTEGRATE_ID.equals(skill.getRegistryName());
    /**
     * One skill tick equals twenty game ticks, so the wave gaps below are in units of twenty game
     * ticks.
     */
    private static final int MINECRAFT_TICKS_PER_SKILL_TICK = 20;
    /**
     * Starting at skill tick T, waves fire at T, T+5 and T+10, then rest until T+70. In game ticks
     * that is 100 between waves and 1200 of rest.
     */
    private static final int SKILL_TICKS_BETWEEN_TOGGLE_WAVES = 5;
    private static final int TOGGLE_WAVES_PER_CYCLE = 3;
    private static final int SKILL_TICKS_REST_AFTER_CYCLE = 60;
    /**
     * Both keys live in the entity's persistent data. The next-wave value is in skill ticks, not
     * game ticks.
     */
    private static final String NBT_NEXT_SKILL_TICK = "nightmareutils_sentient_next_sk";
    private static final String NBT_BURSTS = "nightmareutils_sentient_bursts";

    private SentientSkillService() {}

    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players are purged. A client-side login event entity is not a ServerPlayer
        // and is ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            purgeSentientFromPlayer(player);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // This runs on every server tick for every player, so a skill gained mid-session is
        // stripped by the next tick.
        if (event.getEntity().level().isClientSide()) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        purgeSentientFromPlayer(player);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        MinecraftServer server = level.getServer();
        // This uses the game time, which every level shares and the world saves, so a next-wave
        // tick saved with an entity still holds after a restart (the server tick count restarts
        // at zero).
        if (server == null || level.getGameTime() % MINECRAFT_TICKS_PER_SKILL_TICK != 0L) {
            return;
        }
        // For example, game time 1200 gives skill tick 60.
        long skillTick = level.getGameTime() / MINECRAFT_TICKS_PER_SKILL_TICK;
        // The filter accepts every living entity. Type checks are done per entity below.
        for (LivingEntity living : LevelEntitySnapshots.living(level, e -> true)) {
            // Players are skipped because the login and player tick hooks already purge them.
            if (living instanceof Player) continue;

            // The body-double check runs before the sentient check, so such an entity never gets
            // waves even while it still knows the skill.
            if (isBodyDoubleLike(living)) {
                if (removeSentient(living)) {
                    SkillUseChatLogService.logDebug(living, "removed sentient from body-double-like entity");
                }
                if (removeSentientDisintegrate(living)) {
                    SkillUseChatLogService.logDebug(living, "removed sentientdisintegrate from body-double-like entity");
                }
                continue;
            }

            // Cadence only for entities explicitly carrying nightmareutils:sentient.
            if (!hasSentient(living)) {
                continue;
            }

            if (isSpawnParticleGuardActive(level, living)) {
                continue;
            }

            maybeToggleCombatSkillsOn(living, skillTick);
        }
    }

    /** Player login/tick safety net: sentient skills are NPC-only. */
    public static void purgeSentientFromPlayer(ServerPlayer player) {
        // The non-short-circuit | runs both removals. With || the disintegrate skill would survive
        // whenever sentient was removed first.
        boolean removed = removeSentient(player) | removeSentientDisintegrate(player);
        if (removed) {
            // Cadence state is cleared only when a skill was actually taken away.
            EntitySkillUsePolicy.clearSentientCadence(player);
            SkillUseChatLogService.logDebug(player, "revoked npc-only sentient skills from player");
        }
    }

    private static void maybeToggleCombatSkillsOn(LivingEntity entity, long skillTick) {
        CompoundTag tag = entity.getPersistentData();
        // With no saved key, nextAt is 0, so an entity's first eligible skill tick fires a wave at
        // once. A missing burst count reads as 0.
        long nextAt = tag.contains(NBT_NEXT_SKILL_TICK) ? tag.getLong(NBT_NEXT_SKILL_TICK) : 0L;
        int burstsDone = tag.getInt(NBT_BURSTS);
        if (skillTick < nextAt) {
            return;
        }

        toggleCombatSkillsOn(entity);

        burstsDone++;
        // On the third wave the count resets to 0 and the long rest is scheduled. Earlier waves
        // schedule the short gap.
        if (burstsDone >= TOGGLE_WAVES_PER_CYCLE) {
            tag.putInt(NBT_BURSTS, 0);
            tag.putLong(NBT_NEXT_SKILL_TICK, skillTick + SKILL_TICKS_REST_AFTER_CYCLE);
        } else {
            tag.putInt(NBT_BURSTS, burstsDone);
            tag.putLong(NBT_NEXT_SKILL_TICK, skillTick + SKILL_TICKS_BETWEEN_TOGGLE_WAVES);
        }
    }

    /**
     * Turns on each learned skill that is usable, not passive or ambient, togglable, interactable
     * and not already on.
     */
    private static void toggleCombatSkillsOn(LivingEntity entity) {
        Skills skillStorage = SkillAPI.getSkillsFrom(entity);
        for (ManasSkillInstance instance : skillStorage.getLearnedSkills()) {
            var skill = instance.getSkill();
            if (skill == null || !NON_SENTIENT_SKILLS.test(skill)) {
                continue;
            }
            if (!EntitySkillUsePolicy.isLearnedForUse(instance)
                    || EntitySkillUsePolicy.isPassiveOrAmbientSkill(skill, instance)) {
                continue;
            }
            if (!skill.canBeToggled(instance, entity) || !skill.canInteractSkill(instance, entity)) {
                continue;
            }
            // Skipping skills that are already on keeps onToggleOn from firing again on each wave.
            if (instance.isToggled()) {
                continue;
            }
            instance.setToggled(true);
            instance.onToggleOn(entity);
        }
        // The storage is marked dirty once after the loop, even when no skill changed.
        skillStorage.markDirty();
    }

    public static boolean hasSentient(LivingEntity entity) {
        return findSentientInstance(entity) != null;
    }

    public static boolean hasSentientDisintegrate(LivingEntity entity) {
        return findInstance(entity, SENTIENT_DISINTEGRATE_ID) != null;
    }

    private static ManasSkillInstance findSentientInstance(LivingEntity entity) {
        return findInstance(entity, SENTIENT_ID);
    }

    /**
     * Iterates a copy of the learned skills and returns the first instance whose registry name
     * matches id, or null when none does.
     */
    private static ManasSkillInstance findInstance(LivingEntity entity, ResourceLocation id) {
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(entity).getLearnedSkills());
        for (ManasSkillInstance inst : copy) {
            if (inst.getSkill() != null && id.equals(inst.getSkill().getRegistryName())) {
                return inst;
            }
        }
        return null;
    }

    private static boolean removeSentient(LivingEntity living) {
        ManasSkillInstance instance = findSentientInstance(living);
        if (instance != null) {
            // Only the first matching instance is forgotten, so the method reports true after
            // removing one.
            SkillAPI.getSkillsFrom(living).forgetSkill(instance);
            return true;
        }
        return false;
    }

    private static boolean removeSentientDisintegrate(LivingEntity living) {
        ManasSkillInstance instance = findInstance(living, SENTIENT_DISINTEGRATE_ID);
        if (instance != null) {
            SkillAPI.getSkillsFrom(living).forgetSkill(instance);
            return true;
        }
        return false;
    }

    /** Matches entity type ids or class names that look like body doubles. */
    private static boolean isBodyDoubleLike(LivingEntity living) {
        // String.valueOf turns a missing registry key into the text "null" rather than throwing.
        // Both strings are lowercased so the tokens match in any case.
        String typeId = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(living.getType())).toLowerCase();
        String className = living.getClass().getName().toLowerCase();
        return containsBodyDoubleToken(typeId) || containsBodyDoubleToken(className);
    }

    private static boolean containsBodyDoubleToken(String value) {
        // These are substring tests, so any type id or class name containing one of these tokens
        // counts as a body double.
        return value.contains("body_double")
                || value.contains("bodydouble")
                || value.contains("doppel")
                || value.contains("clone");
    }

    private static boolean isSpawnParticleGuardActive(ServerLevel level, LivingEntity entity) {
        // A missing key reads as 0, which means no guard. The value is compared against level game
        // time, the clock the waves above run on.
        long until = entity.getPersistentData().getLong("nightmareutils_spawn_particle_guard_until");
        // The guard holds only while game time is strictly below the stored tick. Once it is
        // reached, the entity gets waves again.
        return until > 0L && level.getGameTime() < until;
    }
}
