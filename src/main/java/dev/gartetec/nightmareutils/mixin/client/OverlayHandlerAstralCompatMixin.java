/*
 * Puts a suppression check in front of two deep-storage checks that OverlayHandler makes, one
 * while rendering abilities and one in transform. When TrNightmareCompat suppresses deep storage
 * for the entity, both checks report false. Otherwise the original helper is called through
 * reflection, so this class has no compile-time link to it. Both redirects use require = 0, so
 * when a target call is absent nothing is injected and the handler runs unchanged.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.compat.TrNightmareCompat;

import io.github.manasmods.tensura.handler.client.OverlayHandler;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = OverlayHandler.class, remap = false)
public class OverlayHandlerAstralCompatMixin {

    @Redirect(
            method = "renderAbilities",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/github/hvnbael/trnightmare/util/UltimateDeepStorageHelper;hasDeepStorage(Lnet/minecraft/world/entity/LivingEntity;)Z",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private static boolean nightmareutils$astralHudAllowed(LivingEntity entity) {
        // Suppression wins: a suppressed entity gets false even if the helper would report deep
        // storage.
        if (TrNightmareCompat.suppressUltimateDeepStorage(entity)) return false;
        return trNightmareHasDeepStorage(entity);
    }

    @Redirect(
            method = "transform",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/github/hvnbael/trnightmare/main/ultimates/AstralLightHelper;hasDeepStorage(Lnet/minecraft/world/entity/LivingEntity;)Z",
                    remap = false
            ),
            remap = false,
            require = 0
    )
    private static boolean nightmareutils$astralTransformAllowed(LivingEntity entity) {
        if (TrNightmareCompat.suppressUltimateDeepStorage(entity)) return false;
        return trAstralLightHasDeepStorage(entity);
    }

    /**
     * Looks up the helper class and its static hasDeepStorage by name on every call. A missing
     * class or method, or an exception thrown inside the call, gives false, and so does a result
     * that is not a Boolean.
     */
    private static boolean trNightmareHasDeepStorage(LivingEntity entity) {
        try {
            Class<?> helper = Class.forName("com.github.hvnbael.trnightmare.util.UltimateDeepStorageHelper");
            Object result = helper.getMethod("hasDeepStorage", LivingEntity.class).invoke(null, entity);
            return result instanceof Boolean bool && bool;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Same reflective pattern, aimed at the ultimates helper that transform calls.
     */
    private static boolean trAstralLightHasDeepStorage(LivingEntity entity) {
        try {
            Class<?> helper = Class.forName("com.github.hvnbael.trnightmare.main.ultimates.AstralLightHelper");
            Object result = helper.getMethod("hasDeepStorage", LivingEntity.class).invoke(null, entity);
            return result instanceof Boolean bool && bool;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }
}
