package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.TestWorlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.WeaponTestKit;
import dev.gartetec.nightmareutils.mimicry.Mimic;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicryLifecycleServiceTest {
    /** The race name the client's status screen shows. */
    private static boolean statusShows(String race) {
        ScreenHelper.openScreen(0);
        boolean shown = WeaponTestKit.drawn().contains(race);
        Minecraft.getInstance().setScreen(null);
        return shown;
    }

    @Test
    void aRejoinRestoresShapeAndRaceAndDeathDropsThem() throws Exception {
        Host host = Mimic.start();
        Mimic.becomeZombie(host);
        host.command(host.clientOwner, "/nightmareutils mimicry addrace tensura:high_orc");
        Mimic.press(1);
        Mimic.chooseRow(0);
        host.tick();
        assertTrue(statusShows("race.tensura.high_orc"));
        host.leave(host.clientOwner);
        // Shape and attribute modifiers are not saved: the login puts them back (zombie 1.95 high, race size x1.2;
        // max health 20, race +20, the zombie's 20 against the current 30 gives -10, the race penalty x0.75), on
        // both sides; the client also shows the mimicked race.
        ServerPlayer dev = host.join("Dev", true);
        host.tick();
        assertEquals(1.95F * 1.2F, dev.getBbHeight(), 1e-5);
        assertEquals(1.95F * 1.2F, host.clientPlayer.getBbHeight(), 1e-5);
        assertTrue(statusShows("race.tensura.high_orc"));
        assertEquals(22.5D, dev.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        TestWorlds.shown();
        host.command(dev, "/kill Dev");
        host.tick();
        dev = host.server.getPlayerList().getPlayerByName("Dev");
        assertEquals(1.8F, dev.getBbHeight());
        assertEquals(1.8F, host.clientPlayer.getBbHeight());
        assertTrue(statusShows("None"));
        assertEquals(20.0D, dev.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        host.command(dev, "/nightmareutils mimicry revert");
        assertEquals(List.of("Dev was killed", "Killed Dev", "No active mimicry to revert."), TestWorlds.shown());
        host.stop();
    }
}
