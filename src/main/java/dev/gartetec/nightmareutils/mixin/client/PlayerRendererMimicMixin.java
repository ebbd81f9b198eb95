/*
 * Draws a mimicking player as their shape entity instead of the player model. At the head of
 * PlayerRenderer.render it takes one of three paths: it hides the player entirely, leaves the
 * normal render alone, or syncs the shape to the player and renders the shape with the shape's own
 * renderer before cancelling the player render.
 */
package dev.gartetec.nightmareutils.mixin.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.gartetec.nightmareutils.client.morph.MimicShapeRenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = PlayerRenderer.class, priority = 1100)
public abstract class PlayerRendererMimicMixin {

    @Inject(
            method = "render(Lnet/minecraft/client/player/AbstractClientPlayer;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
            at = @At("HEAD"),
            cancellable = true)
    private void nightmareutils$renderMimicShape(
            AbstractClientPlayer entity,
            float entityYaw,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            CallbackInfo ci) {
        // Checked before the shape lookup, so this hide also applies to players with no shape.
        if (MimicShapeRenderHelper.hideFirstPersonRide(entity)) {
            ci.cancel();
            return;
        }
        LivingEntity shape = MimicShapeRenderHelper.shapeFor(entity);
        // Spectators, and players with no shape, go through the normal player render.
        if (shape == null || entity.isSpectator()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Another player who is invisible to the local player keeps the normal render; the local
        // player's own shape is still drawn.
        if (mc.player != null && entity.isInvisibleTo(mc.player) && entity != mc.player) {
            return;
        }

        MimicShapeRenderHelper.syncShapeForRender(entity, shape);

        // The shape is drawn with the player's yaw, partial ticks, pose stack, buffers and light,
        // in place of the player model.
        EntityRenderer<LivingEntity> renderer = (EntityRenderer<LivingEntity>) mc.getEntityRenderDispatcher().getRenderer(shape);
        renderer.render(shape, entityYaw, partialTicks, poseStack, buffer, packedLight);
        ci.cancel();
    }
}
