/*
 * Checks that with the nightmareutilstest gamerule off, a player loses the mimicry and
 * programmable menu test skills but keeps block_place_test. skills lists learned registry names
 * sorted, so the order they were learned in does not matter.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.mimicry.Mimic;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class NpcMimicryControlServiceTest {
    private static List<String> skills(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(i -> i.getSkill().getRegistryName().toString()).sorted().toList();
    }

    @Test
    void theTestSkillsAreTakenFromPlayersWhileTheTestRuleIsOff() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        host.command(dev, "/nightmareutils givetestskill Dev programmablemenu");
        host.command(dev, "/nightmareutils givetestskill Dev blockplace");
        host.tick();
        // mimicry_test comes from Mimic.start, not from the two commands above.
        assertEquals(List.of("nightmareutils:block_place_test", "nightmareutils:mimicry_test",
                "nightmareutils:programmable_menu_test"), skills(dev));
        host.command(dev, "/gamerule nightmareutilstest false");
        host.tick();
        // One tick after the rule is turned off is enough for the two test skills to be taken.
        assertEquals(List.of("nightmareutils:block_place_test"), skills(dev));
        host.stop();
    }
}
