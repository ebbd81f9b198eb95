/*
 * Exposes LivingEntity's private jumping flag for reading and writing, and lets callers run its
 * private living-entity flag setter and its item-use update method.
 */
package dev.gartetec.nightmareutils.mixin.accessor;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(LivingEntity.class)
public interface LivingEntityMimicAccessor {

    @Accessor("jumping")
    boolean isJumping();

    @Accessor("jumping")
    void setJumping(boolean jumping);

    /**
     * With no name given, Mixin takes the target method from the name after the call prefix, here
     * setLivingEntityFlag.
     */
    @Invoker
    void callSetLivingEntityFlag(int index, boolean value);

    @Invoker("updatingUsingItem")
    void callUpdatingUsingItem();
}
