/*
 * Keeps the process-wide table of awakening types keyed by id and runs each type's lifecycle
 * against per-player data. A player starts an awakening, meets whatever its predicates check, and
 * finally triggers it once. The can and is checks are read-only, while tryStart and tryTrigger
 * record the step in CustomAwakeningPlayerData. An awakened type never passes these checks again.
 * The hasAny queries scan every registered type for the hero-like or demon-lord-like flag.
 */
package dev.gartetec.nightmareutils.api.awakening;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class CustomAwakeningRegistry {
	/**
	 * A concurrent map lets registration and lookups happen from different threads without
	 * external locking.
	 */
	private static final Map<ResourceLocation, CustomAwakeningType> TYPES = new ConcurrentHashMap<>();

	private CustomAwakeningRegistry() {
	}

	public static boolean register(CustomAwakeningType type) {
		if (type == null || type.id == null) {
			return false;
		}
		// The first registration wins; a second type with the same id is rejected and the original
		// stays in place.
		return TYPES.putIfAbsent(type.id, type) == null;
	}

	public static CustomAwakeningType get(ResourceLocation id) {
		return id == null ? null : TYPES.get(id);
	}

	public static Collection<CustomAwakeningType> all() {
		// This is a read-only view backed by the live map, so later registrations show up in it.
		return Collections.unmodifiableCollection(TYPES.values());
	}

	public static boolean canStart(Player player, ResourceLocation id) {
		CustomAwakeningType type = get(id);
		if (type == null || CustomAwakeningPlayerData.hasAwakened(player, id)) {
			return false;
		}
		return type.startRequirement.test(player);
	}

	public static boolean isReady(Player player, ResourceLocation id) {
		CustomAwakeningType type = get(id);
		if (type == null || !CustomAwakeningPlayerData.hasStarted(player, id) || CustomAwakeningPlayerData.hasAwakened(player, id)) {
			return false;
		}
		return type.readyRequirement.test(player);
	}

	public static boolean canTrigger(Player player, ResourceLocation id) {
		CustomAwakeningType type = get(id);
		if (type == null || !CustomAwakeningPlayerData.hasStarted(player, id) || CustomAwakeningPlayerData.hasAwakened(player, id)) {
			return false;
		}
		return type.triggerRequirement.test(player);
	}

	public static boolean tryStart(Player player, ResourceLocation id) {
		if (!canStart(player, id)) {
			return false;
		}
		CustomAwakeningPlayerData.markStarted(player, id);
		return true;
	}

	public static boolean tryTrigger(Player player, ResourceLocation id) {
		CustomAwakeningType type = get(id);
		if (type == null) {
			return false;
		}

		// Every stage is checked again, including the start requirement, so a player who no longer
		// meets any one of them cannot trigger even after starting.
		if (!CustomAwakeningPlayerData.hasStarted(player, id)
				|| CustomAwakeningPlayerData.hasAwakened(player, id)
				|| !type.startRequirement.test(player)
				|| !type.readyRequirement.test(player)
				|| !type.triggerRequirement.test(player)) {
			return false;
		}

		if (type.heroLike || type.demonLordLike) {
			// When a type sets both flags, the hero path wins.
			boolean heroMode = type.heroLike;
			boolean alreadyNative = heroMode ? AwakeningCompatUtil.isTrueHero(player) : AwakeningCompatUtil.isTrueDemonLord(player);
			// The native awakening is skipped if the player already holds that status. Its boolean
			// result is not checked, so the reward below still runs when that call fails.
			if (!alreadyNative) {
				AwakeningCompatUtil.triggerTensuraAwakening(player, heroMode);
			}
		}

		// The reward runs before the awakened mark, so an exception from the reward leaves the
		// awakening unmarked and able to be triggered again.
		type.reward.apply(player);
		CustomAwakeningPlayerData.markAwakened(player, id);
		return true;
	}

	public static boolean hasAnyAwakenedHeroLike(Player player) {
		for (CustomAwakeningType type : TYPES.values()) {
			if (type.heroLike && CustomAwakeningPlayerData.hasAwakened(player, type.id)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasAnyAwakenedDemonLordLike(Player player) {
		for (CustomAwakeningType type : TYPES.values()) {
			if (type.demonLordLike && CustomAwakeningPlayerData.hasAwakened(player, type.id)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counts only awakenings still in progress, meaning started but not yet awakened.
	 */
	public static boolean hasAnyStartedHeroLike(Player player) {
		for (CustomAwakeningType type : TYPES.values()) {
			if (type.heroLike && CustomAwakeningPlayerData.hasStarted(player, type.id) && !CustomAwakeningPlayerData.hasAwakened(player, type.id)) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasAnyStartedDemonLordLike(Player player) {
		for (CustomAwakeningType type : TYPES.values()) {
			if (type.demonLordLike && CustomAwakeningPlayerData.hasStarted(player, type.id) && !CustomAwakeningPlayerData.hasAwakened(player, type.id)) {
				return true;
			}
		}
		return false;
	}
}
