// Stand-in for Tensura's ScreenHelper: the tabs of Tensura's main menu and opening their screens.
package io.github.manasmods.tensura.util.client;

import java.util.ArrayList;
import java.util.List;

import io.github.manasmods.tensura.client.screen.AbilityCategoriesScreen;
import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

public final class ScreenHelper {
    /** Tabs of the main menu: 0 status (MainScreen), 1 abilities (AbilityCategoriesScreen), 2 to 4 further tabs. */
    public static final int TAB_COUNT = 5;
    private static final int TAB_WIDTH = 26;
    private static final int TAB_HEIGHT = 24;

    private ScreenHelper() {
    }

    public static Component getMenuName(int tab) {
        return Component.translatable("tensura.main_menu.tab_" + tab);
    }

    /** Opens the screen of a tab. Only tabs 0 and 1 have a screen in this stand-in; other ids open nothing. */
    public static void openScreen(int tab) {
        switch (tab) {
            case 0 -> openScreen(new MainScreen());
            case 1 -> openScreen(new AbilityCategoriesScreen());
            default -> {
            }
        }
    }

    public static <T extends Screen> void openScreen(T screen) {
        Minecraft.getInstance().setScreen(screen);
    }

    /** One button per tab above the panel; each opens its tab. */
    public static List<Button> getMenuTabs(int currentTab, int guiLeft, int guiTop) {
        List<Button> tabs = new ArrayList<>();
        for (int i = 0; i < TAB_COUNT; i++) {
            int tab = i;
            tabs.add(Button.builder(getMenuName(tab), button -> {
                        if (tab != currentTab) {
                            openScreen(tab);
                        }
                    })
                    .bounds(tabX(guiLeft, tab), guiTop - TAB_HEIGHT, TAB_WIDTH, TAB_HEIGHT)
                    .build());
        }
        return tabs;
    }

    /** The tab icons are images (not drawn); hovering a tab shows its name. */
    public static void renderTabIcon(GuiGraphics graphics, Screen screen, int currentTab, int guiLeft, int guiTop, int mouseX, int mouseY) {
        for (int tab = 0; tab < TAB_COUNT; tab++) {
            int x = tabX(guiLeft, tab);
            if (RenderHelper.mouseOver(mouseX, mouseY, x, x + TAB_WIDTH, guiTop - TAB_HEIGHT, guiTop)) {
                screen.setTooltipForNextRenderPass(getMenuName(tab));
            }
        }
    }

    /** The click sound of Tensura's menus. */
    public static void clicked() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    private static int tabX(int guiLeft, int tab) {
        return guiLeft + tab * (TAB_WIDTH + 2);
    }
}
