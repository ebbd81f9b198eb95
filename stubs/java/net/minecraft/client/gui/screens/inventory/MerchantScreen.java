// Stand-in for Minecraft's MerchantScreen: the trade screen of a MerchantMenu, seven offer buttons (no scrolling) and the
// title with the trader's level. The game draws each offer as item icons; here the price and result are the button's text.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.network.protocol.game.ServerboundSelectTradePacket;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final String[] LEVELS = {"Novice", "Apprentice", "Journeyman", "Expert", "Master"};
    private final TradeOfferButton[] tradeOfferButtons = new TradeOfferButton[7];
    private int shopItem;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        this.imageWidth = 276;
    }

    private void postButtonClick() {
        menu.setSelectionHint(shopItem);
        menu.tryMoveItems(shopItem);
        minecraft.getConnection().send(new ServerboundSelectTradePacket(shopItem));
    }

    /**
     * The result slot has no position here, so a click on an offer goes on to shift-click the result slot, as the
     * player would next: it trades while the payment lasts.
     */
    @Override
    protected void init() {
        super.init();
        for (int i = 0; i < tradeOfferButtons.length; i++) {
            tradeOfferButtons[i] = addRenderableWidget(new TradeOfferButton(leftPos + 5, topPos + 18 + i * 20, i, button -> {
                shopItem = ((TradeOfferButton) button).index;
                postButtonClick();
                minecraft.gameMode.handleInventoryMouseClick(menu.containerId, 2, 0, ClickType.QUICK_MOVE, minecraft.player);
            }));
        }
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        int level = menu.getTraderLevel();
        Component shown = level > 0 && level <= 5 && menu.showProgressBar() ? title.copy().append(" - ").append(
                MutableComponent.create(new TranslatableContents("merchant.level." + level, LEVELS[level - 1], new Object[0]))) : title;
        graphics.drawString(font, shown, 107, 6, 4210752, false);
        graphics.drawString(font, MutableComponent.create(new TranslatableContents("merchant.trades", "Trades", new Object[0])),
                29, 6, 4210752, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (TradeOfferButton button : tradeOfferButtons) {
            button.visible = button.index < menu.getOffers().size();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    class TradeOfferButton extends Button {
        final int index;

        TradeOfferButton(int x, int y, int index, OnPress onPress) {
            super(x, y, 88, 20, Component.empty(), onPress, DEFAULT_NARRATION);
            this.index = index;
        }

        /** The offer's price and result, e.g. "3 Emerald -> 2 Iron Ingot"; empty without an offer. */
        @Override
        public Component getMessage() {
            MerchantOffers offers = menu.getOffers();
            if (index >= offers.size()) {
                return Component.empty();
            }
            MerchantOffer offer = offers.get(index);
            return Component.literal(offer.getCostA().getCount() + " " + offer.getCostA().getHoverName().getString() + " -> "
                    + offer.getResult().getCount() + " " + offer.getResult().getHoverName().getString()
                    + (offer.isOutOfStock() ? " (out of stock)" : ""));
        }
    }
}
