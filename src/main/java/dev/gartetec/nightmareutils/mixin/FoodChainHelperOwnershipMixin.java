/*
 * Replaces FoodChainHelper.hasPermanentOwnershipChain for entities whose effective owners, as
 * collected by OwnershipTreeService, include the given UUID. When the target class is absent the
 * pseudo mixin applies nothing.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ownership.OwnershipTreeService;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Answers TRN {@code FoodChainHelper.hasPermanentOwnershipChain} from the tree-wide ownership walk.
 * <br>Pseudo-mixin — optional when TRN is absent.
 */
@Pseudo
@Mixin(targets = "com.github.hvnbael.trnightmare.util.FoodChainHelper", remap = false)
public class FoodChainHelperOwnershipMixin {

    @Inject(method = "hasPermanentOwnershipChain", at = @At("HEAD"), cancellable = true, remap = false)
    private static void nightmareutils$treeFoodChain(ServerLevel level, UUID ownerUuid, LivingEntity entity,
                                                     CallbackInfoReturnable<Boolean> cir) {
        // Null arguments leave the decision to the original method.
        if (entity == null || ownerUuid == null) {
            return;
        }
        // An entity asked about its own UUID is answered false before any owner lookup.
        if (entity.getUUID().equals(ownerUuid)) {
            cir.setReturnValue(false);
            cir.cancel();
            return;
        }
        // Only a positive match is forced. When the UUID is not among the effective owners, the
        // original method still runs and decides.
        if (OwnershipTreeService.collectEffectiveOwners(entity).contains(ownerUuid)) {
            cir.setReturnValue(true);
            cir.cancel();
        }
    }
}
