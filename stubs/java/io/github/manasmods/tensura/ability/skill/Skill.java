// Stand-in for Tensura's Skill: a TensuraSkill of one skill type (unique, ultimate, extra, ...).
package io.github.manasmods.tensura.ability.skill;

import io.github.manasmods.tensura.ability.TensuraSkill;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.MutableComponent;

public class Skill extends TensuraSkill {
    public enum SkillType {
        INTRINSIC(ChatFormatting.GRAY),
        COMMON(ChatFormatting.WHITE),
        EXTRA(ChatFormatting.GREEN),
        UNIQUE(ChatFormatting.GOLD),
        ULTIMATE(ChatFormatting.DARK_PURPLE),
        RESISTANCE(ChatFormatting.AQUA);

        private final ChatFormatting color;

        SkillType(ChatFormatting color) {
            this.color = color;
        }

        public ChatFormatting getColor() {
            return color;
        }
    }

    private final SkillType type;

    public Skill(SkillType type) {
        this.type = type;
    }

    public SkillType getType() {
        return type;
    }

    @Override
    public MutableComponent getColoredName() {
        MutableComponent name = getName();
        return name == null ? null : name.withStyle(type.getColor());
    }
}
