/*
 * Keeps players from holding or using a skill while other living entities keep the parent
 * behavior. Learning and obtaining costs are set to the largest double. A player who learns the
 * skill has it forgotten at once. Interaction and toggling report false for any player and defer
 * to the parent for everyone else.
 */
package dev.gartetec.nightmareutils.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public abstract class AbstractNpcOnlySentientSkill extends Skill {

    protected AbstractNpcOnlySentientSkill(SkillType type) {
        super(type);
    }

    /**
     * Double.MAX_VALUE is the largest finite double, so no finite amount exceeds this cost.
     */
    public double learningCost() {
        return Double.MAX_VALUE;
    }

    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    @Override
    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player) {
            return false;
        }

        return super.canInteractSkill(instance, entity);
    }

    @Override
    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
        // A player loses the instance straight away, and the parent learning hook is skipped for
        // them.
        if (entity instanceof Player player) {
            SkillAPI.getSkillsFrom(player).forgetSkill(instance);
            return;
        }

        super.onLearnSkill(instance, entity);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        if (entity instanceof Player) {
            return false;
        }

        return super.canBeToggled(instance, entity);
    }
}
