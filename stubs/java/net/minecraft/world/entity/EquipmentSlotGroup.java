// Stand-in for Minecraft's EquipmentSlotGroup: the slots an item's attribute modifiers apply in (only the main hand here).
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    MAINHAND(EquipmentSlot.MAINHAND);

    private final EquipmentSlot slot;

    EquipmentSlotGroup(EquipmentSlot slot) {
        this.slot = slot;
    }

    public boolean test(EquipmentSlot slot) {
        return this.slot == slot;
    }
}
