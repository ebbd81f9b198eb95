/*
 * Turns the single permanent and temporary owner of an ExistenceStorage into ordered sets of
 * owners. The two setters add to the sets instead of replacing the value. The first entry of each
 * set is mirrored into the original field, so code that reads only that field sees the earliest
 * owner. Save runs after the original and rewrites both owner keys as compounds holding UUID
 * lists. Load runs after the original and rebuilds the sets from the current format, a bare UUID,
 * or the value the original load left in the field. It then merges an older extension block.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.ownership.MultiOwnerExistenceAccess;
import dev.gartetec.nightmareutils.service.ownership.NameTreeService;

import io.github.manasmods.tensura.storage.ep.ExistenceStorage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Multi-owner bridge for tensura's {@link ExistenceStorage}.
 *
 * <p>{@code setPermanentOwner} / {@code setTemporaryOwner} become additive via {@code LinkedHashSet};
 * the first owner of each set is mirrored into the original single-owner field, and
 * {@code ExistenceStorage.save/load} persist all owners.
 */
@Mixin(value = ExistenceStorage.class, remap = false)
public class ExistenceStorageOwnershipMixin implements MultiOwnerExistenceAccess {

    /**
     * Key of the UUID list inside each owner compound written by save.
     */
    private static final String OWNERS_KEY = "owners";
    /**
     * Root of the older storage layout. It is read once by migrateLegacyExtension and then removed
     * from the tag.
     */
    private static final String LEGACY_EXT_ROOT = "nightmareutils_ownership";
    private static final String LEGACY_PERM_LIST = "permanent_owners";
    private static final String LEGACY_TEMP_LIST = "temporary_owners";

    @Shadow
    protected LivingEntity getOwner() {
        throw new AssertionError();
    }

    /**
     * Always kept equal to the first permanent owner, or null when the set is empty.
     */
    @Shadow
    private UUID permanentOwner;

    @Shadow
    private UUID temporaryOwner;

    /**
     * Insertion order fixes which owner is primary, and re-adding an existing owner changes
     * nothing.
     */
    @Unique
    private final LinkedHashSet<UUID> nightmareutils$permanentOwners = new LinkedHashSet<>();

    @Unique
    private final LinkedHashSet<UUID> nightmareutils$temporaryOwners = new LinkedHashSet<>();

    @Inject(method = "setPermanentOwner", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$addPermanentOwner(UUID owner, CallbackInfo ci) {
        LivingEntity self = this.getOwner();
        // A null owner clears every permanent owner at once; there is no way to remove a single
        // one here.
        if (owner == null) {
            nightmareutils$permanentOwners.clear();
            this.permanentOwner = null;
            ci.cancel();
            return;
        }
        // An entity cannot own itself. Such a call is dropped with no state change.
        if (owner.equals(self.getUUID())) {
            ci.cancel();
            return;
        }
        nightmareutils$permanentOwners.add(owner);
        // The primary is only filled when empty. For example, set(A) then set(B) gives the set {A,
        // B} with A as primary.
        if (this.permanentOwner == null) {
            this.permanentOwner = owner;
        }
        // Update the name tree later on the server thread.
        // Without a server, for example on a client level, the name tree is not updated.
        if (self.level().getServer() != null) {
            // The name-tree update is queued on the server thread. Without a server, as on a
            // client level, it is skipped.
            self.level().getServer().execute(() ->
                NameTreeService.onPermanentOwnerAdded(self, owner));
        }
        // Cancelling on every path stops the original setter from overwriting the single field.
        ci.cancel();
    }

    @Inject(method = "setTemporaryOwner", at = @At("HEAD"), cancellable = true, remap = false)
    private void nightmareutils$addTemporaryOwner(UUID owner, CallbackInfo ci) {
        LivingEntity self = this.getOwner();
        if (owner == null) {
            nightmareutils$temporaryOwners.clear();
            this.temporaryOwner = null;
            ci.cancel();
            return;
        }
        if (owner.equals(self.getUUID())) {
            ci.cancel();
            return;
        }
        nightmareutils$temporaryOwners.add(owner);
        if (this.temporaryOwner == null) {
            this.temporaryOwner = owner;
        }
        // Temporary owners get the same additive handling, but no name-tree notification.
        ci.cancel();
    }

    @Inject(method = "save", at = @At("RETURN"), remap = false)
    private void nightmareutils$saveOwners(CompoundTag tag, CallbackInfo ci) {
        // An empty set removes the key even if the original save wrote one.
        if (nightmareutils$permanentOwners.isEmpty()) {
            tag.remove("permanentOwner");
        } else {
            CompoundTag perm = new CompoundTag();
            perm.put(OWNERS_KEY, uuidList(nightmareutils$permanentOwners));
            tag.put("permanentOwner", perm);
        }
        if (nightmareutils$temporaryOwners.isEmpty()) {
            tag.remove("temporaryOwner");
        } else {
            CompoundTag temp = new CompoundTag();
            temp.put(OWNERS_KEY, uuidList(nightmareutils$temporaryOwners));
            tag.put("temporaryOwner", temp);
        }
    }

    @Inject(method = "load", at = @At("RETURN"), remap = false)
    private void nightmareutils$loadOwners(CompoundTag tag, CallbackInfo ci) {
        // Clearing first keeps a repeated load from merging with owners left by an earlier one.
        nightmareutils$permanentOwners.clear();
        nightmareutils$temporaryOwners.clear();
        // The shadow field holds whatever the original load read. It is used only when the tag has
        // neither owner format.
        readOwnerTag(tag, "permanentOwner", nightmareutils$permanentOwners, this.permanentOwner);
        readOwnerTag(tag, "temporaryOwner", nightmareutils$temporaryOwners, this.temporaryOwner);
        // Legacy owners are appended after the current ones, so they never displace an existing
        // primary.
        migrateLegacyExtension(tag);
        syncPrimaryFields();
    }

    @Override
    public List<UUID> nightmareutils$getPermanentOwners() {
        // Returns a copy, so callers cannot change the owner sets through it.
        return new ArrayList<>(nightmareutils$permanentOwners);
    }

    @Override
    public List<UUID> nightmareutils$getTemporaryOwners() {
        return new ArrayList<>(nightmareutils$temporaryOwners);
    }

    @Unique
    private void migrateLegacyExtension(CompoundTag tag) {
        if (!tag.contains(LEGACY_EXT_ROOT, Tag.TAG_COMPOUND)) {
            return;
        }
        CompoundTag ext = tag.getCompound(LEGACY_EXT_ROOT);
        readUuidList(ext.getList(LEGACY_PERM_LIST, Tag.TAG_COMPOUND), nightmareutils$permanentOwners);
        readUuidList(ext.getList(LEGACY_TEMP_LIST, Tag.TAG_COMPOUND), nightmareutils$temporaryOwners);
        // Removing the root means the next save drops the old layout.
        tag.remove(LEGACY_EXT_ROOT);
        syncPrimaryFields();
    }

    /**
     * Checked in order: the compound written by save, then a plain UUID under the key, then the
     * fallback field. Only the first present source is used.
     */
    @Unique
    private static void readOwnerTag(CompoundTag tag, String key,
                                     LinkedHashSet<UUID> target, UUID shadowField) {
        if (tag.contains(key, Tag.TAG_COMPOUND)) {
            readUuidList(tag.getCompound(key).getList(OWNERS_KEY, Tag.TAG_INT_ARRAY), target);
        } else if (tag.hasUUID(key)) {
            target.add(tag.getUUID(key));
        } else if (shadowField != null) {
            target.add(shadowField);
        }
    }

    @Unique
    private void syncPrimaryFields() {
        // The primary is the first element in iteration order, which is the earliest added.
        this.permanentOwner = nightmareutils$permanentOwners.isEmpty() ? null
            : nightmareutils$permanentOwners.iterator().next();
        this.temporaryOwner = nightmareutils$temporaryOwners.isEmpty() ? null
            : nightmareutils$temporaryOwners.iterator().next();
    }

    @Unique
    private static ListTag uuidList(LinkedHashSet<UUID> uuids) {
        ListTag list = new ListTag();
        for (UUID uuid : uuids) {
            // Each UUID is written as an int array, matching the TAG_INT_ARRAY list type that
            // readOwnerTag asks for.
            list.add(NbtUtils.createUUID(uuid));
        }
        return list;
    }

    @Unique
    private static void readUuidList(ListTag list, LinkedHashSet<UUID> target) {
        for (int i = 0; i < list.size(); ++i) {
            try {
                // An entry that fails to parse is skipped alone; the rest of the list is still
                // read.
                target.add(NbtUtils.loadUUID(list.get(i)));
            } catch (Exception ignored) {
            }
        }
    }
}
