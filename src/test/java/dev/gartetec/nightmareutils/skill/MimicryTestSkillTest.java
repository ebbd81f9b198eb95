/*
 * Checks the mimicry test skill through its Mimic helpers: mode 3 analyses what Dev looks at, mode
 * 0 opens the entity menu or, while sneaking, reverts, and mode 2 lists stored players. The chosen
 * form changes Dev's hitbox on both the server player and the client player, and each refusal
 * shows its own message.
 */
package dev.gartetec.nightmareutils.skill;

import dev.gartetec.nightmareutils.TestWorlds;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.gartetec.nightmareutils.client.screen.MimicryTestScreen;
import dev.gartetec.nightmareutils.mimicry.Mimic;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicryTestSkillTest {
    private static MimicryTestScreen screen() {
        // Fails the test unless the client's open screen is the mimicry menu, and returns it so
        // the test can read its title or entries.
        return assertInstanceOf(MimicryTestScreen.class, Minecraft.getInstance().screen);
    }

    @Test
    void analyseAZombieThenTakeItsShapeFromTheMenuAndSneakToRevert() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        host.command(dev, "/summon minecraft:zombie 2 64 2");
        Mimic.look(host, host.level().getEntities(dev, dev.getBoundingBox().inflate(5)).getFirst());
        Mimic.press(3);
        // The zombie was analysed by the mode 3 press first, so this press finds a stored entity
        // and opens the Entities menu.
        Mimic.press(0);
        assertEquals("Mimicry: Entities", screen().getTitle().getString());
        Mimic.chooseRow(0);
        // One tick after picking the row closes the menu and applies the form.
        host.tick();
        assertNull(Minecraft.getInstance().screen);
        // 1.95 is a zombie's height and 1.8 a player's, so matching values on the server player
        // and the client player show the new shape reached both sides.
        assertEquals(1.95F, dev.getBbHeight());
        assertEquals(1.95F, host.clientPlayer.getBbHeight());
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        host.tick();
        assertEquals(1.8F, dev.getBbHeight());
        assertEquals(1.8F, host.clientPlayer.getBbHeight());
        assertEquals(List.of("Summoned new Zombie", "Analyzed Zombie.", "Now mimicking Zombie.", "Mimicry reverted."), TestWorlds.shown());
        host.stop();
    }

    @Test
    void refusalsPlayerAnalysisAndOfflinePlayersInPlayerMode() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        host.command(dev, "/gamerule nightmareutilstest false");
        // With the rule off this press only gets the "gamerule is false" line.
        Mimic.press(0);
        host.command(dev, "/gamerule nightmareutilstest true");
        // Nothing is looked at yet, so analysis finds no target, the empty menu press finds
        // nothing stored, and the sneaking press finds no mimicry to revert.
        Mimic.press(3);
        Mimic.press(0);
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        dev.setShiftKeyDown(false);
        assertEquals(List.of("Gamerule nightmareutilstest is now set to: false", "nightmareutilstest gamerule is false.",
                "Gamerule nightmareutilstest is now set to: true", "No target to analyze.",
                "Nothing stored for this mode yet.", "No active mimicry to revert."), TestWorlds.shown());
        // A player looked at gives a player entry; one who was here and left is listed from the saved profiles.
        ServerPlayer bob = host.join("Bob", false);
        host.command(dev, "/tp Bob 2 64 2");
        Mimic.look(host, bob);
        Mimic.press(3);
        host.leave(bob);
        host.join("Cid", false);
        // Cid joins and leaves at once, so he reaches the player list only through the saved
        // profiles.
        host.leave(host.server.getPlayerList().getPlayerByName("Cid"));
        Mimic.press(2);
        assertEquals(List.of("Bob", "Cid"), screen().getMenu().getEntries().stream().map(e -> e.displayName).toList());
        // Row 1 is Cid, the second entry of the list checked above.
        Mimic.chooseRow(1);
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        // Offline-mode profiles carry no skin textures, so the skin can't be taken and nothing becomes active.
        assertEquals(List.of("Teleported Bob to 2.500000, 64.000000, 2.500000", "Analyzed player Bob.", "Failed to apply the player skin.", "No active mimicry to revert."),
                TestWorlds.shown());
        host.stop();
    }
}
