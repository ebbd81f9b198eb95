/*
 * Lets a weapon's stored skills be toggled and interacted with from the item status screen. While
 * the client item status session is open on a non-empty stack, a skill instance whose skill id
 * matches one stored on that stack bypasses ManasSkillInstance's own canBeToggled and
 * canInteractSkill logic. Every other instance, and every instance while no session is open, keeps
 * the original behaviour.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ManasSkillInstance.class, remap = false)
public abstract class ManasSkillInstanceWeaponGuiMixin {

    @Inject(method = "canBeToggled", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponGuiCanToggle(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (nightmareutils$isEditingStackSkill()) {
            ManasSkillInstance self = (ManasSkillInstance) (Object) this;
            // Asks the skill itself, passing this instance and the entity, so the instance-level
            // check is skipped.
            cir.setReturnValue(self.getSkill().canBeToggled(self, entity));
        }
    }

    @Inject(method = "canInteractSkill", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$weaponGuiCanInteract(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (nightmareutils$isEditingStackSkill()) {
            cir.setReturnValue(true);
        }
    }

    /**
     * Matching is by skill id only, so any instance of the same skill counts while that stack is
     * being edited.
     */
    private boolean nightmareutils$isEditingStackSkill() {
        if (!ItemStatusClientSession.isActive()) {
            return false;
        }
        ItemStack stack = ItemStatusClientSession.stack();
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ManasSkillInstance self = (ManasSkillInstance) (Object) this;
        return WeaponSkillCompat.readInstances(stack).stream()
                .anyMatch(instance -> instance.getSkillId().equals(self.getSkillId()));
    }
}
