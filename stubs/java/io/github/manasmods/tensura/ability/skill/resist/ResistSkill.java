// Stand-in for Tensura's ResistSkill: a resistance, learned by gathering learning points.
package io.github.manasmods.tensura.ability.skill.resist;

import io.github.manasmods.tensura.ability.skill.Skill;

public abstract class ResistSkill extends Skill {
    private final int learningPoints;

    protected ResistSkill(int learningPoints) {
        super(SkillType.RESISTANCE);
        this.learningPoints = learningPoints;
    }

    public int getLearningPointRequirement() {
        return learningPoints;
    }
}
