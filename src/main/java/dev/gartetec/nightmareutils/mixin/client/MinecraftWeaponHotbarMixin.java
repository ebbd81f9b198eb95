package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;

import io.github.manasmods.tensura.client.TensuraKeybinds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * While an ability mode key is held and the player has weapon bar bindings,
 * block vanilla hotbar clicks so the held item does not change.
 */
@Mixin(Minecraft.class)
public class MinecraftWeaponHotbarMixin {

    /**
     * require = 0 lets the game load even if no consumeClick call is found in handleKeybinds.
     */
    @Redirect(
            method = "handleKeybinds",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/KeyMapping;consumeClick()Z"),
            require = 0)
    private boolean nightmareutils$blockHotbarDuringWeaponMode(KeyMapping mapping) {
        Minecraft minecraft = Minecraft.getInstance();
        boolean hotbarKey = false;
        // Compared by identity, so this only detects the hotbar slot keys' own KeyMapping objects.
        for (KeyMapping hotbar : minecraft.options.keyHotbarSlots) {
            if (hotbar == mapping) {
                hotbarKey = true;
                break;
            }
        }
        if (hotbarKey && minecraft.player != null && minecraft.screen == null
                && (TensuraKeybinds.NEXT_ABILITY_MODE.isDown() || TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown())
                && WeaponBarBindings.resolve(minecraft.player).any()) {
            // The click is consumed and reported as no press, so it does not change the slot later,
            // once the mode key is let go.
            mapping.consumeClick();
            return false;
        }
        return mapping.consumeClick();
    }
}
