// Stand-in for ManasCore's RaceStorage: the race of one entity, kept per entity.
package io.github.manasmods.manascore.race.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.Races;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

public class RaceStorage implements Races {
    private static final Map<LivingEntity, RaceStorage> STORAGES = new WeakHashMap<>();

    private ManasRaceInstance race;

    public static synchronized RaceStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, e -> new RaceStorage());
    }

    /** Host hook: the entity's race as NBT, for its save data. */
    public static CompoundTag saveFor(LivingEntity entity) {
        CompoundTag tag = new CompoundTag();
        of(entity).getRace().ifPresent(race -> tag.put("race", race.toNBT()));
        return tag;
    }

    /** Host hook: restores the entity's race from what saveFor wrote. */
    public static void loadFor(LivingEntity entity, CompoundTag tag) {
        of(entity).race = tag.contains("race") ? ManasRaceInstance.fromNBT(tag.getCompound("race")) : null;
    }

    @Override
    public Optional<ManasRaceInstance> getRace() {
        return Optional.ofNullable(race);
    }

    @Override
    public void setRace(ManasRaceInstance race) {
        this.race = race;
    }
}
