/*
 * Broadcasts skill-cast and debug lines as system chat messages to every online player, but only
 * while a process-wide flag set through toggle() is on.
 */
package dev.gartetec.nightmareutils.service;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class SkillUseChatLogService {
    /**
     * Starts false, so nothing is sent until the first toggle. The flag is volatile, so a flip is
     * seen on every thread.
     */
    private static volatile boolean enabled;

    private SkillUseChatLogService() {}

    /**
     * Flips the flag and returns the new state, so a first call returns true.
     */
    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }

    public static void logCast(LivingEntity caster, String skillId, int mode, String modeLang) {
        if (!enabled || caster == null) {
            return;
        }
        Level level = caster.level();
        if (level.isClientSide()) {
            return;
        }
        String casterName = caster.getName().getString();
        Component msg = Component.literal(
                "[NightmareUtils] " + casterName + " cast " + skillId + " mode=" + mode + " lang=" + modeLang
        );
        var server = caster.getServer();
        // Every online player receives the message, not just operators or the caster.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(msg);
        }
    }

    public static void logDebug(LivingEntity caster, String detail) {
        // Blank or null detail text is dropped, in addition to the checks logCast makes.
        if (!enabled || caster == null || detail == null || detail.isBlank()) {
            return;
        }
        Level level = caster.level();
        if (level.isClientSide()) {
            return;
        }
        String casterName = caster.getName().getString();
        Component msg = Component.literal("[NightmareUtils][debug] " + casterName + " " + detail);
        var server = caster.getServer();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(msg);
        }
    }
}
