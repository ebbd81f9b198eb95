// Stand-in for ManasCore's Skills: the per-entity skill storage as the API hands it out.
package io.github.manasmods.manascore.skill.api;

import java.util.Collection;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public interface Skills {
    Collection<ManasSkillInstance> getLearnedSkills();

    boolean learnSkill(ManasSkillInstance instance, MutableComponent component);

    boolean learnSkill(ManasSkillInstance instance);

    boolean learnSkill(ManasSkill skill);

    void updateSkill(ManasSkillInstance instance, boolean sync);

    boolean forgetSkill(ResourceLocation skillId);

    boolean forgetSkill(ManasSkill skill);

    boolean forgetSkill(ManasSkillInstance instance);

    Optional<ManasSkillInstance> getSkill(ResourceLocation skillId);

    Optional<ManasSkillInstance> getSkill(ManasSkill skill);

    void markDirty();
}
