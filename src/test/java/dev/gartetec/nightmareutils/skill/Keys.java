package dev.gartetec.nightmareutils.skill;

import io.github.manasmods.manascore.skill.api.SkillAPI;

import net.minecraft.resources.ResourceLocation;

/** Test helper: the local player's skill key, sent as ManasCore's key packets the way the Console sends them. */
final class Keys {
    private Keys() {
    }

    static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", path);
    }

    static void down(String skill, int mode) {
        SkillAPI.skillActivationPacket(id(skill), 0, mode);
    }

    static void up(String skill, int mode) {
        SkillAPI.skillReleasePacket(id(skill), 0, mode, 0);
    }

    static void press(String skill, int mode) {
        down(skill, mode);
        up(skill, mode);
    }

    static void scroll(String skill, double delta, int mode) {
        SkillAPI.skillScrollPacket(id(skill), delta, mode);
    }
}
