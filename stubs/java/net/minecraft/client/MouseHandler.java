// Stand-in for Minecraft's MouseHandler: mouse position (GUI coordinates), clicks and scrolling from the host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import dev.architectury.event.events.client.ClientRawInputEvent;
import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Moves the cursor; x and y are GUI-scaled coordinates. */
    public void onMove(long window, double x, double y) {
        xpos = x;
        ypos = y;
    }

    /** action 1 = press, 0 = release. */
    public void onPress(long window, int button, int action, int mods) {
        if (ClientRawInputEvent.MOUSE_CLICKED_PRE.invoker().mouseClicked(minecraft, button, action, mods).isPresent()) {
            return;
        }
        if (minecraft.screen != null) {
            if (action == 1) {
                minecraft.screen.mouseClicked(xpos, ypos, button);
            } else {
                minecraft.screen.mouseReleased(xpos, ypos, button);
            }
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, action == 1);
        if (action == 1) {
            KeyMapping.click(key);
        }
    }

    /** The open screen gets the scroll; without one, listeners may take it, else the hotbar selection moves (and goes to the server at once). */
    public void onScroll(long window, double xOffset, double yOffset) {
        if (minecraft.screen != null) {
            minecraft.screen.mouseScrolled(xpos, ypos, xOffset, yOffset);
            return;
        }
        if (minecraft.player == null) {
            return;
        }
        if (ClientRawInputEvent.MOUSE_SCROLLED.invoker().mouseScrolled(minecraft, xOffset, yOffset).isPresent()) {
            return;
        }
        int wheel = (int) Math.signum(yOffset);
        if (wheel != 0 && !minecraft.player.isSpectator()) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.selected = Math.floorMod(inventory.selected - wheel, 9);
            if (minecraft.gameMode != null) {
                minecraft.gameMode.ensureHasSentCarriedItem();
            }
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }
}
