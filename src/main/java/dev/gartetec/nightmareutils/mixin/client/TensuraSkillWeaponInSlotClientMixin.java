/*
 * Widens Tensura's isInSlot checks while the player is editing weapon abilities in the GUI. Both
 * hooks run at RETURN and only ever turn a false result into true; a true result is left alone. A
 * false result becomes true when the skill is stored on the weapon preset currently selected in
 * the GUI. The weapon is the stack held by the item-status client session. One overload also
 * matches the slotted mode, the other ignores mode.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.client.WeaponTensuraAbilitySync;
import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports skills on the selected weapon preset as in-slot while weapon abilities are being edited.
 */
@Mixin(value = TensuraSkill.class, remap = false)
public class TensuraSkillWeaponInSlotClientMixin {

    /**
     * The mode-specific overload. The mode is passed through to isSkillOnPreset, so only a skill
     * stored under that mode on the preset counts.
     */
    @Inject(
            method = "isInSlot(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;I)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void nightmareutils$weaponGuiInSlot(
            final LivingEntity entity,
            final ManasSkillInstance instance,
            final int slottedMode,
            final CallbackInfoReturnable<Boolean> cir) {
        // A true original result is kept as is, and a missing instance or skill leaves the false
        // result untouched.
        if (cir.getReturnValueZ() || instance == null || instance.getSkill() == null) {
            return;
        }
        // Only players can be editing weapon abilities, so other living entities keep Tensura's
        // answer.
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) {
            return;
        }
        // The stack comes from the open item-status session. Null means there is no weapon to
        // check, so the result stays false.
        final ItemStack stack = ItemStatusClientSession.stack();
        if (stack == null || !WeaponItemAbilityStorage.isSkillOnPreset(
                stack,
                WeaponTensuraAbilitySync.selectedPreset(),
                instance.getSkill(),
                slottedMode)) {
            return;
        }
        cir.setReturnValue(true);
    }

    /**
     * The mode-agnostic overload: same guards, but the preset check ignores mode, so a skill
     * stored under any mode on the preset counts.
     */
    @Inject(
            method = "isInSlot(Lnet/minecraft/world/entity/LivingEntity;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;)Z",
            at = @At("RETURN"),
            cancellable = true,
            remap = false)
    private void nightmareutils$weaponGuiInSlotAnyMode(
            final LivingEntity entity,
            final ManasSkillInstance instance,
            final CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() || instance == null || instance.getSkill() == null) {
            return;
        }
        if (!(entity instanceof Player player)) {
            return;
        }
        if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) {
            return;
        }
        final ItemStack stack = ItemStatusClientSession.stack();
        if (stack == null || !WeaponItemAbilityStorage.isSkillOnPreset(
                stack,
                WeaponTensuraAbilitySync.selectedPreset(),
                instance.getSkill())) {
            return;
        }
        cir.setReturnValue(true);
    }
}
