// Stand-in for Minecraft's Block: a registered block type with one default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour implements ItemLike {
    private final BlockState defaultBlockState;

    public Block(Properties properties) {
        super(properties);
        this.defaultBlockState = new BlockState(this, properties);
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    /** The block's item (its BlockItem), or air when it has none. */
    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        return BuiltInRegistries.BLOCK.getKey(this).toLanguageKey("block");
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.BLOCK.getKey(this));
    }
}
