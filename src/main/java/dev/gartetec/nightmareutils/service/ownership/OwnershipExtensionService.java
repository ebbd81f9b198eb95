/*
 * Reads and writes a Tensura existence's owners. Reads return a list with duplicates removed, in
 * order: the full permanent or temporary owner lists when MultiOwnerExistenceAccess.as gives an
 * accessor, otherwise the single owner field. Writes go through the single-owner setters and are
 * followed by markDirty. isEffectiveOwner defers to OwnershipTreeService.
 */
package dev.gartetec.nightmareutils.service.ownership;

import dev.gartetec.nightmareutils.api.ownership.MultiOwnerExistenceAccess;

import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

/**
 * Multi-owner operations on Tensura {@link io.github.manasmods.tensura.storage.ep.IExistence}.
 */
public final class OwnershipExtensionService {
	private OwnershipExtensionService() {
	}

	public static List<UUID> getPermanentOwners(IExistence existence, UUID entityId) {
		// LinkedHashSet removes repeated owners but keeps their first-seen order before the result
		// is copied into a list.
		LinkedHashSet<UUID> out = new LinkedHashSet<>();
		MultiOwnerExistenceAccess access = MultiOwnerExistenceAccess.as(existence);
		if (access != null) {
			out.addAll(access.nightmareutils$getPermanentOwners());
		} else if (existence.getPermanentOwner() != null) {
			out.add(existence.getPermanentOwner());
		}
		return new ArrayList<>(out);
	}

	public static List<UUID> getTemporaryOwners(IExistence existence, UUID entityId) {
		LinkedHashSet<UUID> out = new LinkedHashSet<>();
		MultiOwnerExistenceAccess access = MultiOwnerExistenceAccess.as(existence);
		if (access != null) {
			out.addAll(access.nightmareutils$getTemporaryOwners());
		} else if (existence.getTemporaryOwner() != null) {
			out.add(existence.getTemporaryOwner());
		}
		return new ArrayList<>(out);
	}

	public static void addPermanentOwner(IExistence existence, UUID entityId, UUID owner) {
		// Null ids and making an entity its own owner are ignored before anything is written.
		if (owner == null || entityId == null || owner.equals(entityId)) {
			return;
		}
		existence.setPermanentOwner(owner);
		existence.markDirty();
	}

	public static void addTemporaryOwner(IExistence existence, UUID entityId, UUID owner) {
		if (owner == null || entityId == null || owner.equals(entityId)) {
			return;
		}
		existence.setTemporaryOwner(owner);
		existence.markDirty();
	}

	public static void clearPermanentOwners(IExistence existence, UUID entityId) {
		existence.setPermanentOwner(null);
		existence.markDirty();
	}

	public static void clearTemporaryOwners(IExistence existence, UUID entityId) {
		existence.setTemporaryOwner(null);
		existence.markDirty();
	}

	public static boolean isEffectiveOwner(UUID query, LivingEntity target) {
		if (query == null || target == null) {
			return false;
		}
		// True only when query is in the set that OwnershipTreeService.collectEffectiveOwners
		// builds for target.
		return OwnershipTreeService.collectEffectiveOwners(target).contains(query);
	}
}
