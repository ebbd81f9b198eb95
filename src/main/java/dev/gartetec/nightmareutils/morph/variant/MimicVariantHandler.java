package dev.gartetec.nightmareutils.morph.variant;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Per-entity-type variant support for Mimic shape assumption.
 */
public interface MimicVariantHandler {
    /**
     * Lookup is by exact entity type. Valid variant indices run from 0 to variantCount - 1.
     */
    boolean supports(EntityType<?> type);

    int variantCount(Level level);

    /** Applies variant {@code index} to a live or client-side ghost entity. */
    void apply(LivingEntity entity, int index);

    /** Reads current variant index, or -1 if unknown. */
    int readIndex(LivingEntity entity);

    Component variantLabel(int index);
}
