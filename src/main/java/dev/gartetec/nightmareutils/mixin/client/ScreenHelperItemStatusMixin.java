/*
 * Routes Tensura's screen openings to the item status menu. For openScreen(int), only id 4 is
 * handled. With a session open it tries to reopen the status menu; otherwise it tries to start a
 * session from the local player's input. For openScreen(Screen), a MainScreen is replaced by the
 * status menu only while a session is open.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClient;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScreenHelper.class, remap = false)
public class ScreenHelperItemStatusMixin {

    @Inject(method = "openScreen(I)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static void nightmareutils$weaponStatusMenu(int id, CallbackInfo ci) {
        if (id != 4) {
            return;
        }
        if (ItemStatusClientSession.isActive()) {
            // Cancels only when the reopen succeeds. If it fails, the normal screen opens and the
            // input path is not tried.
            if (ItemStatusClient.reopenStatusMenu()) {
                ci.cancel();
            }
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        // On success the original screen is not opened; otherwise it opens as usual.
        if (player != null && ItemStatusClient.tryOpenFromInput(player)) {
            ci.cancel();
        }
    }

    @Inject(method = "openScreen(Lnet/minecraft/client/gui/screens/Screen;)V", at = @At("HEAD"), cancellable = true, remap = false)
    private static <T extends Screen> void nightmareutils$weaponStatusScreen(T screen, CallbackInfo ci) {
        if (ItemStatusClientSession.isActive() && screen instanceof MainScreen) {
            // If the reopen fails, the MainScreen opens normally.
            if (ItemStatusClient.reopenStatusMenu()) {
                ci.cancel();
            }
            return;
        }
    }
}
