/*
 * Gives Dev the test sword with Predator granted to it, has a prepared zombie devoured, and checks
 * where the zombie's EP, held stone and learned skill end up. In the first test only the sword
 * owns Predator. The second test also teaches Predator to Dev, which moves each gain to the
 * player. Both tests share devourZombie, which fails unless the zombie is dead five ticks after
 * the release.
 */
package dev.gartetec.nightmareutils.service;

import static dev.gartetec.nightmareutils.WeaponTestKit.run;
import static dev.gartetec.nightmareutils.WeaponTestKit.skills;
import static dev.gartetec.nightmareutils.WeaponTestKit.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Predator's mist breathed through a weapon: what it devours (EP, skills, the held item) goes to the weapon. */
class WeaponPredatorMistTest {
    /**
     * Skill id used both to press the skill and as the key of the sword's stored Predator data.
     */
    private static final String PREDATOR = "tensura:predator";
    /**
     * The skill the zombie learns and the sword is expected to store.
     */
    private static final String TAKEN = "nightmareutils:block_place_test";

    /** A zombie with 200 EP, 3 stone in hand and Block Place Test learned stands 3 blocks ahead; Dev presses Predator. */
    private static void devourZombie(Host host, ServerPlayer dev) {
        Zombie zombie = EntityType.ZOMBIE.create(host.level());
        zombie.moveTo(dev.getX(), dev.getY(), dev.getZ() + 3);
        zombie.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE, 3));
        host.level().addFreshEntity(zombie);
        TensuraStorages.getExistenceFrom(zombie).setEP(200);
        SkillAPI.getSkillsFrom(zombie).learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.parse(TAKEN)));
        SkillAPI.skillActivationPacket(ResourceLocation.parse(PREDATOR), 0, 0);
        SkillAPI.skillReleasePacket(ResourceLocation.parse(PREDATOR), 0, 0, 1);
        host.tick(5);
        assertFalse(zombie.isAlive());
    }

    @Test
    void theWeaponsPredatorFeedsTheWeaponItsEpSkillsAndItems() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        run(host, dev, "give_test_sword Dev", "itemedit Dev grant " + PREDATOR);
        host.tick();
        devourZombie(host, dev);
        ItemStack sword = dev.getMainHandItem();
        // The sword takes all 200 EP while Dev's magicule stays 0. The stone lands in the stomach
        // list under the Predator data's tag, and the skill is stored on the sword rather than
        // learned by Dev.
        assertEquals(0.0, TensuraStorages.getExistenceFrom(dev).getMagicule());
        assertEquals(200.0, WeaponItemEpUtil.getEp(sword));
        assertEquals("[{count:3,id:\"minecraft:stone\"}]", String.valueOf(stored(sword, PREDATOR).getCompound("tag").get("stomach")));
        assertEquals(TAKEN, stored(sword, TAKEN).getString("skill"));
        assertFalse(skills(dev).contains(TAKEN));
        host.stop();
    }

    @Test
    void aPredatorThePlayerOwnsFeedsThePlayerEvenWithTheWeaponInHand() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        SkillAPI.getSkillsFrom(dev).learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.parse(PREDATOR)));
        run(host, dev, "give_test_sword Dev", "itemedit Dev grant " + PREDATOR);
        host.tick();
        devourZombie(host, dev);
        // With Dev owning Predator, Dev ends with 100 EP from the zombie's 200, the sword gets
        // none, and Dev learns the skill.
        assertEquals(100.0, TensuraStorages.getExistenceFrom(dev).getEP());
        assertEquals(0.0, WeaponItemEpUtil.getEp(dev.getMainHandItem()));
        assertTrue(skills(dev).contains(TAKEN));
        host.stop();
    }
}
