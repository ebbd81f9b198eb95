// Stand-in for Tensura's material items: only hihiirokane_block, the currency of nightmareutils' default barter pool.
package io.github.manasmods.tensura.registry.item.misc;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TensuraMaterialItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "tensura");

    public static final DeferredHolder<Item, Item> HIHIIROKANE_BLOCK = ITEMS.register("hihiirokane_block", () -> new Item(new Item.Properties()));

    private TensuraMaterialItems() {
    }
}
