/*
 * Tests that an NPC with both sentient and Pride copies the skill that hits it into Pride's
 * subSkills list and gets Pride's cooldown cleared. A second hit with the same skill, or an NPC
 * with Pride alone, changes nothing. start writes two otherworlder profiles into a datapack in the
 * world folder, spawns both, gives Dev Water Blade and places the NPCs 4 blocks away. castAt sets
 * Pride's cooldown to 100, casts at one NPC and returns the cooldown left, so 0 means cleared and
 * 100 means untouched.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

/** A sentient NPC with Pride copies the skill that hits it and gets Pride's cooldowns back. */
class NpcPrideReactiveCopyServiceTest {
    private static final ResourceLocation WATER_BLADE = ResourceLocation.parse("tensura:water_blade");

    /** Dev with Water Blade; "proud" (sentient + Pride) 4 blocks ahead, "vain" (Pride only) 4 blocks to the side. */
    private static Host start() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        // The profiles go in the world's own datapack folder, where spawnotherworlder looks them
        // up by id.
        Path dir = Files.createDirectories(host.worldDir.resolve("datapacks/test/otherworlders"));
        Files.writeString(dir.resolve("proud.json"), "{\"id\":\"proud\",\"displayName\":\"proud\",\"skillIds\":"
                + "[\"nightmareutils:sentient\",\"tensura:pride\"]}");
        Files.writeString(dir.resolve("vain.json"), "{\"id\":\"vain\",\"displayName\":\"vain\",\"skillIds\":[\"tensura:pride\"]}");
        host.command(dev, "/nightmareutils spawnotherworlder proud");
        host.command(dev, "/nightmareutils spawnotherworlder vain");
        host.command(dev, "/nightmareutils givetestskill Dev \"tensura:water_blade\"");
        host.tick(1);
        // The NPCs stand on different axes from Dev, so looking at one faces away from the other.
        named(host, "proud").moveTo(dev.getX(), dev.getY(), dev.getZ() + 4);
        named(host, "vain").moveTo(dev.getX() + 4, dev.getY(), dev.getZ());
        return host;
    }

    /**
     * Returns the first entity whose shown name matches, or null when none does.
     */
    private static LivingEntity named(Host host, String name) {
        for (Entity entity : host.level().getAllEntities()) {
            if (entity.getName().getString().equals(name)) {
                return (LivingEntity) entity;
            }
        }
        return null;
    }

    private static ManasSkillInstance pride(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getSkill(ResourceLocation.parse("tensura:pride")).orElseThrow();
    }

    /**
     * Once the last hit's hurt cooldown is over, puts Pride on cooldown, then Dev casts Water Blade at the NPC as the
     * Console does; Pride's cooldown after.
     */
    private static int castAt(Host host, LivingEntity target) {
        host.tick(10);
        // The cooldown is set after the wait, so whatever the last cast did to it is overwritten
        // with 100 on mode 0.
        pride(target).setCoolDown(100, 0);
        // Dev faces the target's eyes, so the released Water Blade goes at it.
        host.clientOwner.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        float health = target.getHealth();
        SkillAPI.skillActivationPacket(WATER_BLADE, 0, 0);
        SkillAPI.skillReleasePacket(WATER_BLADE, 0, 0, 0);
        // An exact loss of 10 health proves the blade hit this NPC; a miss fails here instead of
        // giving a wrong cooldown.
        assertEquals(health - 10.0F, target.getHealth());
        return pride(target).getCoolDown(0);
    }

    /**
     * Each subSkills entry is a compound whose skill string names a copied skill.
     */
    private static List<String> copied(LivingEntity entity) {
        return pride(entity).getOrCreateTag().getList("subSkills", Tag.TAG_COMPOUND).stream()
                .map(t -> ((CompoundTag) t).getString("skill")).toList();
    }

    @Test
    void sentientPrideCopiesTheSkillThatHitsItAndClearsItsCooldowns() throws Exception {
        Host host = start();
        LivingEntity proud = named(host, "proud");
        // The first hit clears Pride's cooldown from 100 to 0.
        assertEquals(0, castAt(host, proud));
        assertEquals(List.of("tensura:water_blade"), copied(proud));
        host.stop();
    }

    @Test
    void nothingIsCopiedTwiceNorWithoutSentient() throws Exception {
        Host host = start();
        LivingEntity proud = named(host, "proud");
        LivingEntity vain = named(host, "vain");
        castAt(host, proud);
        // The second hit teaches Pride nothing new, so its cooldown stays.
        assertEquals(100, castAt(host, proud));
        assertEquals(List.of("tensura:water_blade"), copied(proud));
        // Pride alone, without sentient, neither copies the skill nor clears its cooldown.
        assertEquals(100, castAt(host, vain));
        assertEquals(List.of(), copied(vain));
        host.stop();
    }
}
