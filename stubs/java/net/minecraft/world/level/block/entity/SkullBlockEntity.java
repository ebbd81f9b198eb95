// Stand-in for Minecraft's SkullBlockEntity: only the player-profile lookup by name, which needs Mojang's servers.
package net.minecraft.world.level.block.entity;

import com.mojang.authlib.GameProfile;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

public class SkullBlockEntity {
    /** Looks a name up at Mojang; there is no network here, so the lookup finds nothing. */
    public static CompletableFuture<Optional<GameProfile>> fetchGameProfile(String name) {
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
