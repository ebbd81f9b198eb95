package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.morph.MimicShapeService;
import dev.gartetec.nightmareutils.network.MimicMorphPackets;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 접속/트래킹 시 미믹 외형 동기화.
 */
public final class MimicMorphSyncService {
    private MimicMorphSyncService() {
    }

    /**
     * Only the joiner receives data here: its own mimicry state, and every other player's shape,
     * skin and mimicry state. Nothing about the joiner is sent to others.
     */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer joiner)) {
            return;
        }
        MimicMorphPackets.broadcastState(joiner, joiner);
        // 다른 접속자들의 변신 상태를 새 접속자에게 동기화
        for (ServerPlayer other : joiner.server.getPlayerList().getPlayers()) {
            if (other == joiner) {
                continue;
            }
            MimicShapeService.syncTo(other, joiner);
            MimicMorphPackets.sendSkin(other, joiner);
            MimicMorphPackets.broadcastState(other, joiner);
        }
    }

    /**
     * Both the tracked entity and the viewer must be server players. Only the viewer receives the
     * tracked player's shape, skin and mimicry state.
     */
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof ServerPlayer tracked)) {
            return;
        }
        if (!(event.getEntity() instanceof ServerPlayer viewer)) {
            return;
        }
        MimicShapeService.syncTo(tracked, viewer);
        MimicMorphPackets.sendSkin(tracked, viewer);
        MimicMorphPackets.broadcastState(tracked, viewer);
    }
}
