/*
 * Stores per-action cooldowns in the entity's persistent data, as one int per action id holding
 * the tick at which that action becomes ready.
 */
package dev.gartetec.nightmareutils.logic;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class TickActionGate {

    private static final String ROOT = "nightmareutils:action_gates";

    private TickActionGate() {
    }

    public static boolean isReady(LivingEntity entity, ResourceLocation actionId, int nowTick) {
        CompoundTag root = entity.getPersistentData().getCompound(ROOT);
        String key = actionId.toString();
        // A missing key reads as 0, so an action never gated is ready at any non-negative tick.
        return nowTick >= root.getInt(key);
    }

    public static void setCooldown(LivingEntity entity, ResourceLocation actionId, int nowTick, int cooldownTicks) {
        CompoundTag data = entity.getPersistentData();
        CompoundTag root = data.getCompound(ROOT);
        root.putInt(actionId.toString(), nowTick + Math.max(0, cooldownTicks));
        // getCompound hands back a new detached tag when the key is absent, so putting it back is
        // what stores the first entry.
        data.put(ROOT, root);
    }
}
