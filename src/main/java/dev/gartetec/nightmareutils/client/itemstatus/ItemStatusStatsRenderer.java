/*
 * Draws the held stack's existence points on the status screen at a fixed offset from the GUI's
 * top-left corner. The label shows a shortened number. The hover tooltip shows the same
 * translation key with the value rounded to a whole number.
 */
package dev.gartetec.nightmareutils.client.itemstatus;

import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusContext;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;

import io.github.manasmods.tensura.util.client.RenderHelper;

import java.awt.Color;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ItemStatusStatsRenderer {
    private ItemStatusStatsRenderer() {
    }

    public static void renderEp(
            ItemStatusContext ctx,
            GuiGraphics graphics,
            Font font,
            int guiLeft,
            int guiTop,
            int mouseX,
            int mouseY,
            Screen screen) {
        double ep = WeaponItemEpUtil.getEp(ctx.stack());
        // The label is flattened to a plain string with getString while the tooltip stays a
        // Component. Both use the same key, so only the number format differs between them.
        RenderHelper.drawTextWithTooltip(
                graphics,
                font,
                Component.translatable("tensura.main_menu.existence_points", RenderHelper.getShortenedNumber(ep))
                        .getString(),
                guiLeft + 13,
                guiTop + 144,
                Color.ORANGE.getRGB(),
                mouseX,
                mouseY,
                Component.translatable("tensura.main_menu.existence_points", Math.round(ep)),
                screen);
    }
}
