// Stand-in for Minecraft's AbstractContainerMenu: an open menu with its type and id (no slots; there is no client to sync).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /** The menu's type; the player's own inventory menu has none. */
    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /** A button press sent from the screen; true when the menu handled it. */
    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** A click on a slot; menus without slots here ignore it. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
    }

    /** Sends changed slots to the client; with no client and no slots here there is nothing to send. */
    public void broadcastChanges() {
    }

    /** Called when the player closes the menu. */
    public void removed(Player player) {
    }
}
