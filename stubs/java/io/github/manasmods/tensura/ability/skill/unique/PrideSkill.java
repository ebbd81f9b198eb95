// Stand-in for Tensura's PrideSkill: the unique skill Pride, which copies skills as sub-skills, each one more mode.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

public class PrideSkill extends Skill {
    public static final String SUB_SKILLS = "subSkills";

    public PrideSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1 + instance.getOrCreateTag().getList(SUB_SKILLS, Tag.TAG_COMPOUND).size();
    }

    /** Copies the skill in that mode with the chance in percent; false when already copied or the roll fails. */
    public Boolean learnSubSkill(ManasSkillInstance instance, LivingEntity entity, ManasSkill skill, int mode, double chance) {
        String id = skill.getRegistryName().toString();
        ListTag subs = instance.getOrCreateTag().getList(SUB_SKILLS, Tag.TAG_COMPOUND);
        for (int i = 0; i < subs.size(); i++) {
            if (subs.getCompound(i).getString("skill").equals(id) && subs.getCompound(i).getInt("mode") == mode) return false;
        }
        if (entity.getRandom().nextDouble() * 100.0D >= chance) return false;
        CompoundTag sub = new CompoundTag();
        sub.putString("skill", id);
        sub.putInt("mode", mode);
        subs.add(sub);
        instance.getOrCreateTag().put(SUB_SKILLS, subs);
        instance.markDirty();
        return true;
    }
}
