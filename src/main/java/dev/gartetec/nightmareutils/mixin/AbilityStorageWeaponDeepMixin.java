/*
 * Redirects a player's ability-storage slot reads, membership checks and writes to the skills
 * bound to the held weapon. Reads ask WeaponBarBindings.combatOverrideSlot for a slot and return
 * its answer in place of the stored slot only when that answer carries a skill. Membership checks
 * turn a result into true when a deep slot (DEEP_START to DEEP_END) holds the skill, and the mode
 * where one is given. Writes to deep slots of the active preset go to writeWeaponDeepSlot instead
 * of storage, but only while resolve(player).any() is true. Owners that are not players always get
 * the original behaviour.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.AbilityStorage;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Exposes weapon-linked abilities through {@code getAbilitySlot} and lets the deep slots
 * <strong>3–5</strong> of the active preset read, match and store the skills bound to the held weapon.
 *
 * <p>Overrides happen at read time; writes to slots 3–5 go to the weapon while it has any bindings.
 */
@Mixin(value = AbilityStorage.class, remap = false, priority = 3000)
public abstract class AbilityStorageWeaponDeepMixin {

    /**
     * Every handler checks this owner first, so storage owned by a non-player entity is never
     * redirected.
     */
    @Shadow
    protected abstract LivingEntity getOwner();

    /**
     * The preset-taking variants compare against this value. A read or write for preset 2 while
     * preset 0 is active therefore falls through to the stored slot.
     */
    @Shadow
    public abstract int getActivePreset();

    @Inject(method = "getAbilitySlot(I)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$weaponDeepSlot(int slot, CallbackInfoReturnable<AbilitySlot> cir) {
        // Unlike the preset variant, this read has no deep-range check. Any slot index for which
        // combatOverrideSlot returns a slot holding a skill is replaced.
        if (!(this.getOwner() instanceof Player player)) {
            return;
        }
        AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
        // A weapon slot without a skill does not hide the stored slot; the original getter still
        // runs.
        if (deep != null && deep.getSkill() != null) {
            cir.setReturnValue(deep);
            cir.cancel();
        }
    }

    @Inject(method = "getAbilitySlot(II)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$weaponDeepSlotPreset(int preset, int slot, CallbackInfoReturnable<AbilitySlot> cir) {
        if (!(this.getOwner() instanceof Player player)) {
            return;
        }
        // Slots outside the deep range are always read from storage.
        if (slot < WeaponBarBindings.DEEP_START || slot > WeaponBarBindings.DEEP_END) {
            return;
        }
        if (preset != this.getActivePreset()) {
            return;
        }
        AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
        if (deep != null && deep.getSkill() != null) {
            cir.setReturnValue(deep);
            cir.cancel();
        }
    }

    /**
     * Treats deep weapon slots (3–5) as part of the active preset when they hold the given skill and mode.
     */
    @Inject(method = "isAbilityInActivePreset(ILio/github/manasmods/manascore/skill/api/ManasSkill;I)Z", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$weaponDeepKey(int slot, ManasSkill skill, int mode, CallbackInfoReturnable<Boolean> cir) {
        if (!(this.getOwner() instanceof Player player)) {
            return;
        }
        if (slot < WeaponBarBindings.DEEP_START || slot > WeaponBarBindings.DEEP_END) {
            return;
        }
        AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
        // The skill is compared by identity and the mode must match exactly. No preset check is
        // made here.
        if (deep != null && deep.getSkill() == skill && deep.getMode() == mode) {
            cir.setReturnValue(true);
            cir.cancel();
        }
    }

    @Inject(method = "isAbilityInActivePreset(Lio/github/manasmods/manascore/skill/api/ManasSkill;)Z", at = @At("RETURN"), cancellable = true)
    private void nightmareutils$weaponLinkedSkill(ManasSkill skill, CallbackInfoReturnable<Boolean> cir) {
        // This runs at RETURN, so it can only raise false to true. An original true is kept, and a
        // null skill keeps the original answer.
        if (cir.getReturnValueZ() || !(this.getOwner() instanceof Player player) || skill == null) {
            return;
        }
        // Scans each deep slot in order and stops at the first slot holding the skill.
        for (int slot = WeaponBarBindings.DEEP_START; slot <= WeaponBarBindings.DEEP_END; slot++) {
            AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
            if (deep != null && deep.getSkill() == skill) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    @Inject(method = "isAbilityInActivePreset(Lio/github/manasmods/manascore/skill/api/ManasSkill;I)Z", at = @At("RETURN"), cancellable = true)
    private void nightmareutils$weaponLinkedSkillMode(ManasSkill skill, int mode, CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValueZ() || !(this.getOwner() instanceof Player player) || skill == null) {
            return;
        }
        for (int slot = WeaponBarBindings.DEEP_START; slot <= WeaponBarBindings.DEEP_END; slot++) {
            AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, slot);
            // Same scan as the skill-only variant, but a slot bound with a different mode does not
            // count.
            if (deep != null && deep.getSkill() == skill && deep.getMode() == mode) {
                cir.setReturnValue(true);
                return;
            }
        }
    }

    @Inject(method = "setAbilitySlot(ILio/github/manasmods/manascore/skill/api/ManasSkill;I)V", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$weaponSetDeepSlot(int slot, ManasSkill skill, int mode, CallbackInfo ci) {
        if (!(this.getOwner() instanceof Player player)) {
            return;
        }
        if (slot < WeaponBarBindings.DEEP_START || slot > WeaponBarBindings.DEEP_END) {
            return;
        }
        // With no weapon bindings the write falls through, and the player's own slot is stored as
        // usual.
        if (!WeaponBarBindings.resolve(player).any()) {
            return;
        }
        WeaponBarBindings.writeWeaponDeepSlot(player, slot, skill, mode);
        // Cancelling keeps the stored slot untouched, so the skill lives only on the weapon.
        ci.cancel();
    }

    @Inject(method = "setAbilitySlot(IILio/github/manasmods/manascore/skill/api/ManasSkill;I)V", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$weaponSetDeepSlotPreset(int preset, int slot, ManasSkill skill, int mode, CallbackInfo ci) {
        if (!(this.getOwner() instanceof Player player)) {
            return;
        }
        if (slot < WeaponBarBindings.DEEP_START || slot > WeaponBarBindings.DEEP_END) {
            return;
        }
        // A write to a non-active preset always goes to storage, even when the weapon has
        // bindings.
        if (preset != this.getActivePreset()) {
            return;
        }
        if (!WeaponBarBindings.resolve(player).any()) {
            return;
        }
        WeaponBarBindings.writeWeaponDeepSlot(player, slot, skill, mode);
        ci.cancel();
    }
}
