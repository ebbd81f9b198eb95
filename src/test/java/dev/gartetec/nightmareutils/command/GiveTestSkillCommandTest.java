/*
 * Checks givetestskill. Aliases resolve to skill ids in the mod's namespace, a bare unknown name
 * is looked up in the minecraft namespace, and an unparsable id is refused. Sentient skills stay
 * npc-only, and a non-operator cannot run the command at all. It compares each player's learned
 * skills with the chat lines sent.
 */
package dev.gartetec.nightmareutils.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class GiveTestSkillCommandTest {
    @Test
    void grantsAliasedSkillsAndRefusesUnknownInvalidAndNpcOnlyOnes() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer guest = host.join("Guest", false);
        ChatLog.clear();
        // The alias possessioncopy grants nightmareutils:possession_copy_test to another player.
        host.command(dev, "/nightmareutils givetestskill Guest possessioncopy");
        host.command(dev, "/nightmareutils givetestskill Dev spectator");
        // A bare name without a namespace is read as minecraft:nope, which is not a registered
        // skill.
        host.command(dev, "/nightmareutils givetestskill Dev nope");
        // The uppercase letter makes this an invalid resource location, so no lookup is attempted.
        host.command(dev, "/nightmareutils givetestskill Dev Bad");
        host.command(dev, "/nightmareutils givetestskill Dev sentient");
        // Guest lacks operator rights, so the command node is unknown to them.
        host.command(guest, "/nightmareutils givetestskill Guest charm");
        // Each player holds exactly the one skill granted to them; the refused requests added
        // nothing.
        assertEquals(List.of("nightmareutils:possession_copy_test"), ids(guest));
        assertEquals(List.of("nightmareutils:spectator_test"), ids(dev));
        assertEquals(List.of(
                new ChatLog.Line("Dev", "Granted nightmareutils:possession_copy_test to Guest", false),
                new ChatLog.Line("Dev", "Granted nightmareutils:spectator_test to Dev", false),
                new ChatLog.Line("Dev", "Skill not found: minecraft:nope", false),
                new ChatLog.Line("Dev", "Invalid skill id.", false),
                new ChatLog.Line("Dev", "Sentient skills are npc-only.", false),
                new ChatLog.Line("Guest", "Unknown or incomplete command, see below for error", false),
                new ChatLog.Line("Guest", "nightmareutils givetestskill Guest charm<--[HERE]", false)), ChatLog.lines());
        host.stop();
    }

    /**
     * Learned skill ids are read as strings in the order the skill storage returns them.
     */
    private static List<String> ids(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream().map(ManasSkillInstance::getSkillId).map(Object::toString).toList();
    }
}
