// Stand-in for Tensura's SubordinateHelper: the loaded entity a subordinate belongs to.
package io.github.manasmods.tensura.util;

import java.util.UUID;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class SubordinateHelper {
    private SubordinateHelper() {
    }

    /** The permanent owner, looked up among the entities of the subordinate's level. */
    @Nullable
    public static LivingEntity getSubordinateOwner(LivingEntity subordinate) {
        UUID owner = TensuraStorages.getExistenceFrom(subordinate).getPermanentOwner();
        if (owner == null || !(subordinate.level() instanceof ServerLevel level)) return null;
        return level.getEntity(owner) instanceof LivingEntity living ? living : null;
    }
}
