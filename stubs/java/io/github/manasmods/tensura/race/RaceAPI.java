// Stand-in for Tensura's RaceAPI: an entity's race, as ManasCore keeps it.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.Races;

import net.minecraft.world.entity.LivingEntity;

public final class RaceAPI {
    private RaceAPI() {
    }

    public static Races getRaceFrom(LivingEntity entity) {
        return io.github.manasmods.manascore.race.api.RaceAPI.getRaceFrom(entity);
    }
}
