// Stand-in for Minecraft's MultiPlayerGameMode: the client's game actions; button clicks go to the host's server side,
// the hotbar slot and slot clicks as game packets.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    /** Receives (containerId, buttonId) where the server would get the container-button packet. */
    @FunctionalInterface
    public interface ButtonClickSink {
        void click(int containerId, int buttonId);
    }

    private final ButtonClickSink serverSide;
    private int carriedIndex;

    public MultiPlayerGameMode(ButtonClickSink serverSide) {
        this.serverSide = serverSide;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        serverSide.click(containerId, buttonId);
    }

    /** Tells the server the hotbar slot the local player selected, when it changed. */
    public void ensureHasSentCarriedItem() {
        Minecraft minecraft = Minecraft.getInstance();
        int selected = minecraft.player.getInventory().selected;
        if (selected != carriedIndex) {
            carriedIndex = selected;
            minecraft.getConnection().send(new ServerboundSetCarriedItemPacket(selected));
        }
    }

    /** The click acts on the client's menu first, then goes to the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        AbstractContainerMenu menu = player.containerMenu;
        if (containerId == menu.containerId) {
            menu.clicked(slotId, mouseButton, clickType, player);
            Minecraft.getInstance().getConnection().send(new ServerboundContainerClickPacket(containerId, slotId, mouseButton, clickType));
        }
    }
}
