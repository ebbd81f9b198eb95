// Stand-in for Tensura's GearHandler: gives a gear stack its existence (EP gauge) the first time it is seen.
package io.github.manasmods.tensura.handler;

import io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GearHandler {
    /** Maximum EP of fresh gear, grown from there by what the gear gains. */
    public static final double BASE_MAX_EP = 1000.0D;

    private GearHandler() {
    }

    public static void initiateGearExistence(Level level, ItemStack stack) {
        if (stack.isEmpty() || stack.has(TensuraDataComponents.MAX_EP.get())) return;
        stack.set(TensuraDataComponents.MAX_EP.get(), BASE_MAX_EP);
        stack.set(TensuraDataComponents.EP.get(), 0.0D);
        stack.set(TensuraDataComponents.EP_DURABILITY.get(), 0.0D);
        stack.set(TensuraDataComponents.EP_GAIN.get(), 1.0D);
    }
}
