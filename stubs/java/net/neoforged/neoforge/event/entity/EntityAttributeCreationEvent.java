// Stand-in for NeoForge's EntityAttributeCreationEvent: collects each entity type's base attributes.
package net.neoforged.neoforge.event.entity;

import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class EntityAttributeCreationEvent extends Event implements IModBusEvent {
    private final Map<EntityType<?>, AttributeSupplier> map;

    public EntityAttributeCreationEvent(Map<EntityType<?>, AttributeSupplier> map) {
        this.map = map;
    }

    public void put(EntityType<? extends LivingEntity> entity, AttributeSupplier map) {
        // Puts without any check, unlike NeoForge, which throws when the type already has default
        // attributes.
        this.map.put(entity, map);
    }
}
