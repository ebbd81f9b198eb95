/*
 * Works out which skin a mimic should show for a target, returning the UUID, name, texture tag, a
 * source label and whether the UUID follows the offline-mode scheme. resolveForApply tries sources
 * in a fixed order and returns at the first match. The order is: an online player, usable stored
 * textures, an otherworlder profile found by name, the server profile cache by UUID and then by
 * name, an optional non-blocking profile fetch, and finally any stored tag with a value. A texture
 * tag holds a value string and an optional signature. encodeTextures and applyTextures convert
 * between that tag and a profile's textures property.
 */
package dev.gartetec.nightmareutils.morph;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import dev.gartetec.nightmareutils.NightmareUtilsMod;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

import org.jetbrains.annotations.Nullable;

/** Resolves skin textures from online players, stored data, the profile cache, or a profile fetch. */
public final class MimicSkinProfileService {

    /**
     * Property key under which profiles carry skin data. It is used both when reading textures and
     * when replacing them.
     */
    private static final String TEXTURES_KEY = "textures";

    private MimicSkinProfileService() {}

    public static GameProfile resolve(MinecraftServer server, UUID uuid, @Nullable String name) {
        // Network fetching is off by default here. The four-argument resolveForApply overload
        // turns it on instead.
        return resolve(server, uuid, name, false);
    }

    /**
     * @param allowNetworkFetch when false, never query Mojang session APIs.
     */
    public static GameProfile resolve(MinecraftServer server, UUID uuid, @Nullable String name, boolean allowNetworkFetch) {
        // No stored textures are passed, so only the online, otherworlder, cache and (if allowed)
        // fetch sources can supply textures. A null resolved name becomes the profile name mimic.
        ResolvedProfile resolved = resolveForApply(server, uuid, name, null, allowNetworkFetch);
        GameProfile profile = new GameProfile(resolved.uuid(), resolved.name() == null ? "mimic" : resolved.name());
        applyTextures(profile, resolved.textures());
        return profile;
    }

    public static ResolvedProfile resolveForApply(
            @Nullable MinecraftServer server,
            UUID targetUuid,
            @Nullable String targetName,
            @Nullable CompoundTag storedTextures
    ) {
        // Allows the network fetch by default.
        return resolveForApply(server, targetUuid, targetName, storedTextures, true);
    }

    public static ResolvedProfile resolveForApply(
            @Nullable MinecraftServer server,
            UUID targetUuid,
            @Nullable String targetName,
            @Nullable CompoundTag storedTextures,
            boolean allowNetworkFetch
    ) {
        // A null UUID gives a result with no textures and the source invalid_uuid, instead of
        // throwing.
        if (targetUuid == null) {
            NightmareUtilsMod.LOGGER.warn("Mimic skin resolve failed: null uuid");
            return new ResolvedProfile(new UUID(0, 0), targetName, null, "invalid_uuid", false);
        }

        ServerPlayer online = findOnlinePlayer(server, targetUuid, targetName);
        // An online player wins even when its profile has no textures property. Resolution then
        // stops with null textures.
        if (online != null) {
            GameProfile profile = online.getGameProfile();
            CompoundTag textures = encodeTextures(profile);
            boolean offline = isOfflineUuid(profile.getId(), profile.getName());
            NightmareUtilsMod.LOGGER.debug(
                    "Mimic skin resolved from online player {} uuid={} textures={} offlineUuid={}",
                    profile.getName(),
                    profile.getId(),
                    textures != null,
                    offline
            );
            return new ResolvedProfile(profile.getId(), profile.getName(), textures, "online_player", offline);
        }

        // Stored data is used this early only when it has a value or a custom texture and the
        // target UUID is not the offline UUID derived from the name. Offline stored data waits for
        // the last fallback.
        boolean storedOffline = isOfflineUuid(targetUuid, targetName);
        if (storedTextures != null && hasStoredSkinData(storedTextures) && !storedOffline) {
            NightmareUtilsMod.LOGGER.debug(
                    "Mimic skin resolved from stored textures for {} uuid={}",
                    targetName,
                    targetUuid
            );
            // The stored tag is copied, so later changes to the returned tag leave the caller's
            // tag alone.
            return new ResolvedProfile(targetUuid, targetName, storedTextures.copy(), "stored_textures", false);
        }

        CompoundTag otherworlderTextures = MimicOtherworlderSkinHelper.resolveTexturesByName(targetName);
        if (otherworlderTextures != null) {
            NightmareUtilsMod.LOGGER.debug(
                    "Mimic skin resolved from otherworlder profile for {}",
                    targetName
            );
            return new ResolvedProfile(targetUuid, targetName, otherworlderTextures, "otherworlder_profile", false);
        }

        // A cache hit counts only if it has a textures property and a UUID that is not
        // offline-derived. The UUID lookup is tried before the name lookup.
        if (server != null) {
            GameProfileCache cache = server.getProfileCache();
            if (cache != null) {
                Optional<GameProfile> cached = cache.get(targetUuid);
                if (cached.isPresent() && hasTextures(cached.get()) && !isOfflineUuid(cached.get().getId(), cached.get().getName())) {
                    NightmareUtilsMod.LOGGER.debug(
                            "Mimic skin resolved from cache uuid={} name={}",
                            cached.get().getId(),
                            cached.get().getName()
                    );
                    return new ResolvedProfile(
                            cached.get().getId(),
                            cached.get().getName(),
                            encodeTextures(cached.get()),
                            "profile_cache_uuid",
                            false
                    );
                }
                if (targetName != null && !targetName.isBlank()) {
                    cached = cache.get(targetName);
                    if (cached.isPresent() && hasTextures(cached.get()) && !isOfflineUuid(cached.get().getId(), cached.get().getName())) {
                        NightmareUtilsMod.LOGGER.debug(
                                "Mimic skin resolved from cache name={} uuid={}",
                                cached.get().getName(),
                                cached.get().getId()
                        );
                        return new ResolvedProfile(
                                cached.get().getId(),
                                cached.get().getName(),
                                encodeTextures(cached.get()),
                                "profile_cache_name",
                                false
                        );
                    }
                }
            }
        }

        // Runs only when fetching is allowed and a non-blank name exists, because the fetch is
        // keyed by name.
        if (allowNetworkFetch && targetName != null && !targetName.isBlank()) {
            try {
                // The fetch result is only taken if already complete, so the server thread never
                // waits on it; a fetch still running reads as empty. Any failure is logged below,
                // and resolution goes on to the stored fallback.
                Optional<GameProfile> fetched = SkullBlockEntity.fetchGameProfile(targetName).getNow(Optional.empty());
                if (fetched.isPresent()) {
                    GameProfile profile = fetched.get();
                    if (hasTextures(profile) && !isOfflineUuid(profile.getId(), profile.getName())) {
                        NightmareUtilsMod.LOGGER.debug(
                                "Mimic skin resolved from Mojang fetch name={} uuid={}",
                                profile.getName(),
                                profile.getId()
                        );
                        return new ResolvedProfile(
                                profile.getId(),
                                profile.getName(),
                                encodeTextures(profile),
                                "mojang_fetch",
                                false
                        );
                    }
                    NightmareUtilsMod.LOGGER.warn(
                            "Mimic skin Mojang fetch for {} returned profile without textures or offline uuid {}",
                            targetName,
                            profile.getId()
                    );
                } else {
                    NightmareUtilsMod.LOGGER.warn("Mimic skin Mojang fetch for {} returned empty profile", targetName);
                }
            } catch (Exception e) {
                NightmareUtilsMod.LOGGER.warn("Mimic skin Mojang fetch failed for {}: {}", targetName, e.toString());
            }
        }

        // Last resort is any stored tag with a value, even one tied to an offline UUID; its
        // offline flag is passed through. A tag that holds only a custom texture is not used here.
        if (storedTextures != null && storedTextures.contains("value")) {
            NightmareUtilsMod.LOGGER.warn(
                    "Mimic skin falling back to stored textures for {} uuid={} offlineUuid={}",
                    targetName,
                    targetUuid,
                    storedOffline
            );
            return new ResolvedProfile(targetUuid, targetName, storedTextures.copy(), "stored_fallback", storedOffline);
        }

        NightmareUtilsMod.LOGGER.warn(
                "Mimic skin resolve failed for {} uuid={} offlineUuid={} (no online player, cache, fetch, or stored textures)",
                targetName,
                targetUuid,
                storedOffline
        );
        // No source matched. Textures are null, so the result's hasTextures answers false.
        return new ResolvedProfile(targetUuid, targetName, null, "none", storedOffline);
    }

    @Nullable
    private static ServerPlayer findOnlinePlayer(@Nullable MinecraftServer server, UUID uuid, @Nullable String name) {
        if (server == null) {
            return null;
        }
        // The UUID lookup comes first, and the name is tried only when that UUID is not online.
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if (online != null) {
            return online;
        }
        if (name != null && !name.isBlank()) {
            return server.getPlayerList().getPlayerByName(name);
        }
        return null;
    }

    /**
     * True when the UUID equals the name-based UUID that offline-mode servers derive from
     * OfflinePlayer: plus the name in UTF-8. A null UUID or a null or blank name answers false, so
     * such targets are treated as not offline.
     */
    public static boolean isOfflineUuid(UUID uuid, @Nullable String name) {
        if (uuid == null || name == null || name.isBlank()) {
            return false;
        }
        return uuid.equals(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public static boolean hasTextures(GameProfile profile) {
        return profile != null && profile.getProperties().containsKey(TEXTURES_KEY);
    }

    private static boolean hasStoredSkinData(CompoundTag textures) {
        // Accepts either a value string or a custom texture recognised by the otherworlder helper.
        return textures.contains("value")
                || MimicOtherworlderSkinHelper.customTexture(textures) != null;
    }

    @Nullable
    public static CompoundTag encodeTextures(GameProfile profile) {
        if (profile == null) {
            return null;
        }
        // Only the first textures property is encoded. The signature is added only when the
        // property has one.
        Collection<Property> properties = profile.getProperties().get(TEXTURES_KEY);
        if (properties == null || properties.isEmpty()) {
            return null;
        }
        Property property = properties.iterator().next();
        CompoundTag tag = new CompoundTag();
        tag.putString("value", property.value());
        if (property.signature() != null) {
            tag.putString("signature", property.signature());
        }
        return tag;
    }

    public static GameProfile withTextures(UUID uuid, @Nullable String name, @Nullable CompoundTag textures) {
        // A null or blank name becomes mimic.
        String resolvedName = name == null || name.isBlank() ? "mimic" : name;
        GameProfile profile = new GameProfile(uuid, resolvedName);
        applyTextures(profile, textures);
        return profile;
    }

    public static void applyTextures(GameProfile profile, @Nullable CompoundTag textures) {
        // Without a value this does nothing, and any existing textures property on the profile
        // stays as it is.
        if (profile == null || textures == null || !textures.contains("value")) {
            return;
        }
        String value = textures.getString("value");
        String signature = textures.contains("signature") ? textures.getString("signature") : null;
        // Old entries are removed first, so the profile ends up with exactly one textures
        // property.
        profile.getProperties().removeAll(TEXTURES_KEY);
        profile.getProperties().put(TEXTURES_KEY, new Property(TEXTURES_KEY, value, signature));
    }

    public record ResolvedProfile(
            UUID uuid,
            @Nullable String name,
            @Nullable CompoundTag textures,
            String source,
            boolean offlineUuid
    ) {
        /**
         * A blank value does not count. A tag without a usable value still passes if it holds a
         * custom texture.
         */
        public boolean hasTextures() {
            if (textures == null) {
                return false;
            }
            if (textures.contains("value") && !textures.getString("value").isBlank()) {
                return true;
            }
            return MimicOtherworlderSkinHelper.customTexture(textures) != null;
        }
    }
}
