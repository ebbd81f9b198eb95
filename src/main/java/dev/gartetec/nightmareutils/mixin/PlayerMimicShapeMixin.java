/*
 * Stores a mimic shape entity and its variant number on each player and exposes them through the
 * shape access interface. The plain setter only records the two values. The apply method also
 * refreshes the player's dimensions so the hitbox override takes effect at once, and on the server
 * it pushes the change to players tracking this one. The variant starts at -1 until a shape is
 * first set.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicShapeService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** adds mimic shape state and re-applies dimensions when the shape changes */
@Mixin(Player.class)
public abstract class PlayerMimicShapeMixin implements MimicShapeAccess {
    @Unique
    @Nullable
    private LivingEntity nightmareutils$mimicShape;

    @Unique
    private int nightmareutils$mimicShapeVariant = -1;

    @Override
    @Unique
    public LivingEntity nightmareutils$getMimicShape() {
        return this.nightmareutils$mimicShape;
    }

    @Override
    @Unique
    public int nightmareutils$getMimicShapeVariant() {
        return this.nightmareutils$mimicShapeVariant;
    }

    @Override
    @Unique
    public void nightmareutils$setMimicShape(@Nullable LivingEntity shape, int variant) {
        this.nightmareutils$mimicShape = shape;
        this.nightmareutils$mimicShapeVariant = variant;
    }

    @Override
    @Unique
    public void nightmareutils$applyMimicShape(@Nullable LivingEntity shape, int variant) {
        Player player = (Player) (Object) this;
        this.nightmareutils$mimicShape = shape;
        this.nightmareutils$mimicShapeVariant = variant;
        player.refreshDimensions();
        if (!player.level().isClientSide() && player instanceof ServerPlayer serverPlayer) {
            MimicShapeService.syncToTracking(serverPlayer);
        }
    }
}
