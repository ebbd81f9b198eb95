// Stand-in for Minecraft's GoalSelector: a mob's goals with their priorities; each tick the running goals that
// can't go on stop, then goals start by priority where their flags are free (or held by a lower priority), and
// the running goals tick.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class GoalSelector {
    private static final WrappedGoal NO_GOAL = new WrappedGoal(Integer.MAX_VALUE, new Goal() {
        @Override
        public boolean canUse() {
            return false;
        }
    });
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.getGoal() == goal) {
                wrapped.stop();
            }
        }
        availableGoals.removeIf(wrapped -> wrapped.getGoal() == goal);
    }

    public void tick() {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && !wrapped.canContinueToUse()) {
                wrapped.stop();
            }
        }
        lockedFlags.values().removeIf(wrapped -> !wrapped.isRunning());
        for (WrappedGoal wrapped : availableGoals) {
            if (!wrapped.isRunning() && canReplaceAll(wrapped) && wrapped.canUse()) {
                for (Goal.Flag flag : wrapped.getFlags()) {
                    lockedFlags.getOrDefault(flag, NO_GOAL).stop();
                    lockedFlags.put(flag, wrapped);
                }
                wrapped.start();
            }
        }
        tickRunningGoals(true);
    }

    private boolean canReplaceAll(WrappedGoal wrapped) {
        for (Goal.Flag flag : wrapped.getFlags()) {
            if (!lockedFlags.getOrDefault(flag, NO_GOAL).canBeReplacedBy(wrapped)) {
                return false;
            }
        }
        return true;
    }

    /** Ticks the running goals: all of them, or only those that need every tick (the ticks between). */
    public void tickRunningGoals(boolean all) {
        for (WrappedGoal wrapped : availableGoals) {
            if (wrapped.isRunning() && (all || wrapped.requiresUpdateEveryTick())) {
                wrapped.tick();
            }
        }
    }
}
