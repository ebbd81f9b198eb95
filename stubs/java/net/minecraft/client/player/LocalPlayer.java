// Stand-in for Minecraft's LocalPlayer: the client's own player, with its connection; sneaking follows the sneak key;
// closing a menu tells the server.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.game.ServerboundContainerClosePacket;
import net.minecraft.world.level.Level;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection;

    public LocalPlayer(Level level, GameProfile profile) {
        this(level, profile, new ClientPacketListener());
    }

    public LocalPlayer(Level level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.connection = connection;
    }

    /** The player sneaks while the sneak key mapping is held. */
    @Override
    public boolean isShiftKeyDown() {
        return Minecraft.getInstance().options.keyShift.isDown();
    }

    /** Closes the open menu: the server is told (and closes the server player's), then the client's side closes. */
    @Override
    public void closeContainer() {
        connection.send(new ServerboundContainerClosePacket(containerMenu.containerId));
        super.closeContainer();
        Minecraft.getInstance().setScreen(null);
    }
}
