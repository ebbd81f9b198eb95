// Stand-in for Minecraft's MerchantOffer: one trade, its price (one item cost), result, uses and the experience it gives.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;
    private int uses;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    public ItemStack getCostA() {
        return baseCostA.itemStack();
    }

    public ItemStack getResult() {
        return result;
    }

    public int getUses() {
        return uses;
    }

    public int getMaxUses() {
        return maxUses;
    }

    public int getXp() {
        return xp;
    }

    public float getPriceMultiplier() {
        return priceMultiplier;
    }

    public MerchantOffer copy() {
        MerchantOffer copy = new MerchantOffer(baseCostA, result.copy(), maxUses, xp, priceMultiplier);
        copy.uses = uses;
        return copy;
    }

    public ItemStack assemble() {
        return result.copy();
    }

    /** The payments cover the price: the first holds enough of the cost item, the second is empty. */
    public boolean satisfiedBy(ItemStack playerOfferA, ItemStack playerOfferB) {
        return baseCostA.test(playerOfferA) && playerOfferA.getCount() >= baseCostA.count() && playerOfferB.isEmpty();
    }

    /** Takes the price out of the payments; false, with nothing taken, when they don't cover it. */
    public boolean take(ItemStack playerOfferA, ItemStack playerOfferB) {
        if (!satisfiedBy(playerOfferA, playerOfferB)) {
            return false;
        }
        playerOfferA.shrink(baseCostA.count());
        return true;
    }

    public void increaseUses() {
        uses++;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }
}
