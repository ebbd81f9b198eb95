/*
 * Applies server-synced mimic data to players on the client. applyShape sets or clears the living
 * shape a player is disguised as, and applyMimicryState stores or removes that player's mimicry
 * tag in its persistent data. applyShape finds the target as the local player or through the
 * client level, and it acts only when the target implements MimicShapeAccess. It builds a new
 * shape entity only when the entity type changes; otherwise it keeps the current one and reapplies
 * the variant. In both cases the shape is then moved onto the player's position and rotation and
 * made inert.
 */
package dev.gartetec.nightmareutils.client.morph;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.mimicry.MimicryState;
import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicShapeLoader;
import dev.gartetec.nightmareutils.morph.variant.MimicVariantRegistry;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

public final class MimicMorphClientHandlers {
    private MimicMorphClientHandlers() {
    }

    public static void applyShape(UUID playerId, String typeId, int variant, CompoundTag entityTag) {
        Player clientPlayer = Minecraft.getInstance().player;
        if (clientPlayer == null || clientPlayer.level() == null) {
            return;
        }
        // The local player is matched by UUID directly; any other player is looked up in the
        // client level and may be absent.
        Player syncTarget = playerId.equals(clientPlayer.getUUID())
                ? clientPlayer
                : clientPlayer.level().getPlayerByUUID(playerId);
        if (!(syncTarget instanceof MimicShapeAccess access)) {
            return;
        }
        // This type id is the clear signal. The shape is removed with variant -1, and the player's
        // dimensions are refreshed so its hitbox is no longer sized by the old shape.
        if ("minecraft:empty".equals(typeId)) {
            access.nightmareutils$setMimicShape(null, -1);
            syncTarget.refreshDimensions();
            return;
        }
        ResourceLocation resolvedId = ResourceLocation.tryParse(typeId);
        if (resolvedId == null) {
            NightmareUtilsMod.LOGGER.debug("Mimic client shape sync: invalid type {}", typeId);
            return;
        }
        // Works on a copy, so sanitizing the tag and adding "id" never alter the caller's tag.
        CompoundTag loadTag = entityTag == null ? new CompoundTag() : entityTag.copy();
        MimicShapeLoader.sanitizeForMorph(loadTag);
        // EntityType.by reads the type from the "id" key, so "id" is written after sanitizing.
        loadTag.putString("id", typeId);
        Optional<EntityType<?>> type = EntityType.by(loadTag);
        if (type.isEmpty()) {
            NightmareUtilsMod.LOGGER.debug("Mimic client shape sync: unknown type {}", typeId);
            return;
        }
        LivingEntity shape = access.nightmareutils$getMimicShape();
        // With an unchanged type the existing shape entity is kept, along with its state, and only
        // the variant is reapplied.
        boolean typeChanged = shape == null || !type.get().equals(shape.getType());
        if (typeChanged) {
            MimicShapeLoader.LoadResult loaded = MimicShapeLoader.loadShape(syncTarget.level(), resolvedId, variant, loadTag);
            if (loaded.success()) {
                shape = loaded.entity();
            } else {
                // Fallback for when the loader fails: create a bare entity of the type, load the
                // sanitized NBT without "id", then apply the variant and make it inert. The
                // unchecked cast treats the type as a living one.
                @SuppressWarnings("unchecked")
                EntityType<? extends LivingEntity> livingType = (EntityType<? extends LivingEntity>) type.get();
                shape = livingType.create(syncTarget.level());
                if (shape != null) {
                    CompoundTag nbt = loadTag.copy();
                    nbt.remove("id");
                    if (!nbt.isEmpty()) {
                        shape.load(nbt);
                    }
                    MimicVariantRegistry.apply(shape, variant);
                    shape.setInvulnerable(true);
                    shape.setNoGravity(true);
                    if (shape instanceof Mob mob) {
                        mob.setNoAi(true);
                    }
                }
            }
            // If creation returned null, a null shape is stored with the variant. Dimensions are
            // refreshed because the type, and so the size, changed.
            access.nightmareutils$setMimicShape(shape, variant);
            syncTarget.refreshDimensions();
        } else {
            access.nightmareutils$setMimicShape(shape, variant);
            MimicVariantRegistry.apply(shape, variant);
        }
        // Places the shape on the player and sets its previous position to the player's previous
        // position, so interpolation starts where the player was. It is made invulnerable,
        // gravity-free and, for mobs, AI-free on every sync.
        if (shape != null) {
            shape.setPos(syncTarget.getX(), syncTarget.getY(), syncTarget.getZ());
            shape.xo = syncTarget.xOld;
            shape.yo = syncTarget.yOld;
            shape.zo = syncTarget.zOld;
            shape.setYRot(syncTarget.getYRot());
            shape.setXRot(syncTarget.getXRot());
            shape.setYHeadRot(syncTarget.getYHeadRot());
            shape.setInvulnerable(true);
            shape.setNoGravity(true);
            if (shape instanceof Mob mob) {
                mob.setNoAi(true);
            }
        }
    }

    /** Writes the synced mimicry state into that player's client copy; an empty tag removes it. */
    public static void applyMimicryState(UUID playerId, CompoundTag state) {
        Player clientPlayer = Minecraft.getInstance().player;
        // Unlike applyShape, even the local player is found through the level lookup, and nothing
        // happens if there is no client player or no match.
        Player target = clientPlayer == null ? null : clientPlayer.level().getPlayerByUUID(playerId);
        if (target == null) {
            return;
        }
        if (state.isEmpty()) {
            target.getPersistentData().remove(MimicryState.TAG_STATE);
        } else {
            target.getPersistentData().put(MimicryState.TAG_STATE, state);
        }
    }
}
