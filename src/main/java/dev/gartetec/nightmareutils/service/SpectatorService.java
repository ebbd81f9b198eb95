/*
 * Keeps per-player spectator settings in a compound stored under the player's persistent data, and
 * applies them on every server level tick. markActive, lockToCurrentBlock and followTarget write
 * the settings. onLevelTick reads the test game rule. When the rule is on, it pulls a spectator
 * back inside a sphere around a saved block and points the camera at a saved living target. When
 * the rule is off, it wipes the settings and removes the spectator test skill. Both tick handlers
 * act only while the active flag is set and the player is in spectator mode, so saved settings sit
 * idle in other game modes.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class SpectatorService {
    /**
     * Matched against each learned skill's registry name in removeSkill.
     */
    private static final ResourceLocation SPECTATOR_TEST_ID = ResourceLocation.fromNamespaceAndPath("nightmareutils", "spectator_test");
    private static final String ROOT = "nightmareutils_spectator";
    private static final String ACTIVE = "active";
    private static final String LOCK = "lock";
    private static final String LOCK_X = "lock_x";
    private static final String LOCK_Y = "lock_y";
    private static final String LOCK_Z = "lock_z";
    private static final String LOCK_RADIUS = "lock_radius";
    private static final String FOLLOW_TARGET = "follow_target";

    private SpectatorService() {}

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Read once per level per tick. While it is false, every player in that level is reset on
        // every tick, so settings written in the meantime are wiped on the next tick.
        boolean enabled = level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST);
        for (ServerPlayer player : level.players()) {
            if (!enabled) {
                clearState(player);
                removeSkill(player);
                continue;
            }
            // lockToCurrentBlock removes the follow target and followTarget clears the lock flag,
            // so each writer turns off the other mode.
            tickLock(player);
            tickFollow(player);
        }
    }

    public static void markActive(ServerPlayer player) {
        CompoundTag root = root(player);
        root.putBoolean(ACTIVE, true);
        // Old lock coordinates stay stored but are ignored, because tickLock checks this flag
        // first.
        root.putBoolean(LOCK, false);
    }

    public static void lockToCurrentBlock(ServerPlayer player) {
        BlockPos pos = player.blockPosition();
        CompoundTag root = root(player);
        root.putBoolean(ACTIVE, true);
        root.putBoolean(LOCK, true);
        root.putInt(LOCK_X, pos.getX());
        root.putInt(LOCK_Y, pos.getY());
        root.putInt(LOCK_Z, pos.getZ());
        // The radius is always written as 16 blocks here; tickLock uses the same value when the
        // key is absent.
        root.putDouble(LOCK_RADIUS, 16.0);
        root.remove(FOLLOW_TARGET);
    }

    public static void followTarget(ServerPlayer player, LivingEntity target) {
        CompoundTag root = root(player);
        root.putBoolean(ACTIVE, true);
        root.putBoolean(LOCK, false);
        root.putUUID(FOLLOW_TARGET, target.getUUID());
    }

    /**
     * Each root call recreates ROOT if it is missing, so clearing leaves an empty ROOT compound in
     * place rather than removing it.
     */
    public static void clearState(Player player) {
        root(player).remove(ACTIVE);
        root(player).remove(LOCK);
        root(player).remove(LOCK_X);
        root(player).remove(LOCK_Y);
        root(player).remove(LOCK_Z);
        root(player).remove(LOCK_RADIUS);
        root(player).remove(FOLLOW_TARGET);
    }

    private static void tickLock(ServerPlayer player) {
        CompoundTag root = root(player);
        if (!root.getBoolean(ACTIVE)) {
            return;
        }
        if (player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            return;
        }
        if (!root.getBoolean(LOCK)) {
            return;
        }

        // The 0.5 offsets center the anchor in the block, so block (10, 64, -3) gives the anchor
        // (10.5, 64.5, -2.5).
        Vec3 anchor = new Vec3(
                root.getInt(LOCK_X) + 0.5,
                root.getInt(LOCK_Y) + 0.5,
                root.getInt(LOCK_Z) + 0.5
        );
        double radius = root.contains(LOCK_RADIUS) ? root.getDouble(LOCK_RADIUS) : 16.0;
        Vec3 current = player.position();
        Vec3 delta = current.subtract(anchor);
        double len = delta.length();
        if (len <= radius) {
            return;
        }

        // The player is placed 0.2 inside the edge so the next tick does not trigger again
        // straight away. For example, with radius 16 and the player 20 blocks along +x, the
        // direction is (1, 0, 0) scaled by 15.8, which puts the player at anchor x + 15.8. The max
        // keeps the distance at least 0.1 for radii of 0.3 or below.
        Vec3 clamped = anchor.add(delta.normalize().scale(Math.max(0.1, radius - 0.2)));
        player.teleportTo(clamped.x, clamped.y, clamped.z);
        // Velocity is zeroed so leftover momentum does not carry the player back out of the
        // sphere.
        player.setDeltaMovement(0.0, 0.0, 0.0);
    }

    private static void tickFollow(ServerPlayer player) {
        CompoundTag root = root(player);
        if (!root.getBoolean(ACTIVE)) {
            return;
        }
        if (player.gameMode.getGameModeForPlayer() != GameType.SPECTATOR) {
            return;
        }
        if (!root.hasUUID(FOLLOW_TARGET)) {
            return;
        }

        UUID uuid = root.getUUID(FOLLOW_TARGET);
        // The lookup covers only the player's current level, so a target in another dimension is
        // not found and the follow is dropped.
        Entity target = ((ServerLevel) player.level()).getEntity(uuid);
        if (target instanceof LivingEntity livingEntity && livingEntity.isAlive()) {
            // The camera is set again on every tick while the target lives.
            player.setCamera(livingEntity);
            return;
        }

        // A missing, dead or non-living target ends the follow; the camera is not changed on this
        // path.
        root.remove(FOLLOW_TARGET);
    }

    private static void removeSkill(ServerPlayer player) {
        // The loop runs over a copy so that forgetting a skill does not change the collection
        // being iterated.
        List<ManasSkillInstance> copy = new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        for (ManasSkillInstance instance : copy) {
            if (instance.getSkill() != null && SPECTATOR_TEST_ID.equals(instance.getSkill().getRegistryName())) {
                SkillAPI.getSkillsFrom(player).forgetSkill(instance);
                // Stops at the first match, so at most one instance is forgotten per call.
                return;
            }
        }
    }

    /**
     * Get-or-create: getCompound returns the stored child tag, so writes made through the result
     * persist on the player.
     */
    private static CompoundTag root(Player player) {
        CompoundTag tag = player.getPersistentData();
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) {
            tag.put(ROOT, new CompoundTag());
        }
        return tag.getCompound(ROOT);
    }
}
