/*
 * Places a shape of blocks in front of the user, only on the server and only while the
 * NIGHTMARE_UTILS_TEST gamerule is on. Scrolling adjusts the per-instance shape_size value. A
 * press reads that size, puts a center along the look direction and handles mode 6 by placing a
 * bundled schematic there instead of a shape. Every other mode builds its shape and transforms it
 * by the entity's tick count. Modes 10 and up are thinned, a block is chosen per mode, and the
 * placed count is reported.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.BlockPlacingUtil;
import dev.gartetec.nightmareutils.api.BlockShapeUtil;
import dev.gartetec.nightmareutils.api.SchematicPlacementUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockPlaceTestSkill extends Skill {

    public BlockPlaceTestSkill() {
        super(SkillType.UNIQUE);
    }

    public double learningCost() {
        return 0.0D;
    }

    public double getObtainingEpCost() {
        return Double.MAX_VALUE;
    }

    /**
     * Thirteen modes. Modes 1 to 12 have their own ids, and any other value, 0 included, falls to
     * the square. This numbering differs from the break skill from mode 6 onward because of the
     * schematic slot.
     */
    public int getModes(ManasSkillInstance instance) {
        return 13;
    }

    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "nightmareutils.block_place.circle";
            case 2 -> "nightmareutils.block_place.cube";
            case 3 -> "nightmareutils.block_place.rectangle";
            case 4 -> "nightmareutils.block_place.spiderweb";
            case 5 -> "nightmareutils.block_place.slash";
            case 6 -> "nightmareutils.block_place.schematic";
            case 7 -> "nightmareutils.block_place.ring";
            case 8 -> "nightmareutils.block_place.diamond";
            case 9 -> "nightmareutils.block_place.sphere";
            case 10 -> "nightmareutils.block_place.star";
            case 11 -> "nightmareutils.block_place.lemniscate";
            case 12 -> "nightmareutils.block_place.wave";
            default -> "nightmareutils.block_place.square";
        };
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        // A missing key reads as 0 and becomes the default size 1.
        float current = instance.getOrCreateTag().getFloat("shape_size");
        if (current <= 0.0F) {
            current = 1.0F;
        }
        // The size steps by 0.25 per scroll, up for a positive delta and down otherwise, and is
        // clamped to 0.5 to 4.0. For example, 0.75 steps down to 0.5 and then stays at 0.5.
        float next = (float) Math.max(0.5D, Math.min(4.0D, current + (delta > 0.0D ? 0.25D : -0.25D)));
        // At a bound nothing is written, marked dirty or shown.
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
        // Client-side presses stop here, so the schematic and block placement run only on the
        // server.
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
        // The distance grows with size: 4.75 at size 1 and 7.0 at size 4.
        BlockPos center = BlockShapeUtil.centerFromLook(
                entity.getEyePosition(),
                entity.getLookAngle(),
                4.0D + size * 0.75D
        );

        // Mode 6 returns after the schematic attempt, whether or not it succeeded, so no shape is
        // built. The player sees the boolean result.
        if (mode == 6 && entity.level() instanceof ServerLevel sl) {
            boolean ok = SchematicPlacementUtil.placeSchemFromResource(sl, center, "assets/schematic/house.schem");
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("Schematic place mode: " + ok), true);
            }
            return;
        }

        // Mode 6 has no case in resolveShape and would fall to the default square if it reached
        // here.
        Set<BlockPos> shape = resolveShape(center, mode, size);
        // The third argument grows by 7.5 per tick of age. Modes 9 to 12 pass 1 as the fourth
        // argument and modes 10 and up pass 1 as the fifth. The first flag is set only for the
        // lemniscate (11) and the second only for the wave (12).
        shape = BlockShapeUtil.transform(
                shape,
                center,
                entity.tickCount * 7.5D,
                mode >= 9 && mode <= 12 ? 1 : 0,
                mode >= 10 ? 1 : 0,
                mode == 11,
                mode == 12
        );
        // Star, lemniscate and wave are thinned with a factor of 0.82 before placing.
        if (mode >= 10) {
            shape = BlockShapeUtil.sample(shape, 0.82D);
        }
        // One block state is used for the whole shape.
        BlockState block = resolveBlock(mode);
        int placed = BlockPlacingUtil.place(entity.level(), entity, shape, block, true);
        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Placed blocks: " + placed + " (mode " + mode + ")"), true);
        }
    }

    /**
     * s is size × 2 rounded, at least 1. With s = 2, the circle gets 4, the rectangle 7 by 4, the
     * ring 4 and max(1, 0) = 1, and the default square 2.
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
        if (mode == 7) {
            return BlockShapeUtil.ring(center, 2 + s, Math.max(1, s / 3));
        }
        if (mode == 8) {
            return BlockShapeUtil.diamond(center, 2 + s);
        }
        if (mode == 9) {
            // With s = 2 the sphere gets 2/2 + 1 = 2, and with s = 8 it gets 5.
            return BlockShapeUtil.sphere(center, Math.max(1, s / 2 + 1));
        }
        if (mode == 10) {
            return BlockShapeUtil.star(center, 2 + s);
        }
        if (mode == 11) {
            // With s = 2 the lemniscate gets 48 and 5.0.
            return BlockShapeUtil.lemniscate(center, 36 + s * 6, 3.0D + s);
        }
        if (mode == 12) {
            return BlockShapeUtil.waveLine(center, 4 + s * 2, 2.0D + s * 0.5D);
        }
        return BlockShapeUtil.square(center, 1 + s / 2);
    }

    /**
     * Modes 4, 5 and 8 to 12 each get their own block. Every other mode, including circle, cube,
     * rectangle and ring, gets stone.
     */
    private static BlockState resolveBlock(int mode) {
        if (mode == 4) {
            return Blocks.COBWEB.defaultBlockState();
        }
        if (mode == 5) {
            return Blocks.FIRE.defaultBlockState();
        }
        if (mode == 8) {
            return Blocks.GLASS.defaultBlockState();
        }
        if (mode == 9) {
            return Blocks.GLOWSTONE.defaultBlockState();
        }
        if (mode == 10) {
            return Blocks.OBSIDIAN.defaultBlockState();
        }
        if (mode == 11) {
            return Blocks.CRYING_OBSIDIAN.defaultBlockState();
        }
        if (mode == 12) {
            return Blocks.SEA_LANTERN.defaultBlockState();
        }
        return Blocks.STONE.defaultBlockState();
    }

    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.block_place_test");
    }

    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.block_place_test.desc");
    }

    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/block_place_test.png");
    }
}
