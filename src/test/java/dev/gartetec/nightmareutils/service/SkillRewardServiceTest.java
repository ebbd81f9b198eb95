/*
 * Writes a skill reward config, reloads it, and kills mobs with known skills to check which skills
 * the killer copies. The ifrit has a reward pool whose receiver blacklist holds gluttony; the
 * undine has no pool, so its killer takes all of the victim's skills. The shipped config is read
 * first and written back in finally, with a reload, so later tests see it unchanged.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.config.SkillRewardConfig;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.damagesource.DamageSource;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Spawning;

class SkillRewardServiceTest {
    /** A mob that knows the given Tensura skills, spawned by command (so no spawn profile applies). */
    private static Mob victim(Host host, EntityType<? extends Mob> type, String... skills) {
        Mob mob = type.create(host.level());
        mob.moveTo(2, 64, 2, 0, 0);
        Spawning.spawn(host.level(), mob, MobSpawnType.COMMAND);
        for (String skill : skills) {
            SkillAPI.getSkillsFrom(mob).learnSkill(SkillAPI.getSkillRegistry()
                    .get(ResourceLocation.fromNamespaceAndPath("tensura", skill)));
        }
        return mob;
    }

    private static void kill(LivingEntity victim, DamageSource source) {
        // One hit of 100 000 damage; the assertions that follow expect the victim to be dead and
        // the reward already granted.
        victim.hurt(source, 100_000);
    }

    @Test
    void killersCopyTheVictimsSkillsThroughTheTypesPoolOrAllOfThem() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        ServerPlayer guest = host.join("Guest", false);
        Path file = SpawnProfileServiceTest.config("skill_rewards.json");
        String shipped = Files.readString(file);
        try {
            Files.writeString(file, """
                    {"enabled": true, "grantChance": 1.0, "maxSkillsPerKill": 5, "playerKillsOnly": true,
                     "weightedPoolsEnabled": true, "rewardPools": {"tensura:ifrit": {"maxSkillsPerKillOverride": 5,
                       "maxSkillsPerKill": 5, "receiverBlacklist": ["tensura:gluttony"],
                       "skills": [{"skillId": "tensura:gluttony"}, {"skillId": "tensura:great_sage"}, {"skillId": "tensura:seeker"}]}}}
                    """);
            SkillRewardConfig.loadOrCreate();

            // No pool exists for the undine, so Dev copies both of its skills; grantChance 1.0 and
            // a cap of 5 let both through.
            kill(victim(host, MonsterEntityTypes.UNDINE.get(), "gluttony", "great_sage"), dev.damageSources().playerAttack(dev));
            assertEquals(Set.of("tensura:gluttony", "tensura:great_sage"), SpawnProfileServiceTest.skills(dev));
            // Pool and victim share gluttony and great_sage, seeker is unknown to the victim,
            // starved is not in the pool, and gluttony is blacklisted for the receiver, so Guest
            // gains only great_sage.
            kill(victim(host, MonsterEntityTypes.IFRIT.get(), "gluttony", "great_sage", "starved"),
                    guest.damageSources().playerAttack(guest));
            // The pool yields nothing here; the fallback to all the victim's skills keeps the pool's lists.
            kill(victim(host, MonsterEntityTypes.IFRIT.get(), "gluttony"), guest.damageSources().playerAttack(guest));
            assertEquals(Set.of("tensura:great_sage"), SpawnProfileServiceTest.skills(guest));
            Mob zombie = victim(host, EntityType.ZOMBIE);
            // playerKillsOnly is true, so a zombie killer learns nothing.
            kill(victim(host, MonsterEntityTypes.UNDINE.get(), "gluttony"), zombie.damageSources().mobAttack(zombie));
            assertEquals(Set.of(), SpawnProfileServiceTest.skills(zombie));
        } finally {
            Files.writeString(file, shipped);
            SkillRewardConfig.loadOrCreate();
        }
    }
}
