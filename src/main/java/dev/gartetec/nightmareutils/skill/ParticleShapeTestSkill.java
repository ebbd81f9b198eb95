/*
 * Draws one of nine flame particle shapes around the caster when the skill key is pressed, with a
 * size the player changes by scrolling. onScroll stores the size as the float "shape_size" in the
 * skill instance's tag, and onPressed reads it back, so the two share that tag entry as their only
 * state. Nothing is drawn unless the caster is in a server level and the nightmareutilstest game
 * rule is on. Each mode turns the size into the arguments for one ParticleShapeUtil call.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.api.ParticleShapeUtil;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class ParticleShapeTestSkill extends Skill {
    public ParticleShapeTestSkill() {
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
        return 9;
    }

    /**
     * Modes 1 through 8 map to their own translation keys. Every other mode number falls to the
     * dynamic ring key, which matches the final else branch in onPressed.
     */
    @Override
    public String getModeId(ManasSkillInstance instance, int mode) {
        return switch (mode) {
            case 1 -> "nightmareutils.particle.square";
            case 2 -> "nightmareutils.particle.slash";
            case 3 -> "nightmareutils.particle.spiral";
            case 4 -> "nightmareutils.particle.ring";
            case 5 -> "nightmareutils.particle.rose";
            case 6 -> "nightmareutils.particle.double_helix";
            case 7 -> "nightmareutils.particle.lissajous";
            case 8 -> "nightmareutils.particle.torus_knot";
            default -> "nightmareutils.particle.dynamic_ring";
        };
    }

    /**
     * Steps the stored size by 0.25 per scroll notch, clamped to the range 0.5 to 4.0. A delta of
     * exactly zero counts as a downward step, because only a positive delta adds.
     */
    @Override
    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
        float size = instance.getOrCreateTag().getFloat("shape_size");
        // A missing tag entry reads as 0, so an unset or non-positive size is treated as 1.0
        // before stepping.
        if (size <= 0.0F) {
            size = 1.0F;
        }

        // For example, a size of 1.0 scrolled up becomes 1.25. A size of 4.0 scrolled up computes
        // 4.25, which is clamped back to 4.0.
        float newSize = (float) Math.max(0.5D, Math.min(4.0D, size + (delta > 0.0D ? 0.25D : -0.25D)));
        // When the clamp leaves the value unchanged, the method returns without rewriting the tag,
        // marking the instance dirty or showing a message.
        if (Math.abs(newSize - size) < 1.0E-4F) {
            return;
        }

        instance.getOrCreateTag().putFloat("shape_size", newSize);
        instance.markDirty();

        if (entity instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal("Shape size: " + String.format("%.2f", newSize)), true);
        }
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        // Particles are sent through a ServerLevel, so client-side calls return silently.
        if (!(entity.level() instanceof ServerLevel level)) {
            return;
        }
        if (!level.getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            if (entity instanceof ServerPlayer player) {
                player.displayClientMessage(Component.literal("nightmareutilstest gamerule is false."), true);
            }
            return;
        }

        // The shapes are centred one block above the entity's feet. Grid-based shapes use the
        // block that contains that point.
        Vec3 center = entity.position().add(0.0D, 1.0D, 0.0D);
        float size = instance.getOrCreateTag().getFloat("shape_size");
        if (size <= 0.0F) {
            size = 1.0F;
        }
        // Sizes below 0.5 that did not come from scrolling are raised to 0.5 here.
        double s = Math.max(0.5D, size);
        BlockPos blockCenter = BlockPos.containing(center.x, center.y, center.z);

        if (mode == 1) {
            // With s = 1.0 the distance is round(2 + 2) = 4. With s = 0.5 it is round(3) = 3.
            int distance = Math.max(1, (int) Math.round(2.0D + s * 2.0D));
            ParticleShapeUtil.flameSquare(level, blockCenter, distance);
        } else if (mode == 2) {
            // With s = 1.0 the distance is round(3 + 3) = 6. With s = 0.5 it is round(4.5) = 5.
            int distance = Math.max(2, (int) Math.round(3.0D + s * 3.0D));
            ParticleShapeUtil.flameSlash(level, blockCenter, distance);
        } else if (mode == 3) {
            ParticleShapeUtil.flameSpiral(level, center, 3, 60, 0.5D, 1.2D + s, 2.0D + s);
        } else if (mode == 4) {
            ParticleShapeUtil.flameRing(level, center, 42, 1.6D + s * 1.2D, 0.0D);
        } else if (mode == 5) {
            ParticleShapeUtil.flameRose(level, center, 5, 80, 1.4D + s * 1.2D);
        } else if (mode == 6) {
            ParticleShapeUtil.flameHelixDouble(level, center, 70, 0.8D + s * 0.7D, 1.6D + s * 1.6D);
        } else if (mode == 7) {
            ParticleShapeUtil.flameLissajous(level, center, 90, 1.2D + s * 1.2D, 1.0D + s, 3, 2, Math.PI / 2.0D);
        } else if (mode == 8) {
            ParticleShapeUtil.flameTorusKnot(level, center, 120, 1.0D + s, 0.4D + s * 0.35D, 2, 3);
        } else {
            // The argument built from tickCount changes with the entity's age, so presses on
            // different ticks pass different values.
            ParticleShapeUtil.flameDynamicRing(level, center, 72, 1.2D + s * 1.0D, 0.0D, entity.tickCount * 0.08D, 0.1D + s * 0.08D);
        }
    }

    @Override
    @Nullable
    public MutableComponent getName() {
        return Component.translatable("skill.nightmareutils.particle_shape_test");
    }

    @Override
    public MutableComponent getSkillDescription() {
        return Component.translatable("skill.nightmareutils.particle_shape_test.desc");
    }

    @Override
    public ResourceLocation getSkillIcon() {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/skill/particle_shape_test.png");
    }
}
