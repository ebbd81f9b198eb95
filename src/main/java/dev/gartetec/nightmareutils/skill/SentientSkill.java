/*
 * Declares a single-mode unique skill built on AbstractNpcOnlySentientSkill. It adds only its
 * translated name and description keys and the sentient.png icon path, which
 * SentientDisintegrateSkill also uses.
 */
package dev.gartetec.nightmareutils.skill;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public class SentientSkill extends AbstractNpcOnlySentientSkill {

    public SentientSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Nullable
    @Override
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.sentient");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.sentient.desc");
    }

    /**
     * The same texture path is returned by SentientDisintegrateSkill.
     */
    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/sentient.png");
    }
}
