// Stand-in for Minecraft's EntityRenderer: renders one entity type; render draws nothing but records what it was
// asked to draw (the entity, this renderer, the texture), for the host to read.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    private static final List<Drawn> DRAWN = new ArrayList<>();
    protected final EntityRenderDispatcher entityRenderDispatcher;
    private final Font font;
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
        this.font = context.getFont();
    }

    /** What was drawn since the host last cleared this list, in drawing order. */
    public static List<Drawn> standinDrawn() {
        return DRAWN;
    }

    public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource,
            int packedLight) {
        DRAWN.add(new Drawn(entity, this, getTextureLocation(entity)));
    }

    public record Drawn(Entity entity, EntityRenderer<?> renderer, ResourceLocation texture) {
    }

    public abstract ResourceLocation getTextureLocation(T entity);

    public Font getFont() {
        return font;
    }
}
