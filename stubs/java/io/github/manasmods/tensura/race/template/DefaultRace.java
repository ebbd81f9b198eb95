// Stand-in for Tensura's DefaultRace: a race whose stats come from its RaceConfig.Default.
package io.github.manasmods.tensura.race.template;

import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.TensuraRace;

public class DefaultRace extends TensuraRace {
    private final RaceConfig.Default config;

    public DefaultRace(RaceConfig.Default config) {
        this.config = config;
    }

    public RaceConfig.Default getDefaultConfig() {
        return config;
    }
}
