/*
 * After ExistenceStorage.setName returns, a non-blank name is passed with its owning entity to
 * NameTreeService.onDisplayNameChanged. The call is queued on the server's main thread, so nothing
 * runs on client levels or when no server exists.
 */
package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.service.ownership.NameTreeService;

import io.github.manasmods.tensura.storage.ep.ExistenceStorage;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tracks non-blank {@code ExistenceStorage} display names and forwards them to
 * {@link NameTreeService} on the server thread.
 */
@Mixin(value = ExistenceStorage.class, remap = false)
public class ExistenceStorageSetNameMixin {

    @Shadow
    protected LivingEntity getOwner() {
        throw new AssertionError();
    }

    @Inject(method = "setName", at = @At("RETURN"), remap = false)
    private void nightmareutils$trackDisplayName(@Nullable String name, CallbackInfo ci) {
        // Null or whitespace-only names never reach the name tree, so clearing a name is not
        // tracked here.
        if (name == null || name.isBlank()) {
            return;
        }
        LivingEntity owner = this.getOwner();
        // Every condition here stops the update: no owner, a client-side level, or a level with no
        // server.
        if (owner == null || owner.level().isClientSide() || owner.level().getServer() == null) {
            return;
        }
        owner.level().getServer().execute(() ->
            NameTreeService.onDisplayNameChanged(owner, name));
    }
}
