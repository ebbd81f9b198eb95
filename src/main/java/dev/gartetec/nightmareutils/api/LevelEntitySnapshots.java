/*
 * Runs ServerLevel.getEntities with a fixed type test for living entities, mobs or any entity, and
 * copies each result into a new ArrayList. The caller's filter sees only entities of the tested
 * class.
 */
package dev.gartetec.nightmareutils.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.entity.EntityTypeTest;

/**
 * Server-side entity queries that return copied lists.
 */
public final class LevelEntitySnapshots {
    /**
     * The type tests are built once and shared by every query.
     */
    private static final EntityTypeTest<Entity, LivingEntity> LIVING =
            EntityTypeTest.forClass(LivingEntity.class);
    private static final EntityTypeTest<Entity, Mob> MOB =
            EntityTypeTest.forClass(Mob.class);
    private static final EntityTypeTest<Entity, Entity> ANY =
            EntityTypeTest.forClass(Entity.class);

    private LevelEntitySnapshots() {
    }

    public static List<LivingEntity> living(ServerLevel level, Predicate<LivingEntity> filter) {
        return new ArrayList<>(level.getEntities(LIVING, filter));
    }

    public static List<Mob> mobs(ServerLevel level, Predicate<Mob> filter) {
        return new ArrayList<>(level.getEntities(MOB, filter));
    }

    public static List<Entity> entities(ServerLevel level, Predicate<Entity> filter) {
        return new ArrayList<>(level.getEntities(ANY, filter));
    }
}
