/*
 * Checks the particle shape test skill in mode 1: while the nightmareutilstest rule is on it sends
 * a square outline of flame particles around Dev, and a scroll while the key is held widens the
 * next outline. The particles are read back from the server level's sent particle list.
 */
package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel.SentParticles;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class ParticleShapeTestSkillTest {
    private static final String SKILL = "particle_shape_test";

    @Test
    void drawsAFlameSquareOutlineThatScrollingWidens() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev particleshape");
        TestWorlds.shown();
        Keys.press(SKILL, 1);
        // The rule is off, so the press sends no particles.
        assertEquals(0, host.level().standinParticles().size());
        host.command(dev, "/gamerule nightmareutilstest true");
        // Pressing, scrolling +1 and releasing, then pressing again gives one outline at size 1.0
        // and one at 1.25, so the scroll only widens the outline of the press after it.
        Keys.down(SKILL, 1);
        Keys.scroll(SKILL, 1.0D, 1);
        Keys.up(SKILL, 1);
        Keys.press(SKILL, 1);
        List<SentParticles> sent = host.level().standinParticles();
        // Size 1.0: the edge of a 9x9 square (32 flames) around the block (0, 65, 0) one above Dev's feet;
        // size 1.25: the edge of an 11x11 square (40 flames).
        assertEquals(72, sent.size());
        assertEquals(72, sent.stream().filter(p -> p.type() == ParticleTypes.FLAME && p.y() == 65.2D).count());
        // The larger of the x and z distances from the column centre 0.5 is each particle's ring:
        // 4 for the 9x9 outline and 5 for the 11x11 one, with no other values.
        assertEquals(List.of(4.0D, 5.0D), sent.stream().map(p -> Math.max(Math.abs(p.x() - 0.5D), Math.abs(p.z() - 0.5D)))
                .distinct().toList());
        assertEquals(32, sent.stream().filter(p -> Math.max(Math.abs(p.x() - 0.5D), Math.abs(p.z() - 0.5D)) == 4.0D).count());
        assertEquals(List.of("nightmareutilstest gamerule is false.", "Gamerule nightmareutilstest is now set to: true",
                "Shape size: 1.25"), TestWorlds.shown());
        host.stop();
    }
}
