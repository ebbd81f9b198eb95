// Stand-in for Minecraft's Goal: one AI behaviour of a mob (kept as data; the stand-in mobs do not run goals).
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();
}
