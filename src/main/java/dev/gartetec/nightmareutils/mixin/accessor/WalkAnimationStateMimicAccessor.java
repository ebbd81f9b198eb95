/*
 * Gives read and write access to WalkAnimationState's three private floats: the previous speed,
 * the current speed and the position, so their values can be read and replaced from outside the
 * class.
 */
package dev.gartetec.nightmareutils.mixin.accessor;

import net.minecraft.world.entity.WalkAnimationState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(WalkAnimationState.class)
public interface WalkAnimationStateMimicAccessor {
    @Accessor("speedOld")
    float getSpeedOld();

    @Accessor("speedOld")
    void setSpeedOld(float speedOld);

    @Accessor("speed")
    float getSpeed();

    @Accessor("speed")
    void setSpeed(float speed);

    @Accessor("position")
    float getPosition();

    @Accessor("position")
    void setPosition(float position);
}
