// Stand-in for Tensura's TensuraTags: the enchantment tag nightmareutils checks.
package io.github.manasmods.tensura.data;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.enchantment.Enchantment;

public final class TensuraTags {
    private TensuraTags() {
    }

    public static final class Enchantments {
        public static final TagKey<Enchantment> TSUKUMOGAMI = TagKey.create(Registries.ENCHANTMENT, ResourceLocation.fromNamespaceAndPath("tensura", "tsukumogami"));

        private Enchantments() {
        }
    }
}
