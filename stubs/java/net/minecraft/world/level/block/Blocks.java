// Stand-in for Minecraft's Blocks: the vanilla blocks nightmareutils names, registered into BuiltInRegistries.BLOCK.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/**
 * Registers only a few blocks, each with just the collision, replaceable and air flags, and none
 * with the game's hardness, light level or sound.
 */
public final class Blocks {
    public static final Block AIR = register("air", Properties.of().noCollission().replaceable().air());
    public static final Block STONE = register("stone", Properties.of());
    public static final Block GLASS = register("glass", Properties.of());
    public static final Block COBWEB = register("cobweb", Properties.of().noCollission());
    public static final Block FIRE = register("fire", Properties.of().noCollission().replaceable());
    public static final Block GLOWSTONE = register("glowstone", Properties.of());
    public static final Block OBSIDIAN = register("obsidian", Properties.of());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", Properties.of());
    public static final Block SEA_LANTERN = register("sea_lantern", Properties.of());
    public static final Block GOLD_BLOCK = register("gold_block", Properties.of());
    public static final Block DIAMOND_BLOCK = register("diamond_block", Properties.of());
    public static final Block LECTERN = register("lectern", Properties.of());
    public static final Block SMITHING_TABLE = register("smithing_table", Properties.of());

    private Blocks() {
    }

    private static Block register(String name, Properties properties) {
        return Registry.register(BuiltInRegistries.BLOCK, name, new Block(properties));
    }
}
