/*
 * Picks one known skill at random and returns it only if the mob can use it on the context target.
 */
package dev.gartetec.nightmareutils.logic;

import dev.gartetec.nightmareutils.api.SkillCapableMob;
import dev.gartetec.nightmareutils.api.SkillExecutionContext;
import dev.gartetec.nightmareutils.api.SkillSelector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.random.RandomGenerator;

import net.minecraft.resources.ResourceLocation;

public final class WeightedSkillSelector implements SkillSelector {

    private final RandomGenerator random;

    public WeightedSkillSelector(RandomGenerator random) {
        this.random = random;
    }

    @Override
    public Optional<ResourceLocation> selectSkill(SkillCapableMob mob, SkillExecutionContext context) {
        List<ResourceLocation> skills = new ArrayList<>(mob.knownSkills());
        if (skills.isEmpty()) {
            return Optional.empty();
        }
        // Sorting by id string makes the pick independent of set order: {b, a, c} sorts to [a, b,
        // c], and nextInt(3) = 1 picks b.
        skills.sort(Comparator.comparing(ResourceLocation::toString));
        ResourceLocation selected = skills.get(random.nextInt(skills.size()));
        // An unusable pick yields empty, with no retry.
        return mob.canUseSkill(selected, context.target()) ? Optional.of(selected) : Optional.empty();
    }
}
