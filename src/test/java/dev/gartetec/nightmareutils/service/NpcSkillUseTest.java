package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.config.AutocastConfig;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.skill.unique.CreatorSkill;
import io.github.manasmods.tensura.entity.monster.SpiritEntity;
import io.github.manasmods.tensura.registry.skill.ExtraSkills;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

/** NPCs use their skills on their own, in full when they carry nightmareutils:sentient. */
class NpcSkillUseTest {
    /** Spawns datapack otherworlders (hostile, with these skills) where Dev stands, and gives each Dev as target. */
    private static Host start(String... profiles) throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        Path dir = Files.createDirectories(host.worldDir.resolve("datapacks/test/otherworlders"));
        for (int i = 0; i < profiles.length; i += 2) {
            Files.writeString(dir.resolve(profiles[i] + ".json"), "{\"id\":\"" + profiles[i] + "\",\"displayName\":\""
                    + profiles[i] + "\",\"behavior\":\"hostile\",\"skillIds\":[" + profiles[i + 1] + "]}");
            host.command(dev, "/nightmareutils spawnotherworlder " + profiles[i]);
        }
        host.command(dev, "/gamerule nightmareutilstest true");
        chatLogging(host, dev, true);
        host.tick(1);
        // What the hostile NPCs' target goals pick within some ticks (at random), given at once.
        for (Entity entity : host.level().getAllEntities()) {
            if (entity instanceof Mob mob) {
                mob.setTarget(dev);
            }
        }
        ChatLog.clear();
        return host;
    }

    /** Chat logging is one switch for the whole process: turned on for these tests and off again after. */
    private static void chatLogging(Host host, ServerPlayer dev, boolean on) {
        ChatLog.clear();
        host.command(dev, "/nightmareutils chatlogging");
        if (!ChatLog.lines().getLast().text().endsWith(String.valueOf(on))) {
            host.command(dev, "/nightmareutils chatlogging");
        }
    }

    private static void stop(Host host) throws Exception {
        chatLogging(host, host.clientOwner, false);
        host.stop();
    }

    private static Entity named(Host host, String name) {
        for (Entity entity : host.level().getAllEntities()) {
            if (entity.getName().getString().equals(name)) {
                return entity;
            }
        }
        return null;
    }

    private static List<String> casts() {
        return ChatLog.lines().stream().map(ChatLog.Line::text).filter(t -> t.startsWith("[NightmareUtils] "))
                .map(t -> t.replaceAll(" mode=.*", "")).distinct().toList();
    }

    @Test
    void sentientNpcAutocastsItsCombatSkillsAtItsTargetOnceTheSpawnGuardEnds() throws Exception {
        Host host = start("npc", "\"nightmareutils:sentient\",\"nightmareutils:particle_shape_test\",\"nightmareutils:possession_test\"",
                "plain", "\"nightmareutils:particle_shape_test\"");
        // Dev stays in sight but out of their melee reach.
        host.command(host.clientOwner, "/tp Dev ~ ~4 ~");
        host.tick(237);
        assertEquals(List.of(), casts());
        assertEquals(0, host.level().standinParticles().size());
        host.tick(61);
        // Possession skills are never autocast; a mob without sentient casts nothing; the gate allows one cast a second.
        assertEquals(List.of("[NightmareUtils] npc cast nightmareutils:particle_shape_test"), casts());
        assertEquals(3, ChatLog.lines().stream().filter(l -> l.text().startsWith("[NightmareUtils] npc cast")).count());
        assertTrue(host.level().standinParticles().size() > 0);
        // autocast.json: off casts nothing, a denylisted skill is never picked (a trailing comma in the hand-edited list
        // included), a 5x multiplier makes the gate 100 ticks.
        Path file = SpawnProfileServiceTest.config("autocast.json");
        String shipped = Files.readString(file);
        List<Long> counts = new ArrayList<>();
        try {
            for (String json : List.of("{\"enabled\": false}", "{\"denylist\": [\"nightmareutils:particle_shape_test\"]}",
                    "{\"denylist\": [\"nightmareutils:particle_shape_test\",]}", "{\"globalCooldownMultiplier\": 5.0}")) {
                Files.writeString(file, json);
                AutocastConfig.loadOrCreate();
                ChatLog.clear();
                host.tick(60);
                counts.add(ChatLog.lines().stream().filter(l -> l.text().startsWith("[NightmareUtils] npc cast")).count());
            }
        } finally {
            Files.writeString(file, shipped);
            AutocastConfig.loadOrCreate();
        }
        assertEquals(List.of(0L, 0L, 0L, 1L), counts);
        stop(host);
    }

    @Test
    void sentientNpcTogglesItsToggleableSkillsOnInWavesOnceTheSpawnGuardEnds() throws Exception {
        Host host = start("waver", "\"nightmareutils:sentient\",\"tensura:thought_acceleration\"");
        ManasSkillInstance thought = SkillAPI.getSkillsFrom((Mob) named(host, "waver")).getSkill(ExtraSkills.THOUGHT_ACCELERATION.get()).get();
        host.tick(237);
        assertFalse(thought.isToggled());
        host.tick(61);
        assertTrue(thought.isToggled());
        // After a restart the waves go on at the game time saved with the NPC: the next one is 5 seconds after the first.
        host.stop();
        host = Host.start(host.worldDir);
        host.join("Dev", true);
        // Dev is far away, so the NPC has no target and no autocast turns its skills on.
        host.command(host.clientOwner, "/tp Dev 100 64 0");
        thought = SkillAPI.getSkillsFrom((Mob) named(host, "waver")).getSkill(ExtraSkills.THOUGHT_ACCELERATION.get()).get();
        // Turned off meanwhile (as when its magicules run out), it is turned on again at that wave.
        thought.setToggled(false);
        host.tick(60);
        assertTrue(thought.isToggled());
        stop(host);
    }

    @Test
    void disintegrateNpcDropsABarrierOnItsTargetAndItsSubordinatesJoinIn() throws Exception {
        Host host = start("dis", "\"nightmareutils:sentient\",\"nightmareutils:sentientdisintegrate\"", "bystander", "");
        ServerPlayer dev = host.clientOwner;
        // The subordinate stands beyond the hostile NPCs' follow range (48), so they don't take it for a target.
        host.command(dev, "/summon minecraft:wolf 50 1 10");
        host.command(dev, "/tensura edit @e[type=wolf] owner permanent @e[name=dis,limit=1]");
        Wolf wolf = (Wolf) named(host, "Wolf");
        host.tick(9);
        assertEquals(dev.position(), named(host, "entity.tensura.disintegration").position());
        assertEquals(dev, wolf.getTarget());
        // Only the sentient NPC closes in and strikes (attack damage 6).
        assertEquals(14.0F, dev.getHealth());
        host.tick(20);
        // The barrier spares its caster and kills everything else inside (Dev respawns at 64).
        assertTrue(named(host, "dis").isAlive());
        assertFalse(named(host, "bystander").isAlive());
        assertEquals(64.0, dev.getY());
        assertEquals(List.of("[NightmareUtils][debug] dis special disintegrate trigger on Dev",
                "[NightmareUtils][debug] Wolf aggro-sync target=Dev owner=dis"),
                ChatLog.lines().stream().map(ChatLog.Line::text).skip(2).limit(2).toList());
        stop(host);
    }

    @Test
    void sentientCreatorNpcCreatesATemporaryUniqueSkillAfter400Ticks() throws Exception {
        Host host = start("maker", "\"nightmareutils:sentient\",\"tensura:creator\"", "nonsentient", "\"tensura:creator\"");
        host.tick(398);
        assertEquals(2, SkillAPI.getSkillsFrom((Mob) named(host, "maker")).getLearnedSkills().size());
        host.tick(1);
        List<ManasSkillInstance> learned = List.copyOf(SkillAPI.getSkillsFrom((Mob) named(host, "maker")).getLearnedSkills());
        assertEquals(3, learned.size());
        assertTrue(CreatorSkill.CONFIG.uniqueSkills.contains(learned.get(2).getSkillId().toString()));
        assertEquals(9999, learned.get(2).getRemoveTime());
        assertEquals(1, SkillAPI.getSkillsFrom((Mob) named(host, "nonsentient")).getLearnedSkills().size());
        stop(host);
    }

    @Test
    void sentientNpcWithGreaterElementalSummoningCallsFiveSpiritsOntoItsTarget() throws Exception {
        Host host = start("summoner", "\"nightmareutils:sentient\",\"tensura:summon_greater_elemental\"");
        Entity summoner = named(host, "summoner");
        host.tick(9);
        List<SpiritEntity> spirits = host.level().getEntitiesOfClass(SpiritEntity.class, summoner.getBoundingBox().inflate(6));
        assertEquals(5, spirits.size());
        for (SpiritEntity spirit : spirits) {
            assertEquals(5.0, spirit.position().distanceTo(summoner.position()), 1e-9);
            assertEquals(host.clientOwner, spirit.getTarget());
            assertEquals(summoner.getUUID(), TensuraStorages.getExistenceFrom(spirit).getSummoner());
        }
        host.tick(20);
        assertEquals(5, host.level().getEntitiesOfClass(SpiritEntity.class, summoner.getBoundingBox().inflate(6)).size());
        stop(host);
    }

    @Test
    void spatialManipulationLetsAMobAppearBehindItsTarget() throws Exception {
        // On the default ground (no blocks placed).
        Host host = start("warper", "\"tensura:spatial_manipulation\"", "plain", "");
        Vec3 start = host.clientOwner.position();
        // Dev stays in sight but out of their melee reach.
        host.command(host.clientOwner, "/tp Dev ~ ~4 ~");
        for (int i = 0; i < 400 && named(host, "warper").position().equals(start); i++) {
            host.tick(1);
        }
        // Dev looks along +z: the first spot is 3.2 behind and 1.8 to the right, 0.1 above the floor.
        assertEquals(0.0, named(host, "warper").position().distanceTo(new Vec3(-1.3, 64.1, -2.7)), 1e-9);
        assertEquals(start, named(host, "plain").position());
        stop(host);
    }

    @Test
    void gravityLiftEndsWhenTheSentientNpcsTargetIsGone() throws Exception {
        Host host = start("lifter", "\"nightmareutils:sentient\",\"tensura:gravity_manipulation\"");
        Mob lifter = (Mob) named(host, "lifter");
        // Bob hangs 6 blocks above the NPC and is its target; Dev is far beyond its follow range.
        ServerPlayer bob = host.join("Bob", false);
        host.command(host.clientOwner, "/tp Bob 0.5 70 0.5");
        host.command(host.clientOwner, "/tp Dev 100 64 0");
        lifter.setTarget(bob);
        for (int i = 0; i < 40 && !lifter.isNoGravity(); i++) {
            host.tick(1);
        }
        assertTrue(lifter.isNoGravity());
        // Bob leaves while the NPC rises toward him: it gets its gravity back and lands.
        host.leave(bob);
        host.tick(100);
        assertFalse(lifter.isNoGravity());
        assertEquals(64.0, lifter.getY());
        stop(host);
    }

    @Test
    void playersLosePossessionTestSkillsOnlyWhileTheTestRuleIsOff() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils givetestskill Dev possession");
        assertEquals(1, SkillAPI.getSkillsFrom(dev).getLearnedSkills().size());
        host.tick(2);
        assertEquals(0, SkillAPI.getSkillsFrom(dev).getLearnedSkills().size());
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/nightmareutils givetestskill Dev possession");
        host.tick(2);
        assertEquals(1, SkillAPI.getSkillsFrom(dev).getLearnedSkills().size());
        host.stop();
    }
}
