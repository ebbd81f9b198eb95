// Stand-in for Minecraft's Merchant: something players trade with; opening the trade screen opens a MerchantMenu.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    void setTradingPlayer(Player player);

    Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    default boolean canRestock() {
        return false;
    }

    /** Opens the trading menu (holding this merchant, its offers and level) for the player. */
    default void openTradingScreen(Player player, Component name, int level) {
        player.openMenu(new SimpleMenuProvider((containerId, inventory, p) -> {
            MerchantMenu menu = new MerchantMenu(containerId, inventory, this);
            menu.setMerchantLevel(level);
            return menu;
        }, name));
    }
}
