package dev.gartetec.nightmareutils.mimicry;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import standin.ChatLog;
import standin.Host;

/** Test helper for the mimicry jobs: the local player's keys, look and clicks on the mimicry menu. */
public final class Mimic {
    private static final ResourceLocation SKILL = ResourceLocation.parse("nightmareutils:mimicry_test");

    private Mimic() {
    }

    /** A fresh world with the test rule on; Dev (the local client) holds the mimicry skill, at 0 64 0. */
    public static Host start() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/gamerule nightmareutilstest true");
        host.command(dev, "/nightmareutils givetestskill Dev mimicry");
        host.command(dev, "/tp Dev 0 64 0");
        ChatLog.clear();
        return host;
    }

    /** The skill key pressed in a mode, as ManasCore's key packet. */
    public static void press(int mode) {
        SkillAPI.skillActivationPacket(SKILL, 0, mode);
    }

    /** As the Console's `look`: the player turns to the entity and the crosshair rests on the client's copy of it. */
    public static void look(Host host, Entity target) {
        host.clientOwner.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
        host.clientPlayer.setYRot(host.clientOwner.getYRot());
        host.clientPlayer.setXRot(host.clientOwner.getXRot());
        Minecraft.getInstance().crosshairPickEntity = Minecraft.getInstance().level.getEntity(target.getId());
    }

    /** Clicks the open mimicry screen's list row, then its confirm button. */
    public static void chooseRow(int row) {
        Screen screen = Minecraft.getInstance().screen;
        int left = (screen.width - 233) / 2;
        int top = (screen.height - 140) / 2;
        screen.mouseClicked(left + 7, top + 44 + row * 13, 0);
        screen.mouseClicked(left + 163, top + 117, 0);
    }

    /** Summons a zombie by Dev, analyses it and takes its shape from the entity menu. */
    public static void becomeZombie(Host host) {
        host.command(host.clientOwner, "/summon minecraft:zombie 2 64 2");
        look(host, host.level().getEntities(host.clientOwner, host.clientOwner.getBoundingBox().inflate(5)).getFirst());
        press(3);
        press(0);
        chooseRow(0);
        host.tick();
    }

}
