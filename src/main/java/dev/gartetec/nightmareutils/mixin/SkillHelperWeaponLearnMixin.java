/*
 * Hooks both SkillHelper.learnSkill overloads at HEAD, one taking an instance and a message and
 * one taking a bare skill. For each overload, one hook returns false when the policy blocks the
 * learn. For a server player, that hook then builds an instance that carries removeTime. It asks
 * SkillSubAcquisitionGate and then learnSkillToWeapon, and cancels with true only if both accept.
 * A second, non-cancelling hook per overload evicts the player's projected copies of that skill id
 * through ItemSkillBridgeService, keyed by getSkillId for instances and by getRegistryName for
 * bare skills.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.service.ItemSkillBridgeService;
import dev.gartetec.nightmareutils.service.ItemSkillExecutionService;
import dev.gartetec.nightmareutils.service.SkillSubAcquisitionGate;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.SkillHelper;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks learning where {@link EntitySkillUsePolicy} forbids it, and for a {@link ServerPlayer}
 * lets the skill be learned into the weapon instead of the player when the acquisition gate and
 * {@link ItemSkillExecutionService} accept it. Before a learn on the entity, projected copies of the
 * skill are evicted, as ManasCore refuses a second instance of a learned id.
 */
@Mixin(value = SkillHelper.class, remap = false)
public class SkillHelperWeaponLearnMixin {

    /**
     * The policy check comes first, so a blocked learn never reaches the weapon path and the
     * caller sees false.
     */
    @Inject(method = "learnSkill(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;ILnet/minecraft/network/chat/MutableComponent;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void nightmareutils$learnToWeapon(LivingEntity entity,
                                                     ManasSkillInstance skill,
                                                     int removeTime,
                                                     @Nullable MutableComponent message,
                                                     CallbackInfoReturnable<Boolean> cir) {
        if (EntitySkillUsePolicy.shouldBlockLearn(entity, skill)) {
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }
        if (entity instanceof ServerPlayer player && skill != null && skill.getSkill() != null) {
            // Works on skill.copy() with removeTime applied, so the gate and the weapon receive
            // the same timing the entity learn would use.
            ManasSkillInstance copy = skill.copy();
            copy.setRemoveTime(removeTime);
            // If the gate declines, the hook returns without cancelling, and the original learn
            // proceeds onto the player.
            if (!SkillSubAcquisitionGate.shouldLearnToWeapon(player, copy, removeTime)) {
                return;
            }
            // A false result also leaves the original learn to run. A true result makes
            // SkillHelper report success and skips its own learn.
            if (ItemSkillExecutionService.learnSkillToWeapon(player, copy, removeTime)) {
                cir.setReturnValue(true);
                cir.cancel();
            }
        }
    }

    /**
     * Mirrors the instance overload, but with no instance supplied it must build one from the
     * skill.
     */
    @Inject(method = "learnSkill(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkill;I)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void nightmareutils$learnSkillToWeapon(LivingEntity entity,
                                                          ManasSkill skill,
                                                          int removeTime,
                                                          CallbackInfoReturnable<Boolean> cir) {
        if (EntitySkillUsePolicy.shouldBlockLearn(entity, skill)) {
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }
        if (entity instanceof ServerPlayer player && skill != null) {
            // createDefaultInstance gives the instance that the gate and the weapon inspect;
            // removeTime is set on it exactly as on the copy in the other overload.
            ManasSkillInstance created = skill.createDefaultInstance();
            created.setRemoveTime(removeTime);
            if (!SkillSubAcquisitionGate.shouldLearnToWeapon(player, created, removeTime)) {
                return;
            }
            if (ItemSkillExecutionService.learnSkillToWeapon(player, created, removeTime)) {
                cir.setReturnValue(true);
                cir.cancel();
            }
        }
    }

    @Inject(method = "learnSkill(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;ILnet/minecraft/network/chat/MutableComponent;)Z",
            at = @At("HEAD"), remap = false)
    private static void nightmareutils$beforeLearnInstance(LivingEntity entity,
                                                           ManasSkillInstance skill,
                                                           int removeTime,
                                                           @Nullable MutableComponent message,
                                                           CallbackInfoReturnable<Boolean> cir) {
        // Runs after the weapon path above declined, and only for server players.
        if (entity instanceof ServerPlayer player && skill != null) {
            // Keyed by the instance's skill id, and runs for any non-null instance given to a
            // server player, whether or not the policy or weapon hooks act.
            ItemSkillBridgeService.evictProjectedForSkill(player, skill.getSkillId());
        }
    }

    @Inject(method = "learnSkill(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkill;I)Z",
            at = @At("HEAD"), remap = false)
    private static void nightmareutils$beforeLearnSkill(LivingEntity entity,
                                                        ManasSkill skill,
                                                        int removeTime,
                                                        CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof ServerPlayer player && skill != null) {
            // Keyed by the skill's registry name, because this overload has only the ManasSkill.
            ItemSkillBridgeService.evictProjectedForSkill(player, skill.getRegistryName());
        }
    }
}
