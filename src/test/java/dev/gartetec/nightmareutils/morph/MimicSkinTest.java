package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.TestWorlds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.mimicry.Mimic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicSkinTest {
    private static String skin(Host host) {
        return Minecraft.getInstance().getConnection().getPlayerInfo(host.clientOwner.getUUID()).getSkin().texture().toString();
    }

    @Test
    void anOtherworldersSkinIsTakenInPlayerModeAndShownOnTheClient() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        Path pack = host.worldDir.resolve("datapacks/pack/otherworlders");
        Files.createDirectories(pack);
        Files.writeString(pack.resolve("mira.json"), """
                {"id": "mira", "displayName": "Mira", "texture": "nightmareutils:textures/entity/mira.png"}""");
        host.command(dev, "/nightmareutils spawnotherworlder mira");
        host.tick();
        host.command(dev, "/tp @e[type=nightmareutils:otherworlder] 2 64 2");
        Mimic.look(host, host.level().getEntitiesOfClass(LivingEntity.class, dev.getBoundingBox().inflate(5), e -> e != dev).getFirst());
        Mimic.press(3);
        Mimic.press(2);
        Mimic.chooseRow(0);
        host.tick();
        assertEquals("nightmareutils:textures/entity/mira.png", skin(host));
        assertEquals("nightmareutils:textures/entity/mira.png", host.clientPlayer.getSkin().texture().toString());
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        host.tick();
        assertEquals(DefaultPlayerSkin.get(dev.getUUID()).texture().toString(), skin(host));
        assertEquals(List.of("Spawned otherworlder profile mira", "Teleported Mira to 2.500000, 64.000000, 2.500000",
                "Analyzed Mira.", "Now mimicking player Mira.", "Mimicry reverted."), TestWorlds.shown());
        host.stop();
    }
}
