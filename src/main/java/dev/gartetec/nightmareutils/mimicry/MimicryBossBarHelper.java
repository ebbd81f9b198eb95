/*
 * Decides whether a mob counts as a boss through reflection, and shows a mimicking player a red,
 * 20-notch boss bar that tracks their own health. ACTIVE holds at most one bar per player UUID.
 * apply replaces any existing bar, tick refreshes its progress, and clear removes it and detaches
 * its viewers. Because the map is concurrent, it can be read and changed from more than one
 * thread.
 */
package dev.gartetec.nightmareutils.mimicry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

public final class MimicryBossBarHelper {
    /**
     * Keyed by player UUID, this is the only reference to each shown bar, so a bar removed from
     * here can no longer be updated.
     */
    private static final Map<UUID, ServerBossEvent> ACTIVE = new ConcurrentHashMap<>();

    private MimicryBossBarHelper() {
    }

    /**
     * True when the mob reports itself as a boss (via {@code isBoss} or {@code hasBossBar})
     * or declares a {@link ServerBossEvent} field.
     */
    public static boolean entityShowsBossBar(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        // If isBoss returns a Boolean, that answer is final even when it is false. hasBossBar only
        // counts when it returns true, and the field scan runs last.
        Boolean reflected = invokeBoolean(entity, "isBoss");
        if (reflected != null) {
            return reflected;
        }
        reflected = invokeBoolean(entity, "hasBossBar");
        if (reflected != null && reflected) {
            return true;
        }
        return hasServerBossEventField(entity);
    }

    private static boolean hasServerBossEventField(LivingEntity entity) {
        // Walks from the concrete class up to LivingEntity, checking declared fields of any
        // visibility for a ServerBossEvent type.
        for (Class<?> type = entity.getClass(); type != null && LivingEntity.class.isAssignableFrom(type); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (ServerBossEvent.class.isAssignableFrom(field.getType())) {
                    return true;
                }
            }
            if (type == LivingEntity.class) {
                break;
            }
        }
        return false;
    }

    public static void apply(ServerPlayer player, @Nullable Component title) {
        // Clearing first means that repeated calls never leave an old bar attached, and a null
        // title simply removes the bar.
        clear(player);
        if (title == null) {
            return;
        }
        ServerBossEvent boss = new ServerBossEvent(
                title,
                BossEvent.BossBarColor.RED,
                BossEvent.BossBarOverlay.NOTCHED_20
        );
        // Progress is health divided by max health, where a max below 1 counts as 1, capped at 1:
        // 15 of 20 gives 0.75.
        boss.setProgress(Math.min(1.0F, player.getHealth() / Math.max(1.0F, player.getMaxHealth())));
        boss.addPlayer(player);
        ACTIVE.put(player.getUUID(), boss);
    }

    public static void tick(ServerPlayer player) {
        // Players without an active bar are skipped.
        ServerBossEvent boss = ACTIVE.get(player.getUUID());
        if (boss == null) {
            return;
        }
        boss.setProgress(Math.min(1.0F, player.getHealth() / Math.max(1.0F, player.getMaxHealth())));
    }

    public static void clear(ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The entry is removed before the viewers are detached, so a later tick finds nothing to
        // update.
        ServerBossEvent boss = ACTIVE.remove(player.getUUID());
        if (boss != null) {
            boss.removeAllPlayers();
        }
    }

    @Nullable
    private static Boolean invokeBoolean(LivingEntity entity, String methodName) {
        try {
            // getMethod only sees public no-argument methods, including inherited ones. A missing
            // method, a reflective failure or a non-Boolean result all yield null.
            Method method = entity.getClass().getMethod(methodName);
            Object result = method.invoke(entity);
            if (!(result instanceof Boolean bool)) {
                return null;
            }
            return bool;
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }
}
