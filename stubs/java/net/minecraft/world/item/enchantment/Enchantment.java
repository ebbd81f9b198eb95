// Stand-in for Minecraft's Enchantment: an enchantment's identity (its registry holder carries id and tags).
package net.minecraft.world.item.enchantment;

public final class Enchantment {
}
