/*
 * Attempts possession of the entity a server player is aiming at within 16 blocks, when the
 * nightmareutilstest game rule is on. It builds fixed PossessionOptions and hands the player,
 * target, skill instance and options to PossessionUtil.tryPossess. A missing or dead target and a
 * failed possession all end silently.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.PossessionOptions;
import dev.gartetec.nightmareutils.api.PossessionPolicies;
import dev.gartetec.nightmareutils.api.PossessionUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.util.ObjectSelectionHelper;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class PossessionTestSkill extends Skill {
    public PossessionTestSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double learningCost() {
        return 0.0D;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Non-player casters return before the client-side check, so only server players reach the
        // game rule test.
        if (!(entity instanceof ServerPlayer player)) return;
        if (player.level().isClientSide()) return;

        if (!player.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            return;
        }

        // The target comes from ObjectSelectionHelper at a range of 16 blocks. A null or dead
        // result ends the press with no message.
        var target = ObjectSelectionHelper.getTargetingEntity(player, 16.0D, false);
        if (target == null || !target.isAlive()) return;

        // Temporary copies last 1200 ticks here. Attack copying is capped at 35 and health copying
        // at 350.
        PossessionOptions options = PossessionOptions.builder()
            .resistanceMultiplier(0.5D)
            .hpMultiplier(0.95D)
            .shpMultiplier(0.95D)
            .epMultiplier(1.0D)
            .usableOnGolem(true)
            .bodyDespawnTicks(1200)
            .bypassCanPossessCheck(true)
            .defaultTemporaryCopyTicks(1200)
            .transferPolicy(PossessionPolicies.permanentNonUniqueNonUltimateNonMagicBattlewill())
            .maxAttackCopy(35.0D)
            .maxHealthCopy(350.0D)
            .build();

        // The boolean result is not read, so a refused possession gives the player no feedback
        // from this method.
        PossessionUtil.tryPossess(player, target, instance, options);
    }

    @Override
    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.possession_test");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.possession_test.desc");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/possession_test.png");
    }
}
