/*
 * Every 10 game ticks in server levels, living entities that pass the sentient check and have a
 * live, non-allied target may use two special abilities. Disintegrate spawns a large tensura
 * DisintegrationEntity at the target. The greater elemental summon spawns five tensura spirits
 * around the caster, aims them at the target, marks them as summoned by the caster and removes the
 * caster's magic circles nearby. Each ability stores its next-ready game time in a compound under
 * the caster's persistent data, which is read before both checks and written back after them.
 * Tensura classes are reached by reflection, and a failure turns into a skipped cast.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelEntitySnapshots;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class NpcSpecialCombatSkillService {
    private static final ResourceLocation SUMMON_GREATER = ResourceLocation.fromNamespaceAndPath("tensura",
            "summon_greater_elemental");
    /**
     * This is the persistent-data key of the compound that holds both cooldown timestamps.
     */
    private static final String ROOT = "nightmareutils_special_combat";
    private static final String DISINTEGRATE_NEXT = "disintegrate_next";
    private static final String SUMMON_NEXT = "summon_next";
    /**
     * 20 ticks per second times 60 times 5 gives 6000 ticks, five minutes of game time.
     */
    private static final long SUMMON_COOLDOWN_TICKS = 20L * 60L * 5L;

    private NpcSpecialCombatSkillService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        long now = level.getGameTime();
        // Only passes where game time is a multiple of 10 go on; 1230 runs, but 1235 does not.
        if ((now % 10L) != 0L) {
            return;
        }

        for (LivingEntity living : LevelEntitySnapshots.living(level, LivingEntity::isAlive)) {
            if (!SentientSkillService.hasSentient(living)) {
                continue;
            }
            LivingEntity target = resolveTarget(living);
            // The alliance test is asked of the target toward the caster.
            if (target == null || !target.isAlive() || target.isAlliedTo(living)) {
                continue;
            }
            // Cooldown timestamps are kept in the caster's persistent data.
            CompoundTag tag = living.getPersistentData().getCompound(ROOT);
            // When ROOT is absent, getCompound yields an empty tag that is not attached to the
            // persistent data, so both timestamps read as 0 and a new caster is ready at once.
            // Putting the tag back after both calls keeps whatever either call wrote.
            maybeDisintegrate(level, living, target, now, tag);
            maybeSummonGreaterElementals(level, living, target, now, tag);
            living.getPersistentData().put(ROOT, tag);
        }
    }

    private static void maybeDisintegrate(ServerLevel level, LivingEntity caster, LivingEntity target, long now,
            CompoundTag tag) {
        if (!hasDisintegrateEnabler(caster)) {
            return;
        }
        long next = tag.getLong(DISINTEGRATE_NEXT);
        // The ability is ready once now reaches the stored time. With next 1400 and now 1390, the
        // log shows 10 ticks left.
        if (next > now) {
            SkillUseChatLogService.logDebug(caster, "disintegrate on cooldown ticks_left=" + (next - now));
            return;
        }
        // Comparing squared distances avoids a square root: the target must be within 42 blocks,
        // which is 1764 squared.
        if (caster.distanceToSqr(target) > 42.0D * 42.0D) {
            return;
        }
        if (!spawnDisintegration(caster, target)) {
            return;
        }
        SkillUseChatLogService.logDebug(caster, "special disintegrate trigger on " + target.getName().getString());
        // The 400-tick cooldown is set only after a successful spawn, so a cast at 1000 is next
        // ready at 1400.
        tag.putLong(DISINTEGRATE_NEXT, now + 400L);
    }

    private static void maybeSummonGreaterElementals(ServerLevel level, LivingEntity caster, LivingEntity target,
            long now, CompoundTag tag) {
        if (!hasSkill(caster, SUMMON_GREATER)) {
            return;
        }
        long next = tag.getLong(SUMMON_NEXT);
        if (next > now) {
            SkillUseChatLogService.logDebug(caster, "greater summon cooldown ticks_left=" + (next - now));
            return;
        }
        int spawned = spawnGreaterElementals(caster, target);
        // A summon that spawns nothing leaves SUMMON_NEXT unchanged, so it is retried on the next
        // 10-tick pass.
        if (spawned <= 0) {
            SkillUseChatLogService.logDebug(caster, "greater summon failed to spawn any spirits");
            return;
        }
        // Circles are cleared only after at least one spirit has spawned.
        cleanupSummonCircles(level, caster);
        SkillUseChatLogService.logDebug(caster, "summoned greater elementals count=" + spawned);
        tag.putLong(SUMMON_NEXT, now + SUMMON_COOLDOWN_TICKS);
    }

    private static LivingEntity resolveTarget(LivingEntity caster) {
        if (caster instanceof Mob mob) {
            return mob.getTarget();
        }
        // A caster that is not a mob, such as a player, uses the last mob it hurt as its target.
        return caster.getLastHurtMob();
    }

    private static boolean hasDisintegrateEnabler(LivingEntity caster) {
        return SentientSkillService.hasSentientDisintegrate(caster);
    }

    private static boolean hasSkill(LivingEntity caster, ResourceLocation id) {
        // This iterates a copy of the learned skills and returns true on the first instance whose
        // registry name equals id.
        for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(caster).getLearnedSkills())) {
            if (instance.getSkill() != null && id.equals(instance.getSkill().getRegistryName())) {
                return true;
            }
        }
        return false;
    }

    private static boolean spawnDisintegration(LivingEntity caster, LivingEntity target) {
        try {
            Class<?> disintegrationClazz = Class.forName(
                    "io.github.manasmods.tensura.entity.magic.barrier.DisintegrationEntity");
            // The entity is built through its (Level, LivingEntity) constructor, using the
            // caster's level and the caster.
            Object disintegration = disintegrationClazz.getConstructor(net.minecraft.world.level.Level.class,
                    LivingEntity.class).newInstance(caster.level(), caster);
            // Setters are looked up with primitive parameter types, so they must take exactly
            // float or int. Size is 3, height 50, life 310 and damage 1000.
            disintegrationClazz.getMethod("setSize", float.class).invoke(disintegration, 3.0F);
            disintegrationClazz.getMethod("setHeight", float.class).invoke(disintegration, 50.0F);
            disintegrationClazz.getMethod("setLife", int.class).invoke(disintegration, 310);
            disintegrationClazz.getMethod("setDamage", float.class).invoke(disintegration, 1000.0F);
            Vec3 pos = target.position();
            ((net.minecraft.world.entity.Entity) disintegration).setPos(pos);
            // The entity is placed at the target's feet before it is added to the world.
            caster.level().addFreshEntity((net.minecraft.world.entity.Entity) disintegration);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static int spawnGreaterElementals(LivingEntity caster, LivingEntity target) {
        int count = 0;
        // Each spirit adds 1 on success, so the total ranges from 0 to 5. The offsets are 5 blocks
        // from the caster: east, west, south, north and straight up.
        count += spawnSpirit(caster, target, "IFRIT", new Vec3(5.0D, 0.0D, 0.0D));
        count += spawnSpirit(caster, target, "UNDINE", new Vec3(-5.0D, 0.0D, 0.0D));
        count += spawnSpirit(caster, target, "SYLPHIDE", new Vec3(0.0D, 0.0D, 5.0D));
        count += spawnSpirit(caster, target, "WAR_GNOME", new Vec3(0.0D, 0.0D, -5.0D));
        count += spawnSpirit(caster, target, "AKASH", new Vec3(0.0D, 5.0D, 0.0D));
        return count;
    }

    private static int spawnSpirit(LivingEntity caster, LivingEntity target, String fieldName, Vec3 offset) {
        try {
            // Entity types are registry suppliers held in static fields.
            Class<?> monsterTypes = Class.forName("io.github.manasmods.tensura.registry.entity.MonsterEntityTypes");
            Field field = monsterTypes.getField(fieldName);
            Object supplier = field.get(null);
            // The static field holds a supplier whose get returns the entity type; a result that
            // is not an EntityType spawns nothing.
            Object typeObj = supplier.getClass().getMethod("get").invoke(supplier);
            if (!(typeObj instanceof EntityType<?> type)) {
                return 0;
            }
            Entity entity = type.create(caster.level());
            if (!(entity instanceof Mob mob)) {
                return 0;
            }
            mob.setPos(caster.position().add(offset));
            // finalizeSpawn runs before the spirit is added to the world, using the difficulty at
            // the caster's block, MOB_SUMMONED and no spawn-group data.
            mob.finalizeSpawn((net.minecraft.world.level.ServerLevelAccessor) caster.level(),
                    caster.level().getCurrentDifficultyAt(caster.blockPosition()),
                    MobSpawnType.MOB_SUMMONED, null);
            if (target != null && target.isAlive()) {
                mob.setTarget(target);
            }
            caster.level().addFreshEntity(mob);
            // The mark is applied after the spirit is in the world, and a failure here still
            // counts the spirit as spawned.
            tryMarkAsSummonedBy(caster, mob);
            return 1;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static void tryMarkAsSummonedBy(LivingEntity caster, LivingEntity spirit) {
        try {
            Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Object existence = storages.getMethod("getExistenceFrom", LivingEntity.class).invoke(null, spirit);
            // setSummonedSecond receives 20 * 60 = 1200, and the caster's UUID is stored as the
            // summoner before markDirty.
            existence.getClass().getMethod("setSummonedSecond", int.class).invoke(existence, 20 * 60);
            existence.getClass().getMethod("setSummoner", UUID.class).invoke(existence, caster.getUUID());
            existence.getClass().getMethod("markDirty").invoke(existence);
        } catch (Throwable ignored) {
        }
    }

    private static void cleanupSummonCircles(ServerLevel level, LivingEntity caster) {
        try {
            Class<? extends net.minecraft.world.entity.Entity> circleClass = Class.forName("io.github.manasmods.tensura.entity.magic.MagicCircle").asSubclass(net.minecraft.world.entity.Entity.class);
            // The search covers the caster's bounding box grown by 24 blocks in each direction and
            // keeps only live magic circles.
            List<?> circles = level.getEntitiesOfClass(circleClass, caster.getBoundingBox().inflate(24.0D),
                    e -> e != null && e.isAlive() && e.getUUID() != null);
            for (Object obj : circles) {
                if (!(obj instanceof net.minecraft.world.entity.Entity circle)) {
                    continue;
                }
                net.minecraft.world.entity.Entity owner = null;
                try {
                    // getOwner is looked up on MagicCircle. A failure or a non-entity result
                    // leaves owner null, and that circle is kept.
                    Object ownerRaw = circleClass.getMethod("getOwner").invoke(circle);
                    if (ownerRaw instanceof net.minecraft.world.entity.Entity) {
                        owner = (net.minecraft.world.entity.Entity) ownerRaw;
                    }
                } catch (Throwable ignored) {
                }
                // Only circles left behind by this caster are removed.
                if (owner != null && owner.getUUID().equals(caster.getUUID())) {
                    circle.discard();
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
