// Stand-in for Minecraft's MerchantMenu: the trading menu open on a merchant (offers and trader level; no slots; a trade taken through standinTrade).
package net.minecraft.world.inventory;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    private final Merchant trader;
    private int merchantLevel;

    /** The client side: the offers would come in a packet of their own, which does not exist here. */
    public MerchantMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new ClientSideMerchant(inventory.player));
    }

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
    }

    public Merchant getTrader() {
        return trader;
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    public int getTraderLevel() {
        return merchantLevel;
    }

    public void setMerchantLevel(int level) {
        this.merchantLevel = level;
    }

    /**
     * The player picks offer {@code index} and takes its result, as through the trade screen: the price is taken
     * from the player's inventory, the result added to it (or dropped), and the merchant notified of the trade.
     * False, with nothing changed, when the offer is missing or used up or the player can't pay.
     */
    public boolean standinTrade(Player player, int index) {
        MerchantOffers offers = trader.getOffers();
        if (index < 0 || index >= offers.size() || offers.get(index).isOutOfStock()) {
            return false;
        }
        MerchantOffer offer = offers.get(index);
        Inventory inventory = player.getInventory();
        ItemStack price = offer.getCostA();
        int owned = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            if (inventory.getItem(slot).is(price.getItem())) {
                owned += inventory.getItem(slot).getCount();
            }
        }
        if (owned < price.getCount()) {
            return false;
        }
        int due = price.getCount();
        for (int slot = 0; slot < inventory.getContainerSize() && due > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(price.getItem())) {
                int taken = Math.min(due, stack.getCount());
                stack.shrink(taken);
                due -= taken;
            }
        }
        ItemStack result = offer.getResult().copy();
        if (!inventory.add(result)) {
            player.drop(result, false);
        }
        trader.notifyTrade(offer);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    /** Valid while this player is the merchant's trading player. */
    @Override
    public boolean stillValid(Player player) {
        return trader.getTradingPlayer() == player;
    }

    /** Closing the menu ends the trade. */
    @Override
    public void removed(Player player) {
        trader.setTradingPlayer(null);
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
