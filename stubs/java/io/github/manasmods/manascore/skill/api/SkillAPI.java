// Stand-in for ManasCore's SkillAPI: the skill registry, per-entity storages and the client's skill key packets.
package io.github.manasmods.manascore.skill.api;

import java.util.function.Function;

import io.github.manasmods.manascore.skill.impl.SkillStorage;

import net.minecraft.client.Minecraft;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class SkillAPI {
    private static final ResourceKey<Registry<ManasSkill>> REGISTRY_KEY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("manascore", "skills"));
    private static final MappedRegistry<ManasSkill> REGISTRY = new MappedRegistry<>(REGISTRY_KEY);

    /**
     * Host hook: the same player/entity on the other side (client entity -> server entity and back), or null.
     * Skill key packets act on the server twin of the local player; server storages sync into their client twin.
     */
    public static Function<LivingEntity, LivingEntity> standinTwin = entity -> null;

    private SkillAPI() {
    }

    public static MappedRegistry<ManasSkill> getSkillRegistry() {
        return REGISTRY;
    }

    public static ResourceKey<Registry<ManasSkill>> getSkillRegistryKey() {
        return REGISTRY_KEY;
    }

    public static Skills getSkillsFrom(LivingEntity entity) {
        return SkillStorage.of(entity);
    }

    /** Client: the local player pressed the key bound to this skill; handled by the server twin's storage. */
    public static void skillActivationPacket(ResourceLocation skillId, int keyNumber, int mode) {
        LivingEntity serverPlayer = standinTwin.apply(Minecraft.getInstance().player);
        if (serverPlayer != null) SkillStorage.of(serverPlayer).handleSkillPress(skillId, keyNumber, mode);
    }

    /** Client: the key was released after heldTicks; handled by the server twin's storage. */
    public static void skillReleasePacket(ResourceLocation skillId, int keyNumber, int mode, int heldTicks) {
        LivingEntity serverPlayer = standinTwin.apply(Minecraft.getInstance().player);
        if (serverPlayer != null) SkillStorage.of(serverPlayer).handleSkillRelease(skillId, keyNumber, mode, heldTicks);
    }

    /** Client: the mouse wheel turned while the skill's key is held; handled by the server twin's storage. */
    public static void skillScrollPacket(ResourceLocation skillId, double delta, int mode) {
        LivingEntity serverPlayer = standinTwin.apply(Minecraft.getInstance().player);
        if (serverPlayer != null) SkillStorage.of(serverPlayer).handleSkillScroll(skillId, delta, mode);
    }
}
