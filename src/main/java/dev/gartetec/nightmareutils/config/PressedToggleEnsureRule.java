package dev.gartetec.nightmareutils.config;

import net.minecraft.resources.ResourceLocation;

/**
 * Pairs a skill id with the boolean tag key that should be kept on for that skill during autocast.
 */
public final class PressedToggleEnsureRule {
    /**
     * AutocastConfig builds these from a parsed id and a trimmed, non-blank tag key.
     */
    public final ResourceLocation skillId;
    /** NBT boolean key on the tensura skill (e.g. {@code ChaoticFateActivated}) */
    public final String tagKey;

    public PressedToggleEnsureRule(ResourceLocation skillId, String tagKey) {
        this.skillId = skillId;
        this.tagKey = tagKey;
    }
}
