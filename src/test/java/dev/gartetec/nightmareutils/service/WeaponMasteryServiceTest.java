/*
 * Checks how weapon skill mastery grows on the test sword. A kill raises mastery only for skills
 * bound to slots. Hits taken while the sword is worn also raise it, subject to a cooldown. Mastery
 * is read from the stored data of BREAK and SHAPE through WeaponTestKit.
 */
package dev.gartetec.nightmareutils.service;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.SHAPE;
import static dev.gartetec.nightmareutils.WeaponTestKit.bind;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Host;

class WeaponMasteryServiceTest {
    private static String mastery(ItemStack stack) {
        // Joins both values as "BREAK SHAPE", for example "1.0 0.0" after a kill with only BREAK
        // bound.
        return stored(stack, BREAK).getDouble("Mastery") + " " + stored(stack, SHAPE).getDouble("Mastery");
    }

    @Test
    void aKillRaisesOnlyTheWeaponSkillsBoundToTheDeepSlots() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        host.tick();
        // Only BREAK is bound, to slot 1, so the kill is expected to raise BREAK to 1.0 and leave
        // SHAPE at 0.0.
        bind(1, BREAK);
        host.tick();
        Zombie zombie = EntityType.ZOMBIE.create(host.level());
        zombie.moveTo(2, 1, 2);
        host.level().addFreshEntity(zombie);
        zombie.hurt(dev.damageSources().playerAttack(dev), 1000.0F);
        assertEquals("1.0 0.0", mastery(dev.getMainHandItem()));
        host.stop();
    }

    @Test
    void hitsTakenRaiseEveryWornWeaponSkillAtMostOncePerFiveSeconds() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        ItemStack armor = dev.getMainHandItem();
        // The sword moves to the head slot and the main hand is emptied, so any gain comes from
        // wearing it.
        dev.setItemSlot(EquipmentSlot.HEAD, armor);
        dev.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        host.tick(100);
        dev.hurt(dev.damageSources().generic(), 1.0F);
        dev.hurt(dev.damageSources().generic(), 1.0F);
        assertEquals("1.0 1.0", mastery(armor));
        // The two hits in one tick raised each skill only once. 99 ticks later is still inside the
        // 100-tick window (five seconds at 20 ticks a second); one more tick reaches it.
        host.tick(99);
        dev.hurt(dev.damageSources().generic(), 1.0F);
        assertEquals("1.0 1.0", mastery(armor));
        host.tick();
        dev.hurt(dev.damageSources().generic(), 1.0F);
        assertEquals("2.0 2.0", mastery(armor));
        host.stop();
    }
}
