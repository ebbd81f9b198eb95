/*
 * Lets the compat layer hide TR Nightmare's Ultimate Deep Storage for an entity: when
 * suppressUltimateDeepStorage returns true, hasDeepStorage returns false and its own check is
 * skipped. @Pseudo and require = 0 allow the mixin to load without error when the helper class or
 * method is absent.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.compat.TrNightmareCompat;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Reports no Ultimate Deep Storage when the compat layer asks for it to be suppressed.
 */
@Pseudo
@Mixin(targets = "com.github.hvnbael.trnightmare.util.UltimateDeepStorageHelper", remap = false)
public class TrNightmareUltimateDeepStorageCompatMixin {

    /**
     * Runs at HEAD, so for a suppressed entity the helper's own logic never executes. For every
     * other entity the original method runs unchanged.
     */
    @Inject(method = "hasDeepStorage", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private static void nightmareutils$weaponDeepStoragePriority(
            final LivingEntity entity,
            final CallbackInfoReturnable<Boolean> cir) {
        if (TrNightmareCompat.suppressUltimateDeepStorage(entity)) {
            cir.setReturnValue(false);
            cir.cancel();
        }
    }
}
