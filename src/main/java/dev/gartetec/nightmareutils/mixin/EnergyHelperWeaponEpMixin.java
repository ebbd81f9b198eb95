package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;
import dev.gartetec.nightmareutils.service.ItemSkillContext;

import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * EP-gain redirect: while inside {@link dev.gartetec.nightmareutils.service.ItemSkillContext}
 * during weapon execution, EP gains go to the <em>weapon's</em> EP gauge (via
 * {@link WeaponItemEpUtil#gainEp}) rather than the wielder player's.
 *
 * <h3>Scope</h3>
 * <p>Only active while {@link ItemSkillContext#current()} is non-null <em>and</em> the skill is
 * weapon-owned (not player-owned). Player-innate skills executed inside any context frame keep
 * their normal EP gain to the player. Only {@link EnergyHelper#gainMagicule} is redirected.
 *
 * <h3>Cancelling the original gain</h3>
 * <p>When redirecting we {@code ci.cancel()} even if the weapon gained nothing, so the player's
 * EP is never credited for a weapon-owned skill.
 */
@Mixin(value = EnergyHelper.class, remap = false)
public class EnergyHelperWeaponEpMixin {

    @Inject(method = "gainMagicule(Lnet/minecraft/world/entity/LivingEntity;DLio/github/manasmods/tensura/util/EnergyHelper$GainType;)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private static void nightmareutils$redirectGainMagicule(LivingEntity entity,
                                                            double amount,
                                                            EnergyHelper.GainType type,
                                                            CallbackInfo ci) {
        ItemSkillContext.Frame frame = ItemSkillContext.current();
        // With no frame, the player gains EP as usual. Skills the player owns also keep their
        // normal gain.
        if (frame == null) return;
        if (frame.playerOwnsSkill()) return;
        // A zero or negative amount is not redirected, so the original method handles it.
        if (amount <= 0.0) return;

        boolean max = type == EnergyHelper.GainType.MAX;

        // Only the MAX gain type sets the flag passed to gainEp.
        boolean gained = WeaponItemEpUtil.gainEp(frame.item(), amount, max);
        // The runtime is synced into the item before the held stack is persisted, and only when
        // the weapon actually gained EP.
        if (gained) {
            frame.syncItemFromRuntime();
            WeaponItemEpUtil.persistHeld(frame.player(), frame.item());
        }
        ci.cancel();
    }
}
