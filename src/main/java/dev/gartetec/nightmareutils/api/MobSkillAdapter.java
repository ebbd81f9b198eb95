/*
 * Contract a caller implements to expose a mob's skills to the autocaster: listing known skill
 * ids, checking and performing use, with optional hooks for work before autocasting, a
 * success-reporting try and per-skill cooldowns.
 */
package dev.gartetec.nightmareutils.api;

import java.util.Collection;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public interface MobSkillAdapter {
    Collection<ResourceLocation> knownSkills(LivingEntity mob);

    default void preAutocast(LivingEntity mob, LivingEntity target) {
    }

    boolean canUse(LivingEntity mob, LivingEntity target, ResourceLocation skillId);

    void use(LivingEntity mob, LivingEntity target, ResourceLocation skillId);

    /**
     * The default always reports success after calling use; an implementation must override this
     * to report a failed cast.
     */
    default boolean tryUse(LivingEntity mob, LivingEntity target, ResourceLocation skillId) {
        use(mob, target, skillId);
        return true;
    }

    /**
     * By default the cooldown given at registration is kept for every skill.
     */
    default int cooldownTicks(LivingEntity mob, LivingEntity target, ResourceLocation skillId, int defaultCooldownTicks) {
        return defaultCooldownTicks;
    }
}
