// Stand-in for Tensura's race registry: a few default races, registered into ManasCore's race registry.
package io.github.manasmods.tensura.race;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;

import net.neoforged.neoforge.registries.DeferredRegister;

public final class TensuraRaces {
    /**
     * Only three races are registered here, while Tensura itself registers many more, such as
     * slime.
     */
    public static final DeferredRegister<ManasRace> RACES = DeferredRegister.create(RaceAPI.getRaceRegistryKey(), "tensura");

    static {
        RACES.register("human", () -> new DefaultRace(new RaceConfig.Default(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D)));
        RACES.register("high_orc", () -> new DefaultRace(new RaceConfig.Default(0.2D, 20.0D, 20.0D, 3.0D, 0.0D, 0.2D, 0.0D, 0.0D)));
        RACES.register("lizardman", () -> new DefaultRace(new RaceConfig.Default(0.1D, 10.0D, 10.0D, 1.0D, 0.0D, 0.0D, 0.0D, 0.5D)));
    }

    private TensuraRaces() {
    }
}
