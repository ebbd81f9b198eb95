/*
 * Draws the item preview in the status screen. For the armor-stand view kind it shows a shared
 * armor stand wearing or holding the stack; otherwise it shows the item itself, tilting toward the
 * mouse. One armor stand is cached in a static field and reused across frames. It is rebuilt when
 * the level changes, and on each call all its slots are emptied and refilled with a copy of the
 * current stack.
 */
package dev.gartetec.nightmareutils.client.itemstatus;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusContext;
import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusViewKind;

import io.github.manasmods.tensura.util.client.RenderHelper;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class ItemStatusPreviewRenderer {
    @Nullable
    private static ArmorStand armorStandPreview;

    private ItemStatusPreviewRenderer() {
    }

    public static void render(
            ItemStatusContext ctx,
            GuiGraphics graphics,
            float posX,
            float posY,
            float endPosX,
            float endPosY,
            float scale,
            float mouseX,
            float mouseY) {
        if (ctx.viewKind() == ItemStatusViewKind.ARMOR_STAND) {
            ArmorStand stand = armorStand(ctx.stack());
            if (stand != null) {
                RenderHelper.renderEntityInInventoryFollowsMouse(
                        graphics, posX, posY, endPosX, endPosY, scale, mouseX, mouseY, false, stand);
            }
            return;
        }
        renderHandItem(ctx.stack(), graphics, posX, posY, endPosX, endPosY, mouseX, mouseY);
    }

    private static void renderHandItem(
            ItemStack stack,
            GuiGraphics graphics,
            float posX,
            float posY,
            float endPosX,
            float endPosY,
            float mouseX,
            float mouseY) {
        float centerX = (posX + endPosX) / 2f;
        float centerY = (posY + endPosY) / 2f;
        // atan bounds the tilt. A mouse 40 px left of centre gives atan(1) ≈ 0.785, or about 15.7
        // degrees after the 20x factor below. Far from the centre the tilt approaches about 31
        // degrees.
        float rotX = (float) Math.atan((centerX - mouseX) / 40f);
        float rotY = (float) Math.atan((centerY - mouseY) / 40f);

        PoseStack pose = graphics.pose();
        pose.pushPose();
        // The z offset of 120 places the item in front of GUI elements drawn at lower depth.
        pose.translate(centerX, centerY, 120f);
        // renderItem adds its own 16x scale and y flip around the 16x16 slot at x, y: 42/16 here
        // gives a 42 px item, the slot at -8, -8 centres it, and no half turn faces it away.
        pose.scale(42f / 16f, 42f / 16f, 42f / 16f);
        pose.mulPose(Axis.YP.rotationDegrees(rotX * 20f));
        pose.mulPose(Axis.XP.rotationDegrees(-rotY * 20f));
        // Flat-item lighting is set for this draw and set back to 3D item lighting afterwards, so
        // later item rendering in the GUI keeps its usual lighting.
        Lighting.setupForFlatItems();
        graphics.renderItem(stack, -8, -8);
        // Decorations use the same -8, -8 origin inside the scaled pose, so counts and bars grow
        // and tilt with the item.
        graphics.renderItemDecorations(Minecraft.getInstance().font, stack, -8, -8);
        Lighting.setupFor3DItems();
        pose.popPose();
    }

    @Nullable
    private static ArmorStand armorStand(ItemStack stack) {
        Minecraft mc = Minecraft.getInstance();
        Level level = mc.level;
        if (level == null) {
            return null;
        }
        // Rebuilds when there is no stand yet or when the cached stand belongs to another level,
        // for example after changing dimension or world.
        if (armorStandPreview == null || armorStandPreview.level() != level) {
            armorStandPreview = EntityType.ARMOR_STAND.create(level);
            // If creation fails, the preview is skipped and the next call tries again.
            if (armorStandPreview == null) {
                return null;
            }
            armorStandPreview.setNoBasePlate(true);
            armorStandPreview.setShowArms(true);
        }

        // Every slot is emptied first, so an item from an earlier call does not stay on the stand.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            armorStandPreview.setItemSlot(slot, ItemStack.EMPTY);
        }

        if (stack.getItem() instanceof ArmorItem armor) {
            // Armor goes into the slot it equips to and anything else into the main hand. A copy
            // is used so the stand never holds the live stack.
            armorStandPreview.setItemSlot(armor.getEquipmentSlot(), stack.copy());
        } else {
            armorStandPreview.setItemSlot(EquipmentSlot.MAINHAND, stack.copy());
        }
        // The stand is never ticked, so tickCount is copied from the player, or set to 0 without
        // one, to give tick-based rendering a changing value.
        armorStandPreview.tickCount = mc.player == null ? 0 : mc.player.tickCount;
        return armorStandPreview;
    }
}
