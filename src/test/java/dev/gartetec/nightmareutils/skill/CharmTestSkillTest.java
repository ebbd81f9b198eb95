package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

/**
 * Checks the charm test skill from both sides: Dev charming a zombie he looks at, and a zombie
 * that knows the skill charming Dev. The press is gated by the nightmareutilstest rule, and
 * switching the rule off removes the skill. A charmed mob's temporary owner is read and set
 * through Tensura's existence storage, and the tests show that such a mob stops targeting its
 * owner and turns on what the owner hurts.
 */
class CharmTestSkillTest {
    @Test
    void pressIsGatedAndTheRuleOffTakesTheSkillAway() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev charm");
        host.command(dev, "/summon minecraft:zombie 0.5 64 4.5");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        // Turning Dev's eyes toward the zombie's eyes puts it in his line of sight, which the
        // press uses to pick its target.
        dev.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getEyePosition());
        TestWorlds.shown();
        Keys.press("charm_test", 0);
        // The rule is still off, so the first press leaves the zombie without a temporary owner.
        assertNull(TensuraStorages.getExistenceFrom(zombie).getTemporaryOwner());
        host.command(dev, "/gamerule nightmareutilstest true");
        Keys.press("charm_test", 0);
        assertEquals(dev.getUUID(), TensuraStorages.getExistenceFrom(zombie).getTemporaryOwner());
        // The ticks around the rule change give the server time to see the rule off and take the
        // skill from Dev.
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
        // Both zombies are the same kind, so it does not matter which of them the list returns
        // first.
        Zombie servant = zombies.get(0), foe = zombies.get(1);
        // Tensura's charm made Dev the servant's temporary owner; it still targets Dev.
        TensuraStorages.getExistenceFrom(servant).setTemporaryOwner(dev.getUUID());
        servant.setTarget(dev);
        host.tick(2);
        // Two ticks are enough for the servant to drop Dev as its target once Dev is its owner.
        assertEquals(null, servant.getTarget());
        // Dev's hit on the foe is what the servant picks up as its owner's fight, so afterwards it
        // targets that zombie.
        dev.attack(foe);
        host.tick(2);
        assertSame(foe, servant.getTarget());
        host.stop();
    }

    @Test
    void aMobCharmedAfterAFightWithItsOwnerDoesNotTakeItselfForTheOwnersFoe() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/nightmareutils givetestskill Dev charm");
        host.command(dev, "/summon minecraft:zombie 0.5 64 4.5");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        // The zombie hit Dev (as its melee goal does) and Dev hit it back; then Dev charms it.
        zombie.doHurtTarget(dev);
        dev.attack(zombie);
        dev.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getEyePosition());
        Keys.press("charm_test", 0);
        assertEquals(dev.getUUID(), TensuraStorages.getExistenceFrom(zombie).getTemporaryOwner());
        host.tick(2);
        assertNull(zombie.getTarget());
        host.stop();
    }

    @Test
    void aMobWithCharmTestCharmsThePlayerItTargets() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/summon minecraft:zombie 3 64 3");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        ManasSkillInstance charm = SkillAPI.getSkillRegistry().get(Keys.id("charm_test")).createDefaultInstance();
        // With mastery -1 the zombie never charms Dev over the 400 ticks that follow, even while
        // it targets him.
        charm.setMastery(-1);
        SkillAPI.getSkillsFrom(zombie).learnSkill(charm);
        zombie.setTarget(dev);
        host.tick(400);
        assertNull(TensuraStorages.getExistenceFrom(dev).getTemporaryOwner());
        SkillAPI.getSkillsFrom(zombie).getSkill(Keys.id("charm_test")).orElseThrow().setMastery(0);
        // After mastery is set to 0 the loop ticks one at a time and stops as soon as Dev has an
        // owner, giving up after 400 ticks.
        for (int i = 0; i < 400 && TensuraStorages.getExistenceFrom(dev).getTemporaryOwner() == null; i++) {
            host.tick(1);
        }
        assertEquals(zombie.getUUID(), TensuraStorages.getExistenceFrom(dev).getTemporaryOwner());
        host.stop();
    }
}
