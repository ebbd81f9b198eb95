// Stand-in for Minecraft's DefaultAttributes: each living entity type's AttributeSupplier; the vanilla types here
// are filled in static init, the host puts the ones from EntityAttributeCreationEvent.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

public final class DefaultAttributes {
    /**
     * Only these eight vanilla types are filled in; Minecraft's fixed table lists every living
     * entity type.
     */
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    static {
        put(EntityType.ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        put(EntityType.CAT, Cat.createAttributes().build());
        put(EntityType.ENDERMAN, EnderMan.createAttributes().build());
        put(EntityType.FOX, Fox.createAttributes().build());
        put(EntityType.PHANTOM, Monster.createMonsterAttributes().build());
        put(EntityType.PLAYER, Player.createAttributes().build());
        put(EntityType.WOLF, Wolf.createAttributes().build());
        put(EntityType.ZOMBIE, Zombie.createAttributes().build());
    }

    private DefaultAttributes() {
    }

    /**
     * Vanilla Minecraft's class has no put; its table cannot change after class init.
     */
    public static synchronized void put(EntityType<?> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    public static synchronized AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = SUPPLIERS.get(type);
        if (supplier == null) {
            throw new IllegalStateException("No attributes registered for entity type " + EntityType.getKey(type));
        }
        return supplier;
    }

}
