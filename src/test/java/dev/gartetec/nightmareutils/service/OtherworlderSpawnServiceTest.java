/*
 * Loads four otherworlder profiles from a world datapack and restarts the world so they take
 * effect. It then spawns mobs naturally and checks which profile ids have produced otherworlders.
 * After each relevant spawn, the ordered list from profiles is compared, so the expected lists
 * grow in the order the spawns happen. The test-only profile is checked twice, once before and
 * once after its gamerule is turned on.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.command.SpawnOtherworlderCommandTest;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;

import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Spawning;

class OtherworlderSpawnServiceTest {
    /**
     * Creates the mob at a fixed point, spawns it as NATURAL and returns the result of
     * Spawning.spawn. The test expects false only for the undine that the usurper profile names.
     */
    private static boolean spawn(Host host, EntityType<? extends Mob> type) {
        Mob mob = type.create(host.level());
        mob.moveTo(5, 64, 5, 0, 0);
        return Spawning.spawn(host.level(), mob, MobSpawnType.NATURAL);
    }

    private static List<String> profiles(Host host) {
        return SpawnOtherworlderCommandTest.otherworlders(host).stream().map(NightmareOtherworlderEntity::profileId).toList();
    }

    @Test
    void datapackProfilesSpawnBesideOrInsteadOfTheMobTheyName() throws Exception {
        Host host = TestWorlds.start();
        SpawnOtherworlderCommandTest.datapackProfile(host, "companion.json", """
                {"id": "companion", "spawnLike": {"entity": "tensura:ifrit", "chance": 1}, "allowedBiomes": ["minecraft:plains"]}
                """);
        SpawnOtherworlderCommandTest.datapackProfile(host, "usurper.json", """
                {"id": "usurper", "replaceEntityId": "tensura:undine", "replaceChance": 0, "allowedBiomeTags": ["#minecraft:is_overworld"]}
                """);
        SpawnOtherworlderCommandTest.datapackProfile(host, "tester.json", """
                {"id": "tester", "testEntity": true, "spawnLike": {"entity": "minecraft:zombie"}}
                """);
        SpawnOtherworlderCommandTest.datapackProfile(host, "nomad.json", """
                {"id": "nomad", "spawnLike": {"entity": "tensura:sylphide"}, "allowedBiomes": ["minecraft:desert"],
                 "allowedBiomeTags": ["#minecraft:is_nether"]}
                """);
        // The biome tag file goes into the same datapack before the restart, so the usurper's
        // #minecraft:is_overworld tag resolves to plains when the profiles are read again.
        Path tags = Files.createDirectories(host.worldDir.resolve("datapacks/pack/data/minecraft/tags/worldgen/biome"));
        Files.writeString(tags.resolve("is_overworld.json"), """
                {"values": ["minecraft:plains"]}""");
        host.stop();
        host = Host.start(host.worldDir);

        assertTrue(spawn(host, MonsterEntityTypes.IFRIT.get()));
        assertEquals(List.of("companion"), profiles(host));
        assertFalse(spawn(host, MonsterEntityTypes.UNDINE.get()));
        assertEquals(List.of("companion", "usurper"), profiles(host));
        assertTrue(spawn(host, EntityType.ZOMBIE));
        // The nomad profile allows only the desert biome or the nether tag, so the sylphide spawn
        // is expected to add no otherworlder and the list stays unchanged.
        assertTrue(spawn(host, MonsterEntityTypes.SYLPHIDE.get()));
        assertEquals(List.of("companion", "usurper"), profiles(host));

        // With the gamerule off, the earlier zombie spawn left the tester profile out; once Dev
        // turns it on, the next zombie spawn brings a tester.
        host.command(host.join("Dev", true), "/gamerule nightmareutilstest true");
        assertTrue(spawn(host, EntityType.ZOMBIE));
        assertEquals(List.of("companion", "usurper", "tester"), profiles(host));
    }
}
