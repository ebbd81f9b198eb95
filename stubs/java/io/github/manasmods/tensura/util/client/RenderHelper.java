// Stand-in for Tensura's RenderHelper: the drawing helpers nightmareutils calls; text goes to GuiGraphics, images and entities are not drawn.
package io.github.manasmods.tensura.util.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;

public final class RenderHelper {
    private static final String[] NUMBER_SUFFIXES = {"", "K", "M", "B", "T"};

    private RenderHelper() {
    }

    /** Whether the mouse is inside the rectangle x1..x2, y1..y2 (edges included). */
    public static boolean mouseOver(double mouseX, double mouseY, double x1, double x2, double y1, double y2) {
        return mouseX >= x1 && mouseX <= x2 && mouseY >= y1 && mouseY <= y2;
    }

    /** 950 stays "950", 12345 becomes "12.3K", 2500000 becomes "2.5M". */
    public static String getShortenedNumber(double number) {
        int suffix = 0;
        double value = number;
        while (Math.abs(value) >= 1000.0 && suffix < NUMBER_SUFFIXES.length - 1) {
            value /= 1000.0;
            suffix++;
        }
        if (suffix == 0) return String.valueOf(Math.round(value));
        String text = String.format(java.util.Locale.ROOT, "%.1f", Math.floor(value * 10.0) / 10.0);
        if (text.endsWith(".0")) text = text.substring(0, text.length() - 2);
        return text + NUMBER_SUFFIXES[suffix];
    }

    /** Text centred on x. */
    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow) {
        graphics.drawString(font, text, x - font.width(text.getString()) / 2, y, color, shadow);
    }

    /** Text centred in the span x..x+width. */
    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        drawCenteredText(graphics, font, text, x, y, width, color, false);
    }

    public static void drawCenteredText(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        graphics.drawString(font, text, x + (width - font.width(text.getString())) / 2, y, color, shadow);
    }

    public static void drawCenteredText(GuiGraphics graphics, Font font, String text, int x, int y, int width, int color) {
        graphics.drawString(font, text, x + (width - font.width(text)) / 2, y, color, false);
    }

    /** Text in a box of the given width (the real one scrolls text that does not fit; here it is drawn whole). */
    public static void drawSimpleScrollingText(GuiGraphics graphics, Font font, Component text, int x, int y, int width, int color) {
        graphics.drawString(font, text, x, y, color, false);
    }

    /** Text with a tooltip shown while the mouse is over it. */
    public static void drawTextWithTooltip(GuiGraphics graphics, Font font, String text, int x, int y, int color,
                                           int mouseX, int mouseY, Component tooltip, Screen screen) {
        graphics.drawString(font, text, x, y, color, false);
        if (mouseOver(mouseX, mouseY, x, x + font.width(text), y, y + font.lineHeight)) {
            screen.setTooltipForNextRenderPass(tooltip);
        }
    }

    /**
     * Text cut with "..." to fit maxWidth inside the box (x, y, maxWidth, height), drawn at offsetX/offsetY
     * inside it; hovering the box shows the tooltip when the text was cut.
     */
    public static void drawShortenedTextWithTooltip(GuiGraphics graphics, Font font, Component text, Component tooltip,
                                                    int x, int y, int offsetX, int offsetY, int maxWidth, int height,
                                                    int mouseX, int mouseY, int color, boolean shadow, Screen screen) {
        String full = text.getString();
        int available = maxWidth - offsetX;
        String shown = full;
        if (font.width(full) > available) {
            int end = full.length();
            while (end > 0 && font.width(full.substring(0, end) + "...") > available) end--;
            shown = full.substring(0, end) + "...";
        }
        graphics.drawString(font, shown, x + offsetX, y + offsetY, color, shadow);
        if (!shown.equals(full) && mouseOver(mouseX, mouseY, x, x + maxWidth, y, y + height)) {
            screen.setTooltipForNextRenderPass(tooltip);
        }
    }

    /** Lines start..end-1 of an already split text, one per line height, in highlightColor while highlighted. */
    public static void drawScrollableTextInAreaSetHighlight(GuiGraphics graphics, Font font, List<FormattedCharSequence> lines,
                                                            int x, int y, int width, int height, int lineSpacing,
                                                            int start, int end, boolean highlighted, int color, int highlightColor) {
        int lineY = y;
        for (int i = Math.max(start, 0); i < Math.min(end, lines.size()); i++) {
            if (lineY + font.lineHeight > y + height) break;
            graphics.drawString(font, lines.get(i), x, lineY, highlighted ? highlightColor : color, false);
            lineY += font.lineHeight + lineSpacing;
        }
    }

    /** Textured quad with float coordinates: not drawn (no rendering here). */
    public static void preciseBlit(GuiGraphics graphics, ResourceLocation texture, float x, float y, float width, float height,
                                   float alpha, float u, float v, float uWidth, float vHeight,
                                   float textureWidth, float textureHeight, boolean blend) {
    }

    /** Entity preview looking at the mouse: not drawn (no rendering here). */
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, float x1, float y1, float x2, float y2,
                                                           float scale, float mouseX, float mouseY, boolean fixed,
                                                           LivingEntity entity) {
    }
}
