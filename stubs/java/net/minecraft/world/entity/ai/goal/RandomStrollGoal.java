// Stand-in for Minecraft's RandomStrollGoal: when the mob would wander about (it does not move here: no job needs it).
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getRandom().nextInt(120) == 0;
    }
}
