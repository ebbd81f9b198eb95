// Stand-in for Tensura's TensuraRace: a ManasCore race that also lists the intrinsic skills it can learn.
package io.github.manasmods.tensura.race;

import java.util.List;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.world.entity.LivingEntity;

public abstract class TensuraRace extends ManasRace {
    public List<TensuraSkill> getIntrinsicLearnable(ManasRaceInstance instance, LivingEntity entity) {
        return List.of();
    }
}
