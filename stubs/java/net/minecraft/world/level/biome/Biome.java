// Stand-in for Minecraft's Biome: only its identity (every position here is minecraft:plains).
package net.minecraft.world.level.biome;

public final class Biome {
}
