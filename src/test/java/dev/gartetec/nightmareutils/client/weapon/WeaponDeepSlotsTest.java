/*
 * Tests skill presets kept on a weapon's custom data from both sides. The status menu screens edit
 * the held weapon, and only that weapon's own stored skills bind, into slots 1 to 3. The deep slot
 * keys use those bound skills as ability slots 4 to 6. Tensura's slot packets write through to
 * whichever hand's weapon shows the row. WeaponTestKit sends the commands, packets, clicks and key
 * presses, and reads the sword's presets, with slot indices 0 to 2 shown as 1 to 3.
 */
package dev.gartetec.nightmareutils.client.weapon;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.SHAPE;
import static dev.gartetec.nightmareutils.WeaponTestKit.bind;
import static dev.gartetec.nightmareutils.WeaponTestKit.click;
import static dev.gartetec.nightmareutils.WeaponTestKit.drawn;
import static dev.gartetec.nightmareutils.WeaponTestKit.key;
import static dev.gartetec.nightmareutils.WeaponTestKit.lastLine;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.slot;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.networking.NetworkManager;
import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.client.itemstatus.ItemStatusClientSession;
import dev.gartetec.nightmareutils.client.screen.ItemStatusMainScreen;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

import standin.Host;

class WeaponDeepSlotsTest {
    /** The mouse at a point of the open Tensura panel (254 x 163): a click, or a wheel turn when scroll is set. */
    private static void mouse(int x, int y, boolean scroll) {
        // Panel coordinates become screen coordinates by centring the 254 by 163 panel. On a 427
        // by 240 screen, left is 86 and top is 38, so (7, 44) clicks at (93, 82).
        Screen screen = Minecraft.getInstance().screen;
        int left = (screen.width - 254) / 2;
        int top = (screen.height - 163) / 2;
        if (scroll) {
            // A horizontal amount of 0 and a vertical amount of 1 give one wheel step.
            screen.mouseScrolled(left + x, top + y, 0, 1);
        } else {
            screen.mouseClicked(left + x, top + y, 0);
        }
    }

    private static void tapDeepSlotA(Host host) {
        // A tap is a press, one tick so the client handles the key while it is down, then a
        // release.
        KeyMapping deepA = KeyMapping.get("nightmareutils.keybinding.ability.deep_slot_a");
        key(deepA, true);
        host.tick();
        key(deepA, false);
    }

    @Test
    void weaponSkillPresetOpensTheStatusMenuWhoseAbilityScreensEditTheWeapon() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        // Commands without a leading slash run as /nightmareutils subcommands, so this gives the
        // test sword and then opens the editor.
        run(host, dev, "give_test_sword Dev", "weaponskillpreset");
        assertEquals("Opened weapon skill preset editor.", lastLine());
        // The tick lets the open request reach the client before the screen is checked.
        host.tick();
        assertTrue(Minecraft.getInstance().screen instanceof ItemStatusMainScreen);
        // drawn() clears only the text record, so the frame record is cleared here to hold just
        // this one draw.
        GuiGraphics.standinFrame().clear();
        assertTrue(drawn().contains("Diamond Sword"));
        // The title is drawn over the menu's opaque background, not under it.
        List<String> frame = List.copyOf(GuiGraphics.standinFrame());
        // The indices of the first background image line and the first title text line give the
        // draw order; the background must come first.
        int background = frame.indexOf(frame.stream().filter(line -> line.startsWith("image tensura:textures/gui/main/main_gui.png")).findFirst().orElseThrow());
        int title = frame.indexOf(frame.stream().filter(line -> line.startsWith("text \"" + ItemStatusMainScreen.TITLE.getString() + "\"")).findFirst().orElseThrow());
        assertTrue(background < title, frame.toString());
        click("Abilities");
        click("Skills");
        mouse(7, 44, false);      // the first row: Block Break Test
        mouse(181, 19, false);    // into slot 1
        mouse(201, 38, false);    // its toggle
        mouse(181, 19, true);     // the next mode for slot 1
        mouse(7, 57, false);      // the second row: Particle Shape Test
        mouse(225, 19, false);    // into slot 3
        // Slot 2 stays empty because neither skill was placed there.
        assertTrue(drawn().containsAll(List.of("1: Block Break Test", "2: Empty", "3: Particle Shape Test")));
        host.tick();
        ItemStack sword = dev.getMainHandItem();
        // Slot 1 holds BREAK in mode 1 after the wheel step, slot 3 holds SHAPE in mode 0, and the
        // toggle click set BREAK's stored Toggled flag.
        assertEquals(BREAK + "/1 " + SHAPE + "/0 true", slot(sword, 0, 0) + " " + slot(sword, 0, 2) + " "
                + stored(sword, BREAK).getBoolean("Toggled"));
        // Mode 1 of the break skill is named Circle.
        assertEquals("[Block Break Test]: mode changed to Circle", lastLine());
        // Moving to the next preset and activating it makes preset 1 the player's active ability
        // preset.
        click(">");
        click("Activate");
        host.tick();
        assertEquals(1, TensuraStorages.getAbilityFrom(dev).getActivePreset());
        // Closing the screen must end the item status session, leaving no hand recorded.
        Minecraft.getInstance().setScreen(null);
        assertNull(ItemStatusClientSession.hand());
        host.stop();
    }

    @Test
    void theEditorNeedsAWeaponAndBindsOnlyItsOwnSkillsToSlotsOneToThree() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "/give Dev minecraft:stone", "weaponskillpreset");
        assertEquals("Hold a nightmare weapon with stored skills.", lastLine());
        // Without a qualifying weapon, the fifth menu tab opens no screen.
        ScreenHelper.openScreen(4);
        assertNull(Minecraft.getInstance().screen);
        run(host, dev, "give_test_sword Dev");
        // The sword landed in slot 1 behind the stone, so it is moved to slot 0, the selected
        // slot, to become the main-hand item.
        dev.getInventory().setItem(0, dev.getInventory().getItem(1));
        dev.getInventory().setItem(1, ItemStack.EMPTY);
        host.tick();
        // The fifth menu tab is the item status of the weapon in hand.
        ScreenHelper.openScreen(4);
        assertTrue(Minecraft.getInstance().screen instanceof ItemStatusMainScreen);
        Minecraft.getInstance().setScreen(null);
        // charm_test is not stored on the sword and slot 3 is out of range, so only the first bind
        // takes effect.
        bind(0, BREAK);
        bind(1, "nightmareutils:charm_test");
        bind(3, SHAPE);
        host.tick();
        ItemStack sword = dev.getMainHandItem();
        // The two empty slots show as empty strings, hence the two spaces.
        assertEquals(BREAK + "/0  ", slot(sword, 0, 0) + " " + slot(sword, 0, 1) + " " + slot(sword, 0, 2));
        host.stop();
    }

    @Test
    void deepSlotKeysUseTheSkillsBoundOnTheHeldWeaponAsAbilitySlotsFourToSix() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "/gamerule nightmareutilstest true", "give_test_sword Dev");
        host.tick();
        bind(0, BREAK);
        bind(2, SHAPE);
        host.tick();
        // A stone box, x -8 to 8, y 60 to 72 and z 2 to 14, gives the break skill blocks to
        // report.
        for (int x = -8; x <= 8; x++) {
            for (int y = 60; y <= 72; y++) {
                for (int z = 2; z <= 14; z++) {
                    host.level().setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
                }
            }
        }
        // Ability slot index 3, the fourth slot, shows the weapon's first bound skill.
        assertEquals(BREAK, TensuraStorages.getAbilityFrom(dev).getAbilitySlot(3).getSkill().getRegistryName().toString());
        key(TensuraKeybinds.NEXT_ABILITY_MODE, true);
        List<String> hud = drawn();
        key(TensuraKeybinds.NEXT_ABILITY_MODE, false);
        // With the mode key held, the HUD lists each deep slot's skill name followed by its
        // current mode name.
        assertEquals(List.of("Block Break Test", "Square", "Particle Shape Test", "Dynamic Ring"), hud.subList(0, 4));
        tapDeepSlotA(host);
        // The count must be at least 1, with no leading zero, and mode 0 was used.
        assertTrue(lastLine().matches("Broken blocks: [1-9]\\d* \\(mode 0\\)"), lastLine());
        // With a mode key held, the deep slot key turns to the next mode instead.
        key(TensuraKeybinds.NEXT_ABILITY_MODE, true);
        tapDeepSlotA(host);
        key(TensuraKeybinds.NEXT_ABILITY_MODE, false);
        host.tick();
        assertEquals("[Block Break Test]: mode changed to Circle", lastLine());
        // The mode change is written back to the weapon's preset row.
        assertEquals(BREAK + "/1", slot(dev.getMainHandItem(), 0, 0));
        // A number key pressed as the mode key goes down is dropped, not kept until the mode key is let go.
        key(Minecraft.getInstance().options.keyHotbarSlots[1], true);
        key(Minecraft.getInstance().options.keyHotbarSlots[1], false);
        key(TensuraKeybinds.NEXT_ABILITY_MODE, true);
        host.tick();
        key(TensuraKeybinds.NEXT_ABILITY_MODE, false);
        host.tick();
        assertEquals(0, dev.getInventory().selected);
        host.stop();
    }

    @Test
    void settingOrClearingADeepRowWritesTheWeaponThatShowsIt() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev", "give_test_sword Dev");
        // The second sword goes into the offhand, and only its first deep row holds a skill.
        dev.setItemInHand(InteractionHand.OFF_HAND, dev.getInventory().getItem(1));
        dev.getInventory().setItem(1, ItemStack.EMPTY);
        host.tick();
        WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(InteractionHand.OFF_HAND,
                WeaponPresetPackets.ActionPayload.ACTION_BIND_SLOT, 0, 0, ResourceLocation.parse(BREAK), false, 0));
        host.tick();
        ItemStack main = dev.getMainHandItem();
        ItemStack off = dev.getOffhandItem();
        // Only the offhand row is bound, so it is the weapon that fills ability slot 4.
        assertEquals(BREAK, TensuraStorages.getAbilityFrom(dev).getAbilitySlot(3).getSkill().getRegistryName().toString());
        // Tensura's slot requests for ability slot 4 of the active preset rebind, then clear, the offhand's row.
        NetworkManager.sendToServer(RequestAbilityModeChangePacket.setSlotPacket(0, 3, ResourceLocation.parse(SHAPE), 1));
        host.tick();
        assertEquals("|" + SHAPE + "/1", slot(main, 0, 0) + "|" + slot(off, 0, 0));
        NetworkManager.sendToServer(RequestAbilityModeChangePacket.clearSlotPacket(0, 3));
        host.tick();
        // Clearing the slot empties the offhand row as well as the ability slot.
        assertEquals("|", slot(main, 0, 0) + "|" + slot(off, 0, 0));
        assertNull(TensuraStorages.getAbilityFrom(dev).getAbilitySlot(3).getSkill());
        host.stop();
    }
}
