// Stand-in for Tensura's Thought Acceleration: an extra skill that is toggled on and off (its toggled state kept on the
// instance).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.LivingEntity;

public class ThoughtAccelerationSkill extends Skill {
    public ThoughtAccelerationSkill() {
        super(SkillType.EXTRA);
    }

    @Override
    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }
}
