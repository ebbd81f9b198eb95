// Stand-in for Tensura's MonsterEntityTypes: the greater spirits nightmareutils summons and the daemons it replaces.
package io.github.manasmods.tensura.registry.entity;

import io.github.manasmods.tensura.entity.monster.DaemonEntity;
import io.github.manasmods.tensura.entity.monster.SpiritEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class MonsterEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(Registries.ENTITY_TYPE, "tensura");

    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> IFRIT = spirit("ifrit");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> UNDINE = spirit("undine");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> SYLPHIDE = spirit("sylphide");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> WAR_GNOME = spirit("war_gnome");
    public static final DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> AKASH = spirit("akash");
    public static final DeferredHolder<EntityType<?>, EntityType<DaemonEntity>> LESSER_DAEMON = daemon("lesser_daemon");
    public static final DeferredHolder<EntityType<?>, EntityType<DaemonEntity>> GREATER_DAEMON = daemon("greater_daemon");

    private MonsterEntityTypes() {
    }

    private static DeferredHolder<EntityType<?>, EntityType<SpiritEntity>> spirit(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(SpiritEntity::new, MobCategory.MONSTER)
                .sized(0.8F, 2.0F)
                .build("tensura:" + name));
    }

    private static DeferredHolder<EntityType<?>, EntityType<DaemonEntity>> daemon(String name) {
        return ENTITY_TYPES.register(name, () -> EntityType.Builder.of(DaemonEntity::new, MobCategory.MONSTER)
                .sized(0.6F, 1.95F)
                .build("tensura:" + name));
    }
}
