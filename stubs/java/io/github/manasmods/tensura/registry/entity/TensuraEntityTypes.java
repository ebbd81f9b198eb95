// Stand-in for Tensura's magic entity types: the disintegration column, the magic circle and the Predator mist.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.magic.MagicCircle;
import io.github.manasmods.tensura.entity.magic.barrier.DisintegrationEntity;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TensuraEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "tensura");

    public static final DeferredHolder<EntityType<?>, EntityType<DisintegrationEntity>> DISINTEGRATION =
            ENTITY_TYPES.register("disintegration", () -> EntityType.Builder.<DisintegrationEntity>of(DisintegrationEntity::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).build("tensura:disintegration"));
    public static final DeferredHolder<EntityType<?>, EntityType<MagicCircle>> MAGIC_CIRCLE =
            ENTITY_TYPES.register("magic_circle", () -> EntityType.Builder.<MagicCircle>of(MagicCircle::new, MobCategory.MISC)
                    .sized(3.0F, 0.1F).build("tensura:magic_circle"));
    public static final DeferredHolder<EntityType<?>, EntityType<PredatorMistProjectile>> PREDATOR_MIST =
            ENTITY_TYPES.register("predator_mist", () -> EntityType.Builder.<PredatorMistProjectile>of(PredatorMistProjectile::new, MobCategory.MISC)
                    .sized(1.0F, 1.0F).build("tensura:predator_mist"));

    private TensuraEntityTypes() {
    }
}
