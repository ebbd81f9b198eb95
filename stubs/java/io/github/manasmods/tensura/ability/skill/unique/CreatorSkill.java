// Stand-in for Tensura's CreatorSkill: the unique skill Creator, with the pool of unique skills it can create.
package io.github.manasmods.tensura.ability.skill.unique;

import java.util.List;

import io.github.manasmods.tensura.ability.skill.Skill;

public class CreatorSkill extends Skill {
    public static final Config CONFIG = new Config(List.of("tensura:predator", "tensura:great_sage", "tensura:gourmet",
            "tensura:researcher", "tensura:godly_craftsman", "tensura:seeker", "tensura:analyst", "tensura:unyielding",
            "tensura:chosen_one", "tensura:spearhead"));

    public CreatorSkill() {
        super(SkillType.UNIQUE);
    }

    public static final class Config {
        /** Ids of the unique skills Creator can create. */
        public final List<String> uniqueSkills;

        public Config(List<String> uniqueSkills) {
            this.uniqueSkills = uniqueSkills;
        }
    }
}
