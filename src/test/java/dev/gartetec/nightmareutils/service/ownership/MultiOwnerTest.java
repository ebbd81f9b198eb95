/*
 * Checks multi-owner support through chat output: permanent and temporary owner lists, the name
 * tree, and how both behave across death, restart, existence reset and bone taming. Commands run
 * through said, which returns only the lines addressed to the given player. The tree helper cuts
 * the name tree out of a nametree report. The player object is looked up again after a death, and
 * players join again after each restart.
 */
package dev.gartetec.nightmareutils.service.ownership;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.Wolf;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class MultiOwnerTest {
    /**
     * Clears the chat log, runs the commands in order, ticks once, and keeps the text of lines
     * whose player matches this player's profile name. One call can therefore gather several
     * commands' replies in order.
     */
    private static List<String> said(Host host, ServerPlayer player, String... commands) {
        ChatLog.clear();
        for (String command : commands) {
            host.command(player, command);
        }
        host.tick(1);
        return ChatLog.lines().stream().filter(l -> l.player().equals(player.getGameProfile().getName()))
                .map(ChatLog.Line::text).toList();
    }

    /**
     * Returns the first wolf not yet removed, so a wolf killed in an earlier loop round is
     * skipped; throws AssertionError if there is none.
     */
    private static Wolf wolf(Host host) {
        for (Entity entity : host.level().getAllEntities()) {
            if (entity instanceof Wolf wolf && !wolf.isRemoved()) {
                return wolf;
            }
        }
        throw new AssertionError("no wolf");
    }

    private static List<String> tree(List<String> report) {
        // Keeps the lines after "Descendants:". Without that heading, indexOf gives -1 and the
        // whole report is kept.
        return new ArrayList<>(report.subList(report.indexOf("Descendants:") + 1, report.size()));
    }

    @Test
    void ownersAddUpAndTheyAndTheNameTreeSurviveAWorldRestart() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.join("Alex", true);
        host.command(dev, "/summon minecraft:wolf 2 64 2");
        assertEquals(List.of("Added permanent owner Dev for Wolf", "Added permanent owner Alex for Wolf",
                "Added temporary owner Alex for Wolf", "Named Rex", "Wolf permanent owners: Dev, Alex",
                "Wolf temporary owners: Alex"), said(host, dev,
                "/tensura edit @e[type=wolf] owner permanent Dev", "/tensura edit @e[type=wolf] owner permanent Alex",
                "/tensura edit @e[type=wolf] owner temporary Alex", "/tensura name @e[type=wolf] Rex",
                "/tensura get @e[type=wolf,limit=1] owner permanent", "/tensura get @e[type=wolf,limit=1] owner temporary"));
        List<String> before = said(host, dev, "/nightmareutils nametree");
        assertEquals(List.of("  gen 1: Rex"), tree(before));
        // A death respawns Dev as a new player object that keeps its life.
        assertEquals(List.of("Dev was killed", "Killed Dev"), said(host, dev, "/kill Dev"));
        // The test fetches the new Dev object by name before asking for the tree again.
        dev = host.server.getPlayerList().getPlayerByName("Dev");
        assertEquals(before, said(host, dev, "/nightmareutils nametree"));
        host.stop();

        // Both players join again after the restart; owners and the tree are expected to match the
        // earlier results.
        host = Host.start(host.worldDir);
        dev = host.join("Dev", true);
        host.join("Alex", true);
        assertEquals(List.of("Wolf permanent owners: Dev, Alex", "Wolf temporary owners: Alex"), said(host, dev,
                "/tensura get @e[type=wolf,limit=1] owner permanent", "/tensura get @e[type=wolf,limit=1] owner temporary"));
        assertEquals(before, said(host, dev, "/nightmareutils nametree"));
        // A reset existence starts a new life: a new tree without the old descendants, and no owners.
        List<String> reset = said(host, dev, "/tensura reset Dev", "/nightmareutils nametree",
                "/tensura get self owner permanent");
        // The reset list holds the replies of three commands; after the heading come the
        // empty-tree line and the owner reply.
        assertEquals(List.of("  (none yet)", "No permanent owners for Dev"), tree(reset));
        host.stop();
    }

    @Test
    void aResetLifeOwnedAgainByItsNamerKeepsItsGenerationAndOwnersOfEachOtherAreListedOnce() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.join("Alex", true);
        // Dev owns Alex, Alex's existence is reset, Dev owns Alex again, then Alex owns Dev; the
        // tree still shows Alex once, at generation 1.
        assertEquals(List.of("  gen 1: Alex"), tree(said(host, dev, "/tensura edit Alex owner permanent Dev",
                "/tensura reset Alex", "/tensura edit Alex owner permanent Dev", "/tensura edit Dev owner permanent Alex",
                "/nightmareutils nametree")));
        host.stop();
    }

    @Test
    void tamingWithABoneMakesTheTamerPermanentOwnerUnlessAlreadyTemporaryOwner() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer alex = host.join("Alex", true);
        for (ServerPlayer tamer : List.of(dev, alex)) {
            host.command(tamer, "/summon minecraft:wolf 2 64 2");
            host.command(tamer, "/give @s minecraft:bone 64");
            Wolf wolf = wolf(host);
            // Alex is made temporary owner before each taming. Dev's tame therefore makes Dev
            // permanent owner, but Alex's tame adds no permanent owner.
            host.command(dev, "/tensura edit @e[type=wolf] owner temporary Alex");
            // Taming with a bone succeeds only by chance, so the tamer keeps interacting until the
            // wolf is tame.
            while (!wolf.isTame()) {
                wolf.interact(tamer, InteractionHand.MAIN_HAND);
            }
            // The get reply comes first; the kill removes this wolf so the next round finds the
            // new one.
            List<String> owners = said(host, dev, "/tensura get @e[type=wolf,limit=1] owner permanent",
                    "/kill @e[type=wolf]");
            assertEquals(tamer == dev ? "Wolf permanent owners: Dev" : "No permanent owners for Wolf", owners.getFirst());
        }
        host.stop();
    }
}
