/*
 * Builds the LivingEntity used as a morph shape from an entity type id and optional NBT. Creation
 * first tries vanilla's tag factory with sanitized NBT. Next it tries a plain create followed by
 * load. Only when both fail does it probe the type to tell a non-living type from a general
 * failure. A successful shape gets its variant applied, is made invulnerable and gravity-free, and
 * has AI disabled if it is a Mob. Failures come back as a LoadResult with a Failure code and an
 * optional detail, usually the type id.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.morph.variant.MimicVariantRegistry;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Builds invulnerable, gravity-free, AI-less morph shape entities from a type id and optional NBT. */
public final class MimicShapeLoader {

    /**
     * Failure reasons. Each carries a short key string that callers can build a message from.
     */
    public enum Failure {
        MISSING_TYPE("unknown_entity"),
        NOT_LIVING("not_living"),
        CREATE_FAILED("create_failed"),
        LOAD_FAILED("load_failed");

        private final String langKey;

        Failure(final String langKey) {
            this.langKey = langKey;
        }

        public String langKey() {
            return langKey;
        }
    }

    public record LoadResult(
            @Nullable LivingEntity entity,
            @Nullable Failure failure,
            @Nullable String detail) {
        /**
         * Success depends only on having an entity. A failed result holds null there plus a
         * Failure.
         */
        public boolean success() {
            return entity != null;
        }

        public static LoadResult ok(final LivingEntity entity) {
            return new LoadResult(entity, null, null);
        }

        public static LoadResult fail(final Failure failure, @Nullable final String detail) {
            return new LoadResult(null, failure, detail);
        }
    }

    private MimicShapeLoader() {
    }

    public static LoadResult loadShape(
            final Level level,
            final ResourceLocation typeId,
            final int variant,
            @Nullable final CompoundTag sourceNbt) {
        // A null level or id is reported as a missing type with no detail.
        if (level == null || typeId == null) {
            return LoadResult.fail(Failure.MISSING_TYPE, null);
        }
        // Unregistered ids resolve to an empty Optional and are reported with the id as detail.
        final EntityType<?> type = EntityType.byString(typeId.toString()).orElse(null);
        if (type == null) {
            return LoadResult.fail(Failure.MISSING_TYPE, typeId.toString());
        }

        // The tag factory is tried first because it applies the NBT while creating. The
        // create-then-load path is the fallback when that returns nothing or throws.
        LivingEntity shape = tryTagCreate(level, typeId, sourceNbt);
        if (shape == null) {
            shape = tryCreateAndLoad(level, type, sourceNbt);
        }
        if (shape == null) {
            // The probe entity only classifies the failure. A non-living probe is discarded and
            // reported as NOT_LIVING; a null or living probe gives CREATE_FAILED.
            final Entity probe = type.create(level);
            if (probe != null && !(probe instanceof LivingEntity)) {
                probe.discard();
                return LoadResult.fail(Failure.NOT_LIVING, typeId.toString());
            }
            return LoadResult.fail(Failure.CREATE_FAILED, typeId.toString());
        }
        finishShape(shape, variant);
        return LoadResult.ok(shape);
    }

    /**
     * Applied only to successfully built shapes, after all NBT has been loaded, so these flags
     * override any values the source NBT carried.
     */
    private static void finishShape(final LivingEntity shape, final int variant) {
        MimicVariantRegistry.apply(shape, variant);
        shape.setInvulnerable(true);
        shape.setNoGravity(true);
        if (shape instanceof Mob mob) {
            mob.setNoAi(true);
        }
    }

    /**
     * Creates the entity through vanilla's tag-based factory, using the sanitized
     * source NBT with the type id added.
     */
    @Nullable
    private static LivingEntity tryTagCreate(
            final Level level,
            final ResourceLocation typeId,
            @Nullable final CompoundTag sourceNbt) {
        try {
            // Works on a copy, so the caller's NBT is never changed. An absent source gives an
            // empty tag holding just the id.
            final CompoundTag tag = sourceNbt != null ? sourceNbt.copy() : new CompoundTag();
            sanitizeForMorph(tag);
            // Overwrites any id in the source NBT, so the factory always builds the requested
            // type.
            tag.putString("id", typeId.toString());
            final Optional<Entity> loaded = EntityType.create(tag, level);
            if (loaded.isEmpty() || !(loaded.get() instanceof LivingEntity living)) {
                return null;
            }
            return living;
        } catch (final Exception e) {
            NightmareUtilsMod.LOGGER.debug("Mimic tag entity create failed for {}: {}", typeId, e.toString());
            return null;
        }
    }

    @Nullable
    private static LivingEntity tryCreateAndLoad(
            final Level level,
            final EntityType<?> type,
            @Nullable final CompoundTag sourceNbt) {
        try {
            final Entity created = type.create(level);
            // A non-living entity is discarded before returning null, so it does not remain
            // attached to the level.
            if (!(created instanceof LivingEntity shape)) {
                if (created != null) {
                    created.discard();
                }
                return null;
            }
            // Null or empty NBT skips loading, leaving the freshly created entity with its default
            // state.
            if (sourceNbt != null && !sourceNbt.isEmpty()) {
                final CompoundTag tag = sourceNbt.copy();
                sanitizeForMorph(tag);
                // The id key is dropped because the type is already fixed by the created entity.
                tag.remove("id");
                shape.load(tag);
            }
            return shape;
        } catch (final Exception e) {
            NightmareUtilsMod.LOGGER.debug(
                    "Mimic entity create/load failed for {}: {}",
                    EntityType.getKey(type),
                    e.toString());
            return null;
        }
    }

    /**
     * Strips keys in place that would tie a shape to an identity, position, motion, rotation,
     * mount or world, plus brain data and several extra top-level keys. A null tag is ignored.
     */
    public static void sanitizeForMorph(final CompoundTag tag) {
        if (tag == null) {
            return;
        }
        tag.remove("UUID");
        tag.remove("Pos");
        tag.remove("Motion");
        tag.remove("Rotation");
        tag.remove("Passengers");
        tag.remove("Riding");
        tag.remove("Vehicle");
        tag.remove("Dimension");
        tag.remove("WorldUUIDMost");
        tag.remove("WorldUUIDLeast");
        tag.remove("Brain");
        tag.remove("BukkitValues");
        tag.remove("Paper");
        tag.remove("NeigeItems");
    }
}
