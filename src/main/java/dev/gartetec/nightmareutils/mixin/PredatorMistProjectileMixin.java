/*
 * Makes a Predator Mist projectile act through the Predator-family skill bound to a weapon instead
 * of the owner's own skill. The getSkillInstance hook swaps in the weapon's instance. The
 * devourTarget hooks bracket the devour in an ItemSkillContext frame: the head loads item state
 * into the runtime instance and pushes the frame, and the tail writes state back, pops, and
 * notifies the service. While that frame is current, devourEP writes state back again and
 * addItemToSpatialStorage stores into the weapon skill's spatial storage. The thread-local flag
 * ties each pop to a push made by this class on the same thread.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ItemSkillContext;
import dev.gartetec.nightmareutils.service.ItemSkillExecutionService;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes {@link PredatorMistProjectile}'s skill instance, devour context and spatial
 * storage to the weapon's bound Predator-family skill when one applies.
 */
@Mixin(value = PredatorMistProjectile.class, remap = false)
public class PredatorMistProjectileMixin {
    /**
     * Set per thread only when the HEAD hook pushed a frame, so the tail never pops an outer one.
     */
    private static final ThreadLocal<Boolean> PUSHED_DEVOUR = new ThreadLocal<>();

    /**
     * Runs before the original lookup. The result is replaced only for a Predator-family skill for
     * which resolveProjectileSkill returns a non-null instance; in every other case the original
     * method runs unchanged.
     */
    @Inject(method = "getSkillInstance", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponSkillInstance(LivingEntity owner, CallbackInfoReturnable<ManasSkillInstance> cir) {
        PredatorMistProjectile self = (PredatorMistProjectile) (Object) this;
        var skillInstance = self.getSkill();
        // A projectile with no skill, or with an instance whose skill is unset, keeps the original
        // behaviour.
        if (skillInstance == null || skillInstance.getSkill() == null) return;
        ManasSkill skill = skillInstance.getSkill();
        if (!ItemSkillExecutionService.isPredatorFamily(skill)) return;

        ManasSkillInstance itemSkill = ItemSkillExecutionService.resolveProjectileSkill(owner, skill);
        if (itemSkill != null) {
            cir.setReturnValue(itemSkill);
            cir.cancel();
        }
    }

    @Inject(method = "devourTarget", at = @At("HEAD"), remap = false)
    private void nightmareutils$devourContextHead(LivingEntity target, LivingEntity owner, CallbackInfo ci) {
        PredatorMistProjectile self = (PredatorMistProjectile) (Object) this;
        var skillInstance = self.getSkill();
        if (skillInstance == null || skillInstance.getSkill() == null) return;

        ItemSkillContext.Frame frame = ItemSkillContext.resolveForSkill(owner, skillInstance.getSkill());
        if (frame != null) {
            // Loads the item's stored state into the runtime instance before pushing, so the
            // devour logic works on the weapon's current values.
            frame.syncRuntimeFromItem();
            ItemSkillContext.push(frame);
            // Marks that this call pushed. The RETURN hook checks the mark so that it never pops a
            // frame pushed by an outer caller.
            PUSHED_DEVOUR.set(Boolean.TRUE);
        }
    }

    @Inject(method = "devourTarget", at = @At("RETURN"), remap = false)
    private void nightmareutils$devourContextTail(LivingEntity target, LivingEntity owner, CallbackInfo ci) {
        ItemSkillContext.Frame f = ItemSkillContext.current();
        // Both conditions must hold. The flag is removed before popping so that the next
        // devourTarget on this thread starts clean.
        if (f != null && Boolean.TRUE.equals(PUSHED_DEVOUR.get())) {
            PUSHED_DEVOUR.remove();
            // Writes the devour's changes from the runtime instance back to the item before the
            // frame is discarded.
            f.syncItemFromRuntime();
            ItemSkillContext.pop();
        }
        // let the item skill service react to the finished devour
        PredatorMistProjectile self = (PredatorMistProjectile) (Object) this;
        var instance = self.getSkill();
        if (instance != null && instance.getSkill() != null) {
            // Runs for any projectile that has a skill, whether or not a frame was pushed.
            ItemSkillExecutionService.afterProjectileDevour(owner, instance.getSkill());
        }
    }

    @Inject(method = "devourEP", at = @At("RETURN"), remap = false)
    private void nightmareutils$endDevour(LivingEntity target, LivingEntity owner, float amountToMax, CallbackInfo ci) {

        // Writes runtime state into the item of whichever frame is current, whether it was pushed
        // here or by an outer caller, and pops nothing.
        ItemSkillContext.Frame f = ItemSkillContext.current();
        if (f != null) {
            f.syncItemFromRuntime();
        }
    }

    @Inject(method = "addItemToSpatialStorage", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$spatialToWeapon(Player player, ItemStack stack,
                                                CallbackInfoReturnable<Boolean> cir) {
        ItemSkillContext.Frame f = ItemSkillContext.current();
        // With no frame, or when the player owns the skill, the original storage path runs.
        if (f == null || f.playerOwnsSkill()) return; // fall through to the normal path
        ManasSkillInstance itemSkill = f.itemSkill();
        try {
            if (itemSkill.getSkill() instanceof ISpatialStorage spatial) {
                // The result is forced to true and the original is skipped only on success. A
                // false result, a skill that is not spatial storage, or any thrown error falls
                // through to the original method.
                if (spatial.addItemToSpatialStorage(itemSkill, player, stack)) {
                    f.syncItemFromRuntime();
                    cir.setReturnValue(true);
                    cir.cancel();
                }
            }
        } catch (Throwable ignored) { }
    }
}
