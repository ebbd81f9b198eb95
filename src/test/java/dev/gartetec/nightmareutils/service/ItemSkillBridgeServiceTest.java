/*
 * Tests how a held sword lends its skills to the player and keeps their state on itself. Lent
 * skills show with a held_active marker and leave when the hand is emptied. They come back
 * carrying the shape size and cooldowns read from the sword's stored copy, and the lent copy's
 * countdown is written back to the sword at a once-a-second sync. A second test shows that a skill
 * the player already owns is not lent and its changes stay off the sword, and that a weapon grant
 * makes a lent skill the player's own. growBreakShape and shapeSize both work on the BREAK skill
 * through SkillAPI.
 */
package dev.gartetec.nightmareutils.service;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.SHAPE;
import static dev.gartetec.nightmareutils.WeaponTestKit.click;
import static dev.gartetec.nightmareutils.WeaponTestKit.drawn;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.skills;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class ItemSkillBridgeServiceTest {
    /** The skill key held, the wheel turned up once, the key released: block break test's size grows to 1.25. */
    private static void growBreakShape() {
        ResourceLocation skill = ResourceLocation.parse(BREAK);
        SkillAPI.skillActivationPacket(skill, 0, 0);
        SkillAPI.skillScrollPacket(skill, 1.0, 0);
        SkillAPI.skillReleasePacket(skill, 0, 0, 1);
    }

    /**
     * Reads shape_size from the player's live skill instance, not the sword; orElseThrow fails the
     * test if BREAK is not in the player's skills at that moment.
     */
    private static float shapeSize(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getSkill(ResourceLocation.parse(BREAK)).orElseThrow()
                .getOrCreateTag().getFloat("shape_size");
    }

    @Test
    void theHeldWeaponLendsItsSkillsWhoseUseIsKeptOnTheItem() throws Exception {
        Host host = TestWorlds.start();
        // Dev's seconds then fall half a second after the level's.
        host.tick(10);
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        host.tick();
        // SHAPE comes before BREAK, and both carry the held_active marker that skills() appends to
        // lent skills.
        assertEquals(List.of(SHAPE + "[held_active]", BREAK + "[held_active]"), skills(dev));
        ScreenHelper.openScreen(1);
        click("Skills");
        // The lent Block Break must not show up in the text drawn by the Skills screen.
        assertFalse(drawn().stream().anyMatch(text -> text.startsWith("Block Break")));
        Minecraft.getInstance().setScreen(null);
        growBreakShape();
        ItemStack sword = dev.getMainHandItem();
        // The sword's stored BREAK copy holds the grown size under tag, so a change made through
        // the lent copy reaches the item.
        assertEquals(1.25F, stored(sword, BREAK).getCompound("tag").getFloat("shape_size"));
        // The sword stays in a local variable so it can go back into the hand with its stored
        // state once the lent skills are gone.
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        assertEquals(List.of(), skills(dev));
        dev.setItemInHand(InteractionHand.MAIN_HAND, sword);
        host.tick();
        // The size now comes from the lent copy rebuilt off the sword, because the player held no
        // BREAK skill in between.
        assertEquals(1.25F, shapeSize(dev));
        run(host, dev, "itemedit Dev cooldown \"" + BREAK + "\" 0 40");
        // The cooldown edited on the item reaches the lent copy at once, without a tick.
        assertEquals(40, SkillAPI.getSkillsFrom(dev).getSkill(ResourceLocation.parse(BREAK)).orElseThrow().getCoolDown(0));
        // 20 * 41 = 820 ticks is one second more than the 40 set, so the countdown ends and a sync
        // writes the 0 back to the item.
        host.tick(20 * 41);
        assertEquals(0, SkillAPI.getSkillsFrom(dev).getSkill(ResourceLocation.parse(BREAK)).orElseThrow().getCoolDown(0));
        assertEquals(0, stored(dev.getMainHandItem(), BREAK).getCompound("CoolDowns").getInt("0"));
        // The item gets the lent copy's countdown only at the once-a-second sync; an edit of the
        // item's mastery and a press of mode 2 leave the lent mode 0 at 0.
        ManasSkillInstance lent = SkillAPI.getSkillsFrom(dev).getSkill(ResourceLocation.parse(BREAK)).orElseThrow();
        // The loop stops on the first tick the lent count reaches 0, before any sync, so the item
        // still holds the 1 that was set.
        run(host, dev, "itemedit Dev cooldown \"" + BREAK + "\" 0 1");
        while (lent.getCoolDown(0) > 0) {
            host.tick();
        }
        assertEquals(1, stored(dev.getMainHandItem(), BREAK).getCompound("CoolDowns").getInt("0"));
        run(host, dev, "itemedit Dev mastery \"" + BREAK + "\" 5");
        assertEquals(0, lent.getCoolDown(0));
        // Sets the same stale 1 on the item again, so the mode 2 press below starts from that
        // state.
        run(host, dev, "itemedit Dev cooldown \"" + BREAK + "\" 0 1");
        while (lent.getCoolDown(0) > 0) {
            host.tick();
        }
        SkillAPI.skillActivationPacket(ResourceLocation.parse(BREAK), 0, 2);
        assertEquals(0, lent.getCoolDown(0));
        host.stop();
    }

    @Test
    void aSkillThePlayerOwnsIsNotLentAndItsUseLeavesTheItemAlone() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "givetestskill Dev blockbreak", "give_test_sword Dev");
        host.tick();
        assertEquals(List.of(BREAK, SHAPE + "[held_active]"), skills(dev));
        growBreakShape();
        assertEquals(1.25F, shapeSize(dev));
        assertFalse(stored(dev.getMainHandItem(), BREAK).getCompound("tag").contains("shape_size"));
        // A lent copy copied onto the item carries the bridge's markers; grant makes it the player's own.
        ChatLog.clear();
        // Both commands run in order: grantfrom first copies Dev's lent SHAPE onto the item, then
        // the grant runs; emptying the hand afterwards shows which skills stay.
        run(host, dev, "itemedit Dev grantfrom Dev " + SHAPE, "weapon grant Dev 5");
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick();
        assertEquals(List.of(BREAK, SHAPE), skills(dev));
        // The remove time of the kept SHAPE is checked as -1.
        assertEquals(-1, SkillAPI.getSkillsFrom(dev).getSkill(ResourceLocation.parse(SHAPE)).orElseThrow().getRemoveTime());
        assertEquals("Granted 1 weapon skills to player.", ChatLog.lines().getLast().text());
        host.stop();
    }
}
