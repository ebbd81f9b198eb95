package dev.gartetec.nightmareutils.compat;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * Optional compatibility with mysticism (dragonoid). All access is reflective so this mod does not require it.
 */
public final class MysticismCompat {

    public static final ResourceLocation DRAGONOID = ResourceLocation.fromNamespaceAndPath("mysticism", "dragonoid");

    private static final String MYSTICISM_RACES = "io.github.Memoires.mysticism.registry.race.MysticismRaces";

    /**
     * Null until the first isLoaded call, then cached for the process. Concurrent first calls may
     * each probe, but they store the same result.
     */
    private static volatile Boolean loaded;

    private MysticismCompat() {
    }

    public static boolean isLoaded() {
        if (loaded == null) {
            try {
                Class.forName(MYSTICISM_RACES);
                loaded = true;
            } catch (ClassNotFoundException ex) {
                loaded = false;
            }
        }
        return loaded;
    }

    public static boolean isDragonoidRace(ResourceLocation raceId) {
        return DRAGONOID.equals(raceId);
    }

    /**
     * Call after a race has been applied to the player.
     * If mysticism is present and the new race is a mysticism race other than dragonoid,
     * the player's mysticism element assignment is reset; dragonoid is left untouched.
     */
    public static void onRaceMimicApplied(ServerPlayer player, ResourceLocation mimicRaceId) {
        // Does nothing without mysticism or with a null player or race id.
        if (!isLoaded() || player == null || mimicRaceId == null) {
            return;
        }
        if (isDragonoidRace(mimicRaceId)) {
            return;
        }
        // Non-dragonoid mysticism race: clear mysticism element data.
        if ("mysticism".equals(mimicRaceId.getNamespace())) {
            stripMysticismAssignments(player);
        }
    }

    /**
     * Any reflective failure is swallowed, so the player simply keeps their element.
     */
    private static void stripMysticismAssignments(ServerPlayer player) {
        try {
            Class<?> storages = Class.forName("io.github.Memoires.mysticism.storage.MysticismStorages");
            Method resetElement = storages.getMethod("resetElement", LivingEntity.class);
            resetElement.invoke(null, player);
        } catch (ReflectiveOperationException ignored) {
            // Mysticism missing or API changed.
        }
    }
}
