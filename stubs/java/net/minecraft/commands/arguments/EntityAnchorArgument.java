// Stand-in for Minecraft's EntityAnchorArgument: only its Anchor (feet or eyes), used when an entity looks at a point.
package net.minecraft.commands.arguments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class EntityAnchorArgument {
    public enum Anchor {
        FEET,
        EYES;

        /** The entity's position, raised to eye height for EYES. */
        public Vec3 apply(Entity entity) {
            Vec3 feet = entity.position();
            return this == EYES ? new Vec3(feet.x, feet.y + entity.getEyeHeight(), feet.z) : feet;
        }
    }
}
