package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.mimicry.MimicryService;
import dev.gartetec.nightmareutils.mimicry.MimicryState;
import dev.gartetec.nightmareutils.service.ownership.NameTreeService;

import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks the end of Tensura's existence reset for server players: {@link NameTreeService#onLifeReset}
 * ends the name tree for the old life, any active mimicry is cleared without restoring, and the
 * player's true form is captured again as the new baseline.
 */
@Mixin(value = TensuraStorages.class, remap = false)
public class TensuraStoragesResetMixin {

    @Inject(method = "resetExistence(Lnet/minecraft/world/entity/LivingEntity;ZZZ)V",
            at = @At("RETURN"), remap = false)
    private static void nightmareutils$newLifeOnReset(LivingEntity entity, boolean resetName,
                                                      boolean resetAlignment, boolean resetAwakening,
                                                      CallbackInfo ci) {
        // Order matters. The name tree is ended for the old life first. Active mimicry is then
        // cleared without restoring, so captureTrueForm records the player with no mimic applied
        // as the new baseline.
        if (entity instanceof ServerPlayer player) {
            NameTreeService.onLifeReset(player);
            if (MimicryState.isActive(player)) {
                MimicryService.clearMimicWithoutRestore(player);
            }
            MimicryState.captureTrueForm(player);
        }
    }
}
