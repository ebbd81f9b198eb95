package dev.gartetec.nightmareutils.api.weapon;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Bar rows 3-5 (deep weapon storage). Resolves qualifying hand stacks, falling back to weapon armor,
 * and maps bar rows to slots on the player's active preset.
 */
public final class WeaponBarBindings {
    /**
     * Bar rows 3, 4 and 5 map to weapon storage slots 0, 1 and 2 through barSlot - DEEP_START,
     * which matches WeaponItemAbilityStorage.SLOTS_PER_PRESET of 3.
     */
    public static final int DEEP_START = 3;
    public static final int DEEP_END = 5;

    /**
     * Either side may be null. With the armor fallback, both sides hold armor stacks rather than
     * hand items.
     */
    public record Hands(@Nullable ItemStack mainHand, @Nullable ItemStack offHand) {
        public boolean any() {
            return mainHand != null || offHand != null;
        }

        public List<ItemStack> all() {
            // Holds at most two entries, main before off.
            List<ItemStack> out = new ArrayList<>(6);
            if (mainHand != null) {
                out.add(mainHand);
            }
            if (offHand != null) {
                out.add(offHand);
            }
            return out;
        }
    }

    private WeaponBarBindings() {
    }

    /** Main + offhand qualifying stacks; if neither qualifies, the first two weapon armor stacks in armor mode. */
    public static Hands resolve(Player player) {
        ItemStack main = player.getMainHandItem();
        ItemStack off = player.getOffhandItem();
        // A hand item that does not qualify becomes null. If either hand qualifies, armor is never
        // used to fill the other side.
        ItemStack mainQ = WeaponDeepStorageHelper.qualifies(main, player) ? main : null;
        ItemStack offQ = WeaponDeepStorageHelper.qualifies(off, player) ? off : null;
        if (mainQ == null && offQ == null) {
            if (WeaponArmorMode.isEnabled(player)) {
                List<ItemStack> armor = WeaponDeepStorageHelper.collectWeaponArmorStacks(player);
                if (!armor.isEmpty()) {
                    // The first armor stack stands in for the main hand and the second for the
                    // offhand.
                    return new Hands(armor.getFirst(), armor.size() > 1 ? armor.get(1) : null);
                }
            }
            return new Hands(null, null);
        }
        return new Hands(mainQ, offQ);
    }

    /**
     * @return {@code null} if the row is out of range or has no backing slot on this player.
     */
    public static @Nullable AbilitySlot displayBarSlot(Player player, int barSlot) {
        if (barSlot < 0 || barSlot > DEEP_END) {
            return null;
        }
        // Rows 0-2 are read from Tensura's own ability storage. Only rows 3-5 are read from the
        // weapon.
        if (barSlot <= 2) {
            IAbility ability = TensuraStorages.getAbilityFrom(player);
            return ability == null ? null : ability.getAbilitySlot(barSlot);
        }
        return weaponDeepSlot(resolve(player), player, barSlot);
    }

    /**
     * Weapon-backed slot for bar rows 3-5, or {@code null} if that row is not backed by a weapon.
     */
    public static @Nullable AbilitySlot combatOverrideSlot(Player player, int barSlot) {
        if (barSlot < DEEP_START || barSlot > DEEP_END) {
            return null;
        }
        return weaponDeepSlot(resolve(player), player, barSlot);
    }

    /**
     * Stored skill on the player's active shadow preset for a weapon-bar row (3-5), or {@code null}
     * if that row is not backed by a weapon.
     */
    public static @Nullable AbilitySlot weaponDeepSlot(@Nullable Hands hands, Player player, int barSlot) {
        // Lookup order is main hand, then offhand, then any other weapon armor. A slot counts as
        // filled only when its skill is non-null.
        if (hands == null || !hands.any() || barSlot < DEEP_START || barSlot > DEEP_END) {
            return null;
        }
        int playerPreset = WeaponPresetAlignment.playerActivePreset(player);
        int deepIndex = barSlot - DEEP_START;
        AbilitySlot fromMain = readDeep(hands.mainHand, playerPreset, deepIndex);
        if (fromMain != null && fromMain.getSkill() != null) {
            return fromMain;
        }
        AbilitySlot fromOff = readDeep(hands.offHand, playerPreset, deepIndex);
        if (fromOff != null && fromOff.getSkill() != null) {
            return fromOff;
        }
        if (WeaponArmorMode.isEnabled(player)) {
            for (ItemStack armor : WeaponDeepStorageHelper.collectWeaponArmorStacks(player)) {
                // Stacks that resolve() already used as hands are skipped, matched by weapon UUID,
                // so they are not read twice. Two stacks that share a UUID are treated as one.
                if (stackMatches(hands.mainHand, armor) || stackMatches(hands.offHand, armor)) {
                    continue;
                }
                AbilitySlot fromArmor = readDeep(armor, playerPreset, deepIndex);
                if (fromArmor != null && fromArmor.getSkill() != null) {
                    return fromArmor;
                }
            }
        }
        // If nothing holds a skill, this returns the offhand's empty slot, or null when there is
        // no offhand stack.
        return fromOff;
    }

    private static @Nullable AbilitySlot readDeep(@Nullable ItemStack stack, int playerPreset, int deepIndex) {
        if (stack == null) {
            return null;
        }
        return WeaponDeepStorageHelper.toAbilitySlot(
                WeaponItemAbilityStorage.getSlot(stack, playerPreset, deepIndex));
    }

    private static boolean stackMatches(@Nullable ItemStack first, ItemStack second) {
        if (first == null) {
            return false;
        }
        return NightmareWeaponUtil.getWeaponUuid(first).equals(NightmareWeaponUtil.getWeaponUuid(second));
    }

    /**
     * Writes a bar slot (3-5) on whichever weapon owns the row — main hand, offhand, or armor.
     */
    public static void writeWeaponDeepSlot(Player player, int barSlot, @Nullable ManasSkill skill, int mode) {
        if (barSlot < DEEP_START || barSlot > DEEP_END) {
            return;
        }
        Hands hands = resolve(player);
        int playerPreset = WeaponPresetAlignment.playerActivePreset(player);
        int deepIndex = barSlot - DEEP_START;
        // The stack whose slot holds the row's skill is written, in weaponDeepSlot's order: main,
        // offhand, then other weapon armor while armor mode is on. An empty row is written on main
        // when one resolved, else on the offhand. A null skill clears the slot. Nothing is written
        // when neither side resolved.
        ItemStack owner = hands.mainHand != null ? hands.mainHand : hands.offHand;
        List<ItemStack> stacks = hands.all();
        if (WeaponArmorMode.isEnabled(player)) {
            stacks.addAll(WeaponDeepStorageHelper.collectWeaponArmorStacks(player));
        }
        for (ItemStack stack : stacks) {
            AbilitySlot held = readDeep(stack, playerPreset, deepIndex);
            if (held != null && held.getSkill() != null) {
                owner = stack;
                break;
            }
        }
        if (owner != null) {
            WeaponItemAbilityStorage.setSlot(owner, playerPreset, deepIndex, skill, mode);
        }
    }
}
