// Stand-in for Minecraft's BuiltInRegistries: the built-in registries (filled by the vanilla stand-ins' static
// init and by RegisterEvent), themselves registered in REGISTRY; the enchantment registry, which the game fills from
// data packs, sits there too (filled by RegisterEvent), reached by its key.
package net.minecraft.core.registries;

import net.minecraft.core.DefaultedMappedRegistry;
import net.minecraft.core.DefaultedRegistry;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final MappedRegistry<Registry<?>> WRITABLE_REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));
    public static final Registry<? extends Registry<?>> REGISTRY = WRITABLE_REGISTRY;

    public static final Registry<SoundEvent> SOUND_EVENT = add(new MappedRegistry<>(Registries.SOUND_EVENT));
    public static final Registry<MobEffect> MOB_EFFECT = add(new MappedRegistry<>(Registries.MOB_EFFECT));
    public static final DefaultedRegistry<Block> BLOCK = add(new DefaultedMappedRegistry<>("air", Registries.BLOCK));
    public static final DefaultedRegistry<EntityType<?>> ENTITY_TYPE =
            add(new DefaultedMappedRegistry<>("pig", Registries.ENTITY_TYPE));
    public static final DefaultedRegistry<Item> ITEM = add(new DefaultedMappedRegistry<>("air", Registries.ITEM));
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(new MappedRegistry<>(Registries.PARTICLE_TYPE));
    public static final Registry<MenuType<?>> MENU = add(new MappedRegistry<>(Registries.MENU));
    public static final Registry<Attribute> ATTRIBUTE = add(new MappedRegistry<>(Registries.ATTRIBUTE));
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE =
            add(new MappedRegistry<>(Registries.DATA_COMPONENT_TYPE));

    static {
        add(new MappedRegistry<Enchantment>(Registries.ENCHANTMENT));
    }

    private BuiltInRegistries() {
    }

    /**
     * Minecraft freezes every built-in registry once bootstrap ends; nothing here freezes, so
     * static initializers and RegisterEvent can keep adding entries.
     */
    private static <R extends MappedRegistry<?>> R add(R registry) {
        Registry.register(WRITABLE_REGISTRY, registry.key().location(), registry);
        return registry;
    }
}
