/*
 * Keeps the name tree in step with player sessions, renames and new permanent owners, and prints
 * it for a player. Each change follows the same order: resolve a life id (a player's id comes from
 * PlayerLifeService, any other entity uses its own UUID), change nodes in NameTreeSavedData, call
 * touch, and then, for players, take an offline-profile snapshot. A new owner link puts the namer
 * in the parent role; a player who is named again can instead rejoin an earlier life that belongs
 * to the namer's root. The report walks parent links upward and child lists downward, and guards
 * against cycles in both directions.
 */
package dev.gartetec.nightmareutils.service.ownership;

import dev.gartetec.nightmareutils.service.PlayerWorldProfileSavedData;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Name trees: naming links lives as parent and child.
 */
public final class NameTreeService {
	private NameTreeService() {
	}

	public static void onPlayerJoin(ServerPlayer player) {
		UUID life = PlayerLifeService.ensureLifeUuid(player);
		NameTreeSavedData data = NameTreeSavedData.get(player.server);
		// The node is created on first join, and each later join marks it active again and records
		// the player's current entity id and profile name.
		NameTreeSavedData.Node node = data.getOrCreate(life);
		node.active = true;
		node.currentEntityUuid = player.getUUID();
		node.displayName = player.getGameProfile().getName();
		data.touch(node);
		syncOfflineProfile(player);
	}

	public static void onPlayerLeave(ServerPlayer player) {
		UUID life = PlayerLifeService.currentLifeUuid(player);
		if (life == null) {
			return;
		}
		NameTreeSavedData data = NameTreeSavedData.get(player.server);
		NameTreeSavedData.Node node = data.get(life);
		if (node != null) {
			node.displayName = player.getGameProfile().getName();
			data.touch(node);
		}
		syncOfflineProfile(player);
	}

	public static void onLifeReset(ServerPlayer player) {
		// A new life id is issued first, so the onPlayerJoin that follows creates and fills in a
		// node for that new life, not the old one.
		PlayerLifeService.beginNewLife(player);
		onPlayerJoin(player);
		syncOfflineProfile(player);
	}

	/**
	 * Stores the new display name; a parentless life without permanent owners becomes its own root.
	 */
	public static void onDisplayNameChanged(LivingEntity target, String name) {
		if (target == null || target.level().isClientSide() || name == null || name.isBlank()) {
			return;
		}
		UUID life = resolveLifeId(target);
		MinecraftServer server = target.level().getServer();
		NameTreeSavedData data = NameTreeSavedData.get(server);
		NameTreeSavedData.Node node = data.getOrCreate(life);
		node.displayName = name;
		node.active = true;
		node.currentEntityUuid = target.getUUID();
		// A life with no parent and no permanent owner is reset to be its own root. For example, a
		// node at generation 2 with earliest 3 becomes generation 0 with earliest 0.
		if (node.parentLifeUuid == null && OwnershipExtensionService.getPermanentOwners(
				TensuraStorages.getExistenceFrom(target), target.getUUID()).isEmpty()) {
			node.rootLifeUuid = life;
			node.generation = 0;
			node.earliestGeneration = Math.min(node.earliestGeneration, 0);
		}
		data.touch(node);
		if (target instanceof ServerPlayer player) {
			syncOfflineProfile(player);
		}
	}

	/**
	 * Links the target under its new permanent owner when that owner is a player in the target's level.
	 */
	public static void onPermanentOwnerAdded(LivingEntity target, UUID ownerUuid) {
		if (target == null || ownerUuid == null || target.level().isClientSide()) {
			return;
		}
		MinecraftServer server = target.level().getServer();
		if (server == null) {
			return;
		}
		if (target.level() instanceof ServerLevel level) {
			// The link is made only when the owner is a player entity that can be found in the
			// target's own level; otherwise only the named player's profile is updated.
			Entity owner = level.getEntity(ownerUuid);
			if (owner instanceof ServerPlayer ownerPlayer) {
				applyTreeLink(server, target, ownerPlayer, false);
				syncOfflineProfile(ownerPlayer);
			}
			if (target instanceof ServerPlayer namedPlayer) {
				syncOfflineProfile(namedPlayer);
			}
		}
	}

	public static void sendTreeReport(ServerPlayer viewer) {
		UUID life = PlayerLifeService.ensureLifeUuid(viewer);
		NameTreeSavedData data = NameTreeSavedData.get(viewer.server);
		NameTreeSavedData.Node self = data.get(life);
		// A deactivated life is reported in the same way as a missing one.
		if (self == null || !self.active) {
			viewer.sendSystemMessage(Component.literal("No active name tree for this life.").withStyle(ChatFormatting.GRAY));
			return;
		}

		viewer.sendSystemMessage(Component.literal("Name tree (life " + shortId(life) + ")").withStyle(ChatFormatting.GOLD));
		viewer.sendSystemMessage(Component.literal("Your generation: " + self.generation).withStyle(ChatFormatting.AQUA));
		if (self.parentLifeUuid != null) {
			NameTreeSavedData.Node parent = data.get(self.parentLifeUuid);
			String parentName = parent != null && !parent.displayName.isEmpty() ? parent.displayName : shortId(self.parentLifeUuid);
			// The parent's generation shown is taken from the viewer's generation, not read from
			// the parent node.
			viewer.sendSystemMessage(Component.literal("Direct namer/parent: " + parentName + " (gen " + (self.generation - 1) + ")")
					.withStyle(ChatFormatting.YELLOW));
		} else {
			viewer.sendSystemMessage(Component.literal("You are the tree root (generation 0).").withStyle(ChatFormatting.YELLOW));
		}

		viewer.sendSystemMessage(Component.literal("Ancestors (all treated as owners above you):").withStyle(ChatFormatting.GRAY));
		for (String line : describeAncestors(data, self)) {
			viewer.sendSystemMessage(Component.literal("  " + line).withStyle(ChatFormatting.WHITE));
		}

		viewer.sendSystemMessage(Component.literal("Descendants:").withStyle(ChatFormatting.GRAY));
		// The set starts with the viewer's own life, so a child list that points back to the
		// viewer is not shown again.
		List<String> descendants = describeDescendants(data, self, 0, new LinkedHashSet<>(List.of(life)));
		if (descendants.isEmpty()) {
			viewer.sendSystemMessage(Component.literal("  (none yet)").withStyle(ChatFormatting.DARK_GRAY));
		} else {
			for (String line : descendants) {
				viewer.sendSystemMessage(Component.literal("  " + line).withStyle(ChatFormatting.GREEN));
			}
		}

		// Shown only after the life has dropped to a later generation than its best one, for
		// example generation 4 with earliest 1.
		if (self.earliestGeneration < self.generation) {
			viewer.sendSystemMessage(Component.literal("Earliest generation reached: " + self.earliestGeneration
					+ " (revived if re-named into your old tree).").withStyle(ChatFormatting.LIGHT_PURPLE));
		}
	}

	static void deactivateLife(MinecraftServer server, UUID lifeUuid) {
		NameTreeSavedData data = NameTreeSavedData.get(server);
		NameTreeSavedData.Node node = data.get(lifeUuid);
		if (node == null) {
			return;
		}
		// The node and its links stay in place; only the flag changes. Links under an inactive
		// parent are refused, and the report marks the life as dormant.
		node.active = false;
		data.touch(node);
	}

	/**
	 * Core naming link: namer as parent, target as child. Player targets are reconnected to a prior life
	 * that belongs to the namer's tree.
	 */
	private static void applyTreeLink(MinecraftServer server, LivingEntity target, ServerPlayer namer, boolean fromNaming) {
		UUID namerLife = PlayerLifeService.ensureLifeUuid(namer);
		NameTreeSavedData data = NameTreeSavedData.get(server);
		NameTreeSavedData.Node namerNode = data.getOrCreate(namerLife);

		UUID targetLife = resolveLifeId(target);
		if (target instanceof ServerPlayer namedPlayer) {
			List<UUID> prior = PlayerLifeService.priorLifeUuids(namedPlayer);
			// Only a player target can rejoin an earlier life, and only one whose stored root is
			// the same as the namer's root.
			UUID revived = findReconnectLife(data, prior, namerNode);
			if (revived != null) {
				PlayerLifeService.reconnectLife(namedPlayer, revived);
				targetLife = revived;

				reviveTargetNode(data, namedPlayer, revived, namerNode);

				if (fromNaming) {
					namedPlayer.sendSystemMessage(Component.literal("Re-linked to your prior name tree at generation "
							+ data.get(revived).generation + ".").withStyle(ChatFormatting.LIGHT_PURPLE));
				}
				// This path skips linkChildUnderParent, so the namer's active flag is not checked
				// when a life is revived.
				data.touch(data.get(revived));
				data.touch(namerNode);
				return;
			}
		}

		NameTreeSavedData.Node targetNode = data.getOrCreate(targetLife);
		linkChildUnderParent(data, targetNode, namerNode, target);
		data.touch(targetNode);
		data.touch(namerNode);
	}

	@Nullable
	private static UUID findReconnectLife(NameTreeSavedData data, List<UUID> priorLives, NameTreeSavedData.Node namerNode) {
		// A null root counts as the node's own life. The first earlier life in the list given by
		// PlayerLifeService that matches is the one chosen.
		UUID namerRoot = namerNode.rootLifeUuid != null ? namerNode.rootLifeUuid : namerNode.lifeUuid;
		for (UUID prior : priorLives) {
			NameTreeSavedData.Node priorNode = data.get(prior);
			if (priorNode == null) {
				continue;
			}
			UUID priorRoot = priorNode.rootLifeUuid != null ? priorNode.rootLifeUuid : priorNode.lifeUuid;
			if (priorRoot.equals(namerRoot)) {
				return prior;
			}
		}
		return null;
	}

	private static void reviveTargetNode(NameTreeSavedData data, ServerPlayer player, UUID revivedLife,
			NameTreeSavedData.Node namerNode) {
		NameTreeSavedData.Node node = data.getOrCreate(revivedLife);
		node.active = true;
		node.currentEntityUuid = player.getUUID();
		node.displayName = player.getGameProfile().getName();
		// The revived life goes back to its best generation, not to namer + 1. For example,
		// earliest 2 under a namer at generation 5 gives generation 2.
		node.generation = node.earliestGeneration;
		node.parentLifeUuid = namerNode.lifeUuid;
		node.rootLifeUuid = namerNode.rootLifeUuid != null ? namerNode.rootLifeUuid : namerNode.lifeUuid;
		if (!namerNode.children.contains(revivedLife)) {
			namerNode.children.add(revivedLife);
		}
	}

	private static void linkChildUnderParent(NameTreeSavedData data, NameTreeSavedData.Node child, NameTreeSavedData.Node parent,
			LivingEntity childEntity) {
		if (!parent.active) {
			return;
		}
		// A first link starts the earliest generation at the linked one.
		if (child.parentLifeUuid == null) {
			// On a first link, earliest starts at the new generation. Later links keep the lowest
			// value: a child with earliest 1 moved under a parent at generation 3 becomes
			// generation 4 and keeps earliest 1.
			child.earliestGeneration = parent.generation + 1;
		}
		child.parentLifeUuid = parent.lifeUuid;
		child.rootLifeUuid = parent.rootLifeUuid != null ? parent.rootLifeUuid : parent.lifeUuid;
		child.generation = parent.generation + 1;
		child.earliestGeneration = Math.min(child.earliestGeneration, child.generation);
		child.active = true;
		child.currentEntityUuid = childEntity.getUUID();
		// Players take their profile name; other entities take their custom name if they have one,
		// otherwise the stored name is kept.
		if (childEntity instanceof Player player) {
			child.displayName = player.getGameProfile().getName();
		} else if (childEntity.getCustomName() != null) {
			child.displayName = childEntity.getCustomName().getString();
		}
		if (!parent.children.contains(child.lifeUuid)) {
			parent.children.add(child.lifeUuid);
		}
	}

	private static UUID resolveLifeId(LivingEntity entity) {
		if (entity instanceof ServerPlayer player) {
			return PlayerLifeService.ensureLifeUuid(player);
		}
		return entity.getUUID();
	}

	private static List<String> describeAncestors(NameTreeSavedData data, NameTreeSavedData.Node node) {
		List<String> lines = new ArrayList<>();
		UUID cursor = node.parentLifeUuid;
		int depth = node.generation - 1;
		Set<UUID> visiting = new LinkedHashSet<>();
		// The walk stops at a missing parent, after generation 0, or on a repeated id, which ends
		// any parent cycle. For example, from generation 2 it lists "gen 1" and then "gen 0".
		while (cursor != null && depth >= 0 && visiting.add(cursor)) {
			NameTreeSavedData.Node ancestor = data.get(cursor);
			String label = ancestor != null && !ancestor.displayName.isEmpty() ? ancestor.displayName : shortId(cursor);
			lines.add("gen " + depth + ": " + label);
			cursor = ancestor != null ? ancestor.parentLifeUuid : null;
			depth--;
		}
		if (lines.isEmpty()) {
			lines.add("(none)");
		}
		return lines;
	}

	private static List<String> describeDescendants(NameTreeSavedData data, NameTreeSavedData.Node node, int indent, Set<UUID> visited) {
		List<String> lines = new ArrayList<>();
		for (UUID childId : node.children) {
			NameTreeSavedData.Node child = data.get(childId);
			// Child ids with no stored node, or already listed (owners of each other), are skipped.
			if (child == null || !visited.add(childId)) {
				continue;
			}
			// Depth-first listing indented by two spaces per level; the visited set is shared
			// across all levels, so each life appears at most once.
			String pad = "  ".repeat(indent);
			String label = !child.displayName.isEmpty() ? child.displayName : shortId(childId);
			String active = child.active ? "" : " [dormant life]";
			lines.add(pad + "gen " + child.generation + ": " + label + active);
			lines.addAll(describeDescendants(data, child, indent + 1, visited));
		}
		return lines;
	}

	private static void syncOfflineProfile(ServerPlayer player) {
		PlayerWorldProfileSavedData.get(player.server).capture(player, "nametree");
	}

	private static String shortId(UUID uuid) {
		String raw = uuid.toString();
		// The first 8 characters of the canonical UUID string, which is its first hyphen-separated
		// group.
		return raw.substring(0, 8);
	}
}
