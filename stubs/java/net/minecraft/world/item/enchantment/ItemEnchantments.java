// Stand-in for Minecraft's ItemEnchantments: the enchantments on an item with their levels.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;

public final class ItemEnchantments {
    public static final ItemEnchantments EMPTY = new ItemEnchantments(Map.of());

    private final Map<Holder<Enchantment>, Integer> enchantments;

    private ItemEnchantments(Map<Holder<Enchantment>, Integer> enchantments) {
        this.enchantments = enchantments;
    }

    public int getLevel(Holder<Enchantment> enchantment) {
        return enchantments.getOrDefault(enchantment, 0);
    }

    public Set<Holder<Enchantment>> keySet() {
        return enchantments.keySet();
    }

    public int size() {
        return enchantments.size();
    }

    public boolean isEmpty() {
        return enchantments.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemEnchantments other && enchantments.equals(other.enchantments);
    }

    @Override
    public int hashCode() {
        return enchantments.hashCode();
    }

    public static class Mutable {
        private final Map<Holder<Enchantment>, Integer> enchantments;

        public Mutable(ItemEnchantments from) {
            this.enchantments = new LinkedHashMap<>(from.enchantments);
        }

        /** Raises the level to at least this one. */
        public void upgrade(Holder<Enchantment> enchantment, int level) {
            if (level > 0) {
                enchantments.merge(enchantment, level, Math::max);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(Map.copyOf(enchantments));
        }
    }
}
