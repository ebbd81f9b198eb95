/*
 * Checks that taking a mob's shape through the mimicry menu lends the mob's skills named in the
 * extra_skills tag, and that a revert removes only those. A skill the player already had is kept.
 * The tag and the profile are written into the datapack, then the host restarts on the same world
 * before anything uses them.
 */
package dev.gartetec.nightmareutils.mimicry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicryServiceTest {
    private static void write(Host host, String file, String json) throws Exception {
        Path path = host.worldDir.resolve("datapacks/pack").resolve(file);
        Files.createDirectories(path.getParent());
        Files.writeString(path, json);
    }

    /**
     * Skill paths only, sorted, so lists compare without namespaces or learn order.
     */
    private static List<String> skills(ServerPlayer player) {
        return SkillAPI.getSkillsFrom(player).getLearnedSkills().stream()
                .map(i -> i.getSkill().getRegistryName().getPath()).sorted().toList();
    }

    @Test
    void aMobsShapeLendsItsTaggedSkillsUntilTheRevertWithoutTouchingOwnOnes() throws Exception {
        Host host = Mimic.start();
        // Dev learns block_place_test first, so it is both Dev's own skill and one the sage
        // carries.
        host.command(host.clientOwner, "/nightmareutils givetestskill Dev blockplace");
        write(host, "data/tensura/tags/manascore/skills/extra_skills.json", """
                {"values": ["tensura:great_sage", "nightmareutils:block_place_test"]}""");
        write(host, "otherworlders/sage.json", """
                {"id": "sage", "displayName": "Sage", "skillIds": ["tensura:great_sage", "nightmareutils:block_place_test"]}""");
        host.stop();
        host = Host.start(host.worldDir);
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/nightmareutils spawnotherworlder sage");
        host.tick();
        host.command(dev, "/tp @e[type=nightmareutils:otherworlder] 2 64 2");
        Mimic.look(host, host.level().getEntitiesOfClass(LivingEntity.class, dev.getBoundingBox().inflate(5), e -> e != dev).getFirst());
        // Mode 3 analyses the looked-at sage, mode 0 opens the entity menu, and row 0 takes its
        // shape.
        Mimic.press(3);
        Mimic.press(0);
        Mimic.chooseRow(0);
        // great_sage is lent; block_place_test was already Dev's and is listed once.
        assertEquals(List.of("block_place_test", "great_sage", "mimicry_test"), skills(dev));
        // Shift plus mode 0 reverts: great_sage goes and block_place_test stays.
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        assertEquals(List.of("block_place_test", "mimicry_test"), skills(dev));
        host.stop();
    }
}
