// Stand-in for Tensura's MainScreen: the status tab of Tensura's menu (name, race, existence points).
package io.github.manasmods.tensura.client.screen;

import java.util.Optional;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.templates.SimpleScreen;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class MainScreen extends SimpleScreen {
    public MainScreen() {
        super(ScreenHelper.getMenuName(0), 256, 163);
    }

    @Override
    protected void init() {
        super.init();
        for (Button tab : ScreenHelper.getMenuTabs(0, guiLeft, guiTop)) {
            addRenderableWidget(tab);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        RenderHelper.drawCenteredText(graphics, font, title, guiLeft + 80, guiTop + 10, 0x7A, 0xFFFFFF);
        ScreenHelper.renderTabIcon(graphics, this, 0, guiLeft, guiTop, mouseX, mouseY);
        Player player = minecraft.player;
        RenderHelper.drawCenteredText(graphics, font, player.getDisplayName(), guiLeft + 6, guiTop + 35, 72, 0xFFFFFF, true);
        renderRaceStats(graphics, mouseX, mouseY);
        double ep = TensuraStorages.getExistenceFrom(player).getEP();
        RenderHelper.drawTextWithTooltip(graphics, font,
                Component.translatable("tensura.main_menu.existence_points", RenderHelper.getShortenedNumber(ep)).getString(),
                guiLeft + 13, guiTop + 144, 0xFFA500, mouseX, mouseY,
                Component.translatable("tensura.main_menu.existence_points", Math.round(ep)), this);
    }

    /** The player's race name, right of the portrait. */
    protected void renderRaceStats(GuiGraphics graphics, int mouseX, int mouseY) {
        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(minecraft.player).getRace();
        String raceName = race.isPresent() ? race.get().getRace().getName().getString()
                : Component.translatable("tensura.race.none").getString();
        graphics.drawString(font, raceName, guiLeft + 95, guiTop + 36, 0xFFFFFF);
    }

    /** The bar right of the portrait opens the abilities tab. */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (RenderHelper.mouseOver(mouseX, mouseY, guiLeft + 62, guiLeft + 79, guiTop + 51, guiTop + 130)) {
            ScreenHelper.openScreen(1);
            ScreenHelper.clicked();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }
}
