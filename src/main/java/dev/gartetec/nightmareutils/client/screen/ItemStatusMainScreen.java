/*
 * Shows the status of one item context in a fixed 256×163 panel: a 3D preview, the display name,
 * the registry id and the EP stats, with the shared menu tabs along the panel edge. The widgets
 * are drawn from renderBackground instead of by the template's own pass. That puts them after the
 * background and title but before the preview and text. One click region jumps to another menu
 * screen, and closing the screen empties the client-side item status session.
 */
package dev.gartetec.nightmareutils.client.screen;

import dev.gartetec.nightmareutils.api.itemstatus.ItemStatusContext;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusPreviewRenderer;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusStatsRenderer;

import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.awt.Color;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class ItemStatusMainScreen extends SimpleScreen {
    public static final Component TITLE = ScreenHelper.getMenuName(4);
    private final ResourceLocation background = ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/main/main_gui.png");
    private final ItemStatusContext context;

    public ItemStatusMainScreen(ItemStatusContext context) {
        super(TITLE, 256, 163);
        this.context = context;
        // renderBackground draws the widgets itself through renderWidgets, so the template's
        // widget pass is switched off here.
        this.shouldRenderWidgets = false;
    }

    @Override
    protected void init() {
        super.init();
        // The tabs are placed from the panel origin and registered as widgets, so they take clicks
        // through the normal widget path in super.mouseClicked.
        ScreenHelper.getMenuTabs(4, this.guiLeft, this.guiTop).forEach(this::addRenderableWidget);
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(this.background, this.guiLeft, this.guiTop, 0, 0, this.imageWidth, this.imageHeight);
        // After the opaque background, or the texture would cover the title.
        RenderHelper.drawCenteredText(graphics, this.font, TITLE, this.guiLeft + 80, this.guiTop + 10, 0x7A, 16777215);
        // Widgets are drawn here, over the texture and title and under everything after them, so
        // the preview and texts sit on top.
        super.renderWidgets(graphics, mouseX, mouseY, partialTick);
        ScreenHelper.renderTabIcon(graphics, this, 4, this.guiLeft, this.guiTop, mouseX, mouseY);
        // The preview fills the box from (6,55) to (54,126) relative to the panel origin.
        ItemStatusPreviewRenderer.render(this.context, graphics, this.guiLeft + 6, this.guiTop + 55, this.guiLeft + 54, this.guiTop + 126, 30.0F, mouseX, mouseY);
        int color = Color.WHITE.getRGB();
        RenderHelper.drawCenteredText(graphics, this.font, this.context.provider().displayName(this.context.stack()), this.guiLeft + 6, this.guiTop + 35, 72, color, true);
        ResourceLocation id = this.context.provider().registryId(this.context.stack());
        // A provider can report no registry id; "unknown" is drawn instead so toString is never
        // called on null.
        String idLine = id == null ? "unknown" : id.toString();
        graphics.drawString(this.font, Component.literal(idLine), this.guiLeft + 95, this.guiTop + 36, Color.LIGHT_GRAY.getRGB());
        ItemStatusStatsRenderer.renderEp(this.context, graphics, this.font, this.guiLeft, this.guiTop, mouseX, mouseY, this);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // This covers x 62 to 79 and y 51 to 130 from the origin. A hit switches screens and
        // returns true, so the tab widgets never see this click.
        if (RenderHelper.mouseOver(mouseX, mouseY, this.guiLeft + 62, this.guiLeft + 79, this.guiTop + 51, this.guiTop + 130)) {
            ScreenHelper.openScreen(1);
            ScreenHelper.clicked();
            return true;
        } else {
            return super.mouseClicked(mouseX, mouseY, button);
        }
    }

    @Override
    public void onClose() {
        // The shared session is emptied whenever this screen closes.
        ItemStatusClientSession.clear();
        super.onClose();
    }
}
