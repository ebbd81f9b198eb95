// Stand-in for Minecraft's ItemEnchantments: the enchantments on an item with their levels, saved by id.
package net.minecraft.world.item.enchantment;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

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

    public Tag save() {
        CompoundTag levels = new CompoundTag();
        enchantments.forEach((enchantment, level) -> enchantment.unwrapKey()
                .ifPresent(key -> levels.putInt(key.location().toString(), level)));
        CompoundTag tag = new CompoundTag();
        tag.put("levels", levels);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public static ItemEnchantments load(Tag tag) {
        Registry<Enchantment> registry = (Registry<Enchantment>) BuiltInRegistries.REGISTRY.get(Registries.ENCHANTMENT.location());
        CompoundTag levels = ((CompoundTag) tag).getCompound("levels");
        Mutable mutable = new Mutable(EMPTY);
        for (String id : levels.getAllKeys()) {
            registry.getHolder(ResourceLocation.parse(id)).ifPresent(holder -> mutable.upgrade(holder, levels.getInt(id)));
        }
        return mutable.toImmutable();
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
                // Nothing caps the level here; Minecraft's upgrade also limits it to 255.
                enchantments.merge(enchantment, level, Math::max);
            }
        }

        public ItemEnchantments toImmutable() {
            return new ItemEnchantments(Map.copyOf(enchantments));
        }
    }
}
