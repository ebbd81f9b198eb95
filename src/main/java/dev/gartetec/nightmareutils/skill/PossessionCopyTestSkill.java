/*
 * Tests possession on a living entity within 16 blocks of a server player, after checking the
 * nightmareutilstest game rule. The target is found by looking up a targeting helper through
 * reflection and invoking it. A fixed PossessionOptions set is then passed to
 * PossessionUtil.tryPossess. Every outcome other than an attempted possession that succeeds is
 * reported to the player in the action bar.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.PossessionOptions;
import dev.gartetec.nightmareutils.api.PossessionPolicies;
import dev.gartetec.nightmareutils.api.PossessionUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class PossessionCopyTestSkill extends Skill {
    public PossessionCopyTestSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public double learningCost() {
        return 0.0D;
    }

    @Override
    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    @Override
    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side calls and non-player casters return before the game rule is read, so neither
        // gets a message.
        if (entity.level().isClientSide()) {
            return;
        }
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        if (!entity.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            return;
        }

        LivingEntity target = null;
        // The helper is resolved by name at call time. Any failure to find or invoke it, or a
        // result that is not a LivingEntity, leaves target null.
        try {
            Method m = Class.forName("io.github.manasmods.tensura.util.TargetHelper")
                    .getMethod("targetLiving", LivingEntity.class, double.class);
            Object picked = m.invoke(null, player, 16.0D);
            if (picked instanceof LivingEntity) {
                target = (LivingEntity) picked;
            }
        } catch (Exception ignored) {
        }

        // A null target, or the player picking itself, ends in the "No valid possession target."
        // message.
        if (target != null && target != player) {
            // Compared with PossessionTestSkill, these options use a lower resistance multiplier
            // (0.4) and a shorter temporary copy (900 ticks). They also allow higher copy caps: 45
            // attack and 500 health.
            PossessionOptions options = PossessionOptions.builder()
                    .resistanceMultiplier(0.4D)
                    .hpMultiplier(0.95D)
                    .shpMultiplier(0.95D)
                    .epMultiplier(1.0D)
                    .usableOnGolem(true)
                    .bodyDespawnTicks(1200)
                    .bypassCanPossessCheck(true)
                    .defaultTemporaryCopyTicks(900)
                    .transferPolicy(PossessionPolicies.permanentNonUniqueNonUltimateNonMagicBattlewill())
                    .maxAttackCopy(45.0D)
                    .maxHealthCopy(500.0D)
                    .build();

            // The early return also skips the "no target" message after a successful attempt.
            if (!PossessionUtil.tryPossess(player, target, instance, options)) {
                player.displayClientMessage(Component.literal("Possession copy test failed."), true);
            }
            return;
        }

        player.displayClientMessage(Component.literal("No valid possession target."), true);
    }

    @Override
    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.possession_copy_test");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.possession_copy_test.desc");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/possession_copy_test.png");
    }
}
