package dev.gartetec.nightmareutils.api;

import dev.gartetec.nightmareutils.NightmareUtilsMod;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Places Sponge schematics (.schem, gzip NBT, versions 2 and 3) shipped as class path resources.
 */
public final class SchematicPlacementUtil {
    private SchematicPlacementUtil() {
    }

    /**
     * Places the schematic centred on {@code center} in x and z, with its bottom layer at
     * center's y. Returns whether any block was placed; a missing or unreadable resource gives
     * false. Block state properties are not applied, only each block's default state.
     */
    public static boolean placeSchemFromResource(ServerLevel level, BlockPos center, String resourcePath) {
        CompoundTag root;
        try (InputStream in = resource(resourcePath)) {
            if (in == null) return false;
            root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
        } catch (IOException ex) {
            NightmareUtilsMod.LOGGER.warn("Failed to read schematic {}: {}", resourcePath, ex.getMessage());
            return false;
        }
        // Version 3 nests everything under "Schematic" and keeps the palette and data in "Blocks".
        CompoundTag schem = root.contains("Schematic", Tag.TAG_COMPOUND) ? root.getCompound("Schematic") : root;
        CompoundTag blocks = schem.contains("Blocks", Tag.TAG_COMPOUND) ? schem.getCompound("Blocks") : schem;
        int width = schem.getShort("Width");
        int height = schem.getShort("Height");
        int length = schem.getShort("Length");
        CompoundTag palette = blocks.getCompound("Palette");
        byte[] data = blocks.contains("Data") ? blocks.getByteArray("Data") : blocks.getByteArray("BlockData");
        if (width <= 0 || height <= 0 || length <= 0 || palette.isEmpty()) return false;

        BlockState[] states = new BlockState[palette.size()];
        for (String key : palette.getAllKeys()) {
            int index = palette.getInt(key);
            if (index >= 0 && index < states.length) states[index] = stateFor(key);
        }
        BlockPos origin = center.offset(-width / 2, 0, -length / 2);
        int placed = 0;
        int pos = 0;
        // Block data is one varint palette index per block, ordered x fastest, then z, then y.
        for (int i = 0; i < width * height * length && pos < data.length; i++) {
            int value = 0;
            int shift = 0;
            byte b;
            do {
                b = data[pos++];
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && pos < data.length);
            BlockState state = value < states.length ? states[value] : null;
            if (state == null || state.isAir()) continue;
            int x = i % width;
            int z = (i / width) % length;
            int y = i / (width * length);
            placed += BlockPlacingUtil.place(level, null, Set.of(origin.offset(x, y, z)), state);
        }
        return placed > 0;
    }

    private static InputStream resource(String path) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        return in != null ? in : SchematicPlacementUtil.class.getClassLoader().getResourceAsStream(path);
    }

    /** "minecraft:oak_planks[axis=y]" gives the default state of minecraft:oak_planks; unknown ids give null. */
    private static BlockState stateFor(String key) {
        int bracket = key.indexOf('[');
        ResourceLocation id = ResourceLocation.tryParse(bracket >= 0 ? key.substring(0, bracket) : key);
        if (id == null) return null;
        Block block = BuiltInRegistries.BLOCK.get(id);
        return block == null ? null : block.defaultBlockState();
    }
}
