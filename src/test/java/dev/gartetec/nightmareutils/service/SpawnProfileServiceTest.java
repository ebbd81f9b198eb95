/*
 * Writes a spawn profile config with an exact id, a namespace wildcard, a global wildcard and a
 * dimension-limited entry, then reloads it. It spawns mobs to check which profile sets their EP
 * and skills; a mob with no applicable profile keeps 0 EP. The shipped config is restored and
 * reloaded in finally. The config and skills helpers are shared with SkillRewardServiceTest.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.config.SpawnProfileConfig;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.entity.MonsterEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

import standin.Host;
import standin.Spawning;

class SpawnProfileServiceTest {
    /**
     * Path of a file in the nightmareutils folder of the loader's config directory.
     */
    static Path config(String name) {
        return FMLPaths.CONFIGDIR.get().resolve("nightmareutils").resolve(name);
    }

    /**
     * Registry names of the entity's learned skills as a set, so order and duplicates do not
     * affect comparisons.
     */
    static Set<String> skills(LivingEntity entity) {
        return SkillAPI.getSkillsFrom(entity).getLearnedSkills().stream()
                .map(i -> i.getSkill().getRegistryName().toString()).collect(Collectors.toSet());
    }

    private static Mob spawn(Host host, EntityType<? extends Mob> type, MobSpawnType spawnType) {
        Mob mob = type.create(host.level());
        mob.moveTo(1, 64, 1, 0, 0);
        Spawning.spawn(host.level(), mob, spawnType);
        return mob;
    }

    private static double ep(LivingEntity entity) {
        return TensuraStorages.getExistenceFrom(entity).getEP();
    }

    @Test
    void profileIsPickedExactThenNamespaceThenGlobalAndFilteredBySpawnTypeAndDimension() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        Path file = config("spawn_profiles.json");
        String shipped = Files.readString(file);
        try {
            Files.writeString(file, """
                    {"enabled": true, "profiles": {
                      "tensura:ifrit": {"epOverride": 1234, "minSkills": 2, "maxSkills": 2, "allowedSpawnTypes": ["NATURAL"],
                        "skills": [{"skillId": "tensura:gluttony", "weight": 1}, {"skillId": "tensura:great_sage", "weight": 9}]},
                      "tensura:*": {"enabled": false, "epOverride": 1},
                      "*": {"epOverride": 77, "allowedBiomes": ["minecraft:plains"]},
                      "minecraft:wolf": {"epOverride": 88, "allowedDimensions": ["minecraft:the_nether"]}}}
                    """);
            SpawnProfileConfig.loadOrCreate();

            // minSkills and maxSkills are both 2 and the pool has two entries, so both skills are
            // expected whatever the weights.
            Mob ifrit = spawn(host, MonsterEntityTypes.IFRIT.get(), MobSpawnType.NATURAL);
            assertEquals(1234.0, ep(ifrit));
            assertEquals(Set.of("tensura:gluttony", "tensura:great_sage"), skills(ifrit));
            // The summoned ifrit is COMMAND-spawned, which the ifrit profile's NATURAL-only list
            // excludes, so it keeps 0 EP and no skills.
            host.command(dev, "/summon tensura:ifrit 3 64 3");
            // The summon lands at 3,64,3, inside 8 blocks of the first ifrit, which the filter
            // excludes.
            Mob summoned = host.level().getEntitiesOfClass(Mob.class, ifrit.getBoundingBox().inflate(8),
                    m -> m != ifrit && m.getType() == ifrit.getType()).getFirst();
            assertEquals(List.of(0.0, Set.of()), List.of(ep(summoned), skills(summoned)));
            // The undine matches only the disabled tensura:* entry and is expected not to fall
            // through to *, so its EP stays 0.
            assertEquals(0.0, ep(spawn(host, MonsterEntityTypes.UNDINE.get(), MobSpawnType.NATURAL)));
            // The zombie has no exact or namespace entry and spawns in plains, so the global value
            // 77 applies.
            assertEquals(77.0, ep(spawn(host, EntityType.ZOMBIE, MobSpawnType.NATURAL)));
            // The wolf's exact entry allows only the nether, and the test expects no fallback to
            // *, so its EP stays 0.
            assertEquals(0.0, ep(spawn(host, EntityType.WOLF, MobSpawnType.NATURAL)));
            // The existence storage is saved with the entity: the reloaded ifrit keeps its EP.
            host.stop();
            host = Host.start(host.worldDir);
            assertEquals(1234.0, ep((LivingEntity) host.level().getEntity(ifrit.getUUID())));
        } finally {
            Files.writeString(file, shipped);
            SpawnProfileConfig.loadOrCreate();
        }
    }
}
