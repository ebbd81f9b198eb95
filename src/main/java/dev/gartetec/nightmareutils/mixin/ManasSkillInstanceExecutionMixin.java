/*
 * Intercepts a skill instance's press, release and toggle callbacks before they run. It hands each
 * one to ItemSkillExecutionService, cancelling the original only when the service's begin method
 * returns true. None of this applies while the service is delegating to the skill. The toggles are
 * also skipped when ItemSkillBridgeService reports an internal bridge call, so those calls reach
 * the original handler.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ItemSkillBridgeService;
import dev.gartetec.nightmareutils.service.ItemSkillExecutionService;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Routes weapon-slot input ({@link ItemSkillExecutionService#isDelegatingToSkill() not in delegate mode}) to
 * {@link ItemSkillExecutionService}.
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public class ManasSkillInstanceExecutionMixin {

    @Inject(method = "onPressed", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponOnPressed(LivingEntity entity, int keyNumber, int mode, CallbackInfo ci) {
        // While delegating, the original callback runs unchanged, so a skill invoked by the
        // service does not loop back into it.
        if (ItemSkillExecutionService.isDelegatingToSkill()) {
            return;
        }
        // A false result means the service did not take the press, and the skill's own onPressed
        // runs.
        if (ItemSkillExecutionService.beginPressed(
                (ManasSkillInstance) (Object) this, entity, keyNumber, mode)) {
            ci.cancel();
        }
    }

    @Inject(method = "onRelease", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponOnRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode, CallbackInfo ci) {
        if (ItemSkillExecutionService.isDelegatingToSkill()) {
            return;
        }
        if (ItemSkillExecutionService.beginRelease(
                (ManasSkillInstance) (Object) this, entity, heldTicks, keyNumber, mode)) {
            // Cancelling here stops the skill's own release logic after the service has handled
            // it.
            ci.cancel();
        }
    }

    @Inject(method = "onToggleOn", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponToggleOn(LivingEntity entity, CallbackInfo ci) {
        if (ItemSkillExecutionService.isDelegatingToSkill()) {
            return;
        }
        // Skip toggles issued by the item skill bridge itself.
        if (ItemSkillBridgeService.isInternalBridge()) {
            return;
        }
        // The boolean passed tells the service whether this is an on or off toggle; onToggleOff
        // passes false.
        if (ItemSkillExecutionService.beginToggle((ManasSkillInstance) (Object) this, entity, true)) {
            ci.cancel();
        }
    }

    @Inject(method = "onToggleOff", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponToggleOff(LivingEntity entity, CallbackInfo ci) {
        if (ItemSkillExecutionService.isDelegatingToSkill()) {
            return;
        }
        if (ItemSkillBridgeService.isInternalBridge()) {
            return;
        }
        if (ItemSkillExecutionService.beginToggle((ManasSkillInstance) (Object) this, entity, false)) {
            ci.cancel();
        }
    }
}
