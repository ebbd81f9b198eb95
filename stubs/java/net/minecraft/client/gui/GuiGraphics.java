// Stand-in for Minecraft's GuiGraphics: draws nothing, but records every text it is given, and where each text, image,
// fill and item lands on the screen, for the host to read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    private static final List<String> FRAME_TEXT = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> FRAME = Collections.synchronizedList(new ArrayList<>());

    private final int guiWidth;
    private final int guiHeight;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
    }

    /** The text drawn since the host last cleared this list, in drawing order (one entry per line drawn). */
    public static List<String> standinFrameText() {
        return FRAME_TEXT;
    }

    /** Everything drawn since the host last cleared this list, with its screen position (and size), in drawing order. */
    public static List<String> standinFrame() {
        return FRAME;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    private int text(Font font, String text, int x, int y) {
        FRAME_TEXT.add(text);
        FRAME.add("text \"" + text + "\" at " + pose.standinX(x) + "," + pose.standinY(y));
        return x + font.width(text);
    }

    private void rect(String what, int x, int y, int width, int height) {
        FRAME.add(what + " at " + pose.standinX(x) + "," + pose.standinY(y) + " to " + pose.standinX(x + width) + ","
                + pose.standinY(y + height));
    }

    /**
     * The colour and drop-shadow arguments of every drawString overload are ignored and not
     * recorded.
     */
    public int drawString(Font font, String text, int x, int y, int color) {
        return text(font, text, x, y);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        return text(font, text, x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color) {
        return text(font, text.getString(), x, y);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return text(font, text.getString(), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        return text(font, Font.plain(text), x, y);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return text(font, Font.plain(text), x, y);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawCenteredString(font, Font.plain(text), x, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        text(font, text.getString(), mouseX, mouseY);
    }

    /**
     * Every line is recorded at the mouse position itself; vanilla draws tooltip lines stacked and
     * offset from the cursor, moved to stay on screen.
     */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        for (FormattedCharSequence line : lines) {
            text(font, Font.plain(line), mouseX, mouseY);
        }
    }

    public void renderComponentTooltip(Font font, List<Component> lines, int mouseX, int mouseY) {
        for (Component line : lines) {
            text(font, line.getString(), mouseX, mouseY);
        }
    }

    /** Draws nothing but the stack size, which the real overlay prints when it is not 1. */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) {
            text(font, String.valueOf(stack.getCount()), x, y);
        }
    }

    public void renderItem(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) {
            rect("item " + stack.getHoverName().getString(), x, y, 16, 16);
        }
    }

    /**
     * The corners are recorded in the order given; vanilla swaps reversed corners before filling.
     */
    public void fill(int minX, int minY, int maxX, int maxY, int color) {
        rect("fill", minX, minY, maxX - minX, maxY - minY);
    }

    public void blit(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        rect("image " + texture, x, y, width, height);
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth,
            int textureHeight) {
        rect("image " + texture, x, y, width, height);
    }

    /** Draws the texels from u, v to u + uWidth, v + vHeight stretched over the rectangle; both are recorded. */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        rect("image " + texture + " texels " + (int) u + "," + (int) v + " to " + (int) (u + uWidth) + "," + (int) (v + vHeight),
                x, y, width, height);
    }

    /**
     * Clipping is not applied in this stub, so anything drawn outside the rectangle is still
     * recorded, unlike vanilla, which cuts it off.
     */
    public void enableScissor(int minX, int minY, int maxX, int maxY) {
    }

    public void disableScissor() {
    }
}
