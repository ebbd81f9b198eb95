// Stand-in for Minecraft's Merchant: something players trade with; opening the trade screen opens a MerchantMenu.
package net.minecraft.world.item.trading;

import java.util.OptionalInt;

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

    /** Opens the trading menu on this merchant for the player, and sends it the offers, level and xp. */
    default void openTradingScreen(Player player, Component name, int level) {
        OptionalInt containerId = player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory, this), name));
        if (containerId.isPresent() && !getOffers().isEmpty()) {
            player.sendMerchantOffers(containerId.getAsInt(), getOffers(), level, getVillagerXp(), showProgressBar(), canRestock());
        }
    }
}
