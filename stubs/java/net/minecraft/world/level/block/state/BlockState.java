// Stand-in for Minecraft's BlockState: a block in its one (default) state; its answers come from the block's settings.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;
    private final BlockBehaviour.Properties properties;

    public BlockState(Block block, BlockBehaviour.Properties properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean isAir() {
        return properties.isAir;
    }

    /** Whether placing a block here may overwrite this state (air, fire, ...). */
    public boolean canBeReplaced() {
        return properties.replaceable;
    }

    /** Whether the state has a collision shape that stops entities and COLLIDER rays. */
    public boolean blocksMotion() {
        return properties.hasCollision;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
