/*
 * Checks the possession test skill and its copy variant: Dev possesses a zombie 6 blocks along +x,
 * takes its place, takes on its attack damage and borrows its unique skill Gluttony for a limited
 * time. The start helper builds the shared setup and assertPossessed checks the result, with the
 * remaining time as the only value that differs between the two skills.
 */
package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

class PossessionTestSkillTest {
    private static final ResourceLocation GLUTTONY = ResourceLocation.fromNamespaceAndPath("tensura", "gluttony");

    /** Dev, with the test rule on, the skill and a zombie knowing Gluttony (a unique skill) 6 blocks ahead. */
    private static Zombie start(Host host, String key) throws Exception {
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/gamerule nightmareutilstest true");
        // The key picks which test skill is given: "possession" or "possessioncopy".
        host.command(dev, "/nightmareutils givetestskill Dev " + key);
        host.command(dev, "/summon minecraft:zombie 6.5 64 0.5");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        SkillAPI.getSkillsFrom(zombie).learnSkill(SkillAPI.getSkillRegistry().get(GLUTTONY).createDefaultInstance());
        // Reading the shown messages empties them, so each test's expected list starts after
        // setup.
        TestWorlds.shown();
        return zombie;
    }

    private static void assertPossessed(ServerPlayer dev, Zombie zombie, int gluttonySeconds) {
        assertTrue(zombie.isRemoved());
        // Dev now stands where the zombie stood, 6.5 on x.
        assertEquals(6.5D, dev.getX());
        // 3.0 is a zombie's base attack damage, so the base value shows Dev took on the zombie's
        // stats.
        assertEquals(3.0D, dev.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue());
        assertEquals(gluttonySeconds, SkillAPI.getSkillsFrom(dev).getSkill(GLUTTONY).orElseThrow().getRemoveTime());
    }

    @Test
    void possessesTheTargetedBodyAndBorrowsItsUniqueSkillFor1200Seconds() throws Exception {
        Host host = TestWorlds.start();
        Zombie zombie = start(host, "possession");
        ServerPlayer dev = host.clientOwner;
        // Dev starts facing +z while the zombie stands along +x, so this press finds no target and
        // leaves the zombie in place.
        Keys.press("possession_test", 0);
        assertEquals(false, zombie.isRemoved());
        // A yaw of -90 turns Dev toward +x, where the zombie stands.
        dev.setYRot(-90.0F);
        Keys.press("possession_test", 0);
        assertPossessed(dev, zombie, 1200);
        // The plain variant shows no message for the missed press, unlike the copy variant.
        assertEquals(List.of(), TestWorlds.shown());
        // ManasCore counts a temporary skill's time down once a second.
        host.tick(20);
        assertEquals(1199, SkillAPI.getSkillsFrom(dev).getSkill(GLUTTONY).orElseThrow().getRemoveTime());
        host.stop();
    }

    @Test
    void theCopyVariantTellsWhenNothingIsTargetedAndBorrowsFor900Seconds() throws Exception {
        Host host = TestWorlds.start();
        Zombie zombie = start(host, "possessioncopy");
        ServerPlayer dev = host.clientOwner;
        Keys.press("possession_copy_test", 0);
        dev.setYRot(-90.0F);
        Keys.press("possession_copy_test", 0);
        assertPossessed(dev, zombie, 900);
        host.command(dev, "/gamerule nightmareutilstest false");
        // Two ticks after the rule goes off, no learned skill whose path starts with "possession"
        // remains, so both the test skill and its copy variant are removed.
        host.tick(2);
        assertEquals(List.of(), SkillAPI.getSkillsFrom(dev).getLearnedSkills().stream()
                .filter(i -> i.getSkillId().getPath().startsWith("possession")).toList());
        assertEquals(List.of("No valid possession target.", "Gamerule nightmareutilstest is now set to: false"), TestWorlds.shown());
        host.stop();
    }
}
