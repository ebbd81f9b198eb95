// Stand-in for Tensura's SimpleScreen: the template of Tensura's menu screens, a panel of fixed size centred on the screen.
package io.github.manasmods.tensura.client.screen.templates;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public abstract class SimpleScreen extends Screen {
    /** Top-left corner of the open Tensura panel. */
    protected static int guiLeft;
    protected static int guiTop;
    protected final int imageWidth;
    protected final int imageHeight;
    /** False when the screen draws its widgets itself (through renderWidgets) from renderBackground. */
    protected boolean shouldRenderWidgets = true;

    protected SimpleScreen(Component title, int imageWidth, int imageHeight) {
        super(title);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @Override
    protected void init() {
        super.init();
        guiLeft = (this.width - this.imageWidth) / 2;
        guiTop = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        if (shouldRenderWidgets) renderWidgets(graphics, mouseX, mouseY, partialTick);
    }

    protected void renderWidgets(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : this.renderables) {
            renderable.render(graphics, mouseX, mouseY, partialTick);
        }
    }
}
