/*
 * Spawns otherworlder entities from JSON profiles written into the world's datapack folder. It
 * checks the spawn command's suggestions and replies, and which profile fields the entity takes on
 * its first tick. Profiles are written after the world starts and spawned at once, with no restart
 * in between. otherworlders finds spawned entities by scanning a fixed box.
 */
package dev.gartetec.nightmareutils.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.gartetec.nightmareutils.TestWorlds;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.ChatLog;
import standin.Host;

public class SpawnOtherworlderCommandTest {
    /** Writes a profile into a pack of the world's datapacks folder, as a server owner would. */
    public static void datapackProfile(Host host, String file, String json) throws Exception {
        // createDirectories does nothing when the folders exist, and writeString replaces any file
        // of the same name.
        Path dir = host.worldDir.resolve("datapacks").resolve("pack").resolve("otherworlders");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve(file), json);
    }

    public static List<NightmareOtherworlderEntity> otherworlders(Host host) {
        // The box spans -64 to 64 on x and z and -64 to 320 on y; entities outside it are not
        // returned.
        return host.level().getEntitiesOfClass(NightmareOtherworlderEntity.class, new AABB(-64, -64, -64, 64, 320, 64));
    }

    @Test
    void spawnsADatapackProfileThatAppliesItselfOnTheFirstTick() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        datapackProfile(host, "knight.json", """
                {"id": "knight", "displayName": "Knight", "maxHealth": 80, "armor": 9, "minEp": 1000, "maxEp": 1000,
                 "skillIds": ["tensura:gluttony"], "skillNameTokens": ["SAGE"], "nameable": false, "charmable": true,
                 "bossBar": true, "bossBarColor": "blue",
                 "dropPool": [{"itemId": "minecraft:diamond", "count": 2, "chance": 1.0}]}
                """);
        // Completions for the profile argument are datapack profile ids; only knight exists at
        // this point.
        assertEquals(List.of("knight"), host.server.getCommands().getDispatcher().getCompletionSuggestions(
                host.server.getCommands().getDispatcher().parse("nightmareutils spawnotherworlder ", dev.createCommandSourceStack()))
                .get().getList().stream().map(s -> s.getText()).toList());
        ChatLog.clear();
        host.command(dev, "/nightmareutils spawnotherworlder knight");
        // An unknown id gets an error reply and spawns nothing.
        host.command(dev, "/nightmareutils spawnotherworlder nobody");
        assertEquals(List.of(new ChatLog.Line("Dev", "Spawned otherworlder profile knight", false),
                new ChatLog.Line("Dev", "Datapack otherworlder not found: nobody", false)), ChatLog.lines());

        NightmareOtherworlderEntity knight = otherworlders(host).getFirst();
        // Both owner edits are run, yet afterwards only the temporary owner is set, as the checks
        // below show.
        host.command(dev, "/tensura edit @e[type=nightmareutils:otherworlder] owner permanent Dev");
        host.command(dev, "/tensura edit @e[type=nightmareutils:otherworlder] owner temporary Dev");
        // The profile is applied on this tick, so name, boss bar, health, armor, skills and EP are
        // read only after it.
        host.tick();
        assertEquals("Knight", knight.getName().getString());
        // boss is private, so it is read by reflection to get the bar's color.
        Field bar = NightmareOtherworlderEntity.class.getDeclaredField("boss");
        bar.setAccessible(true);
        assertEquals(BossEvent.BossBarColor.BLUE, ((BossEvent) bar.get(knight)).getColor());
        // Health equals the max of 80, so the entity starts full; the floats are multiplied by 1.0
        // to become doubles and compare equal to 80.0.
        assertEquals(List.of(80.0, 80.0, 9.0), List.of(knight.getMaxHealth() * 1.0, knight.getHealth() * 1.0,
                knight.getAttributeValue(Attributes.ARMOR)));
        // The SAGE token yields tensura:great_sage, learned alongside the listed gluttony.
        assertEquals(Set.of("tensura:gluttony", "tensura:great_sage"), SkillAPI.getSkillsFrom(knight).getLearnedSkills()
                .stream().map(i -> i.getSkill().getRegistryName().toString()).collect(Collectors.toSet()));
        IExistence existence = TensuraStorages.getExistenceFrom(knight);
        // minEp and maxEp are both 1000, yet any EP up to 1001 passes.
        assertTrue(existence.getEP() >= 1000 && existence.getEP() <= 1001, "EP " + existence.getEP());
        assertNull(existence.getPermanentOwner());
        assertEquals(dev.getUUID(), existence.getTemporaryOwner());

        host.command(dev, "/kill @e[type=nightmareutils:otherworlder]");
        // With chance 1.0 the pool's 2 diamonds drop, found within 2 blocks of the knight's box.
        ItemEntity drop = host.level().getEntitiesOfClass(ItemEntity.class, knight.getBoundingBox().inflate(2)).getFirst();
        assertEquals(List.of(Items.DIAMOND, 2), List.of(drop.getItem().getItem(), drop.getItem().getCount()));
    }

    @Test
    void testEntityProfilesOnlyStayWhileTheTestGameRuleIsOn() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        datapackProfile(host, "probe.json", """
                {"id": "probe", "displayName": "Probe", "testEntity": true}
                """);
        // With the test rule off, the testEntity profile spawns but is gone after one tick.
        host.command(dev, "/nightmareutils spawnotherworlder probe");
        host.tick();
        assertEquals(List.of(), otherworlders(host));
        // With the rule on, the same profile stays past the tick.
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/nightmareutils spawnotherworlder probe");
        host.tick();
        assertEquals("Probe", otherworlders(host).getFirst().getName().getString());
    }
}
