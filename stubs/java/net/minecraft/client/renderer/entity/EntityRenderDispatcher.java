// Stand-in for Minecraft's EntityRenderDispatcher: picks the renderer for an entity and asks it to render.
package net.minecraft.client.renderer.entity;

import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderDispatcher {
    private final Font font;
    private Map<EntityType<?>, EntityRenderer<?>> renderers;
    private Map<PlayerSkin.Model, EntityRenderer<? extends Player>> playerRenderers;
    /** Every type has a renderer in the game; types without a registered one here share this one, which draws nothing. */
    private EntityRenderer<Entity> unregistered;

    public EntityRenderDispatcher(Font font) {
        this.font = font;
    }

    /** Builds the renderers from the registered providers (the resource reload does this in the game). */
    public void onResourceManagerReload() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, font);
        renderers = EntityRenderers.createEntityRenderers(context);
        playerRenderers = EntityRenderers.createPlayerRenderers(context);
        unregistered = new EntityRenderer<>(context) {
            @Override
            public ResourceLocation getTextureLocation(Entity entity) {
                return ResourceLocation.withDefaultNamespace("missingno");
            }
        };
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (renderers == null) {
            onResourceManagerReload();
        }
        if (entity instanceof AbstractClientPlayer player) {
            return (EntityRenderer<? super T>) playerRenderers.get(player.getSkin().model());
        }
        EntityRenderer<?> renderer = renderers.get(entity.getType());
        return (EntityRenderer<? super T>) (renderer != null ? renderer : unregistered);
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float rotationYaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> renderer = getRenderer(entity);
        poseStack.pushPose();
        poseStack.translate(x, y, z);
        renderer.render(entity, rotationYaw, partialTicks, poseStack, buffer, packedLight);
        poseStack.popPose();
    }
}
