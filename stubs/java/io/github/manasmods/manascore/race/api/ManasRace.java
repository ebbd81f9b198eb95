// Stand-in for ManasCore's ManasRace: a race type, named by its registry id.
package io.github.manasmods.manascore.race.api;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class ManasRace {
    public ManasRaceInstance createDefaultInstance() {
        return new ManasRaceInstance(this);
    }

    public ResourceLocation getRegistryName() {
        return RaceAPI.getRaceRegistry().getKey(this);
    }

    public MutableComponent getName() {
        ResourceLocation id = getRegistryName();
        return Component.translatable("race." + id.getNamespace() + "." + id.getPath());
    }

    public List<ManasSkill> getIntrinsicSkills(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }
}
