// Stand-in for Minecraft's MultiPlayerGameMode: the client's game actions; button clicks go to the host's server side.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
    /** Receives (containerId, buttonId) where the server would get the container-button packet. */
    @FunctionalInterface
    public interface ButtonClickSink {
        void click(int containerId, int buttonId);
    }

    private final ButtonClickSink serverSide;

    public MultiPlayerGameMode(ButtonClickSink serverSide) {
        this.serverSide = serverSide;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        serverSide.click(containerId, buttonId);
    }
}
