/*
 * Reads and writes EP values on item stacks through data components that are looked up by
 * reflection from a Tensura registry class at every call. ensureGearExistence first asks a gear
 * handler to initialise the stack, and falls back to ensureFallbackEp when that call fails. The
 * getters turn a missing or unreadable component into a default value, and the setters clamp
 * negative input to zero. gainEp builds on both and checks its write by reading the value back.
 * persistHeld stores the same stack instance again in whichever player slot holds it.
 */
package dev.gartetec.nightmareutils.api.weapon;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class WeaponItemEpUtil {

    private WeaponItemEpUtil() {}

    /**
     * Any Throwable from the handler lookup or from the handler itself, including a missing class,
     * leads to the fallback instead of being thrown.
     */
    public static void ensureGearExistence(Level level, ItemStack stack) {
        if (level == null || stack == null || stack.isEmpty()) {
            return;
        }
        try {
            Class<?> gearHandler = Class.forName("io.github.manasmods.tensura.handler.GearHandler");
            Method init = gearHandler.getMethod("initiateGearExistence", Level.class, ItemStack.class);
            init.invoke(null, level, stack);
        } catch (Throwable ignored) {
            ensureFallbackEp(stack);
        }
    }

    public static void ensureFallbackEp(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return;
        }
        // A stack that already has a positive max EP is left as it is, so the fallback never
        // overwrites handler-set values.
        if (getMaxEp(stack) > 0) {
            return;
        }
        // The defaults are max 1,000,000, current 0 and gain 1.
        setMaxEp(stack, 1_000_000D);
        setEp(stack, 0D);
        setEpGain(stack, 1D);
    }

    public static double getEp(ItemStack stack) {
        Double value = readDoubleComponent(stack, "EP");
        return value == null ? 0D : value;
    }

    public static double getMaxEp(ItemStack stack) {
        Double value = readDoubleComponent(stack, "MAX_EP");
        return value == null ? 0D : value;
    }

    public static double getEpGain(ItemStack stack) {
        Double value = readDoubleComponent(stack, "EP_GAIN");
        // Unlike the other getters, a missing gain defaults to 1 rather than 0.
        return value == null ? 1D : value;
    }

    public static void setEp(ItemStack stack, double value) {
        // The same clamped value goes to both components. For example, -5 stores 0 in EP and in
        // EP_DURABILITY.
        writeDoubleComponent(stack, "EP", Math.max(0D, value));
        writeDoubleComponent(stack, "EP_DURABILITY", Math.max(0D, value));
    }

    public static void setMaxEp(ItemStack stack, double value) {
        writeDoubleComponent(stack, "MAX_EP", Math.max(0D, value));
    }

    public static void setEpGain(ItemStack stack, double value) {
        writeDoubleComponent(stack, "EP_GAIN", Math.max(0D, value));
    }

    public static boolean gainEp(ItemStack stack, double amount, boolean allowMaxOverflow) {
        if (stack == null || stack.isEmpty() || amount <= 0D) {
            return false;
        }
        // A stack with no usable max is given the fallback values before the cap is computed.
        double max = getMaxEp(stack);
        if (max <= 0D) {
            ensureFallbackEp(stack);
            max = getMaxEp(stack);
        }

        double current = getEp(stack);
        // Without overflow the sum is capped at max. With current 999,990, max 1,000,000 and
        // amount 50, next is 1,000,000 and the result is true; a stack already at max gives next
        // equal to current and returns false.
        double next = allowMaxOverflow ? current + amount : Math.min(max, current + amount);
        if (next <= current) {
            return false;
        }
        setEp(stack, next);
        // Read back, so a write the component API could not store does not count as a gain.
        return getEp(stack) > current;
    }

    public static void persistHeld(ServerPlayer player, ItemStack stack) {
        if (player == null || stack == null || stack.isEmpty()) {
            return;
        }

        // Matching uses identity (==), so a different stack with equal contents is never found.
        // The first match wins, checked in this order: main hand, off hand, inventory slots, armor
        // slots.
        if (stack == player.getMainHandItem()) {
            player.setItemInHand(InteractionHand.MAIN_HAND, stack);
            return;
        }
        if (stack == player.getOffhandItem()) {
            player.setItemInHand(InteractionHand.OFF_HAND, stack);
            return;
        }

        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i) == stack) {
                player.getInventory().setItem(i, stack);
                return;
            }
        }

        // Only humanoid armor slots are checked here; if no slot holds this instance, nothing is
        // written.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && player.getItemBySlot(slot) == stack) {
                player.setItemSlot(slot, stack);
                return;
            }
        }
    }

    @Nullable
    private static Double readDoubleComponent(ItemStack stack, String componentFieldName) {
        try {
            Object type = getDataComponentType(componentFieldName);
            if (type == null) {
                return null;
            }
            // Only a Double result is accepted. Any other type, a missing component or any
            // exception yields null, which the getters turn into defaults.
            Method getter = ItemStack.class.getMethod("get", Class.forName("net.minecraft.core.component.DataComponentType"));
            Object value = getter.invoke(stack, type);
            return value instanceof Double d ? d : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static void writeDoubleComponent(ItemStack stack, String componentFieldName, double value) {
        try {
            Object type = getDataComponentType(componentFieldName);
            if (type == null) {
                return;
            }
            // The double is boxed for the Object parameter of set.
            Method setter = ItemStack.class.getMethod("set", Class.forName("net.minecraft.core.component.DataComponentType"), Object.class);
            setter.invoke(stack, type, value);
        } catch (Throwable ignored) {
            // Component API may be unavailable; write failures are ignored.
        }
    }

    @Nullable
    private static Object getDataComponentType(String componentFieldName) throws Exception {
        // The named public static field holds an object whose no-arg get() returns the component
        // type. Exceptions propagate to the read and write helpers, which catch them.
        Class<?> componentsClass = Class.forName("io.github.manasmods.tensura.registry.item.misc.TensuraDataComponents");
        Field componentField = componentsClass.getField(componentFieldName);
        Object supplier = componentField.get(null);

        Method getMethod = supplier.getClass().getMethod("get");
        return getMethod.invoke(supplier);
    }
}
