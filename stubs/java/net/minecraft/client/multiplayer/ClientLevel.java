// Stand-in for Minecraft's ClientLevel: the client's view of a dimension; here it holds the local player.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** One client tick of the level's entities. */
    public void tickEntities() {
        super.tickEntities();
    }
}
