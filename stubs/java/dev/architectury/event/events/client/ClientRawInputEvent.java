// Stand-in for Architectury's ClientRawInputEvent: raw key, click and scroll input before the game handles it.
package dev.architectury.event.events.client;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.client.Minecraft;

public interface ClientRawInputEvent {
    /** Fired by {@link net.minecraft.client.MouseHandler#onScroll} when no screen is open. */
    Event<MouseScrolled> MOUSE_SCROLLED = EventFactory.createEventResult();
    /** Fired by {@link net.minecraft.client.MouseHandler#onPress} before the click is handled. */
    Event<MouseClicked> MOUSE_CLICKED_PRE = EventFactory.createEventResult();
    /** Fired by {@link net.minecraft.client.KeyboardHandler#keyPress} before the key is handled. */
    Event<KeyPressed> KEY_PRESSED = EventFactory.createEventResult();

    interface MouseScrolled {
        EventResult mouseScrolled(Minecraft client, double amountX, double amountY);
    }

    interface MouseClicked {
        EventResult mouseClicked(Minecraft client, int button, int action, int mods);
    }

    interface KeyPressed {
        EventResult keyPressed(Minecraft client, int keyCode, int scanCode, int action, int modifiers);
    }
}
