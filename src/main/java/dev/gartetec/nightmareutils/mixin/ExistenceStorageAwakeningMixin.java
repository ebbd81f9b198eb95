package dev.gartetec.nightmareutils.mixin;

import dev.gartetec.nightmareutils.api.awakening.CustomAwakeningRegistry;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Patches {@code ExistenceStorage.isTrueDemonLord()} / {@code isTrueHero()} / etc. to also recognize
 * players who have started or awakened any <em>custom</em> awakening known to
 * {@link CustomAwakeningRegistry}.
 *
 * <p>The holder player is looked up reflectively through {@code getHolder()}; if that lookup fails
 * or the holder is not a player, the original return value is left untouched.
 */
@Mixin(targets = "io.github.manasmods.tensura.storage.ep.ExistenceStorage", remap = false)
public abstract class ExistenceStorageAwakeningMixin {

    @Inject(method = "isTrueDemonLord", at = @At("RETURN"), cancellable = true, remap = false)
    private void nightmareutils$bridgeTrueDemonLord(CallbackInfoReturnable<Boolean> cir) {
        // This only turns a false result into true. A holder that is already recognised is left as
        // is.
        if (cir.getReturnValue()) return;
        Player player = nightmareutils$resolveHolderPlayer();
        if (player == null) return;
        if (CustomAwakeningRegistry.hasAnyAwakenedDemonLordLike(player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isTrueHero", at = @At("RETURN"), cancellable = true, remap = false)
    private void nightmareutils$bridgeTrueHero(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) return;
        Player player = nightmareutils$resolveHolderPlayer();
        if (player == null) return;
        if (CustomAwakeningRegistry.hasAnyAwakenedHeroLike(player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isDemonLordSeed", at = @At("RETURN"), cancellable = true, remap = false)
    private void nightmareutils$bridgeDemonLordSeed(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) return;
        Player player = nightmareutils$resolveHolderPlayer();
        if (player == null) return;
        // The seed and egg checks accept a custom awakening that has started and is not yet
        // awakened, while the true forms need one that is awakened.
        if (CustomAwakeningRegistry.hasAnyStartedDemonLordLike(player)) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "isHeroEgg", at = @At("RETURN"), cancellable = true, remap = false)
    private void nightmareutils$bridgeHeroEgg(CallbackInfoReturnable<Boolean> cir) {
        if (cir.getReturnValue()) return;
        Player player = nightmareutils$resolveHolderPlayer();
        if (player == null) return;
        if (CustomAwakeningRegistry.hasAnyStartedHeroLike(player)) {
            cir.setReturnValue(true);
        }
    }

    /**
     * getHolder is looked up by name on the concrete class at runtime. getMethod finds only public
     * methods, so a missing or non-public getHolder, or any exception from the call, gives null
     * and leaves the original result in place.
     */
    private Player nightmareutils$resolveHolderPlayer() {
        try {
            Object holder = this.getClass().getMethod("getHolder").invoke(this);
            return holder instanceof Player p ? p : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
