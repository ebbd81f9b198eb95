/*
 * Cancels a skill instance's press, toggle-on and toggle-off handlers at their start when a
 * non-player entity triggers them and the policy does not count the instance as learned. All three
 * injections share one check, so players always reach the original handler, and mobs reach it only
 * for learned instances. Because the cancel happens at HEAD, none of the original handler body
 * runs for a blocked mob.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mobs may press or toggle a skill instance only when {@link EntitySkillUsePolicy} counts it as learned.
 * Players are not restricted here.
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public class ManasSkillInstanceMobUseMixin {
    @Inject(method = "onPressed", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void nightmareutils$requireLearnedMasteryOnPress(LivingEntity entity, int keyNumber, int mode,
            CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a
        // ManasSkillInstance at compile time, while at runtime this is the target instance.
        if (shouldBlockMobUse((ManasSkillInstance) (Object) this, entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "onToggleOn", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void nightmareutils$requireLearnedMasteryOnToggleOn(LivingEntity entity, CallbackInfo ci) {
        if (shouldBlockMobUse((ManasSkillInstance) (Object) this, entity)) {
            ci.cancel();
        }
    }

    @Inject(method = "onToggleOff", at = @At("HEAD"), cancellable = true,
            remap = false)
    private void nightmareutils$requireLearnedMasteryOnToggleOff(LivingEntity entity, CallbackInfo ci) {
        if (shouldBlockMobUse((ManasSkillInstance) (Object) this, entity)) {
            ci.cancel();
        }
    }

    /**
     * Returns true only for a non-player whose instance is not learned: a zombie pressing an
     * unlearned skill is blocked, while a player pressing the same skill is not. A null entity is
     * not a Player, so it falls through to the learned check.
     */
    private static boolean shouldBlockMobUse(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player) {
            return false;
        }
        return !EntitySkillUsePolicy.isLearnedForUse(instance);
    }
}
