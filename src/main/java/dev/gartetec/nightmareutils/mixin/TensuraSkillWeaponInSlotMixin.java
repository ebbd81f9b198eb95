/*
 * Extends both TensuraSkill.isInSlot overloads so that a skill bound to a weapon bar's deep slots
 * counts as slotted. The hooks run at RETURN and can only change a false result to true. They do
 * so only for a Player and an instance with a skill. The helpers scan slots DEEP_START through
 * DEEP_END inclusive via combatOverrideSlot. A deep slot whose skill is the same object counts as
 * a match; the three-argument form also requires an equal mode.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TensuraSkill.class, remap = false)
public class TensuraSkillWeaponInSlotMixin {
    @Inject(
            method = "isInSlot(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;I)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void nightmareutils$weaponDeepInSlot(
            LivingEntity entity,
            ManasSkillInstance instance,
            int mode,
            CallbackInfoReturnable<Boolean> cir
    ) {

        // The original true result is kept. This hook only upgrades false.
        if (cir.getReturnValueZ()) return;
        if (instance == null || instance.getSkill() == null) return;
        if (!(entity instanceof Player player)) return;

        applyDeepSlotMatch(player, instance, mode, cir);
    }

    @Inject(
            method = "isInSlot(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false
    )
    private void nightmareutils$weaponDeepInSlotAnyMode(
            LivingEntity entity,
            ManasSkillInstance instance,
            CallbackInfoReturnable<Boolean> cir
    ) {
        if (cir.getReturnValueZ()) return;
        if (instance == null || instance.getSkill() == null) return;
        if (!(entity instanceof Player player)) return;

        applyDeepSlotMatchAnyMode(player, instance, cir);
    }

    private static void applyDeepSlotMatch(
            Player player,
            ManasSkillInstance instance,
            int mode,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // The bounds are inclusive. Unbound slots come back null and are skipped. The skill is
        // compared by reference and the mode exactly, and the first match ends the scan.
        for (int slot = WeaponBarBindings.DEEP_START; slot <= WeaponBarBindings.DEEP_END; slot++) {
            AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
            if (deep != null
                    && deep.getSkill() == instance.getSkill()
                    && deep.getMode() == mode) {
                // On a cancellable callback, setReturnValue replaces the method's result.
                cir.setReturnValue(true);
                return;
            }
        }
    }

    private static void applyDeepSlotMatchAnyMode(
            Player player,
            ManasSkillInstance instance,
            CallbackInfoReturnable<Boolean> cir
    ) {
        for (int slot = WeaponBarBindings.DEEP_START; slot <= WeaponBarBindings.DEEP_END; slot++) {
            AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
            // The mode is ignored here, so a deep slot holding the skill in any mode counts.
            if (deep != null && deep.getSkill() == instance.getSkill()) {
                cir.setReturnValue(true);
                return;
            }
        }
    }
}
