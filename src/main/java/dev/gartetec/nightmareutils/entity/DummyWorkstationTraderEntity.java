/*
 * A zombie that acts as a villager-style merchant, selling offers built for the profession that
 * MobTradingService resolves from a nearby workstation. mobInteract builds or rebuilds the offer
 * list and opens the trade screen. Each completed trade calls notifyTrade, which adds XP and runs
 * maybeLevelUp, and each new level replaces the offers with a higher-level set. Only XP, level and
 * the cached profession are saved, so after a reload the offer list is empty and the first
 * interaction rebuilds it.
 */
package dev.gartetec.nightmareutils.entity;

import dev.gartetec.nightmareutils.config.MobTradingConfig;
import dev.gartetec.nightmareutils.service.MobTradingService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class DummyWorkstationTraderEntity extends Zombie implements Merchant {
    /**
     * Entry n is the total XP needed to move from level n to level n+1; for example, level 1 needs
     * 10 XP to reach level 2.
     */
    private static final int[] LEVEL_XP = new int[]{0, 10, 70, 150, 250};
    private static final int MAX_LEVEL = 5;

    @Nullable
    private Player tradingPlayer;
    private MerchantOffers offers = new MerchantOffers();
    private String cachedProfession = "";
    private int traderXp;
    private int traderLevel = 1;

    /**
     * Door breaking is turned off so this zombie stays where it is placed.
     */
    public DummyWorkstationTraderEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.setCanBreakDoors(false);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (this.level().isClientSide()) {
            // The client reports success without doing anything; the server builds the offers and
            // opens the screen.
            return InteractionResult.sidedSuccess(true);
        }
        if (this.isBaby()) {
            return InteractionResult.PASS;
        }

        MobTradingConfig cfg = MobTradingConfig.get();
        if (!cfg.enabled) {
            return InteractionResult.PASS;
        }

        String profession = MobTradingService.resolveProfessionFromWorkstation(this, cfg);
        // The offers are rebuilt when there are none yet, as after a load, or when the nearby
        // workstation now gives a different profession than before.
        if (offers.isEmpty() || !profession.equals(cachedProfession)) {
            offers = MobTradingService.buildOffersForProfession(this, profession, cfg, traderLevel);
            cachedProfession = profession;
        }
        if (offers.isEmpty()) {
            // No offers for this profession means no screen opens, but the click is still used up.
            return InteractionResult.CONSUME;
        }

        setTradingPlayer(player);
        this.openTradingScreen(player, this.getDisplayName(), traderLevel);
        return InteractionResult.sidedSuccess(false);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("TraderXp", traderXp);
        tag.putInt("TraderLevel", traderLevel);
        tag.putString("CachedProfession", cachedProfession);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.traderXp = Math.max(0, tag.getInt("TraderXp"));
        // A missing tag reads as 0, which clamps to level 1; a saved 9 becomes MAX_LEVEL.
        this.traderLevel = Math.max(1, Math.min(MAX_LEVEL, tag.getInt("TraderLevel")));
        this.cachedProfession = tag.getString("CachedProfession");
    }

    @Override
    public void setTradingPlayer(@Nullable Player pTradingPlayer) {
        this.tradingPlayer = pTradingPlayer;
    }

    @Nullable
    @Override
    public Player getTradingPlayer() {
        return this.tradingPlayer;
    }

    @Override
    public MerchantOffers getOffers() {
        return offers;
    }

    @Override
    public void overrideOffers(MerchantOffers pOffers) {
        // A null offer list becomes an empty one, so getOffers and mobInteract never see null.
        this.offers = pOffers == null ? new MerchantOffers() : pOffers;
    }

    @Override
    public void notifyTrade(MerchantOffer pOffer) {
        pOffer.increaseUses();
        // Offers that give no XP still count as 1, so every trade moves the trader toward its next
        // level.
        this.traderXp += Math.max(1, pOffer.getXp());
        maybeLevelUp();
    }

    @Override
    public void notifyTradeUpdated(ItemStack pStack) {
    }

    @Override
    public int getVillagerXp() {
        return traderXp;
    }

    @Override
    public void overrideXp(int pXp) {
        // The trade's XP is already counted in notifyTrade; the game's result slot overrides after it
        // for the client's copy of a merchant only.
    }

    @Override
    public boolean showProgressBar() {
        return true;
    }

    @Override
    public SoundEvent getNotifyTradeSound() {
        return SoundEvents.VILLAGER_YES;
    }

    public boolean isClientSide() {
        return this.level().isClientSide();
    }

    private void maybeLevelUp() {
        // Loops so one large XP gain can climb several levels. Each step
        // replaces the whole offer list, which discards the use counts of the current offers.
        while (traderLevel < MAX_LEVEL && traderXp >= LEVEL_XP[traderLevel]) {
            traderLevel++;
            MobTradingConfig cfg = MobTradingConfig.get();
            offers = MobTradingService.buildOffersForProfession(this, cachedProfession, cfg, traderLevel);
        }
    }
}
