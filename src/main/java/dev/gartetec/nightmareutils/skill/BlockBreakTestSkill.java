/*
 * Breaks a shape of blocks in front of the user, only on the server and only while the
 * NIGHTMARE_UTILS_TEST gamerule is on. Scrolling adjusts a per-instance size stored under
 * shape_size, and each press reads that size back. A press places a center along the look
 * direction, builds the shape for the current mode and passes it through BlockShapeUtil.transform
 * with a tick-based value. Modes 9 and up are thinned by sampling. The blocks are then broken and
 * the count is shown to a server player.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.BlockBreakingUtil;
import dev.gartetec.nightmareutils.api.BlockShapeUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public class BlockBreakTestSkill extends Skill {

    public BlockBreakTestSkill() {
        super(SkillType.UNIQUE);
    }

    public double learningCost() {
        return 0.0D;
    }

    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    /**
     * Modes 1 to 11 have their own ids below. Any other value, 0 included, maps to the square both
     * in getModeId and in resolveShape.
     */
    public int getModes(ManasSkillInstance instance) {
        return 12;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "nightmareutils.block_break.circle";
            case 2 -> "nightmareutils.block_break.cube";
            case 3 -> "nightmareutils.block_break.rectangle";
            case 4 -> "nightmareutils.block_break.spiderweb";
            case 5 -> "nightmareutils.block_break.slash";
            case 6 -> "nightmareutils.block_break.ring";
            case 7 -> "nightmareutils.block_break.diamond";
            case 8 -> "nightmareutils.block_break.hollow_sphere";
            case 9 -> "nightmareutils.block_break.star";
            case 10 -> "nightmareutils.block_break.lemniscate";
            case 11 -> "nightmareutils.block_break.wave";
            default -> "nightmareutils.block_break.square";
        };
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        // A missing key reads as 0, which the next check turns into the default size 1.
        float current = instance.getOrCreateTag().getFloat("shape_size");
        if (current <= 0.0F) {
            current = 1.0F;
        }
        // Each scroll step moves the size 0.25 in the scroll direction, and a delta of 0 counts as
        // down. The result is clamped to 0.5 to 4.0, so 3.75 steps up to 4.0, and a further step
        // up stays at 4.0.
        float next = (float) Math.max(0.5D, Math.min(4.0D, current + (delta > 0.0D ? 0.25D : -0.25D)));
        // At a clamp bound the value does not change, so nothing is written or marked dirty and no
        // message appears.
        if (Math.abs(next - current) < 0.0001F) {
            return;
        }
        instance.getOrCreateTag().putFloat("shape_size", next);
        instance.markDirty();
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Shape size: " + String.format("%.2f", next)), true);
        }
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Client-side presses return at once, so breaking and messages happen only on the server.
        if (entity.level().isClientSide()) {
            return;
        }
        if (!entity.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            }
            return;
        }

        float size = instance.getOrCreateTag().getFloat("shape_size");
        if (size <= 0.0F) {
            size = 1.0F;
        }
        // The distance passed grows with size: 4 + 0.75 × 1 = 4.75 at the default size, and 4 +
        // 0.75 × 4 = 7.0 at the largest.
        BlockPos center = BlockShapeUtil.centerFromLook(
                entity.getEyePosition(),
                entity.getLookAngle(),
                4.0D + size * 0.75D
        );
        Set<BlockPos> shape = resolveShape(center, mode, size);
        // The third argument grows by 6 for every tick of the entity's age, so it differs from
        // press to press. Modes 9 to 11 pass 1 as the fifth argument. The first flag is set only
        // for the lemniscate and the second only for the wave.
        shape = BlockShapeUtil.transform(
                shape,
                center,
                entity.tickCount * 6.0D,
                0,
                mode >= 9 ? 1 : 0,
                mode == 10,
                mode == 11
        );
        // Star, lemniscate and wave are thinned with a factor of 0.86 after the transform and
        // before breaking.
        if (mode >= 9) {
            shape = BlockShapeUtil.sample(shape, 0.86D);
        }
        // The returned count is what the message reports.
        int broken = BlockBreakingUtil.breakBlocks(entity.level(), entity, shape, true, true);
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Broken blocks: " + broken + " (mode " + mode + ")"), true);
        }
    }

    /**
     * s is the size doubled and rounded, never below 1, so 0.5 gives 1, 1 gives 2 and 4 gives 8.
     * With s = 2, the circle gets 4, the cube gets max(1, 1) = 1, the rectangle gets 7 by 4, and
     * the default square gets 1 + 2/2 = 2.
     */
    private static Set<BlockPos> resolveShape(BlockPos center, int mode, float size) {
        int s = Math.max(1, Math.round(size * 2.0F));
        if (mode == 1) {
            return BlockShapeUtil.circle(center, 2 + s);
        }
        if (mode == 2) {
            return BlockShapeUtil.cube(center, Math.max(1, s / 2));
        }
        if (mode == 3) {
            return BlockShapeUtil.rectangle(center, 3 + s * 2, 2 + s);
        }
        if (mode == 4) {
            return BlockShapeUtil.spiderweb(center, 2 + s);
        }
        if (mode == 5) {
            return BlockShapeUtil.slash(center, 3 + s * 2);
        }
        if (mode == 6) {
            return BlockShapeUtil.ring(center, 2 + s, Math.max(1, s / 3));
        }
        if (mode == 7) {
            return BlockShapeUtil.diamond(center, 2 + s);
        }
        if (mode == 8) {
            // Integer division with floors: s = 8 gives 5 and 2, while s = 2 gives max(2, 2) = 2
            // and max(1, 0) = 1.
            return BlockShapeUtil.hollowSphere(center, Math.max(2, s / 2 + 1), Math.max(1, s / 4));
        }
        if (mode == 9) {
            return BlockShapeUtil.star(center, 2 + s);
        }
        if (mode == 10) {
            // With s = 2 the lemniscate gets 36 + 12 = 48 and 3.0 + 2 = 5.0.
            return BlockShapeUtil.lemniscate(center, 36 + s * 6, 3.0D + s);
        }
        if (mode == 11) {
            return BlockShapeUtil.waveLine(center, 4 + s * 2, 2.0D + s * 0.5D);
        }
        return BlockShapeUtil.square(center, 1 + s / 2);
    }

    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.block_break_test");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.block_break_test.desc");
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/block_break_test.png");
    }
}
