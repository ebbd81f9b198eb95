// Stand-in for Tensura's TensuraKeybinds: the ManasCore keybindings Tensura registers (ability slots, ability-mode keys, menu).
package io.github.manasmods.tensura.client;

import dev.architectury.networking.NetworkManager;

import io.github.manasmods.manascore.keybind.api.KeybindingCategory;
import io.github.manasmods.manascore.keybind.api.KeybindingManager;
import io.github.manasmods.manascore.keybind.api.ManasKeybinding;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.network.c2s.RequestAbilityModeChangePacket;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;

public class TensuraKeybinds {
    public static final KeybindingCategory CATEGORY = KeybindingCategory.of("tensura");
    public static final ManasKeybinding ABILITY_SLOT_1 = abilityKey(0, GLFW.GLFW_KEY_Z);
    public static final ManasKeybinding ABILITY_SLOT_2 = abilityKey(1, GLFW.GLFW_KEY_X);
    public static final ManasKeybinding ABILITY_SLOT_3 = abilityKey(2, GLFW.GLFW_KEY_C);
    /** Held: an ability key changes its slot's mode forwards instead of using the ability. */
    public static final ManasKeybinding NEXT_ABILITY_MODE = new ManasKeybinding("tensura.keybinding.next_ability_mode",
            GLFW.GLFW_KEY_V, CATEGORY, () -> { }, heldMillis -> { });
    /** Held: an ability key changes its slot's mode backwards. */
    public static final ManasKeybinding PREVIOUS_ABILITY_MODE = new ManasKeybinding("tensura.keybinding.previous_ability_mode",
            GLFW.GLFW_KEY_B, CATEGORY, () -> { }, heldMillis -> { });
    public static final ManasKeybinding MAIN_MENU = new ManasKeybinding("tensura.keybinding.main_menu",
            GLFW.GLFW_KEY_K, CATEGORY, () -> ScreenHelper.openScreen(0), heldMillis -> { });

    private static ManasKeybinding abilityKey(int slot, int key) {
        return new ManasKeybinding("tensura.keybinding.ability.slot_" + (slot + 1), key, CATEGORY,
                () -> onAbilityPressed(slot), heldMillis -> onAbilityReleased(slot, (int) (heldMillis / 50L)));
    }

    /** Called once on client start. */
    public static void init() {
        KeybindingManager.register(ABILITY_SLOT_1, ABILITY_SLOT_2, ABILITY_SLOT_3, NEXT_ABILITY_MODE, PREVIOUS_ABILITY_MODE, MAIN_MENU);
    }

    /**
     * An ability key went down: with a mode key held it asks the server to change the slot's mode (NEXT wins over
     * PREVIOUS), otherwise it activates the slot's skill.
     */
    public static void onAbilityPressed(int slot) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        AbilitySlot abilitySlot = ability.getAbilitySlot(slot);
        if (abilitySlot.getSkill() == null) return;
        if (NEXT_ABILITY_MODE.isDown() || PREVIOUS_ABILITY_MODE.isDown()) {
            NetworkManager.sendToServer(RequestAbilityModeChangePacket.changeModePacket(slot, !NEXT_ABILITY_MODE.isDown()));
            return;
        }
        SkillAPI.skillActivationPacket(abilitySlot.getSkill().getRegistryName(), slot, abilitySlot.getMode());
    }

    /** The ability key came up after heldTicks: releases the slot's skill (not after a mode change). */
    public static void onAbilityReleased(int slot, int heldTicks) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || NEXT_ABILITY_MODE.isDown() || PREVIOUS_ABILITY_MODE.isDown()) return;
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        AbilitySlot abilitySlot = ability.getAbilitySlot(slot);
        if (abilitySlot.getSkill() == null) return;
        SkillAPI.skillReleasePacket(abilitySlot.getSkill().getRegistryName(), slot, abilitySlot.getMode(), heldTicks);
    }
}
