/*
 * Makes Tensura's ability storage answer slot lookups from the item being edited instead of the
 * owner's own slots, but only when the owner is a player editing weapon abilities and the session
 * stack is not empty. The stack comes from ItemStatusClientSession, not from the player's hand.
 * Each hook cancels only when it supplies a value, so any other lookup runs the original method.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.client.WeaponTensuraGuiClient;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;

import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.AbilityStorage;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilityStorage.class, remap = false, priority = 3100)
public abstract class AbilityStorageWeaponGuiMixin {
	@Shadow
	protected abstract LivingEntity getOwner();

	/**
	 * Only indices from DEEP_START through DEEP_END inclusive are answered, with the weapon's
	 * deep-bar slot.
	 */
	@Inject(method = "getAbilitySlot(I)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponGuiDeepSlots(int slot, CallbackInfoReturnable<AbilitySlot> cir) {
		if (!(getOwner() instanceof Player player) || slot < WeaponBarBindings.DEEP_START || slot > WeaponBarBindings.DEEP_END) {
			return;
		}
		if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) {
			return;
		}
		ItemStack stack = ItemStatusClientSession.stack();
		if (stack == null || stack.isEmpty()) {
			return;
		}
		cir.setReturnValue(WeaponDeepStorageHelper.deepBarSlot(stack, player, slot));
		cir.cancel();
	}

	/**
	 * Slots below DEEP_START map to the item's stored slot for the given preset. Deep slots ignore
	 * the preset and use the deep bar. Negative indices and those beyond DEEP_END fall through to
	 * the original lookup.
	 */
	@Inject(method = "getAbilitySlot(II)Lio/github/manasmods/tensura/storage/ability/AbilitySlot;", at = @At("HEAD"), cancellable = true, remap = false)
	private void nightmareutils$weaponGuiPresetSlots(int preset, int slot, CallbackInfoReturnable<AbilitySlot> cir) {
		if (!(getOwner() instanceof Player player)) {
			return;
		}
		if (!WeaponTensuraGuiClient.isEditingWeaponAbilities(player)) {
			return;
		}
		ItemStack stack = ItemStatusClientSession.stack();
		if (stack == null || stack.isEmpty()) {
			return;
		}
		if (slot >= 0 && slot < WeaponBarBindings.DEEP_START) {
			cir.setReturnValue(WeaponDeepStorageHelper.toAbilitySlot(
					WeaponItemAbilityStorage.getSlot(stack, preset, slot)));
			cir.cancel();
		} else if (slot >= WeaponBarBindings.DEEP_START && slot <= WeaponBarBindings.DEEP_END) {
			cir.setReturnValue(WeaponDeepStorageHelper.deepBarSlot(stack, player, slot));
			cir.cancel();
		}
	}
}
