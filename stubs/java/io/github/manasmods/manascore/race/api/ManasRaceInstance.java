// Stand-in for ManasCore's ManasRaceInstance: the race an entity has.
package io.github.manasmods.manascore.race.api;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class ManasRaceInstance {
    private final ManasRace race;

    public ManasRaceInstance(ManasRace race) {
        this.race = race;
    }

    public ManasRace getRace() {
        return race;
    }

    public List<ManasSkill> getIntrinsicSkills(LivingEntity entity) {
        return race.getIntrinsicSkills(this, entity);
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("race", race.getRegistryName().toString());
        return nbt;
    }

    /** Null when the race id is not registered. */
    public static ManasRaceInstance fromNBT(CompoundTag nbt) {
        ManasRace race = RaceAPI.getRaceRegistry().get(ResourceLocation.parse(nbt.getString("race")));
        return race == null ? null : race.createDefaultInstance();
    }
}
