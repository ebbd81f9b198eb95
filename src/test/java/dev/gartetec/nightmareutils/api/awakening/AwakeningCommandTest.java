/*
 * Drives the awakening subcommands for the true_testing_lord id as an operator. It checks the chat
 * replies and the status flags, along with the player's base max health and experience level. It
 * also checks that the awakened state survives a death, which respawns Dev as a new player object,
 * and a server restart on the same world folder.
 */
package dev.gartetec.nightmareutils.api.awakening;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class AwakeningCommandTest {
    /**
     * The id is passed to commands in quotes, while replies print it without them.
     */
    private static final String ID = "\"nightmareutils:true_testing_lord\"";

    /**
     * The log is cleared first, so the list holds only the lines these commands produced, in
     * order.
     */
    private static List<String> said(Host host, ServerPlayer player, String... commands) {
        ChatLog.clear();
        for (String command : commands) {
            host.command(player, "/nightmareutils awakening " + command);
        }
        return ChatLog.lines().stream().map(ChatLog.Line::text).toList();
    }

    private static String status(String flags) {
        return "Awakening nightmareutils:true_testing_lord " + flags;
    }

    @Test
    void testingLordStartsProgressesAndTriggersOnlyAt120ThenPersists() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        // An unknown id neither starts nor triggers; nothing is said.
        assertEquals(List.of(), said(host, dev, "start Dev unknown_awakening", "trigger Dev " + ID));
        // The progress commands print nothing, and 130 followed by -30 leaves progress at 100. At
        // 100 the status shows ready=true but canTrigger=false, so the trigger in between is
        // silent and changes nothing.
        assertEquals(List.of("Started awakening nightmareutils:true_testing_lord",
                status("started=true awakened=false progress=0 ready=false canTrigger=false heroEgg=false"
                        + " demonLordSeed=true trueHero=false trueDemonLord=false"),
                status("started=true awakened=false progress=100 ready=true canTrigger=false heroEgg=false"
                        + " demonLordSeed=true trueHero=false trueDemonLord=false")),
                said(host, dev, "start Dev " + ID, "status Dev " + ID, "progress Dev " + ID + " 130",
                        "progress Dev " + ID + " -30", "trigger Dev " + ID, "status Dev " + ID));
        // No awakening has happened yet, so base max health is still the default 20.
        assertEquals(20.0, dev.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        // Adding 20 takes progress from 100 to 120, and only the first trigger awakens. The second
        // trigger and the repeated start add no lines. After awakening, ready and demonLordSeed
        // turn false and trueDemonLord turns true.
        assertEquals(List.of("Awakened as nightmareutils:true_testing_lord",
                status("started=true awakened=true progress=120 ready=false canTrigger=false heroEgg=false"
                        + " demonLordSeed=false trueHero=false trueDemonLord=true")),
                said(host, dev, "progress Dev " + ID + " 20", "trigger Dev " + ID, "trigger Dev " + ID,
                        "start Dev " + ID, "status Dev " + ID));
        // Awakening is expected to raise base max health from 20 to 60 and to set experience level
        // 15.
        assertEquals(60.0, dev.getAttribute(Attributes.MAX_HEALTH).getBaseValue());
        assertEquals(15, dev.experienceLevel);
        // The awakening outlives a death (a respawn as a new player object).
        host.command(dev, "/kill Dev");
        host.tick(1);
        // The respawn replaces the ServerPlayer, so the old reference is dropped and Dev is looked
        // up by name again.
        dev = host.server.getPlayerList().getPlayerByName("Dev");
        assertEquals(List.of(status("started=true awakened=true progress=120 ready=false canTrigger=false heroEgg=false"
                + " demonLordSeed=false trueHero=false trueDemonLord=true")), said(host, dev, "status Dev " + ID));
        host.stop();

        // Restarting on the saved worldDir shows that the awakening was written to disk, not only
        // held in memory.
        host = Host.start(host.worldDir);
        dev = host.join("Dev", true);
        assertEquals(List.of(status("started=true awakened=true progress=120 ready=false canTrigger=false heroEgg=false"
                + " demonLordSeed=false trueHero=false trueDemonLord=true")), said(host, dev, "status Dev " + ID));
        host.stop();
    }
}
