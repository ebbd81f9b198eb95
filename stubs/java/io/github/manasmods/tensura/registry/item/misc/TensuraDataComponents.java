// Stand-in for Tensura's TensuraDataComponents: the item components for gear owner and gear EP, saved with the stack.
package io.github.manasmods.tensura.registry.item.misc;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TensuraDataComponents {
    public static final DeferredRegister<DataComponentType<?>> COMPONENTS = DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "tensura");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<String>> OWNER =
            COMPONENTS.register("owner", () -> DataComponentType.<String>builder()
                    .persistent(StringTag::valueOf, Tag::getAsString).build());
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> EP = doubleComponent("ep");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> MAX_EP = doubleComponent("max_ep");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> EP_GAIN = doubleComponent("ep_gain");
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Double>> EP_DURABILITY = doubleComponent("ep_durability");

    private TensuraDataComponents() {
    }

    private static DeferredHolder<DataComponentType<?>, DataComponentType<Double>> doubleComponent(String name) {
        return COMPONENTS.register(name, () -> DataComponentType.<Double>builder()
                .persistent(DoubleTag::valueOf, tag -> ((NumericTag) tag).getAsDouble()).build());
    }
}
