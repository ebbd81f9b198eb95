// Stand-in for Tensura's SkillHelper: learning a skill onto an entity through ManasCore's skill storage.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class SkillHelper {
    private SkillHelper() {
    }

    /** Learns the instance as it is, keeping its own remove time. */
    public static boolean learnSkill(Player player, ManasSkillInstance instance) {
        return learnSkill(player, instance, instance.getRemoveTime());
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime) {
        return learnSkill(entity, instance, removeTime, null);
    }

    /** Learns the instance with the given remove time (-1: permanent); the message is shown on success. */
    public static boolean learnSkill(LivingEntity entity, ManasSkillInstance instance, int removeTime, @Nullable MutableComponent message) {
        instance.setRemoveTime(removeTime);
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance, message);
    }

    public static boolean learnSkill(LivingEntity entity, ManasSkill skill, int removeTime) {
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.setRemoveTime(removeTime);
        return SkillAPI.getSkillsFrom(entity).learnSkill(instance, null);
    }
}
