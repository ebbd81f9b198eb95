/*
 * Drives the nightmare item commands on a started world and checks three things: the held stack's
 * weapon tag, the skills players end up with, and the replies sent to Dev. Each test starts its
 * own host and joins Dev with the flag true (Guest, when present, joins with false). It clears the
 * chat log before the part under check and stops the host at the end. devChat keeps Dev's replies
 * in log order, so the command order in each run call fixes the order of the expected reply list.
 */
package dev.gartetec.nightmareutils.command;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.SHAPE;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.skills;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static dev.gartetec.nightmareutils.WeaponTestKit.weapon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

class NightmareItemCommandsTest {
    /**
     * Keeps only lines addressed to Dev, as plain text and in log order. Lines for Guest are
     * dropped, so each expected list holds Dev's replies alone.
     */
    private static List<String> devChat() {
        return ChatLog.lines().stream().filter(l -> l.player().equals("Dev")).map(ChatLog.Line::text).toList();
    }

    @Test
    void giveTestSwordHandsOverAnOwnedArchivedWeaponWithTheRegisteredTestSkills() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ChatLog.clear();
        // itemrestore recent runs last, so the one UUID it lists is the archive entry made by
        // give_test_sword, which equals the weapon_uuid read from the held sword below.
        run(host, dev, "give_test_sword Dev", "itemedit Dev list", "itemrestore recent");
        ItemStack sword = dev.getMainHandItem();
        // weapon returns the nightmare weapon compound of the stack, the source of enabled,
        // skill_ids and weapon_uuid below.
        CompoundTag tag = weapon(sword);
        assertEquals(Items.DIAMOND_SWORD, sword.getItem());
        assertTrue(tag.getBoolean("enabled"));
        // minecraft:fireball is no registered skill, so only the two test skills are stored.
        assertEquals("[\"" + SHAPE + "\",\"" + BREAK + "\"]", tag.getList("skill_ids", Tag.TAG_STRING).toString());
        // The middle reply comes from itemedit list: 2 stored skills, with Dev as owner because
        // the sword was given to Dev.
        assertEquals(List.of("Gave nightmare test sword to Dev",
                "Held item stored skills: 2 owner=" + dev.getStringUUID(),
                "Recent archived item UUIDs: [" + tag.getUUID("weapon_uuid") + "]"), devChat());
        host.stop();
    }

    @Test
    void weaponSnapshotStoresThePlayersSkillsAndGrantTeachesThemToTheNextHolder() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer guest = host.join("Guest", false);
        // With the test rule off, charm_test is taken from every player.
        run(host, dev, "/gamerule nightmareutilstest true", "givetestskill Dev charm");
        ChatLog.clear();
        // The block break test skill the enabled sword then holds is lent to Dev and left out of the snapshot.
        run(host, dev, "/give Dev minecraft:diamond_sword", "weapon snapshot Dev 5", "itemedit Dev enable",
                "itemedit Dev grant " + BREAK, "weapon snapshot Dev 5");
        // Moves the sword to Guest's main hand and empties Dev's, so weapon grant Guest reads the
        // weapon Guest holds.
        guest.setItemInHand(InteractionHand.MAIN_HAND, dev.getMainHandItem());
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        run(host, dev, "weapon grant Guest 5");
        // With Guest's hand empty again, the block break skill lent by the held sword is gone
        // after the ticks, leaving only what weapon grant taught.
        guest.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(20);
        assertEquals(List.of("nightmareutils:charm_test"), skills(guest));
        // The first snapshot fails because a plain diamond sword is no nightmare weapon yet. After
        // enable and grant, the second snapshot stores 1 skill, charm_test, since BREAK is left
        // out. The grant then teaches that 1 skill to Guest.
        assertEquals(List.of("Gave 1 [Diamond Sword] to Dev",
                "Player must hold nightmare weapon in main hand.",
                "Enabled held item for nightmare item functions.",
                "Granted " + BREAK + " to held item (1 skills stored).",
                "Snapshotted 1 skills into held weapon.",
                "Granted 1 weapon skills to player."), devChat());
        host.stop();
    }

    @Test
    void itemEditWritesSkillsStateAndOwnerOntoTheHeldItem() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer guest = host.join("Guest", false);
        // Guest learns spectator_test so grantfrom can copy it; Guest never learns mimicry_test,
        // so that copy fails.
        run(host, dev, "givetestskill Guest spectator");
        ChatLog.clear();
        // The first itemedit runs on an empty hand and only replies that there is no held item.
        // The stone given next is the item edited from then on, and grant works on it. mastery,
        // cooldown, removetime and toggle add no line to Dev's chat; their effect is checked only
        // on the stored tag.
        run(host, dev,
                "itemedit Dev enable",
                "/give Dev minecraft:stone",
                "itemedit Dev grant nightmareutils:nope",
                "itemedit Dev grant nightmareutils:charm_test",
                "itemedit Dev grantfrom Guest nightmareutils:mimicry_test",
                "itemedit Dev grantfrom Guest nightmareutils:spectator_test",
                "itemedit Dev mastery \"nightmareutils:charm_test\" 100000",
                "itemedit Dev cooldown \"nightmareutils:charm_test\" 2 40",
                "itemedit Dev removetime \"nightmareutils:charm_test\" 600",
                "itemedit Dev toggle \"nightmareutils:charm_test\" true");
        // stored returns the compound kept for charm_test on the stone; cooldowns sit per key
        // under CoolDowns, here key 2 holding 40.
        CompoundTag charm = stored(dev.getMainHandItem(), "nightmareutils:charm_test");
        // Mastery is clamped to the skill's maximum (100).
        assertEquals("40 100.0 600 true", charm.getCompound("CoolDowns").getInt("2") + " " + charm.getDouble("Mastery")
                + " " + charm.getInt("RemoveTime") + " " + charm.getBoolean("Toggled"));
        // The second revoke finds nothing and replies that the skill is not on the item. After
        // setowner Guest, list shows the 1 skill left (spectator_test) and Guest's UUID, and clear
        // removes that 1.
        run(host, dev,
                "itemedit Dev revoke nightmareutils:charm_test",
                "itemedit Dev revoke nightmareutils:charm_test",
                "itemedit Dev setowner Guest",
                "itemedit Dev list",
                "itemedit Dev clear",
                "/enchant Dev tensura:tsukumogami",
                "weapon snapshot Dev 5");
        assertEquals(List.of("Target has no held item.",
                "Gave 1 [Stone] to Dev",
                "Skill not found in registry: nightmareutils:nope",
                "Granted nightmareutils:charm_test to held item (1 skills stored).",
                "Source does not have skill or copy failed: nightmareutils:mimicry_test",
                "Copied nightmareutils:spectator_test from source onto held item.",
                "Revoked nightmareutils:charm_test from held item.",
                "Skill not on held item: nightmareutils:charm_test",
                "Set held item owner to Guest",
                "Held item stored skills: 1 owner=" + guest.getStringUUID(),
                "Cleared 1 stored skills from held item.",
                // With Tensura's Tsukumogami enchantment only the owner may use the item's functions.
                "Applied enchantment Tsukumogami to Dev's item",
                "Tsukumogami owner lock: only owner can use special weapon/armor functions."), devChat());
        host.stop();
    }

    @Test
    void weaponArmorModeTurnsWornItemsIntoTheWeaponBar() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        // In the chest slot the sword's skills count as worn: after 20 ticks both carry the
        // worn_passive marker.
        dev.setItemSlot(EquipmentSlot.CHEST, dev.getMainHandItem());
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(20);
        assertEquals(List.of(SHAPE + "[worn_passive]", BREAK + "[worn_passive]"), skills(dev));
        // weaponarmor true switches the same worn item to held_active within one tick, with the
        // sword still in the chest slot.
        run(host, dev, "itemedit Dev weaponarmor true");
        host.tick();
        assertEquals(List.of(SHAPE + "[held_active]", BREAK + "[held_active]"), skills(dev));
        assertEquals("Weapon armor mode for Dev: true", devChat().getLast());
        host.stop();
    }

    @Test
    void itemRestoreBringsBackTheArchivedWeaponAfterARestart() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        // Mastery 9 on BREAK marks this stack, so the restored copy can be told apart from a fresh
        // one.
        run(host, dev, "give_test_sword Dev", "itemedit Dev mastery \"" + BREAK + "\" 9");
        UUID id = weapon(dev.getMainHandItem()).getUUID("weapon_uuid");
        // With the hand emptied and the host stopped, the archive is the only place the sword
        // remains.
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.stop();

        // Restarts on the same world directory, so only what was saved to disk is present.
        host = Host.start(host.worldDir);
        dev = host.join("Dev", true);
        ChatLog.clear();
        // Restoring by UUID puts the stack in Dev's hand, where list and the mastery check read
        // it. A malformed string and an unknown but well-formed UUID get different errors.
        run(host, dev, "itemrestore recent", "itemrestore " + id, "itemedit Dev list", "itemrestore not-a-uuid");
        UUID unknown = UUID.randomUUID();
        run(host, dev, "itemrestore " + unknown);
        // The owner is kept too: Tensura's owner component is saved with the stack.
        assertEquals(List.of("Recent archived item UUIDs: [" + id + "]",
                "Restored item " + id,
                "Held item stored skills: 2 owner=" + dev.getStringUUID(),
                "Invalid UUID format.",
                "No archived item found for UUID " + unknown), devChat());
        assertEquals(9.0, stored(dev.getMainHandItem(), BREAK).getDouble("Mastery"));
        host.stop();
    }
}
