// Stand-in for Minecraft's MerchantMenu: the trading menu open on a merchant: its trade container (two payment slots
// and the result slot, 0 to 2), the offers and the trader's level; the player's inventory stands for slots 3 to 38.
package net.minecraft.world.inventory;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private static final int RESULT_SLOT = 2;
    private final Merchant trader;
    private final Inventory inventory;
    private final ItemStack[] tradeContainer = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private MerchantOffer activeOffer;
    private int selectionHint;
    private int merchantLevel;
    private boolean showProgressBar;

    /** The client side: the offers come in a packet of their own (see setOffers). */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.inventory = inventory;
    }

    public Merchant getTrader() {
        return trader;
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public void setOffers(MerchantOffers offers) {
        trader.overrideOffers(offers);
    }

    public void setXp(int xp) {
        trader.overrideXp(xp);
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    public boolean showProgressBar() {
        return showProgressBar;
    }

    public void setShowProgressBar(boolean showProgressBar) {
        this.showProgressBar = showProgressBar;
    }

    /** The offer picked on the screen; the result slot shows what the payments buy, that offer first. */
    public void setSelectionHint(int index) {
        selectionHint = index;
        updateSellItem();
    }

    private void setPayment(int slot, ItemStack stack) {
        tradeContainer[slot] = stack;
        updateSellItem();
    }

    private void updateSellItem() {
        activeOffer = null;
        ItemStack a = tradeContainer[0].isEmpty() ? tradeContainer[1] : tradeContainer[0];
        ItemStack b = tradeContainer[0].isEmpty() ? ItemStack.EMPTY : tradeContainer[1];
        if (a.isEmpty()) {
            tradeContainer[RESULT_SLOT] = ItemStack.EMPTY;
            return;
        }
        MerchantOffers offers = trader.getOffers();
        if (!offers.isEmpty()) {
            MerchantOffer offer = offers.getRecipeFor(a, b, selectionHint);
            if (offer == null || offer.isOutOfStock()) {
                activeOffer = offer;
                offer = offers.getRecipeFor(b, a, selectionHint);
            }
            if (offer != null && !offer.isOutOfStock()) {
                activeOffer = offer;
                tradeContainer[RESULT_SLOT] = offer.assemble();
            } else {
                tradeContainer[RESULT_SLOT] = ItemStack.EMPTY;
            }
        }
        trader.notifyTradeUpdated(tradeContainer[RESULT_SLOT]);
    }

    /** Moves what fits of the stack into the player's inventory; true when some of it moved. */
    private boolean moveToInventory(ItemStack stack) {
        int before = stack.getCount();
        inventory.add(stack);
        return stack.getCount() < before;
    }

    /** The offer picked: what lies in the payment slots goes back, then the price is moved in from the inventory. */
    public void tryMoveItems(int selectedMerchantRecipe) {
        if (selectedMerchantRecipe >= 0 && getOffers().size() > selectedMerchantRecipe) {
            for (int slot = 0; slot < 2; slot++) {
                ItemStack payment = tradeContainer[slot];
                if (!payment.isEmpty()) {
                    if (!moveToInventory(payment)) {
                        return;
                    }
                    setPayment(slot, payment);
                }
            }
            if (tradeContainer[0].isEmpty() && tradeContainer[1].isEmpty()) {
                moveFromInventoryToPaymentSlot(0, getOffers().get(selectedMerchantRecipe).getItemCostA());
            }
        }
    }

    /** Fills the payment slot, up to a full stack, with the cost item from the main inventory, then the hotbar. */
    private void moveFromInventoryToPaymentSlot(int paymentSlot, ItemCost payment) {
        for (int i = 0; i < Inventory.INVENTORY_SIZE; i++) {
            ItemStack stack = inventory.getItem((i + 9) % Inventory.INVENTORY_SIZE);
            if (!stack.isEmpty() && payment.test(stack)) {
                ItemStack current = tradeContainer[paymentSlot];
                if (current.isEmpty() || ItemStack.isSameItemSameComponents(stack, current)) {
                    int max = stack.getMaxStackSize();
                    int moved = Math.min(max - current.getCount(), stack.getCount());
                    ItemStack filled = stack.copyWithCount(current.getCount() + moved);
                    stack.shrink(moved);
                    setPayment(paymentSlot, filled);
                    if (filled.getCount() >= max) {
                        break;
                    }
                }
            }
        }
    }

    /** Only the shift-click on the result slot is carried: it trades again while the slot refills with the same item. */
    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (clickType == ClickType.QUICK_MOVE && slotId == RESULT_SLOT) {
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(tradeContainer[RESULT_SLOT], moved)) {
                moved = quickMoveStack(player, slotId);
            }
        }
    }

    /** The result slot's stack goes into the inventory, and the trade is made. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = tradeContainer[RESULT_SLOT];
        if (index != RESULT_SLOT || result.isEmpty()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = result.copy();
        if (!moveToInventory(result)) {
            return ItemStack.EMPTY;
        }
        if (result.isEmpty()) {
            tradeContainer[RESULT_SLOT] = ItemStack.EMPTY;
        }
        onTake(player);
        return taken;
    }

    /** The result was taken: the price leaves the payments, the merchant is told of the trade and its xp moves on. */
    private void onTake(Player player) {
        MerchantOffer offer = activeOffer;
        if (offer != null) {
            ItemStack a = tradeContainer[0];
            ItemStack b = tradeContainer[1];
            if (offer.take(a, b) || offer.take(b, a)) {
                trader.notifyTrade(offer);
                setPayment(0, a);
                setPayment(1, b);
            }
            trader.overrideXp(trader.getVillagerXp() + offer.getXp());
        }
    }

    /** Valid while this player is the merchant's trading player. */
    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    /** Closing the menu ends the trade; on the server the payments go back to the player (or drop). */
    @Override
    public void removed(Player player) {
        trader.setTradingPlayer(null);
        if (!trader.isClientSide()) {
            for (int slot = 0; slot < 2; slot++) {
                ItemStack payment = tradeContainer[slot];
                tradeContainer[slot] = ItemStack.EMPTY;
                if (!player.isAlive() || !inventory.add(payment)) {
                    player.drop(payment, false);
                }
            }
        }
    }

    /** The client's view of the merchant: the local player trading with an offer list. */
    private static final class ClientSideMerchant implements Merchant {
        private final Player source;
        private MerchantOffers offers = new MerchantOffers();
        private int xp;

        ClientSideMerchant(Player source) {
            this.source = source;
        }

        @Override
        public void setTradingPlayer(Player player) {
        }

        @Override
        public Player getTradingPlayer() {
            return source;
        }

        @Override
        public MerchantOffers getOffers() {
            return offers;
        }

        @Override
        public void overrideOffers(MerchantOffers offers) {
            this.offers = offers;
        }

        @Override
        public void notifyTrade(MerchantOffer offer) {
            offer.increaseUses();
        }

        @Override
        public void notifyTradeUpdated(ItemStack stack) {
        }

        @Override
        public int getVillagerXp() {
            return xp;
        }

        @Override
        public void overrideXp(int xp) {
            this.xp = xp;
        }

        @Override
        public boolean showProgressBar() {
            return true;
        }

        @Override
        public SoundEvent getNotifyTradeSound() {
            return SoundEvents.VILLAGER_YES;
        }

        @Override
        public boolean isClientSide() {
            return source.level().isClientSide();
        }
    }
}
