/*
 * Collects the UUIDs of all owners of a living entity transitively, reading temporary owners,
 * permanent owners and the summoner from Tensura existence data. collectEffectiveOwners seeds a
 * depth-first walk, and resolve turns each owner UUID back into a loaded entity so that entity's
 * own owners are followed too.
 */
package dev.gartetec.nightmareutils.service.ownership;

import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class OwnershipTreeService {

    private OwnershipTreeService() {}

    public static Set<UUID> collectEffectiveOwners(LivingEntity entity) {
        Set<UUID> out = new HashSet<>();
        if (entity == null) {
            return out;
        }
        // The starting entity appears in the result only if some owner chain loops back to it.
        walk(entity, out, new HashSet<>(), 0);
        return out;
    }

    // Follows temporary, permanent and summoner links up to depth 12, skipping entities already on the path.
    private static void walk(LivingEntity current, Set<UUID> out, Set<UUID> visiting, int depth) {
        // Depth starts at 0, so up to 13 levels are read; a failed add means the UUID is already
        // on the current path, which ends cycles such as A owned by B owned by A.
        if (current == null || depth > 12 || !visiting.add(current.getUUID())) {
            return;
        }

        var existence = TensuraStorages.getExistenceFrom(current);

        for (UUID owner : OwnershipExtensionService.getTemporaryOwners(existence, current.getUUID())) {
            // Recorded before resolving, so an owner that is offline or not loaded still counts,
            // but its own owners are not followed.
            out.add(owner);
            LivingEntity ownerEntity = resolve(current.level(), owner);
            if (ownerEntity != null) {
                walk(ownerEntity, out, visiting, depth + 1);
            }
        }

        for (UUID owner : OwnershipExtensionService.getPermanentOwners(existence, current.getUUID())) {
            out.add(owner);
            LivingEntity ownerEntity = resolve(current.level(), owner);
            if (ownerEntity != null) {
                walk(ownerEntity, out, visiting, depth + 1);
            }
        }

        UUID summoner = existence.getSummoner();
        if (summoner != null) {
            out.add(summoner);
            LivingEntity ownerEntity = resolve(current.level(), summoner);
            if (ownerEntity != null) {
                walk(ownerEntity, out, visiting, depth + 1);
            }
        }

        // Leaving the path lets an entity reached through another branch be walked again; the
        // result set absorbs the repeats.
        visiting.remove(current.getUUID());
    }

    private static LivingEntity resolve(Level level, UUID uuid) {
        // Looks in the entity's own level first, then falls back to online players so a player
        // owner in another dimension is still found; a non-living entity yields null.
        if (level instanceof ServerLevel sl) {
            var e = sl.getEntity(uuid);
            if (e instanceof LivingEntity le) {
                return le;
            }
        }
        if (level.getServer() != null) {
            ServerPlayer p = level.getServer().getPlayerList().getPlayer(uuid);
            if (p != null) {
                return p;
            }
        }
        return null;
    }
}
