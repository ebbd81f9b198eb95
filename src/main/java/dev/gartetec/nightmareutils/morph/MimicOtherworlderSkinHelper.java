/*
 * Turns otherworlder profiles into a texture CompoundTag for player-skin rendering. The tag holds
 * the texture property under "value" and a custom texture id under CUSTOM_TEXTURE_KEY. Null is
 * returned when a profile supplies neither. Names are matched against all profiles' display names,
 * preferring an exact match. fromOtherworlder packages an entity's UUID, display name and texture
 * tag into a record.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.service.OtherworlderProfileService;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves otherworlder profiles and display names to player skin texture tags.
 */
public final class MimicOtherworlderSkinHelper {

    /**
     * Key for the custom texture id inside the texture tag. customTexture reads it back as a
     * ResourceLocation.
     */
    public static final String CUSTOM_TEXTURE_KEY = "customTexture";

    private MimicOtherworlderSkinHelper() {
    }

    @Nullable
    public static CompoundTag texturesFromProfile(@Nullable final OtherworlderProfile profile) {
        if (profile == null) {
            return null;
        }
        final CompoundTag tag = new CompoundTag();
        // Tracks whether any field was written, so callers get null rather than an empty tag when
        // the profile has no usable texture data.
        boolean hasData = false;
        if (profile.texturePropertyValue != null && !profile.texturePropertyValue.isBlank()) {
            tag.putString("value", profile.texturePropertyValue);
            hasData = true;
        }
        if (profile.texture != null && !profile.texture.isBlank()) {
            tag.putString(CUSTOM_TEXTURE_KEY, profile.texture);
            hasData = true;
        }
        return hasData ? tag : null;
    }

    @Nullable
    public static OtherworlderProfile findProfileByName(@Nullable final String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        final String normalized = normalize(name);
        OtherworlderProfile exact = null;
        OtherworlderProfile fuzzy = null;
        for (OtherworlderProfile profile : OtherworlderProfileService.allProfiles()) {
            // Profiles with no display name are skipped; an empty name would otherwise be
            // contained in every query.
            if (profile.displayName == null || profile.displayName.isBlank()) {
                continue;
            }
            final String display = normalize(profile.displayName);
            if (display.equals(normalized)) {
                exact = profile;
                break;
            }
            // The fuzzy == null check keeps only the first partial match in iteration order, while
            // the loop keeps looking for an exact one.
            if (fuzzy == null && (display.contains(normalized) || normalized.contains(display))) {
                fuzzy = profile;
            }
        }
        return exact != null ? exact : fuzzy;
    }

    @Nullable
    public static CompoundTag resolveTexturesByName(@Nullable final String name) {
        return texturesFromProfile(findProfileByName(name));
    }

    @Nullable
    public static ResourceLocation customTexture(@Nullable final CompoundTag textures) {
        if (textures == null || !textures.contains(CUSTOM_TEXTURE_KEY)) {
            return null;
        }
        // tryParse yields null for a string that is not a valid resource id, so a malformed custom
        // texture produces no texture rather than an exception.
        return ResourceLocation.tryParse(textures.getString(CUSTOM_TEXTURE_KEY));
    }

    @Nullable
    public static MimicryPlayerSkinSource fromOtherworlder(final NightmareOtherworlderEntity entity) {
        // texturesFromProfile also accepts a null profile, so an unknown profile id ends in the
        // same null return as a profile without texture data.
        final OtherworlderProfile profile = OtherworlderProfileService.get(entity.profileId());
        final CompoundTag textures = texturesFromProfile(profile);
        if (textures == null) {
            return null;
        }
        return new MimicryPlayerSkinSource(entity.getUUID(), entity.getDisplayName().getString(), textures);
    }

    private static String normalize(final String value) {
        return value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Carrier for a mimicked skin: the source entity's UUID, its display name as plain text, and
     * the texture tag.
     */
    public record MimicryPlayerSkinSource(UUID uuid, String name, CompoundTag textures) {
    }
}
