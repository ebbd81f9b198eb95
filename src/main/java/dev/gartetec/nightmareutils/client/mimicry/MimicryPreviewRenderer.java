/*
 * Draws a mimicry entry's preview inside a given rectangle. Player entries get a flat face icon
 * cut from their resolved skin, and entity entries get a loaded entity that turns toward the
 * mouse. render chooses the path from the entry's kind string, so any other kind, or an entity
 * entry without a type id, draws nothing. Both paths return quietly when the skin or the shape
 * cannot be resolved.
 */
package dev.gartetec.nightmareutils.client.mimicry;

import dev.gartetec.nightmareutils.client.morph.MimicSkinClient;
import dev.gartetec.nightmareutils.mimicry.MimicryEntry;
import dev.gartetec.nightmareutils.morph.MimicShapeLoader;

import io.github.manasmods.tensura.util.client.RenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Inventory-style preview for mimicry entries. */
public final class MimicryPreviewRenderer {
    /**
     * Upper bound, in pixels, for the face icon's side. It is also the target size that an
     * entity's largest bounding-box side is scaled to.
     */
    private static final int ICON_SIZE = 32;
    /**
     * Shrinks the entity scale to 90% of the value computed from its bounding box.
     */
    private static final float ENTITY_SCALE_FACTOR = 0.9f;

    private MimicryPreviewRenderer() {
    }

    public static void render(GuiGraphics graphics, int left, int top, int width, int height, MimicryEntry entry, int mouseX, int mouseY) {
        if (entry == null || graphics == null) {
            return;
        }
        if ("player".equals(entry.kind)) {
            renderPlayerIcon(graphics, left, top, width, height, entry);
            return;
        }
        if ("entity".equals(entry.kind) && entry.entityTypeId != null) {
            renderEntityIcon(graphics, left, top, width, height, entry, mouseX, mouseY);
        }
    }

    public static void renderPlayerIcon(GuiGraphics graphics, int left, int top, int width, int height, MimicryEntry entry) {
        if (entry.playerUuid == null) {
            return;
        }
        // An empty texture tag is passed on as null, so the skin resolver treats it the same as no
        // textures.
        CompoundTag textures = entry.playerSkinTextures.isEmpty() ? null : entry.playerSkinTextures;
        PlayerSkin skin = MimicSkinClient.resolvePreviewSkin(entry.playerUuid, entry.playerName, textures);
        if (skin == null) {
            return;
        }
        ResourceLocation texture = skin.texture();
        // The icon is 32 pixels at most and shrinks to fit the smaller side. For a 100x20 area it
        // is 20 pixels, drawn at left+40, top+0.
        int iconSize = Math.min(ICON_SIZE, Math.min(width, height));
        int iconX = left + (width - iconSize) / 2;
        int iconY = top + (height - iconSize) / 2;

        // The whole 8x8 face region is sampled and scaled to the icon, so a 16 icon shows all of
        // the face too.
        int faceSize = 8;
        // The hat layer's face sits at u=40 for slim and wide models alike; only the arms differ.
        float hatU = 40;
        // Draws the base face (u=8, v=8, an 8x8 patch of the 64x64 skin) stretched to the icon.
        // The hat layer is drawn next so it lands on top of the face.
        graphics.blit(texture, iconX, iconY, iconSize, iconSize, 8.0f, 8.0f, faceSize, faceSize, 64, 64);
        graphics.blit(texture, iconX, iconY, iconSize, iconSize, hatU, 8.0f, faceSize, faceSize, 64, 64);
    }

    public static void renderEntityIcon(GuiGraphics graphics, int left, int top, int width, int height, MimicryEntry entry, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || entry.entityTypeId == null) {
            return;
        }
        MimicShapeLoader.LoadResult loaded = MimicShapeLoader.loadShape(mc.level, entry.entityTypeId, entry.variant,
                entry.entityNbt.isEmpty() ? null : entry.entityNbt);
        if (!loaded.success()) {
            return;
        }
        LivingEntity shape = loaded.entity();
        // Computes 32 divided by the larger of the entity's height and width, never using less
        // than 0.5. A 2.0-tall entity gives 16, or 14.4 after the 0.9 factor. Very small entities
        // are capped at 64 rather than blowing up.
        float scale = (float) (ICON_SIZE / Math.max(0.5, Math.max(shape.getBbHeight(), shape.getBbWidth())));
        int right = left + width;
        int bottom = top + height;
        RenderHelper.renderEntityInInventoryFollowsMouse(graphics, left, top, right, bottom,
                scale * ENTITY_SCALE_FACTOR, mouseX, mouseY, false, shape);
    }
}
