/*
 * Checks in one scenario that the item cache autosave archives the sword Dev holds, strips the
 * weapon data from the damaged copy when two copies share one weapon UUID, and that /itemrestore
 * returns the archived copy with the skill settings it had.
 */
package dev.gartetec.nightmareutils.service.weapon;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static dev.gartetec.nightmareutils.WeaponTestKit.weapon;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

class ItemCacheAutosaveServiceTest {
    @Test
    void everySecondTheHeldWeaponIsArchivedAndTheWorseOfTwoCopiesLosesItsWeaponData() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        host.tick();
        // The skill key held and the wheel turned: the sword's block break test grows to size 1.25.
        ResourceLocation skill = ResourceLocation.parse(BREAK);
        SkillAPI.skillActivationPacket(skill, 0, 0);
        SkillAPI.skillScrollPacket(skill, 1.0, 0);
        SkillAPI.skillReleasePacket(skill, 0, 0, 1);
        // With the tick after the give, 20 ticks have passed since the sword arrived, so the
        // scrolled shape size should already be in the archive.
        host.tick(19);
        Inventory inventory = dev.getInventory();
        ItemStack original = inventory.getItem(0);
        UUID id = weapon(original).getUUID("weapon_uuid");
        // The copy keeps the same weapon_uuid, so slots 0 and 1 now hold two copies of one weapon
        // and only their damage tells them apart.
        ItemStack damaged = original.copy();
        damaged.setDamageValue(3);
        inventory.setItem(0, damaged);
        inventory.setItem(1, original);
        // Another 20 ticks allow the next autosave pass to find the duplicate and judge the copy
        // with damage 3 as the worse one.
        host.tick(20);
        assertTrue(weapon(inventory.getItem(0)).isEmpty());
        assertTrue(weapon(inventory.getItem(1)).getBoolean("enabled"));
        // Emptying slot 1 leaves no live copy with the data, so the restored stack's stored
        // shape_size can only come from the archive.
        inventory.setItem(1, ItemStack.EMPTY);
        run(host, dev, "itemrestore " + id);
        assertEquals(1.25F, stored(inventory.getItem(1), BREAK).getCompound("tag").getFloat("shape_size"));
        host.stop();
    }
}
