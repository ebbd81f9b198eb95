/*
 * Summons the boss entity twice with the test rule on and inspects the first one found. After one
 * tick it has its name, full health, a set of skills and EP between 10 and 15 million. Lowered
 * health is not reset on a later tick. Killing it drops 3 diamond blocks, and turning the rule off
 * removes the remaining summon on the next tick.
 */
package dev.gartetec.nightmareutils.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

class ShinroNakubaMaximumEntityTest {
    private static List<ShinroNakubaMaximumEntity> shinros(Host host) {
        return host.level().getEntitiesOfClass(ShinroNakubaMaximumEntity.class, new AABB(-64, -64, -64, 64, 320, 64));
    }

    @Test
    void bootstrapsOnceWhileTheTestRuleIsOnAndLeavesWhenItIsOff() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/summon nightmareutils:shinro_nakuba_maximum 3 64 3");
        // Two are summoned; only the first found is inspected.
        host.command(dev, "/summon nightmareutils:shinro_nakuba_maximum 6 64 6");
        host.tick();
        ShinroNakubaMaximumEntity shinro = shinros(host).getFirst();
        assertEquals(List.of("Shinro Nakuba", shinro.getMaxHealth()), List.of(shinro.getName().getString(), shinro.getHealth()));
        Set<String> skills = SkillAPI.getSkillsFrom(shinro).getLearnedSkills().stream()
                .map(i -> i.getSkill().getRegistryName().toString()).collect(Collectors.toSet());
        assertTrue(skills.containsAll(Set.of("tensura:gluttony", "nightmareutils:sentient",
                "nightmareutils:sentientdisintegrate")), skills.toString());
        double ep = TensuraStorages.getExistenceFrom(shinro).getEP();
        assertTrue(ep >= 10_000_000 && ep <= 15_000_000, "EP " + ep);
        // A second tick keeps health at 500, so the first-tick setup does not refill health again.
        shinro.setHealth(500);
        host.tick();
        assertEquals(500, shinro.getHealth());

        host.command(dev, "/kill @e[type=nightmareutils:shinro_nakuba_maximum,limit=1,sort=nearest]");
        assertTrue(host.level().getEntitiesOfClass(ItemEntity.class, shinro.getBoundingBox().inflate(2)).stream()
                .anyMatch(drop -> drop.getItem().is(Items.DIAMOND_BLOCK) && drop.getItem().getCount() == 3));
        // One summon was killed above; with the rule off the other is removed on this tick.
        host.command(dev, "/gamerule nightmareutilstest false");
        host.tick();
        assertEquals(List.of(), shinros(host));
    }
}
