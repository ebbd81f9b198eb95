// Stand-in for Minecraft's ArmorStand: a living entity that only holds equipment.
package net.minecraft.world.entity.decoration;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private final List<ItemStack> handItems = Arrays.asList(ItemStack.EMPTY, ItemStack.EMPTY);
    private final List<ItemStack> armorItems = Arrays.asList(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    private boolean showArms;
    private boolean noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return armorItems;
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }

    public boolean isShowArms() {
        return showArms;
    }

    public void setShowArms(boolean showArms) {
        this.showArms = showArms;
    }

    public boolean isNoBasePlate() {
        return noBasePlate;
    }

    public void setNoBasePlate(boolean noBasePlate) {
        this.noBasePlate = noBasePlate;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Equipment is not saved here; Minecraft's ArmorStand also saves its armor and hand items,
        // pose and other flags.
        tag.putBoolean("ShowArms", showArms);
        tag.putBoolean("NoBasePlate", noBasePlate);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Equipment in the tag is not read back here, unlike Minecraft.
        this.showArms = tag.getBoolean("ShowArms");
        this.noBasePlate = tag.getBoolean("NoBasePlate");
    }
}
