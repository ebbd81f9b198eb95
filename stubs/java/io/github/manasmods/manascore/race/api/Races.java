// Stand-in for ManasCore's Races: the per-entity race storage as the API hands it out.
package io.github.manasmods.manascore.race.api;

import java.util.Optional;

public interface Races {
    Optional<ManasRaceInstance> getRace();

    void setRace(ManasRaceInstance race);
}
