/*
 * Exposes setters for three private Entity fields through a Mixin accessor, so other code can
 * directly change the water-contact flag, the vehicle and the passenger list.
 */
package dev.gartetec.nightmareutils.mixin.accessor;

import com.google.common.collect.ImmutableList;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface EntityMimicAccessor {

    @Accessor("wasTouchingWater")
    void nightmareutils$setTouchingWater(boolean touching);

    @Accessor("vehicle")
    void setVehicle(Entity vehicle);

    @Accessor("passengers")
    void setPassengers(ImmutableList<Entity> passengers);

}
