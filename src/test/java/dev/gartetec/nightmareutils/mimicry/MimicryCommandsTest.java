/*
 * Runs the mimicry subcommands as Dev, who holds the mimicry skill from Mimic.start, and as Bob,
 * who doesn't. It checks the chat shown on the client, the entries each menu mode lists, and the
 * health, attack and size a mimicked race gives until it is reverted.
 */
package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.TestWorlds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.menu.MimicryTestMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicryCommandsTest {
    /**
     * Pressing the skill key in a mode opens the mimicry menu on the client, whose entry names are
     * read in order; mode 1 lists races and mode 2 players.
     */
    private static List<String> menuEntries(int mode) {
        Mimic.press(mode);
        MimicryTestMenu menu = (MimicryTestMenu) Minecraft.getInstance().player.containerMenu;
        return menu.getEntries().stream().map(e -> e.displayName).toList();
    }

    @Test
    void addPlayersAndRacesToTheCatalogWithTheirRefusals() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        ServerPlayer bob = host.join("Bob", true);
        // Bob lacks the skill, so both commands are refused; those are the first two shown lines.
        host.command(bob, "/nightmareutils mimicry add Dev");
        host.command(bob, "/nightmareutils mimicry addrace human");
        // In order: an unknown player, self, a valid player, a malformed race, spaced words turned
        // into tensura:foo_bar and not found, a namespaced spaced name, and a plain name.
        for (String line : List.of("add Zed", "add Dev", "add Bob", "addrace !!", "addrace foo bar", "addrace tensura: high orc", "addrace human")) {
            host.command(dev, "/nightmareutils mimicry " + line);
        }
        assertEquals(List.of("You don't have the Mimicry skill.", "You don't have the Mimicry skill.",
                "Player not found: Zed", "You can't add yourself to your mimicry catalog.",
                "Added player Bob to your mimicry catalog.", "Invalid race: !!", "Race not found: tensura:foo_bar",
                "Added race race.tensura.high_orc to your mimicry catalog.", "Added race race.tensura.human to your mimicry catalog."),
                TestWorlds.shown());
        assertEquals(List.of("race.tensura.high_orc", "race.tensura.human"), menuEntries(1));
        assertEquals(List.of("Bob"), menuEntries(2));
        var dispatcher = host.server.getCommands().getDispatcher();
        // Suggestions take the "namespace: words" form; they are sorted before comparing.
        assertEquals(List.of("tensura: high orc", "tensura: human"), dispatcher.getCompletionSuggestions(dispatcher.parse(
                "nightmareutils mimicry addrace tensura: h", dev.createCommandSourceStack())).join().getList().stream()
                .map(s -> s.getText()).sorted().toList());
        host.stop();
    }

    @Test
    void aMimickedRaceChangesStatsAndSizeUntilTheCommandReverts() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        host.command(dev, "/nightmareutils mimicry addrace tensura:high_orc");
        // Mode 1 then row 0 picks high_orc, the only race in the catalog.
        Mimic.press(1);
        Mimic.chooseRow(0);
        // high_orc: +20 health (then -25% as it is above the true 20), +3 attack, size +0.2.
        assertEquals(30.0D, dev.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(4.0D, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1.8F * 1.2F, dev.getBbHeight(), 1e-5);
        host.command(dev, "/nightmareutils mimicry restore");
        host.command(dev, "/nightmareutils mimicry revert");
        // After restore and revert, health, attack and height are back to the base 20, 1 and 1.8.
        assertEquals(20.0D, dev.getAttributeValue(Attributes.MAX_HEALTH), 1e-9);
        assertEquals(1.0D, dev.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(1.8F, dev.getBbHeight());
        assertEquals(List.of("Added race race.tensura.high_orc to your mimicry catalog.",
                "Now mimicking the race.tensura.high_orc race.", "Mimicry reverted.", "Mimicry reverted.",
                "No active mimicry to revert."), TestWorlds.shown());
        host.stop();
    }
}
