// Stand-in for ManasCore's RaceAPI: the race registry and per-entity race storages.
package io.github.manasmods.manascore.race.api;


import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private static final ResourceKey<Registry<ManasRace>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "races"));
    private static final MappedRegistry<ManasRace> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);

    private RaceAPI() {
    }

    public static MappedRegistry<ManasRace> getRaceRegistry() {
        return REGISTRY;
    }

    public static ResourceKey<Registry<ManasRace>> getRaceRegistryKey() {
        return REGISTRY_KEY;
    }

    public static Races getRaceFrom(LivingEntity entity) {
        return RaceStorage.of(entity);
    }
}
