/*
 * Tests a service that, on every other game tick, takes Tensura's magicule and fatal poison off
 * mobs and refills their aura and magicule to the maximum, but leaves players alone. poison puts a
 * wolf and the player into the same drained state, and state reads the sorted effect ids, aura and
 * magicule so that each tick can be compared with a fixed expected list.
 */
package dev.gartetec.nightmareutils.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.gartetec.nightmareutils.TestWorlds;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.ExistenceStorage;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Every other tick, mobs lose Tensura's magicule and fatal poison and get their aura and magicule refilled. */
class NpcSkillCombatSanityServiceTest {
    private static Holder<MobEffect> tensura(String name) {
        // getHolderOrThrow fails the test at once if Tensura registers no effect by that name.
        return BuiltInRegistries.MOB_EFFECT.getHolderOrThrow(
                ResourceKey.create(Registries.MOB_EFFECT, ResourceLocation.fromNamespaceAndPath("tensura", name)));
    }

    /** Drains aura and magicule below their maxima and adds both poisons and weakness. */
    private static void poison(LivingEntity entity) {
        ExistenceStorage existence = (ExistenceStorage) TensuraStorages.getExistenceFrom(entity);
        // Maxima of 300 and 500 against current values of 10 and 20 make a refill visible in
        // state.
        existence.setMaxAura(300);
        existence.setMaxMagicule(500);
        existence.setAura(10);
        existence.setMagicule(20);
        for (Holder<MobEffect> effect : List.of(tensura("magicule_poison"), tensura("fatal_poison"), MobEffects.WEAKNESS)) {
            // A 200-tick duration keeps every effect active well past the two ticks the test runs.
            entity.addEffect(new MobEffectInstance(effect, 200, 0));
        }
    }

    /** [effect ids, aura, magicule]. */
    private static List<Object> state(LivingEntity entity) {
        ExistenceStorage existence = (ExistenceStorage) TensuraStorages.getExistenceFrom(entity);
        // Effect ids are sorted so the comparison does not depend on map order; aura and magicule
        // are compared as doubles.
        return List.of(entity.getActiveEffects().stream().map(e -> e.getEffect().getRegisteredName()).sorted().toList(),
                existence.getAura(), existence.getMagicule());
    }

    @Test
    void mobsAreCuredAndRefilledOnEvenTicksPlayersNever() throws Exception {
        Host host = TestWorlds.start();
        ServerPlayer dev = host.join("Dev", true);
        host.command(dev, "/summon minecraft:wolf 3 64 3");
        Wolf wolf = host.level().getEntitiesOfClass(Wolf.class, new AABB(-8, 0, -8, 8, 128, 8)).getFirst();
        // Starting from an even game time, the first tick leaves the wolf poisoned and the second
        // cures it; without this step the test would pass or fail depending on the tick count
        // before it.
        if (host.level().getGameTime() % 2 == 1) {
            host.tick();
        }
        poison(wolf);
        poison(dev);
        List<Object> poisoned = List.of(List.of("minecraft:weakness", "tensura:fatal_poison", "tensura:magicule_poison"), 10.0, 20.0);
        host.tick();
        assertEquals(poisoned, state(wolf));
        host.tick();
        // Weakness stays because only the two Tensura poisons are removed, and aura and magicule
        // are back at 300 and 500.
        assertEquals(List.of(List.of("minecraft:weakness"), 300.0, 500.0), state(wolf));
        // After the same two ticks the player is exactly as poisoned as before.
        assertEquals(poisoned, state(dev));
        host.stop();
    }
}
