/*
 * Overrides the player's default hitbox with the mimic shape's dimensions for the requested pose
 * whenever a shape is set. With no shape, or if the player does not carry the shape state, the
 * injection leaves the return value alone and the normal player dimensions apply.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.morph.MimicShapeAccess;

import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes the player's hitbox mirror the selected shape's dimensions.
 */
@Mixin(Player.class)
public abstract class PlayerMimicDimensionsMixin {
    @Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
    private void nightmareutils$shapeDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        if (!((Object) this instanceof MimicShapeAccess access)) {
            return;
        }
        LivingEntity shape = access.nightmareutils$getMimicShape();
        if (shape != null) {
            cir.setReturnValue(shape.getDimensions(pose));
        }
    }
}
