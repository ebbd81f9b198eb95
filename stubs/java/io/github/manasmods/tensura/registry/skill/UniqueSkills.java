// Stand-in for Tensura's UniqueSkills: the unique skills nightmareutils names, registered into ManasCore's skill registry.
package io.github.manasmods.tensura.registry.skill;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.skill.unique.CreatorSkill;
import io.github.manasmods.tensura.ability.skill.unique.PredatorSkill;
import io.github.manasmods.tensura.ability.skill.unique.PrideSkill;

import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class UniqueSkills {
    /**
     * Only eighteen unique skills are registered here, while Tensura itself registers many more.
     */
    public static final DeferredRegister<ManasSkill> SKILLS = DeferredRegister.create(SkillAPI.getSkillRegistryKey(), "tensura");

    public static final DeferredHolder<ManasSkill, PredatorSkill> PREDATOR = SKILLS.register("predator", PredatorSkill::new);
    public static final DeferredHolder<ManasSkill, CreatorSkill> CREATOR = SKILLS.register("creator", CreatorSkill::new);
    public static final DeferredHolder<ManasSkill, PrideSkill> PRIDE = SKILLS.register("pride", PrideSkill::new);
    public static final DeferredHolder<ManasSkill, Skill> STARVED = unique("starved");
    public static final DeferredHolder<ManasSkill, Skill> GLUTTONY = unique("gluttony");
    public static final DeferredHolder<ManasSkill, Skill> GREAT_SAGE = unique("great_sage");
    public static final DeferredHolder<ManasSkill, Skill> GOURMET = unique("gourmet");
    public static final DeferredHolder<ManasSkill, Skill> GOURMAND = unique("gourmand");
    public static final DeferredHolder<ManasSkill, Skill> RESEARCHER = unique("researcher");
    public static final DeferredHolder<ManasSkill, Skill> GODLY_CRAFTSMAN = unique("godly_craftsman");
    public static final DeferredHolder<ManasSkill, Skill> USURPER = unique("usurper");
    public static final DeferredHolder<ManasSkill, Skill> SEEKER = unique("seeker");
    public static final DeferredHolder<ManasSkill, Skill> ANALYST = unique("analyst");
    public static final DeferredHolder<ManasSkill, Skill> DEGENERATE = unique("degenerate");
    public static final DeferredHolder<ManasSkill, Skill> INFINITY_PRISON = unique("infinity_prison");
    public static final DeferredHolder<ManasSkill, Skill> UNYIELDING = unique("unyielding");
    public static final DeferredHolder<ManasSkill, Skill> CHOSEN_ONE = unique("chosen_one");
    public static final DeferredHolder<ManasSkill, Skill> SPEARHEAD = unique("spearhead");

    private UniqueSkills() {
    }

    private static DeferredHolder<ManasSkill, Skill> unique(String name) {
        return SKILLS.register(name, () -> new Skill(Skill.SkillType.UNIQUE));
    }
}
