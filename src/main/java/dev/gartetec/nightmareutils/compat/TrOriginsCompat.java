/*
 * Detects trorigins by probing for its storage class and classifies race ids as origin races. On
 * request it strips a server player's true dragon claim through reflective calls into that mod.
 * isLoaded caches the probe result once. stripTrueDragonClaim depends on that result and on the
 * player having a running server, and returns silently otherwise.
 */
package dev.gartetec.nightmareutils.compat;

import java.lang.reflect.Method;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Optional compatibility with trorigins. All access is reflective so this mod does not require it.
 */
public final class TrOriginsCompat {

    public static final ResourceLocation TRUE_DRAGON = ResourceLocation.fromNamespaceAndPath("trorigins", "true_dragon");
    public static final ResourceLocation MYSTIC_ANGEL_OF_ORIGIN = ResourceLocation.fromNamespaceAndPath("trorigins", "mystic_angel_of_origin");
    public static final ResourceLocation PRIMORDIAL_DAEMON_LORD = ResourceLocation.fromNamespaceAndPath("trorigins", "primordial_daemon_lord");

    private static final String ORIGINS_STORAGES = "io.github.dranyas.trorigins.storage.OriginsStorages";

    /**
     * Stays null until the first isLoaded call. Racing first calls may both probe, but they store
     * the same result.
     */
    private static volatile Boolean loaded;

    private TrOriginsCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            try {
                Class.forName(ORIGINS_STORAGES);
                loaded = true;
            } catch (ClassNotFoundException ex) {
                loaded = false;
            }
        }
        return loaded;
    }

    public static boolean isTrueDragonRace(@Nullable ResourceLocation raceId) {
        return TRUE_DRAGON.equals(raceId);
    }

    /**
     * Any id in the trorigins namespace returns true, which already covers the three named
     * constants. A null id returns false.
     */
    public static boolean isOriginRace(@Nullable ResourceLocation raceId) {
        if (raceId == null) {
            return false;
        }
        return TRUE_DRAGON.equals(raceId)
                || MYSTIC_ANGEL_OF_ORIGIN.equals(raceId)
                || PRIMORDIAL_DAEMON_LORD.equals(raceId)
                || "trorigins".equals(raceId.getNamespace());
    }

    /**
     * Two steps run in order: first the dragon element on the player is reset, then the player's
     * UUID is removed from the true dragon storage. If the second lookup fails, the reset from the
     * first step has already happened. All reflection failures are swallowed.
     */
    public static void stripTrueDragonClaim(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer) || !isLoaded()) {
            return;
        }
        MinecraftServer server = serverPlayer.getServer();
        if (server == null) {
            return;
        }
        try {
            Class<?> storages = Class.forName(ORIGINS_STORAGES);
            Method resetElement = storages.getMethod("resetDragonElement", LivingEntity.class);
            resetElement.invoke(null, player);

            Method getStorage = storages.getMethod("getTrueDragonStorageFrom", Level.class);
            // The storage always comes from the overworld, whatever dimension the player is in.
            // The target is null because the method is static.
            Object dragonStorage = getStorage.invoke(null, server.overworld());
            if (dragonStorage != null) {
                Method removeOwner = dragonStorage.getClass().getMethod("removeOwner", UUID.class);
                removeOwner.invoke(dragonStorage, player.getUUID());
            }
        } catch (ReflectiveOperationException ignored) {
            // trorigins missing or API changed.
        }
    }
}
