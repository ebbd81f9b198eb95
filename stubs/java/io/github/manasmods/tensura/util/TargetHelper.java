// Stand-in for Tensura's TargetHelper: the living entity in front of an entity.
package io.github.manasmods.tensura.util;

import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class TargetHelper {
    private TargetHelper() {
    }

    @Nullable
    public static LivingEntity targetLiving(LivingEntity entity, double range) {
        return ObjectSelectionHelper.getTargetingEntity(entity, range, false);
    }
}
