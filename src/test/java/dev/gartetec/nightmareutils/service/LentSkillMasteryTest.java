/*
 * Checks that mastery a lent weapon skill gains while it sits in the player's first ability slot
 * is written back to the sword's stored copy. The test puts BREAK in that slot, kills two zombies
 * with player attacks and compares the stored and the live mastery.
 */
package dev.gartetec.nightmareutils.service;

import static dev.gartetec.nightmareutils.WeaponTestKit.BREAK;
import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Mastery a lent weapon skill gains in the player's own ability slots is kept on the weapon. */
class LentSkillMasteryTest {
    @Test
    void aKillWithTheLentSkillInAbilitySlotOneRaisesTheWeaponsCopy() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev");
        host.tick();
        ResourceLocation id = ResourceLocation.parse(BREAK);
        // Slot 0 is the first ability slot; the registry lookup gives the skill itself, and the
        // lent instance is still the one found through SkillAPI.
        TensuraStorages.getAbilityFrom(dev).setAbilitySlot(0, SkillAPI.getSkillRegistry().get(id), 0);
        for (int kill = 0; kill < 2; kill++) {
            Zombie zombie = EntityType.ZOMBIE.create(host.level());
            zombie.moveTo(2, 1, 2);
            host.level().addFreshEntity(zombie);
            // 1000 damage kills a fresh zombie in one hit; the tick after each kill lets its
            // handling run before the next zombie is made.
            zombie.hurt(dev.damageSources().playerAttack(dev), 1000.0F);
            host.tick();
        }
        // Two kills give 2.0 on both the item and the live copy, one mastery point per kill in
        // this setup.
        assertEquals(2.0, stored(dev.getMainHandItem(), BREAK).getDouble("Mastery"));
        assertEquals(2.0, SkillAPI.getSkillsFrom(dev).getSkill(id).orElseThrow().getMastery());
        host.stop();
    }
}
