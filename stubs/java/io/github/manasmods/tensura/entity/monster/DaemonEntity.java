// Stand-in for Tensura's daemons (lesser and greater, whose natural spawns nightmareutils may replace): a plain hostile mob.
package io.github.manasmods.tensura.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class DaemonEntity extends Monster {
    public DaemonEntity(EntityType<? extends DaemonEntity> type, Level level) {
        super(type, level);
    }
}
