// Stand-in for Tensura's TensuraSkill: ManasCore skill with Tensura's modes, slots, costs and display hooks.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public abstract class TensuraSkill extends ManasSkill {
    /** Magicule cost of learning the skill. */
    public double learningCost() {
        return 0.0D;
    }

    /** EP an entity needs to obtain the skill. */
    public double getObtainingEpCost() {
        return 0.0D;
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable(getDescriptionId() + ".description");
    }

    public MutableComponent getColoredName() {
        return getName();
    }

    /** Translation key of the mode. */
    public String getModeId(ManasSkillInstance instance, int mode) {
        return getDescriptionId();
    }

    public MutableComponent getModeName(ManasSkillInstance instance, int mode) {
        return Component.translatable(getModeId(instance, mode));
    }

    /** The mode after {@code mode}, cycling through {@link #getModes}. */
    public int nextMode(LivingEntity entity, ManasSkillInstance instance, int mode, boolean reverse) {
        int modes = getModes(instance);
        return Math.floorMod(mode + (reverse ? -1 : 1), Math.max(1, modes));
    }

    public boolean canBeSlotted(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return mode >= 0 && mode < getModes(instance);
    }

    public boolean shouldShowCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(entity, mode);
    }

    /** Whether the skill sits in the player's active preset in this mode. */
    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance, int mode) {
        return entity instanceof Player player && TensuraStorages.getAbilityFrom(player).isAbilityInActivePreset(instance.getSkill(), mode);
    }

    public boolean isInSlot(LivingEntity entity, ManasSkillInstance instance) {
        return entity instanceof Player player && TensuraStorages.getAbilityFrom(player).isAbilityInActivePreset(instance.getSkill());
    }
}
