/*
 * Ends the client item status session when the game closes the screen (a null screen) or switches
 * to one that is not a Tensura menu. Moving between Tensura menus keeps the session, so the edited
 * stack stays selected across them.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.client.itemstatus.TensuraScreenTracker;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftItemStatusMixin {
    @Inject(method = "setScreen", at = @At("HEAD"))
    private void nightmareutils$clearItemStatus(Screen screen, CallbackInfo ci) {
        if (!ItemStatusClientSession.isActive()) {
            return;
        }
        if (screen == null || !TensuraScreenTracker.isTensuraMenu(screen)) {
            ItemStatusClientSession.clear();
        }
    }
}
