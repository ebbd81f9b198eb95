// Stand-in for Tensura's ExtraSkills: the extra skills nightmareutils names, registered into ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.ThoughtAccelerationSkill;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ExtraSkills {
    /**
     * Only three extra skills are registered here, while Tensura itself registers many more.
     */
    public static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, Skill> GRAVITY_MANIPULATION =
            SKILLS.register("gravity_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final DeferredHolder<ManasSkill, Skill> SPATIAL_MANIPULATION =
            SKILLS.register("spatial_manipulation", () -> new Skill(Skill.SkillType.EXTRA));
    public static final DeferredHolder<ManasSkill, ThoughtAccelerationSkill> THOUGHT_ACCELERATION =
            SKILLS.register("thought_acceleration", ThoughtAccelerationSkill::new);

    private ExtraSkills() {
    }
}
