// Stand-in for Minecraft's GoalSelector: a mob's goals with their priorities.
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }
}
