// Stand-in for Minecraft's ClickType: how a slot was clicked (only the shift-click is used here).
package net.minecraft.world.inventory;

public enum ClickType {
    QUICK_MOVE
}
