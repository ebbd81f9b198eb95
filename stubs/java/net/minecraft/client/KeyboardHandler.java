// Stand-in for Minecraft's KeyboardHandler: key and character input from the host, routed to the screen or key mappings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import dev.architectury.event.events.client.ClientRawInputEvent;

public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action 1 = press, 2 = repeat, 0 = release (GLFW codes). */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        // The window argument is ignored here; vanilla drops key events from any window but its
        // own.
        InputConstants.standinSetKeyDown(key, action != 0);
        if (ClientRawInputEvent.KEY_PRESSED.invoker().keyPressed(minecraft, key, scanCode, action, modifiers).isPresent()) {
            return;
        }
        if (minecraft.screen != null) {
            if (action == 0) {
                minecraft.screen.keyReleased(key, scanCode, modifiers);
            } else {
                minecraft.screen.keyPressed(key, scanCode, modifiers);
            }
            return;
        }
        InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
        if (action == 0) {
            KeyMapping.set(mapped, false);
        } else {
            KeyMapping.set(mapped, true);
            if (action == 1) {
                KeyMapping.click(mapped);
            }
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        // Characters outside the Basic Multilingual Plane are dropped in this stub; vanilla passes
        // them on as two surrogate chars.
        if (minecraft.screen != null && Character.isBmpCodePoint(codePoint)) {
            minecraft.screen.charTyped((char) codePoint, modifiers);
        }
    }
}
