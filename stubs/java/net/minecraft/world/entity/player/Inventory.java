// Stand-in for Minecraft's player Inventory: 36 main slots (0-8 the hotbar), 4 armor slots and the offhand, with
// the selected hotbar slot; add() merges into matching stacks first, then fills empty slots.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;
    private static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final List<ItemStack> items = emptyList(INVENTORY_SIZE);
    public final List<ItemStack> armor = emptyList(4);
    public final List<ItemStack> offhand = emptyList(1);
    private final List<List<ItemStack>> compartments = List.of(items, armor, offhand);
    public int selected;
    public final Player player;
    private int timesChanged;

    public Inventory(Player player) {
        this.player = player;
    }

    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
        return Arrays.asList(stacks);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public ItemStack getSelected() {
        return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
    }

    public int getContainerSize() {
        return items.size() + armor.size() + offhand.size();
    }

    public ItemStack getItem(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                return list.get(slot);
            }
            slot -= list.size();
        }
        return ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    public boolean isEmpty() {
        for (List<ItemStack> list : compartments) {
            for (ItemStack stack : list) {
                if (!stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    public void clearContent() {
        for (List<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.EMPTY);
            }
        }
    }

    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.isEmpty() && ItemStack.isSameItemSameComponents(destination, origin) && destination.isStackable()
                && destination.getCount() < destination.getMaxStackSize();
    }

    /** The selected slot, the offhand, then the main slots in order: the first matching stack with room. */
    public int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(getItem(selected), stack)) {
            return selected;
        }
        if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
            return SLOT_OFFHAND;
        }
        for (int i = 0; i < items.size(); i++) {
            if (hasRemainingSpaceForItem(items.get(i), stack)) {
                return i;
            }
        }
        return -1;
    }

    /** Moves as much of the stack in as fits (the stack is shrunk by that much); true if all of it went in. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        // Minecraft's Inventory takes this direct path for damaged stacks, keyed on isDamaged
        // rather than stackability, and sets a pop time on the new stack, which this stub never
        // does.
        if (!stack.isStackable()) {
            int free = getFreeSlot();
            // When nothing fits, Minecraft's Inventory empties the stack and returns true for a
            // player with infinite materials, such as a creative one; this stub returns false here
            // and below.
            if (free < 0) {
                return false;
            }
            items.set(free, stack.copyWithCount(1));
            stack.setCount(0);
            return true;
        }
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot >= 0) {
                ItemStack target = getItem(slot);
                int moved = Math.min(stack.getCount(), target.getMaxStackSize() - target.getCount());
                target.grow(moved);
                stack.shrink(moved);
                continue;
            }
            int free = getFreeSlot();
            if (free < 0) {
                return false;
            }
            int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(free, stack.copyWithCount(moved));
            stack.shrink(moved);
        }
        return true;
    }

    public void setChanged() {
        timesChanged++;
    }

    public int getTimesChanged() {
        return timesChanged;
    }

    /** Each non-empty stack as a compound with its "Slot" (armor from 100, offhand 150). */
    public ListTag save(ListTag list) {
        saveList(list, items, 0);
        saveList(list, armor, 100);
        saveList(list, offhand, 150);
        return list;
    }

    private void saveList(ListTag out, List<ItemStack> stacks, int base) {
        for (int i = 0; i < stacks.size(); i++) {
            if (!stacks.get(i).isEmpty()) {
                CompoundTag tag = (CompoundTag) stacks.get(i).save(player.registryAccess());
                tag.putByte("Slot", (byte) (base + i));
                out.add(tag);
            }
        }
    }

    public void load(ListTag list) {
        clearContent();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            int slot = tag.getByte("Slot") & 255;
            ItemStack stack = ItemStack.parseOptional(player.registryAccess(), tag);
            if (slot < items.size()) {
                items.set(slot, stack);
            } else if (slot >= 100 && slot < 100 + armor.size()) {
                armor.set(slot - 100, stack);
            } else if (slot >= 150 && slot < 150 + offhand.size()) {
                offhand.set(slot - 150, stack);
            }
        }
    }
}
