/*
 * Connects Tensura taming and NeoForge player events to the ownership and name-tree services. init
 * registers the post-tame listener once. The other handlers are meant to be subscribed to their
 * events elsewhere: each updates the name tree where it applies and then records a
 * PlayerWorldProfileSavedData snapshot tagged with the reason.
 */
package dev.gartetec.nightmareutils.service.ownership;

import dev.gartetec.nightmareutils.service.PlayerWorldProfileSavedData;

import io.github.manasmods.tensura.event.TensuraEntityEvents;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Tensura post-tame sync + player tree lifecycle hooks.
 */
public final class OwnershipLifecycleService {
	private static boolean registered;

	private OwnershipLifecycleService() {
	}

	public static void init() {
		// The static flag stops repeated init calls from registering the tame listener more than
		// once.
		if (registered) {
			return;
		}
		registered = true;
		TensuraEntityEvents.POST_TAME_EVENT.register(OwnershipLifecycleService::onPostTame);
	}

	public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// The tree node is updated before the snapshot, so the "join" capture sees the current
			// life's node.
			NameTreeService.onPlayerJoin(player);
			PlayerWorldProfileSavedData.get(player.server).capture(player, "join");
		}
	}

	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			NameTreeService.onPlayerLeave(player);
			PlayerWorldProfileSavedData.get(player.server).capture(player, "leave");
		}
	}

	public static void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			PlayerWorldProfileSavedData.get(player.server).capture(player, "death");
		}
	}

	public static void onPlayerTick(PlayerTickEvent.Post event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			// Snapshots are taken only on ticks where tickCount is a multiple of 600, which is
			// every 30 seconds at 20 ticks per second.
			if ((player.tickCount % 600) != 0) {
				return;
			}
			PlayerWorldProfileSavedData.get(player.server).capture(player, "tick");
		}
	}

	/**
	 * Mirror Tensura taming into permanent ownership, unless the tamer is already the temporary owner.
	 */
	private static void onPostTame(LivingEntity animal, Player player) {
		if (animal == null || player == null || animal.level().isClientSide()) {
			return;
		}
		IExistence existence = TensuraStorages.getExistenceFrom(animal);
		// A tamer who is already the temporary owner does not become the permanent owner.
		if (player.getUUID().equals(existence.getTemporaryOwner())) {
			return;
		}
		existence.setPermanentOwner(player.getUUID());
		existence.markDirty();
		if (player instanceof ServerPlayer serverPlayer) {
			PlayerWorldProfileSavedData.get(serverPlayer.server).capture(serverPlayer, "tame");
		}
	}
}
