package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.mimicry.Mimic;

import java.util.UUID;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicMorphSyncServiceTest {
    /** The height the local client sees for another player. */
    private static float seenHeight(UUID player) {
        return Minecraft.getInstance().level.getPlayerByUUID(player).getBbHeight();
    }

    @Test
    void otherPlayersSeeAMorphedPlayerAsItsShape() throws Exception {
        Host host = Mimic.start();
        Mimic.becomeZombie(host);
        UUID dev = host.clientOwner.getUUID();
        host.leave(host.clientOwner);
        // Bob plays on the client now; Dev comes back morphed and Bob sees the zombie shape.
        host.join("Bob", false);
        host.join("Dev", true);
        host.tick();
        assertEquals(1.95F, seenHeight(dev));
        // Bob rejoins with a fresh client: the login sends him the shape of the players already there.
        host.leave(host.clientOwner);
        host.join("Bob", false);
        assertEquals(1.8F, seenHeight(dev));
        host.tick();
        assertEquals(1.95F, seenHeight(dev));
        host.stop();
    }
}
