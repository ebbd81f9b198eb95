/*
 * Checks skins taken by mimicking otherworlders in player mode. A profile's texture becomes Dev's
 * skin in the client's player list and on the client player, and a revert brings back the default
 * skin. Profiles can also carry a Base64 textures property, built by profile. The menu preview
 * draws a slim skin's face and hat. A profile whose textures hold only a cape still ends up with
 * its custom texture, not the skin manager's default.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.TestWorlds;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.mimicry.Mimic;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicSkinTest {
    /**
     * Reads the skin texture the client's player list holds for Dev.
     */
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
        // Mode 3 analyses Mira, mode 2 opens the player menu, and row 0 takes her skin.
        Mimic.press(3);
        Mimic.press(2);
        Mimic.chooseRow(0);
        host.tick();
        assertEquals("nightmareutils:textures/entity/mira.png", skin(host));
        assertEquals("nightmareutils:textures/entity/mira.png", host.clientPlayer.getSkin().texture().toString());
        dev.setShiftKeyDown(true);
        Mimic.press(0);
        host.tick();
        // After the revert the player list holds the default skin for Dev's UUID again.
        assertEquals(DefaultPlayerSkin.get(dev.getUUID()).texture().toString(), skin(host));
        assertEquals(List.of("Spawned otherworlder profile mira", "Teleported Mira to 2.500000, 64.000000, 2.500000",
                "Analyzed Mira.", "Now mimicking player Mira.", "Mimicry reverted."), TestWorlds.shown());
        host.stop();
    }

    /** An otherworlder profile whose textures property holds the given textures object. */
    private static String profile(String id, String name, String textures, String extra) {
        // Wraps the textures object as {"textures": ...}, Base64-encodes its UTF-8 bytes and
        // stores it as texturePropertyValue. extra is appended raw, so it must start with a comma.
        String value = Base64.getEncoder().encodeToString(("{\"textures\": " + textures + "}").getBytes(StandardCharsets.UTF_8));
        return "{\"id\": \"" + id + "\", \"displayName\": \"" + name + "\", \"texturePropertyValue\": \"" + value + "\"" + extra + "}";
    }

    @Test
    void thePreviewShowsTheFaceAndHatOfASlimSkinAndADefaultFromTheSkinManagerGivesWayToTheCustomTexture() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        Path pack = host.worldDir.resolve("datapacks/pack/otherworlders");
        Files.createDirectories(pack);
        Files.writeString(pack.resolve("sly.json"), profile("sly", "Sly",
                "{\"SKIN\": {\"url\": \"http://textures.minecraft.net/texture/5a1\", \"metadata\": {\"model\": \"slim\"}}}", ""));
        // Textures with a cape but no skin: the skin manager answers with a default skin.
        Files.writeString(pack.resolve("caped.json"), profile("caped", "Caped",
                "{\"CAPE\": {\"url\": \"http://textures.minecraft.net/texture/ca9e\"}}",
                ", \"texture\": \"nightmareutils:textures/entity/mira.png\""));
        host.command(dev, "/nightmareutils spawnotherworlder sly");
        host.command(dev, "/nightmareutils spawnotherworlder caped");
        host.tick();
        host.command(dev, "/tp @e[type=nightmareutils:otherworlder,name=Sly] 2 64 2");
        host.command(dev, "/tp @e[type=nightmareutils:otherworlder,name=Caped] -2 64 2");
        // Each otherworlder is looked at and analysed in turn, so both join the player menu.
        for (LivingEntity target : host.level().getEntitiesOfClass(LivingEntity.class, dev.getBoundingBox().inflate(5), e -> e != dev)) {
            Mimic.look(host, target);
            Mimic.press(3);
        }
        Mimic.press(2);
        // The rows are Caped, then Sly; clicking Sly's row shows its preview.
        Screen screen = Minecraft.getInstance().screen;
        // Clicks row index 1, 13 pixels below row 0, without confirming; this selects Sly and
        // shows the preview.
        screen.mouseClicked((screen.width - 233) / 2 + 7, (screen.height - 140) / 2 + 44 + 13, 0);
        // Clears the frame log so only this render's draw calls are read.
        GuiGraphics.standinFrame().clear();
        screen.renderWithTooltip(new GuiGraphics(Minecraft.getInstance()), -1, -1, 0.0F);
        // Two image draws come from the skin: the 8×8 face at texels 8,8 and the hat layer at
        // 40,8.
        assertEquals(List.of("texels 8,8 to 16,16", "texels 40,8 to 48,16"), GuiGraphics.standinFrame().stream()
                .filter(line -> line.startsWith("image minecraft:skins/")).map(line -> line.replaceAll(".* (texels \\S+ to \\S+) .*", "$1")).toList());
        // Row 0 is Caped; choosing it gives the profile's custom texture, not the default skin the
        // manager answers for a cape-only profile.
        Mimic.chooseRow(0);
        host.tick();
        assertEquals("nightmareutils:textures/entity/mira.png", skin(host));
        host.stop();
    }
}
