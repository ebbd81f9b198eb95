// Stand-in for Minecraft's MerchantOffers: a merchant's list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

import net.minecraft.world.item.ItemStack;

public class MerchantOffers extends ArrayList<MerchantOffer> {
    /** The offer the payments cover: the one at {@code index} when that is above 0, else the first that fits. */
    public MerchantOffer getRecipeFor(ItemStack stackA, ItemStack stackB, int index) {
        if (index > 0 && index < size()) {
            MerchantOffer offer = get(index);
            return offer.satisfiedBy(stackA, stackB) ? offer : null;
        }
        for (MerchantOffer offer : this) {
            if (offer.satisfiedBy(stackA, stackB)) {
                return offer;
            }
        }
        return null;
    }

    public MerchantOffers copy() {
        MerchantOffers copy = new MerchantOffers();
        forEach(offer -> copy.add(offer.copy()));
        return copy;
    }
}
