// Stand-in for ManasCore's ManasCoreAttributes: the attributes ManasCore adds, registered in BuiltInRegistries.ATTRIBUTE.
package io.github.manasmods.manascore.attribute.api;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;

public final class ManasCoreAttributes {
    public static final Holder<Attribute> SWIM_SPEED_MULTIPLIER = Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
            ResourceLocation.fromNamespaceAndPath("manascore", "swim_speed_multiplier"),
            new RangedAttribute("manascore.attribute.swim_speed_multiplier", 1.0, 0.0, 1024.0));

    private ManasCoreAttributes() {
    }
}
