/*
 * Wraps a skill instance's mastery handler in a weapon skill context for server players, pushing a
 * frame at the handler's start and popping it at its end. The push happens only when the instance
 * is tagged as item-projected, its skill can host acquired skills, a frame resolves for the
 * player, and that frame says the player does not own the skill. A thread-local flag carries the
 * fact of a push from the head injection to the tail injection, so the pop runs only when the
 * matching push did.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ItemSkillContext;
import dev.gartetec.nightmareutils.service.SkillSubAcquisitionGate;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Pushes the weapon skill context while {@link ManasSkillInstance#onSkillMastered} runs, for item-projected skills
 * that can host acquired skills and that the player does not own.
 */
@Mixin(value = ManasSkillInstance.class, remap = false)
public class ManasSkillInstanceSubAcquireMixin {
    /**
     * Set only after a successful push and removed at the tail, so each push gets exactly one pop
     * on the same thread.
     */
    private static final ThreadLocal<Boolean> PUSHED_ACQUIRE = new ThreadLocal<>();

    @Inject(method = "onSkillMastered", at = @At("HEAD"), remap = false)
    private void nightmareutils$pushWeaponAcquireContext(LivingEntity entity, CallbackInfo ci) {
        if (pushIfWeaponHostedSubAcquire((ManasSkillInstance) (Object) this, entity)) {
            PUSHED_ACQUIRE.set(Boolean.TRUE);
        }
    }

    @Inject(method = "onSkillMastered", at = @At("TAIL"), remap = false)
    private void nightmareutils$popWeaponAcquireContext(LivingEntity entity, CallbackInfo ci) {
        if (Boolean.TRUE.equals(PUSHED_ACQUIRE.get())) {
            ItemSkillContext.pop();
            PUSHED_ACQUIRE.remove();
        }
    }

    private static boolean pushIfWeaponHostedSubAcquire(ManasSkillInstance self, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        CompoundTag tag = self.getTag();
        // getBoolean yields false for a missing key, so instances without the flag are skipped.
        if (tag == null || !tag.getBoolean("nightmareutils_item_projected")) {
            return false;
        }
        if (!SkillSubAcquisitionGate.canHostAcquiredSkills(self.getSkill())) {
            return false;
        }
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(self, player);
        if (frame == null || frame.playerOwnsSkill()) {
            return false;
        }
        ItemSkillContext.push(frame);
        return true;
    }
}
