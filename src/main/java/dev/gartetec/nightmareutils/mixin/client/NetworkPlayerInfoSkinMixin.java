/*
 * Replaces the skin reported by a player info entry with a mimic skin when the client has a skin
 * host for that player's profile UUID. It runs after getSkin has computed its own result. The
 * original skin is kept when no host is found or the host resolves to no skin.
 */
package dev.gartetec.nightmareutils.mixin.client;

import com.google.common.base.MoreObjects;

import dev.gartetec.nightmareutils.client.morph.MimicSkinClient;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.PlayerSkin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(PlayerInfo.class)
public class NetworkPlayerInfoSkinMixin {
    @Inject(method = "getSkin()Lnet/minecraft/client/resources/PlayerSkin;", at = @At("RETURN"), cancellable = true)
    private void nightmareutils$overrideMimicSkin(CallbackInfoReturnable<PlayerSkin> cir) {
        PlayerInfo self = (PlayerInfo) (Object) this;
        // The lookup is by profile UUID, so every entry for that player gets the same override.
        MimicSkinClient.SkinHost host = MimicSkinClient.skinHostFor(self.getProfile().getId());
        if (host == null) return;
        PlayerSkin resolved = MimicSkinClient.resolveHostSkin(host);
        if (resolved != null) {
            PlayerSkin original = cir.getReturnValue();
            cir.setReturnValue(MoreObjects.firstNonNull(resolved, original));
        }
    }
}
