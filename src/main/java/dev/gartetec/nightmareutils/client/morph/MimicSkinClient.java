/*
 * Keeps, per player, the host whose skin that player's mimic shape should wear, and turns that
 * host into a PlayerSkin for rendering and GUI previews. setSkinHost stores or clears the host and
 * starts loading its skin through the skin manager. resolveHostSkin tries these sources in order:
 * the stored profile textures, the tab-list entry, the live player in the level, the skin
 * manager's finished load, and finally a custom texture. When none yields a skin, it logs once per
 * host and returns null. withHostSkin puts the host's skin in place of a player's own when one
 * resolves, and otherwise returns the original.
 */
package dev.gartetec.nightmareutils.client.morph;

import com.mojang.authlib.GameProfile;

import dev.gartetec.nightmareutils.NightmareUtilsMod;
import dev.gartetec.nightmareutils.morph.MimicOtherworlderSkinHelper;
import dev.gartetec.nightmareutils.morph.MimicSkinProfileService;

import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/** Client-side resolver for host skins on Mimic shapes and previews. */
public final class MimicSkinClient {
    /**
     * One host per player: its UUID, an optional name and an optional textures tag used to build
     * its game profile.
     */
    public record SkinHost(UUID id, @Nullable String name, @Nullable CompoundTag textures) {
        @Nullable
        public String name() {
            return name;
        }

        @Nullable
        public CompoundTag textures() {
            return textures;
        }
    }

    /**
     * Player UUID to host. Values are only ever Optional.of, so a missing key means the player has
     * no host.
     */
    private static final Map<UUID, Optional<SkinHost>> SKIN_HOST_BY_PLAYER = new ConcurrentHashMap<>();
    /**
     * Failure keys ("id|name") that have already been logged. A key is removed when that host is
     * set again.
     */
    private static final Set<String> LOGGED_SKIN_FAILURES = ConcurrentHashMap.newKeySet();

    private MimicSkinClient() {
    }

    public static void setSkinHost(UUID playerId, @Nullable UUID hostSkinId, @Nullable String hostSkinName, @Nullable CompoundTag hostTextures) {
        if (hostSkinId == null) {
            SKIN_HOST_BY_PLAYER.remove(playerId);
            NightmareUtilsMod.LOGGER.debug("Mimic skin host cleared for {}", playerId);
            return;
        }
        // The stored textures are a copy, so later changes to the caller's tag do not reach the
        // cached host.
        CompoundTag textures = hostTextures == null ? null : hostTextures.copy();
        SKIN_HOST_BY_PLAYER.put(playerId, Optional.of(new SkinHost(hostSkinId, hostSkinName, textures)));
        // Clearing the failure key lets a fresh failure for this host be logged again.
        LOGGED_SKIN_FAILURES.remove(failureKey(hostSkinId, hostSkinName));
        NightmareUtilsMod.LOGGER.debug("Mimic skin host set for {} -> {} ({}) textures={} customTexture={} offlineUuid={}",
                playerId,
                hostSkinName,
                hostSkinId,
                textures != null && textures.contains("value"),
                MimicOtherworlderSkinHelper.customTexture(textures),
                MimicSkinProfileService.isOfflineUuid(hostSkinId, hostSkinName));
        Minecraft mc = Minecraft.getInstance();
        GameProfile profile = MimicSkinProfileService.withTextures(hostSkinId, hostSkinName, textures);
        // Starts the skin manager's load for the host profile. The returned future is discarded
        // here, and resolveHostSkin reads the result later.
        mc.getSkinManager().getOrLoad(profile);
    }

    @Nullable
    public static SkinHost skinHostFor(AbstractClientPlayer player) {
        return skinHostFor(player.getUUID());
    }

    @Nullable
    public static SkinHost skinHostFor(UUID playerId) {
        Optional<SkinHost> host = SKIN_HOST_BY_PLAYER.get(playerId);
        // Map.get returns null for players with no entry, and that case is reported as null too.
        return host != null && host.isPresent() ? host.get() : null;
    }

    @Nullable
    public static ResourceLocation hostTexture(AbstractClientPlayer player) {
        SkinHost host = skinHostFor(player);
        if (host == null) {
            return null;
        }
        PlayerSkin skin = resolveHostSkin(host);
        return skin == null ? null : skin.texture();
    }

    /** Resolves a skin for GUI preview without a {@link AbstractClientPlayer} instance. */
    @Nullable
    public static PlayerSkin resolvePreviewSkin(UUID uuid, @Nullable String name, @Nullable CompoundTag textures) {
        if (uuid == null) {
            return null;
        }
        return resolveHostSkin(new SkinHost(uuid, name, textures));
    }

    @Nullable
    public static PlayerSkin resolveHostSkin(SkinHost host) {
        if (host == null) {
            return null;
        }
        Minecraft mc = Minecraft.getInstance();
        GameProfile profile = MimicSkinProfileService.withTextures(host.id(), host.name(), host.textures());
        boolean hasTextures = MimicSkinProfileService.hasTextures(profile);

        // With profile textures, the insecure skin is tried first. A result that is a built-in
        // default counts as a miss and resolution goes on.
        if (hasTextures) {
            PlayerSkin fromTextures = mc.getSkinManager().getInsecureSkin(profile);
            if (fromTextures != null && !isDefaultSkin(fromTextures)) {
                return fromTextures;
            }
        }

        // A default skin from the skin manager may only mean the textures are still loading; the
        // tab-list and live skins are the host's own, a default one included.
        if (mc.getConnection() != null) {
            PlayerInfo info = mc.getConnection().getPlayerInfo(host.id());
            if (info != null) {
                PlayerSkin tabSkin = info.getSkin();
                if (tabSkin != null) {
                    return tabSkin;
                }
            }
        }
        if (mc.level != null) {
            Player online = mc.level.getPlayerByUUID(host.id());
            if (online instanceof AbstractClientPlayer acp) {
                PlayerSkin live = acp.getSkin();
                if (live != null) {
                    return live;
                }
            }
        }
        if (hasTextures) {
            // The load future is read only if it has already finished, so this never blocks.
            // Otherwise the insecure skin is tried again.
            CompletableFuture<PlayerSkin> loaded = mc.getSkinManager().getOrLoad(profile);
            if (loaded.isDone()) {
                PlayerSkin resolved = loaded.getNow(null);
                if (resolved != null && !isDefaultSkin(resolved)) {
                    return resolved;
                }
            }
            PlayerSkin insecure = mc.getSkinManager().getInsecureSkin(profile);
            if (insecure != null && !isDefaultSkin(insecure)) {
                return insecure;
            }
        }

        // Last resort is a custom texture taken from the host's textures tag. It is wrapped as a
        // wide-model skin.
        ResourceLocation customTexture = MimicOtherworlderSkinHelper.customTexture(host.textures());
        if (customTexture != null) {
            return playerSkinFromTexture(customTexture);
        }
        logFailureOnce(host, hasTextures);
        return null;
    }

    private static PlayerSkin playerSkinFromTexture(ResourceLocation texture) {
        // The skin has only a texture: no URL, cape or elytra, a wide model, and it is marked not
        // secure.
        return new PlayerSkin(texture, null, null, null, PlayerSkin.Model.WIDE, false);
    }

    private static void logFailureOnce(SkinHost host, boolean hasTextures) {
        String key = failureKey(host.id(), host.name());
        // Set.add returns false when the key is already present, so each host is warned about only
        // once.
        if (!LOGGED_SKIN_FAILURES.add(key)) {
            return;
        }
        NightmareUtilsMod.LOGGER.warn("Mimic skin client failed for {} ({}): hasTextures={} offlineUuid={}",
                host.name(),
                host.id(),
                hasTextures,
                MimicSkinProfileService.isOfflineUuid(host.id(), host.name()));
    }

    private static String failureKey(UUID id, @Nullable String name) {
        // A null name leaves the key as the UUID followed by "|".
        return id + "|" + (name == null ? "" : name);
    }

    private static boolean isDefaultSkin(PlayerSkin skin) {
        // Null counts as a default skin. Otherwise a skin is default when its texture is one of the
        // built-in skins (e.g. "textures/entity/player/wide/steve.png"), ignoring case.
        if (skin == null) {
            return true;
        }
        String path = skin.texture().getPath().toLowerCase();
        return path.startsWith("textures/entity/player/");
    }

    public static PlayerSkin withHostSkin(AbstractClientPlayer player, PlayerSkin original) {
        SkinHost host = skinHostFor(player);
        if (host == null) {
            return original;
        }
        PlayerSkin resolved = resolveHostSkin(host);
        if (resolved == null) {
            return original;
        }
        // Builds a new PlayerSkin from every field of the resolved host skin.
        return new PlayerSkin(resolved.texture(), resolved.textureUrl(), resolved.capeTexture(), resolved.elytraTexture(), resolved.model(), resolved.secure());
    }
}
