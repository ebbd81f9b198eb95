/*
 * Walks one session of the programmable menu test skill through the messages it shows: an
 * unsneaking press reads the looked-at target's skills into a receive menu, a sneaking press
 * offers Dev's own skills in a provide menu, and the /nightmareutils programmable commands choose,
 * clear or list the pending menu. Taking charm_test from the zombie and giving it
 * programmable_menu_test prove that the chosen skill really moves.
 */
package dev.gartetec.nightmareutils.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

class ProgrammableMenuTestSkillTest {
    private static final String SKILL = "programmable_menu_test";

    @Test
    void receiveAndProvideMenusTransferTheChosenSkill() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev programmablemenu");
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/summon minecraft:zombie 6.5 64 0.5");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(16)).getFirst();
        SkillAPI.getSkillsFrom(zombie).learnSkill(SkillAPI.getSkillRegistry().get(Keys.id("charm_test")).createDefaultInstance());
        TestWorlds.shown();
        // Dev faces +z and the zombie is along +x, so this press gets "Receive mode: target has no
        // skills." and the sneaking press after it "Provide mode: no target."
        Keys.press(SKILL, 0);
        dev.setShiftKeyDown(true);
        Keys.press(SKILL, 0);
        dev.setShiftKeyDown(false);
        dev.lookAt(EntityAnchorArgument.Anchor.EYES, zombie.getEyePosition());
        Keys.press(SKILL, 0);
        // The menu holds one entry, so index 2 is refused with the range 1..1 and index 1 takes
        // charm_test.
        host.command(dev, "/nightmareutils programmable choose 2");
        host.command(dev, "/nightmareutils programmable choose 1");
        assertTrue(SkillAPI.getSkillsFrom(dev).getSkill(Keys.id("charm_test")).isPresent());
        // The zombie's only listed skill is gone now, so receive mode finds nothing transferable.
        Keys.press(SKILL, 0);
        // Sneak stays on from here to the end, so every later press opens the provide menu.
        dev.setShiftKeyDown(true);
        Keys.press(SKILL, 0);
        // Clearing drops the pending menu, so the choose that follows has nothing to act on.
        host.command(dev, "/nightmareutils programmable clear");
        host.command(dev, "/nightmareutils programmable choose 1");
        Keys.press(SKILL, 0);
        // list shows the pending provide menu again without changing it, so the choose after it
        // still gives the offered skill.
        host.command(dev, "/nightmareutils programmable list");
        host.command(dev, "/nightmareutils programmable choose 1");
        assertTrue(SkillAPI.getSkillsFrom(zombie).getSkill(Keys.id(SKILL)).isPresent());
        // After giving its only offered skill Dev has nothing transferable left for the provide
        // menu.
        Keys.press(SKILL, 0);
        String receive = "Receive menu: choose with /nightmareutils programmable choose <index>";
        String provide = "Provide menu: choose with /nightmareutils programmable choose <index>";
        String offered = "[1] nightmareutils:programmable_menu_test mastery=0.0";
        assertEquals(List.of("Receive mode: target has no skills.", "Provide mode: no target.",
                receive, "[1] nightmareutils:charm_test mastery=0.0", "Selection out of range. Use 1..1",
                "Receive mode: took skill nightmareutils:charm_test", "Receive mode: no transferable skills available.",
                provide, offered, "Cleared programmable menu pending selection.", "No pending programmable menu selection.",
                provide, offered, provide, offered, "Provide mode: gave skill nightmareutils:programmable_menu_test",
                "Provide mode: no transferable skills available."), TestWorlds.shown());
        host.stop();
    }
}
