/*
 * Declares four entity types under the nightmareutils namespace through a deferred register. Each
 * builder supplier runs only when the entity-type registry is filled, which happens after register
 * attaches the register to the mod bus; until then the holders cannot be resolved. All four use
 * the monster category and a hitbox 0.6 wide and 1.95 tall, and they differ only in class and
 * tracking range.
 */
package dev.gartetec.nightmareutils.registry;

import dev.gartetec.nightmareutils.entity.DummyWorkstationTraderEntity;
import dev.gartetec.nightmareutils.entity.HihiirokaneBarterTraderEntity;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.entity.ShinroNakubaMaximumEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NightmareUtilsEntities {
    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "nightmareutils");

    /**
     * The string passed to build repeats the registered path; keep both in step if a name changes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<DummyWorkstationTraderEntity>> DUMMY_WORKSTATION_TRADER =
            ENTITIES.register("dummy_workstation_trader", () -> EntityType.Builder.of(DummyWorkstationTraderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(8)
                    .build(ResourceLocation.fromNamespaceAndPath("nightmareutils", "dummy_workstation_trader").toString()));

    public static final DeferredHolder<EntityType<?>, EntityType<HihiirokaneBarterTraderEntity>> HIHIIROKANE_BARTER_TRADER =
            ENTITIES.register("hihiirokane_barter_trader", () -> EntityType.Builder.of(HihiirokaneBarterTraderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(8)
                    .build(ResourceLocation.fromNamespaceAndPath("nightmareutils", "hihiirokane_barter_trader").toString()));

    public static final DeferredHolder<EntityType<?>, EntityType<NightmareOtherworlderEntity>> OTHERWORLDER =
            ENTITIES.register("otherworlder", () -> EntityType.Builder.of(NightmareOtherworlderEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath("nightmareutils", "otherworlder").toString()));

    public static final DeferredHolder<EntityType<?>, EntityType<ShinroNakubaMaximumEntity>> SHINRO_NAKUBA_MAXIMUM =
            ENTITIES.register("shinro_nakuba_maximum", () -> EntityType.Builder.of(ShinroNakubaMaximumEntity::new, MobCategory.MONSTER)
                    .sized(0.6f, 1.95f)
                    .clientTrackingRange(10)
                    .build(ResourceLocation.fromNamespaceAndPath("nightmareutils", "shinro_nakuba_maximum").toString()));

    private NightmareUtilsEntities() {
    }

    /**
     * Must be called once during mod construction, before the registry events fire, or none of the
     * holders will ever resolve.
     */
    public static void register(IEventBus modBus) {
        ENTITIES.register(modBus);
    }
}
