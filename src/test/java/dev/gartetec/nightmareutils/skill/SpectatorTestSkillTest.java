/*
 * Checks the spectator test skill: a press puts Dev into spectator mode following the mob he looks
 * at, and a sneaking press gives free flight on a 16 block leash. Another press returns him to
 * survival, and switching the nightmareutilstest rule off removes the skill. The start helper
 * gives the skill, switches the rule on and empties the shown messages.
 */
package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class SpectatorTestSkillTest {
    private static final String SKILL = "spectator_test";

    private static ServerPlayer start(Host host) throws Exception {
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev spectator");
        host.command(dev, "/gamerule nightmareutilstest true");
        TestWorlds.shown();
        return dev;
    }

    @Test
    void followsTheLookedAtMobUntilItDiesAndTheRuleOffTakesTheSkill() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = start(host);
        host.command(dev, "/summon minecraft:zombie 0.5 64 8.5");
        Entity zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        // The zombie stands 8 blocks ahead along +z, and aiming Dev's eyes at its eyes makes it
        // the entity the press follows.
        dev.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getEyePosition());
        Keys.press(SKILL, 0);
        host.tick(2);
        assertEquals(GameType.SPECTATOR, dev.gameMode.getGameModeForPlayer());
        assertSame(zombie, dev.getCamera());
        host.command(dev, "/kill @e[type=minecraft:zombie]");
        // Two ticks after the zombie dies the camera is back on Dev, while he is still in
        // spectator mode until the next press.
        host.tick(2);
        assertSame(dev, dev.getCamera());
        Keys.press(SKILL, 0);
        assertEquals(GameType.SURVIVAL, dev.gameMode.getGameModeForPlayer());
        host.command(dev, "/gamerule nightmareutilstest false");
        // The rule is off, so this press only shows the "gamerule is false" line, and after one
        // tick the skill is gone.
        Keys.press(SKILL, 0);
        host.tick();
        assertFalse(SkillAPI.getSkillsFrom(dev).getSkill(Keys.id(SKILL)).isPresent());
        assertEquals(List.of("Summoned new Zombie", "Spectator test: following entity with unlocked camera.", "Killed Zombie",
                "Spectator test: returned to survival.", "Gamerule nightmareutilstest is now set to: false",
                "nightmareutilstest gamerule is false."), TestWorlds.shown());
        host.stop();
    }

    @Test
    void sneakingLeashesTheFlightToSixteenBlocksAndSneakingAgainEndsIt() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = start(host);
        // Sneak is never released in this test, so the second press also comes as a sneaking press
        // and ends the leashed flight.
        dev.setShiftKeyDown(true);
        Keys.press(SKILL, 0);
        // The teleport puts Dev 40 blocks out, well past the 16 block leash, and the next tick
        // pulls him back.
        host.command(dev, "/tp Dev 0.5 64 40.5");
        host.tick();
        // The leash's anchor is the middle of the block Dev stood in; beyond 16 blocks he is put back 15.8 out.
        assertEquals(15.8D, dev.position().distanceTo(new Vec3(0.5D, 64.5D, 0.5D)), 1.0E-6D);
        Keys.press(SKILL, 0);
        assertEquals(GameType.SURVIVAL, dev.gameMode.getGameModeForPlayer());
        // With the leash gone, the same teleport holds and Dev stays at z 40.5.
        host.command(dev, "/tp Dev 0.5 64 40.5");
        host.tick();
        assertEquals(40.5D, dev.getZ());
        assertEquals(List.of("Spectator test: free-fly leash enabled (16 block radius).", "Teleported Dev to 0.500000, 64.000000, 40.500000",
                "Spectator test: unpossessed and returned to survival.", "Teleported Dev to 0.500000, 64.000000, 40.500000"), TestWorlds.shown());
        host.stop();
    }
}
