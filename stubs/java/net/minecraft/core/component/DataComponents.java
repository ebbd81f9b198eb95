// Stand-in for Minecraft's DataComponents: the vanilla item components nightmareutils uses, registered into BuiltInRegistries.DATA_COMPONENT_TYPE.
package net.minecraft.core.component;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
            b -> b.persistent(CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag)));
    /** Saved as its text, read back as literal text. */
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name",
            b -> b.persistent(name -> StringTag.valueOf(name.getString()), tag -> Component.literal(tag.getAsString())));
    public static final DataComponentType<Integer> DAMAGE = register("damage",
            b -> b.persistent(IntTag::valueOf, tag -> ((NumericTag) tag).getAsInt()));
    /** Saved as {"levels": {id: level}}; ids no longer in the enchantment registry are dropped when read. */
    public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
            b -> b.persistent(ItemEnchantments::save, ItemEnchantments::load));

    private DataComponents() {
    }

    /** Loads this class, so the components above are in the registry before any stack is parsed. */
    public static void bootstrap() {
    }

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
    }
}
