package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

class CharmTestSkillTest {
    @Test
    void pressIsGatedAndTheRuleOffTakesTheSkillAway() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev charm");
        TestWorlds.shown();
        Keys.press("charm_test", 0);
        host.command(dev, "/gamerule nightmareutilstest true");
        Keys.press("charm_test", 0);
        host.tick(2);
        host.command(dev, "/gamerule nightmareutilstest false");
        host.tick(2);
        assertFalse(SkillAPI.getSkillsFrom(dev).getSkill(Keys.id("charm_test")).isPresent());
        assertEquals(List.of("nightmareutilstest gamerule is false.", "Gamerule nightmareutilstest is now set to: true",
                "Gamerule nightmareutilstest is now set to: false"), TestWorlds.shown());
        host.stop();
    }

    @Test
    void aCharmedMobDropsItsOwnerAsTargetAndFightsWhatTheOwnerHurt() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/summon minecraft:zombie 3 64 3");
        host.command(dev, "/summon minecraft:zombie -3 64 3");
        List<Zombie> zombies = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16));
        Zombie servant = zombies.get(0), foe = zombies.get(1);
        // Tensura's charm made Dev the servant's temporary owner; it still targets Dev.
        TensuraStorages.getExistenceFrom(servant).setTemporaryOwner(dev.getUUID());
        servant.setTarget(dev);
        host.tick(2);
        assertEquals(null, servant.getTarget());
        dev.attack(foe);
        host.tick(2);
        assertSame(foe, servant.getTarget());
        host.stop();
    }
}
