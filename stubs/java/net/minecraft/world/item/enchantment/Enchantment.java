// Stand-in for Minecraft's Enchantment: an enchantment's name and maximum level (its registry holder carries id and
// tags; the game reads both from data packs).
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class Enchantment {
    private final Component description;
    private final int maxLevel;

    public Enchantment(Component description, int maxLevel) {
        this.description = description;
        this.maxLevel = maxLevel;
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    /** The name, with the level after it unless both the level and the maximum are 1. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description().copy();
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
