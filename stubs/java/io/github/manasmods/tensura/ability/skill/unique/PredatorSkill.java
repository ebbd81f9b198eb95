// Stand-in for Tensura's PredatorSkill: pressing it breathes a Predator mist that devours what it touches into the stomach.
package io.github.manasmods.tensura.ability.skill.unique;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.skill.Skill;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;
import io.github.manasmods.tensura.entity.magic.beam.PredatorMistProjectile;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class PredatorSkill extends Skill implements ISpatialStorage {
    public static final String STOMACH = "stomach";

    public PredatorSkill() {
        super(SkillType.UNIQUE);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        entity.level().addFreshEntity(new PredatorMistProjectile(entity.level(), entity, instance));
    }

    /** Keeps the stack (item id and count) in the instance's stomach list. */
    @Override
    public boolean addItemToSpatialStorage(ManasSkillInstance instance, Player player, ItemStack stack) {
        if (stack.isEmpty()) return false;
        ListTag stomach = instance.getOrCreateTag().getList(STOMACH, Tag.TAG_COMPOUND);
        CompoundTag entry = new CompoundTag();
        entry.putString("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        entry.putInt("count", stack.getCount());
        stomach.add(entry);
        instance.getOrCreateTag().put(STOMACH, stomach);
        instance.markDirty();
        return true;
    }
}
