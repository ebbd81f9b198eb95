// Stand-in for Minecraft's WrappedGoal: a goal with its priority in a GoalSelector.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;
    private final int priority;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }
}
