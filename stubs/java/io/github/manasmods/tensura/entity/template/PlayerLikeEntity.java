// Stand-in for Tensura's PlayerLikeEntity: a humanoid mob drawn with a player-like skin.
package io.github.manasmods.tensura.entity.template;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class PlayerLikeEntity extends PathfinderMob {
    protected PlayerLikeEntity(EntityType<? extends PlayerLikeEntity> type, Level level) {
        super(type, level);
    }

    /** The skin the entity is drawn with. */
    public abstract ResourceLocation getTextureLocation();
}
