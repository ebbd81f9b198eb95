/*
 * Immutable record of one learned skill of a possession target, filled by PossessionUtil before
 * possession and handed to a transfer policy to decide how it is copied.
 */
package dev.gartetec.nightmareutils.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class PossessionSkillSnapshot {
    public final ResourceLocation skillId;
    public final String skillClassName;
    public final boolean temporary;
    /**
     * Ticks left on a temporary source skill; reused, floored at 1, when that skill is copied
     * temporarily.
     */
    public final int removeTime;
    /**
     * Rebuilt into a new skill instance from a copy, so this tag itself is left unchanged.
     */
    public final CompoundTag serializedInstance;

    public final boolean uniqueType;
    public final boolean ultimateType;
    public final boolean magicTagged;
    public final boolean battlewillTagged;

    public PossessionSkillSnapshot(
            ResourceLocation skillId,
            String skillClassName,
            boolean temporary,
            int removeTime,
            CompoundTag serializedInstance,
            boolean uniqueType,
            boolean ultimateType,
            boolean magicTagged,
            boolean battlewillTagged
    ) {
        this.skillId = skillId;
        this.skillClassName = skillClassName;
        this.temporary = temporary;
        this.removeTime = removeTime;
        this.serializedInstance = serializedInstance;
        this.uniqueType = uniqueType;
        this.ultimateType = ultimateType;
        this.magicTagged = magicTagged;
        this.battlewillTagged = battlewillTagged;
    }
}
