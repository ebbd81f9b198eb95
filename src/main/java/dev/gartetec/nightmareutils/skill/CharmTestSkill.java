/*
 * Handles a press by looking up CharmSkill by name and calling its static charm method with the
 * skill instance, the user and the current mode. No mode ids, name keys or costs beyond a learning
 * cost of 0 are overridden, so the rest comes from Skill.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A single-mode test skill. A press acts only on the server. When the test gamerule is off, a
 * server player gets a message. When it is on, the press charms through Tensura's CharmSkill.
 */
public class CharmTestSkill extends Skill {

    public CharmTestSkill() {
        super(SkillType.UNIQUE);
    }

    public double learningCost() {
        return 0.0D;
    }

    public int getModes(ManasSkillInstance instance) {
        // With a single mode, this skill's mode count never changes the charm call path.
        return 1;
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) {
            return;
        }

        if (!entity.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            }
            return;
        }
        // The class and method are resolved on every press. The call uses a null receiver, so
        // charm must be static and take (ManasSkillInstance, LivingEntity, int). Any failure is
        // caught, whether the class or method is missing or charm itself throws (wrapped by
        // invoke), and the press then ends with no message.
        try {
            Class.forName("io.github.manasmods.tensura.ability.skill.intrinsic.CharmSkill")
                .getMethod("charm", ManasSkillInstance.class, LivingEntity.class, int.class)
                .invoke(null, instance, entity, mode);
        } catch (Exception ignored) {
        }
    }

    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.charm_test");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.charm_test.desc");
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/charm_test.png");
    }
}
