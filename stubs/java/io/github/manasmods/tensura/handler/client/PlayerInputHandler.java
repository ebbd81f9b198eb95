// Stand-in for Tensura's PlayerInputHandler: raw mouse-wheel and key input while an ability-mode key is held.
package io.github.manasmods.tensura.handler.client;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.client.ClientRawInputEvent;
import dev.architectury.networking.NetworkManager;

import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.lwjgl.glfw.GLFW;

public class PlayerInputHandler {
    // The lambdas of init are, in order: 0 shift-scroll (slot 1's mode), 1 scroll (presets),
    // 2 keys (Tab: next/previous preset; number keys: that preset). Keep this order.
    /** Called once on client start. */
    public static void init() {
        ClientRawInputEvent.MOUSE_SCROLLED.register((client, amountX, amountY) -> onModeScroll(client, amountY));
        ClientRawInputEvent.MOUSE_SCROLLED.register((client, amountX, amountY) -> onPresetScroll(client, amountY));
        ClientRawInputEvent.KEY_PRESSED.register((client, keyCode, scanCode, action, modifiers) -> {
            if (action != GLFW.GLFW_PRESS || !isModeKeyDown(client)) return EventResult.pass();
            if (keyCode == GLFW.GLFW_KEY_TAB) {
                NetworkManager.sendToServer(RequestAbilityModeChangePacket.changePresetPacket(Screen.hasShiftDown() ? -1 : 1, true));
                return EventResult.interruptFalse();
            }
            for (int i = 0; i < 9; i++) {
                if (client.options.keyHotbarSlots[i].matches(keyCode, scanCode)) {
                    // One-based preset number, not a relative change.
                    NetworkManager.sendToServer(RequestAbilityModeChangePacket.changePresetPacket(i + 1, false));
                    return EventResult.interruptFalse();
                }
            }
            return EventResult.pass();
        });
    }

    private static boolean isModeKeyDown(Minecraft client) {
        return client.player != null && client.screen == null
                && (TensuraKeybinds.NEXT_ABILITY_MODE.isDown() || TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown());
    }

    /** Mode key + shift + wheel: changes the mode of ability slot 1 (wheel down goes backwards). */
    private static EventResult onModeScroll(Minecraft client, double amountY) {
        if (!isModeKeyDown(client) || !client.player.isShiftKeyDown() || amountY == 0) return EventResult.pass();
        NetworkManager.sendToServer(RequestAbilityModeChangePacket.changeModePacket(0, amountY < 0));
        return EventResult.interruptFalse();
    }

    /** Mode key + wheel: the next (wheel down) or previous (wheel up) preset becomes active. */
    private static EventResult onPresetScroll(Minecraft client, double amountY) {
        if (!isModeKeyDown(client) || amountY == 0) return EventResult.pass();
        NetworkManager.sendToServer(RequestAbilityModeChangePacket.changePresetPacket(amountY < 0 ? 1 : -1, true));
        return EventResult.interruptFalse();
    }
}
