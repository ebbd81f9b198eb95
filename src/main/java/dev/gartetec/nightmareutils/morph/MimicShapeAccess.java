/*
 * Morph-shape hooks that a player object exposes for reading and setting its shape entity and
 * variant. MimicShapeService casts ServerPlayer to this type, and a null shape stands for no
 * morph.
 */
package dev.gartetec.nightmareutils.morph;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public interface MimicShapeAccess {
    @Nullable
    LivingEntity nightmareutils$getMimicShape();

    int nightmareutils$getMimicShapeVariant();

    void nightmareutils$setMimicShape(@Nullable LivingEntity shape, int variant);

    void nightmareutils$applyMimicShape(@Nullable LivingEntity shape, int variant);
}
