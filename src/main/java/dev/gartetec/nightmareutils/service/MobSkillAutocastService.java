/*
 * Keeps two process-wide registries and drives both from the server's post level tick. One holds
 * autocaster entries and the other holds per-level tick logic keyed by id. Each tick, every tick
 * logic runs first. Then, if any autocaster exists and autocast is enabled in the config, each mob
 * near a player that has a target and no active spawn guard is offered to every registration whose
 * selector accepts it. Both register methods return a handle whose unregister removes by id.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.LevelTickLogic;
import dev.gartetec.nightmareutils.api.RegistrationHandle;
import dev.gartetec.nightmareutils.config.AutocastConfig;
import dev.gartetec.nightmareutils.logic.MobSkillAutocaster;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class MobSkillAutocastService {
    /**
     * Held in a copy-on-write list, so the tick loop walks a snapshot, and entries added or
     * removed mid-tick take effect on the next pass. Several entries may share one id.
     */
    private static final List<Registration> AUTOCASTERS = new CopyOnWriteArrayList<>();
    /**
     * Keyed by id, so registering logic under an id already present replaces the earlier logic.
     */
    private static final Map<ResourceLocation, LevelTickLogic> CUSTOM_LEVEL_TICK_LOGIC = new ConcurrentHashMap<>();
    private static final AtomicInteger UNNAMED_AUTOCASTERS = new AtomicInteger();
    private static final ResourceLocation DEFAULT_GATE =
        ResourceLocation.fromNamespaceAndPath("nightmareutils", "autocast/default");

    private MobSkillAutocastService() {}

    /**
     * Returns no handle, so an entry registered this way can only be removed later through
     * unregister with its generated id.
     */
    public static void register(Predicate<Mob> selector, MobSkillAutocaster autocaster, ResourceLocation gateId, int cooldownTicks) {
        // The id comes from a count of these registrations that never goes back, so no two share
        // it. For example, the fourth of them gets autocaster/3.
        register(ResourceLocation.fromNamespaceAndPath("nightmareutils", "autocaster/" + UNNAMED_AUTOCASTERS.getAndIncrement()), selector, autocaster, gateId, cooldownTicks);
    }

    public static RegistrationHandle register(ResourceLocation id, Predicate<Mob> selector, MobSkillAutocaster autocaster, ResourceLocation gateId, int cooldownTicks) {
        Registration entry = new Registration(id, selector, autocaster, gateId, cooldownTicks);
        AUTOCASTERS.add(entry);
        return new RegistrationHandle() {
            @Override
            public ResourceLocation id() {
                return id;
            }

            @Override
            public boolean unregister() {
                // Removes every autocaster with this id, including any added later under the same
                // id, and reports whether at least one was removed.
                return AUTOCASTERS.removeIf(existing -> existing.id().equals(id));
            }
        };
    }

    public static RegistrationHandle registerLevelTickLogic(ResourceLocation id, LevelTickLogic logic) {
        CUSTOM_LEVEL_TICK_LOGIC.put(id, logic);
        return new RegistrationHandle() {
            @Override
            public ResourceLocation id() {
                return id;
            }

            @Override
            public boolean unregister() {
                // Removes whatever logic is mapped to the id at call time, even if a later
                // registration replaced the one this handle came from.
                return CUSTOM_LEVEL_TICK_LOGIC.remove(id) != null;
            }
        };
    }

    public static boolean unregister(ResourceLocation id) {
        // Both removals run before the results are combined, so an id used in both registries is
        // cleared from each.
        boolean removedAutocaster = AUTOCASTERS.removeIf(existing -> existing.id().equals(id));
        boolean removedLogic = CUSTOM_LEVEL_TICK_LOGIC.remove(id) != null;
        return removedAutocaster || removedLogic;
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        int nowTick = (int) level.getGameTime();
        // Custom tick logic runs before the empty-autocaster return, so it runs even when no
        // autocasters exist or autocast is disabled in the config.
        for (LevelTickLogic logic : CUSTOM_LEVEL_TICK_LOGIC.values()) {
            logic.tick(level, nowTick);
        }

        if (AUTOCASTERS.isEmpty() || !AutocastConfig.get().enabled) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            // The scan is per player, so a mob within 96 blocks of two players is passed to the
            // registrations once for each of them in the same tick.
            AABB scan = player.getBoundingBox().inflate(96.0D);
            for (Mob mob : level.getEntitiesOfClass(Mob.class, scan)) {
                // A missing tag reads as 0, which skips the guard; a mob is held back only while
                // the stored tick lies ahead of the current one.
                long guardUntil = mob.getPersistentData().getLong("nightmareutils_spawn_particle_guard_until");
                if (guardUntil > 0L && nowTick < guardUntil) {
                    continue;
                }
                LivingEntity target = mob.getTarget();
                if (target == null) {
                    continue;
                }
                // Every registration whose selector accepts the mob gets a call, in registration
                // order, so several casters can try the same mob in one tick. The gate id and
                // cooldown are passed on to tryAutocast and not checked here.
                for (Registration entry : AUTOCASTERS) {
                    if (!entry.selector().test(mob)) {
                        continue;
                    }
                    entry.autocaster().tryAutocast(mob, target, nowTick, entry.gateId(), entry.cooldownTicks());
                }
            }
        }
    }

    public static ResourceLocation defaultGate() {
        return DEFAULT_GATE;
    }

    private record Registration(
        ResourceLocation id,
        Predicate<Mob> selector,
        MobSkillAutocaster autocaster,
        ResourceLocation gateId,
        int cooldownTicks
    ) {}
}
