/*
 * Checks that a player's world profile snapshot is rewritten with a reason on join, on the 600th
 * tick, on death and on leaving. It also checks that the last snapshot is saved with the world.
 * The reason helper reads the current entry from the saved data while the server runs; after stop,
 * the test reads the written file directly.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class PlayerWorldProfileServiceTest {
    private static String reason(Host host, ServerPlayer player) {
        return PlayerWorldProfileSavedData.get(host.server).getProfile(player.getUUID()).getString("reason");
    }

    @Test
    void profileIsCapturedOnJoinEvery600TicksOnDeathAndOnLeaveAndSavedWithTheWorld() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        assertEquals("join", reason(host, dev));
        // These changes come before the 600-tick capture, so the later snapshots carry the skill,
        // EP and race that are checked in the file.
        SkillAPI.getSkillsFrom(dev).learnSkill(SkillAPI.getSkillRegistry().get(ResourceLocation.parse("tensura:gluttony")));
        TensuraStorages.getExistenceFrom(dev).setEP(500);
        RaceAPI.getRaceFrom(dev).setRace(RaceAPI.getRaceRegistry().get(ResourceLocation.parse("tensura:human")).createDefaultInstance());
        // 599 ticks after join the reason is still join; the next tick makes 600 and triggers a
        // tick capture.
        host.tick(599);
        assertEquals("join", reason(host, dev));
        host.tick();
        assertEquals("tick", reason(host, dev));
        host.command(dev, "/kill Dev");
        assertEquals("death", reason(host, dev));
        host.stop();

        // The file written on stop holds Dev's entry under data, profiles and the UUID string,
        // with reason leave rather than death.
        CompoundTag saved = NbtIo.readCompressed(host.worldDir.resolve("data").resolve("nightmareutils_player_profiles.dat"),
                NbtAccounter.unlimitedHeap());
        CompoundTag entry = saved.getCompound("data").getCompound("profiles").getCompound(dev.getUUID().toString());
        assertEquals(List.of("leave", "Dev", "tensura:human", 500.0), List.of(entry.getString("reason"), entry.getString("name"),
                entry.getString("race"), entry.getCompound("existence").getDouble("ep")));
        assertEquals("tensura:gluttony", entry.getList("skills", Tag.TAG_COMPOUND).getCompound(0).getString("skill"));
    }
}
