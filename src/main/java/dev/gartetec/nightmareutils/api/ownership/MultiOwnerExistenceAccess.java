package dev.gartetec.nightmareutils.api.ownership;

import io.github.manasmods.tensura.storage.ep.IExistence;

import java.util.List;
import java.util.UUID;

/**
 * Multi-owner permission view on Tensura's existence record, exposing permanent
 * and temporary owners.
 */
public interface MultiOwnerExistenceAccess {
    List<UUID> nightmareutils$getPermanentOwners();

    List<UUID> nightmareutils$getTemporaryOwners();

    /**
     * Returns null when the existence record does not implement this view, so callers must check
     * the result before using it.
     */
    static MultiOwnerExistenceAccess as(IExistence existence) {
        return existence instanceof MultiOwnerExistenceAccess access ? access : null;
    }
}
