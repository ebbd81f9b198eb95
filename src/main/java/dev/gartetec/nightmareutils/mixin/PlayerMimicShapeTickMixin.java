/*
 * Runs on the server side of each player tick to keep the mimic shape entity matched to the
 * player. At the start of the tick it copies position, rotations, main arm, animation and sitting
 * state, pose, movement flags and item use onto the shape, and forces the shape to be invulnerable
 * and free of gravity. At the end of the tick, once every twenty ticks, it sends the shape state
 * to tracking players. Both injections do nothing on the client or when no shape is set.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.mixin.accessor.LivingEntityMimicAccessor;
import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicShapeService;
import dev.gartetec.nightmareutils.morph.MimicShapeSyncHelper;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * On the server, keeps the mimic shape positioned and posed like the player every tick, and periodically syncs
 * it to tracking players.
 */
@Mixin(Player.class)
public abstract class PlayerMimicShapeTickMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void nightmareutils$syncMimicShape(CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (player.level().isClientSide() || !(player instanceof MimicShapeAccess access)) {
            return;
        }
        LivingEntity shape = access.nightmareutils$getMimicShape();
        if (shape == null) {
            return;
        }
        shape.setPos(player.getX(), player.getY(), player.getZ());
        shape.setYRot(player.getYRot());
        shape.setXRot(player.getXRot());
        shape.setYHeadRot(player.getYHeadRot());
        // Body rotation is copied as fields for both the current and the previous value, so both
        // ends used for interpolation match the player.
        shape.yBodyRot = player.yBodyRot;
        shape.yBodyRotO = player.yBodyRotO;
        MimicShapeSyncHelper.syncMainArm(player, shape);
        MimicShapeSyncHelper.syncAnimationState(player, shape);
        MimicShapeSyncHelper.syncTamableSitting(player, shape);
        shape.setPose(player.getPose());
        shape.setShiftKeyDown(player.isShiftKeyDown());
        shape.setSprinting(player.isSprinting());
        shape.setSwimming(player.isSwimming());
        shape.setOnGround(player.onGround());
        // These flags are reapplied every tick, so the shape stays invulnerable and unaffected by
        // gravity while it follows the player.
        shape.setInvulnerable(true);
        shape.setNoGravity(true);
        // Mirror the player's used hand onto the shape, and stop the shape when the player uses
        // nothing.
        if (player.isUsingItem()) {
            shape.startUsingItem(player.getUsedItemHand());
        } else {
            shape.stopUsingItem();
        }
        ((LivingEntityMimicAccessor) shape).callUpdatingUsingItem();
    }

    /** syncs the shape to tracking players once a second, after the player has ticked */
    @Inject(method = "tick", at = @At("TAIL"))
    private void nightmareutils$broadcastMimicShape(CallbackInfo ci) {
        Player player = (Player) (Object) this;
        if (player.level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        if (!(player instanceof MimicShapeAccess access)) {
            return;
        }
        if (access.nightmareutils$getMimicShape() == null) {
            return;
        }
        // tickCount % 20 == 0 fires on ticks 0, 20, 40 and so on, which is about once a second at
        // the normal twenty ticks per second.
        if (serverPlayer.tickCount % 20 == 0) {
            MimicShapeService.syncToTracking(serverPlayer);
        }
    }
}
