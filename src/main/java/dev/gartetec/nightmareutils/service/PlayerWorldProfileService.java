/*
 * Entry points for player login, logout, death and post-tick events, each handed unchanged to the
 * matching OwnershipLifecycleService handler, which does all the work.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.service.ownership.OwnershipLifecycleService;

import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class PlayerWorldProfileService {
    private PlayerWorldProfileService() {
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        OwnershipLifecycleService.onLogin(event);
    }

    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        OwnershipLifecycleService.onLogout(event);
    }

    public static void onDeath(LivingDeathEvent event) {
        OwnershipLifecycleService.onDeath(event);
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        OwnershipLifecycleService.onPlayerTick(event);
    }
}
