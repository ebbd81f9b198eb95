/*
 * Server-side entry points for giving a player a morph shape, changing it, clearing it and syncing
 * it. Applying builds the shape through MimicShapeLoader, places it at the player's position and
 * rotation, and hands it to the player through MimicShapeAccess. Clearing passes a null shape with
 * variant -1. Applying and clearing do not send packets themselves; syncTo and syncToTracking
 * delegate to MimicMorphPackets.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.network.MimicMorphPackets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Apply / update / clear morph shapes server-side. */
public final class MimicShapeService {

    private MimicShapeService() {
    }

    public static boolean applyEntityShape(
            final ServerPlayer player,
            final ResourceLocation entityTypeId,
            final int variant,
            final CompoundTag entityNbt) {
        // Boolean wrapper that drops the failure code and detail; use applyEntityShapeResult when
        // the reason is needed.
        return applyEntityShapeResult(player, entityTypeId, variant, entityNbt).success();
    }

    public static MimicShapeLoader.LoadResult applyEntityShapeResult(
            final ServerPlayer player,
            final ResourceLocation entityTypeId,
            final int variant,
            final CompoundTag entityNbt) {
        if (player == null || entityTypeId == null) {
            return MimicShapeLoader.LoadResult.fail(MimicShapeLoader.Failure.MISSING_TYPE, null);
        }
        // Checked before loading, so no entity is built for a player without the morph hooks.
        if (!(player instanceof MimicShapeAccess)) {
            return MimicShapeLoader.LoadResult.fail(MimicShapeLoader.Failure.CREATE_FAILED, "no_shape_access");
        }
        final Level level = player.serverLevel();
        final MimicShapeLoader.LoadResult loaded = MimicShapeLoader.loadShape(level, entityTypeId, variant, entityNbt);
        if (!loaded.success()) {
            return loaded;
        }
        final LivingEntity shape = loaded.entity();
        // Copies the player's position and both rotations onto the new shape, so it starts out
        // matching the player.
        shape.setPos(player.getX(), player.getY(), player.getZ());
        shape.setYRot(player.getYRot());
        shape.setXRot(player.getXRot());
        // updateShape returns false only when the player lacks MimicShapeAccess, which the earlier
        // check rules out.
        if (!updateShape(player, shape, variant)) {
            return MimicShapeLoader.LoadResult.fail(MimicShapeLoader.Failure.CREATE_FAILED, "apply_shape");
        }
        return MimicShapeLoader.LoadResult.ok(shape);
    }

    public static boolean updateShape(
            final ServerPlayer player,
            @Nullable final LivingEntity shape,
            final int variant) {
        if (!(player instanceof MimicShapeAccess access)) {
            return false;
        }
        // Hands the shape and variant to the player's own hook; a null shape is passed through
        // unchanged.
        access.nightmareutils$applyMimicShape(shape, variant);
        return true;
    }

    public static void clearShape(final ServerPlayer player) {
        // Clearing is the same call with a null shape and variant -1.
        updateShape(player, null, -1);
    }

    @Nullable
    public static LivingEntity currentShape(final ServerPlayer player) {
        if (!(player instanceof MimicShapeAccess access)) {
            return null;
        }
        return access.nightmareutils$getMimicShape();
    }

    /**
     * Sends changed's shape state to the single viewer given.
     */
    public static void syncTo(final ServerPlayer changed, final ServerPlayer viewer) {
        MimicMorphPackets.sendShape(changed, viewer);
    }

    /**
     * Hands the broadcast of changed's shape state to MimicMorphPackets.broadcastShapeTracking.
     */
    public static void syncToTracking(final ServerPlayer changed) {
        MimicMorphPackets.broadcastShapeTracking(changed);
    }
}
