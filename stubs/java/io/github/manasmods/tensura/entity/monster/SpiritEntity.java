// Stand-in for Tensura's greater-spirit monsters (Ifrit, Undine, Sylphide, War Gnome, Akash): a plain hostile mob.
package io.github.manasmods.tensura.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class SpiritEntity extends Monster {
    public SpiritEntity(EntityType<? extends SpiritEntity> type, Level level) {
        super(type, level);
    }
}
