/*
 * Ties a server player's mimicry state to login, respawn, death and tick events. Login captures
 * the true form if none is stored, then restores any active appearance. Respawn restores the
 * appearance and sends the state to tracking players. Death clears an active mimic without
 * restoring the appearance. Each tick updates the boss bar and every twentieth tick syncs the idle
 * true form.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.mimicry.MimicryBossBarHelper;
import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.mimicry.MimicryState;
import dev.gartetec.nightmareutils.network.MimicMorphPackets;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 미믹리 로그인·리스폰·사망·틱 라이프사이클.
 */
public final class MimicryLifecycleService {
    private MimicryLifecycleService() {
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MimicryState.captureTrueFormIfAbsent(player);
        MimicryService.restoreActiveAppearance(player);
    }

    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            MimicryService.restoreActiveAppearance(player);
            MimicMorphPackets.broadcastStateTracking(player);
        }
    }

    /** 사망 시 활성 미믹 상태를 복원 없이 해제한다. */
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Players without an active mimic need no clearing.
        if (!MimicryState.isActive(player)) {
            return;
        }
        MimicryService.clearMimicWithoutRestore(player);
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        MimicryBossBarHelper.tick(player);
        // The boss bar updates every tick, but the true-form sync runs only when tickCount is a
        // multiple of 20: at 20 ticks per second that is once a second, for example at ticks 0, 20
        // and 40.
        if (player.tickCount % 20 != 0) {
            return;
        }
        MimicryState.syncTrueFormIfIdle(player);
    }
}
