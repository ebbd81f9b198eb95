/*
 * Implements a test skill whose key press switches the pressing server player between survival and
 * spectator mode, and does so only while the nightmareutilstest game rule is on. onPressed picks
 * one branch from the current game mode and sneak state. It hands spectator state to
 * SpectatorService (clear, lock to the current block, follow a target or mark active) and reports
 * the outcome in the action bar. findLookedLiving supplies the follow target.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;
import dev.gartetec.nightmareutils.service.SpectatorService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SpectatorTestSkill extends Skill {
    public SpectatorTestSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double learningCost() {
        return 0.0D;
    }

    @Override
    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Only server-side players act; any other living entity, or a player object that is not a
        // ServerPlayer, leaves the press without effect.
        if (!(entity instanceof ServerPlayer player)) return;
        if (!player.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            return;
        }

        // This check must come before the plain sneak check below, otherwise sneaking while
        // spectating would re-enter spectator and re-lock instead of exiting.
        if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR && player.isShiftKeyDown()) {
            SpectatorService.clearState(player);
            // Pointing the camera back at the player itself ends viewing through another entity
            // before survival is restored.
            player.setCamera(player);
            player.setGameMode(GameType.SURVIVAL);
            player.displayClientMessage(Component.literal("Spectator test: unpossessed and returned to survival."), true);
            return;
        }

        if (player.isShiftKeyDown()) {
            player.setGameMode(GameType.SPECTATOR);
            SpectatorService.lockToCurrentBlock(player);
            player.displayClientMessage(Component.literal("Spectator test: free-fly leash enabled (16 block radius)."), true);
            return;
        }

        if (player.gameMode.getGameModeForPlayer() == GameType.SPECTATOR) {
            SpectatorService.clearState(player);
            player.setGameMode(GameType.SURVIVAL);
            player.displayClientMessage(Component.literal("Spectator test: returned to survival."), true);
            return;
        }

        // The target is searched for before the game mode changes, and a null result falls back to
        // plain spectator below.
        LivingEntity looked = findLookedLiving(player, 16.0D);
        player.setGameMode(GameType.SPECTATOR);
        if (looked != null) {
            SpectatorService.followTarget(player, looked);
            player.displayClientMessage(Component.literal("Spectator test: following entity with unlocked camera."), true);
        } else {
            SpectatorService.markActive(player);
            player.displayClientMessage(Component.literal("Spectator test: spectator enabled."), true);
        }
    }

    // Picks the living entity within range inside a narrow cone around the look direction,
    // preferring the one closest to the end of the look ray.
    private LivingEntity findLookedLiving(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle().normalize();
        Vec3 end = eye.add(look.scale(range));
        // The box covers the whole ray plus a 2-block margin, so it is only a coarse pre-filter;
        // the exact range and angle tests follow.
        AABB box = player.getBoundingBox().expandTowards(look.scale(range)).inflate(2.0D);
        List<LivingEntity> candidates = player.level().getEntitiesOfClass(
                LivingEntity.class,
                box,
                entity -> entity != player && entity.isAlive()
        );

        return candidates.stream()
                .filter(entity -> {
                    Vec3 to = entity.getEyePosition().subtract(eye);
                    double dist = to.length();
                    // Drops entities whose eyes coincide with the player's, which would normalize
                    // a zero vector, and those past range measured eye to eye, which the box
                    // corners can still hold.
                    if (dist <= 1.0E-4D || dist > range) return false;
                    double dot = to.normalize().dot(look);
                    // A cosine above 0.92 keeps a cone of about 23 degrees: an entity 10 blocks
                    // ahead and 5 to the side gives 10/sqrt(125) ≈ 0.894 and is rejected.
                    return dot > 0.92D;
                })
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(end)))
                .orElse(null);
    }

    @Nullable
    @Override
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.spectator_test");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.spectator_test.desc");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/spectator_test.png");
    }
}
