// Stand-in for Tensura's TensuraAttributes: the spiritual-health attribute.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("tensura", "max_spiritual_health"),
            new RangedAttribute("tensura.attribute.max_spiritual_health", 20.0D, 0.0D, 1.0E9D));

    private TensuraAttributes() {
    }
}
