// Stand-in for Tensura's ISpatialStorage: a skill that keeps items in its own storage space.
package io.github.manasmods.tensura.ability.subclass;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ISpatialStorage {
    boolean addItemToSpatialStorage(ManasSkillInstance instance, Player player, ItemStack stack);
}
