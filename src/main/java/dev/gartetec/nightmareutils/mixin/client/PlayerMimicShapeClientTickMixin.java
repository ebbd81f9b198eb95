/*
 * At the head of every Player tick it does nothing on the server, or for players without a mimic
 * shape. Otherwise it passes the player and its shape to MimicShapeSyncHelper's three sync steps
 * in turn.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicShapeSyncHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps the mimic shape's animation state, main arm, and sitting state in sync on the client.
 */
@Mixin(Player.class)
public abstract class PlayerMimicShapeClientTickMixin {

    @Inject(method = "tick", at = @At("HEAD"))
    private void nightmareutils$syncMimicShapeClient(CallbackInfo ci) {
        Player player = (Player) (Object) this;
        // The instanceof pattern also binds the accessor used below to fetch the shape.
        if (!player.level().isClientSide() || !(player instanceof MimicShapeAccess access)) {
            return;
        }
        LivingEntity shape = access.nightmareutils$getMimicShape();
        if (shape == null) {
            return;
        }
        // Because this runs at HEAD, the shape copies the player's state as it stood before the
        // rest of this tick runs.
        MimicShapeSyncHelper.syncAnimationState(player, shape);
        MimicShapeSyncHelper.syncMainArm(player, shape);
        MimicShapeSyncHelper.syncTamableSitting(player, shape);
    }
}
