/*
 * Sends presses and releases of the deep-slot hotkeys either to a weapon-mode change or to skill
 * activation and release, and acts only while some hand resolves to a weapon bar and barSlot lies
 * between DEEP_START and DEEP_END. On press, a held NEXT or PREVIOUS ability-mode key turns the
 * press into a mode-change action sent to the server, with the slot rebased to a deep index.
 * Otherwise the skill in the bar's combat override slot is activated. On release, the same slot
 * lookup feeds a release packet that carries the hold time in ticks. Both paths read the slot
 * through resolveSlot, so a slot with no skill makes them do nothing.
 */
package dev.gartetec.nightmareutils.client.weapon;

import dev.architectury.platform.Platform;
import dev.architectury.utils.Env;
import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.network.WeaponPresetPackets;

import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

/**
 * Bridge between the deep-slot hotkeys and whichever hand holds a weapon bar.
 *
 * <p>{@code resolveSlot} reads exclusively from the weapon bar's combat override
 * slot. Only bar slots 3–5 (the deep-storage slots) fire from these keys.</p>
 */
public final class WeaponDeepKeybindHandler {
    private WeaponDeepKeybindHandler() {
    }

    public static void onPressed(int barSlot) {
        // Returns early off the client, before Minecraft.getInstance() is touched.
        if (Platform.getEnvironment() != Env.CLIENT) return;
        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (!WeaponBarBindings.resolve(player).any()) return;
        // Both bounds are inclusive, so a barSlot equal to DEEP_START or DEEP_END passes.
        if (barSlot < WeaponBarBindings.DEEP_START || barSlot > WeaponBarBindings.DEEP_END) return;
        // NEXT is tested before PREVIOUS, so holding both sends a forward (non-reversed) change.
        // Holding either key means no skill is activated for this press.
        if (TensuraKeybinds.NEXT_ABILITY_MODE.isDown()) {
            sendWeaponModeChange(player, barSlot, /*reverse=*/false);
            return;
        }
        if (TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown()) {
            sendWeaponModeChange(player, barSlot, /*reverse=*/true);
            return;
        }
        // resolveSlot never returns null and falls back to AbilitySlot.getEmpty(), so only the
        // skill needs a null check.
        AbilitySlot abilitySlot = resolveSlot(player, barSlot);
        if (abilitySlot.getSkill() == null) return;
        // The activation packet carries the raw bar slot number, not the rebased deep index,
        // together with the mode stored on the slot.
        SkillAPI.skillActivationPacket(abilitySlot.getSkill().getRegistryName(), barSlot, abilitySlot.getMode());
    }

    public static void onReleased(int barSlot, long durationMs) {
        var minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        if (!WeaponBarBindings.resolve(player).any()) return;
        if (barSlot < WeaponBarBindings.DEEP_START || barSlot > WeaponBarBindings.DEEP_END) return;
        AbilitySlot abilitySlot = resolveSlot(player, barSlot);
        if (abilitySlot.getSkill() == null) return;
        ResourceLocation skillId = abilitySlot.getSkill().getRegistryName();
        // Converts milliseconds to game ticks at 50 ms each and truncates: 149 ms gives 2 ticks,
        // and anything under 50 ms gives 0.
        int ticks = (int) (durationMs / 50L);
        sendReleasePacket(skillId, barSlot, abilitySlot.getMode(), ticks);
    }

    /**
     * Looks up skillReleasePacket by reflection, trying first a four-argument form that takes
     * ticks. Only when that signature is absent does it use the three-argument form, which drops
     * ticks. If the fallback also fails, the result is an IllegalStateException marked missing. An
     * invocation error from the first form gives one marked failed.
     */
    private static void sendReleasePacket(ResourceLocation skillId, int slot, int mode, int ticks) {
        try {
            SkillAPI.class.getMethod("skillReleasePacket",
                            ResourceLocation.class, int.class, int.class, int.class)
                    .invoke(null, skillId, slot, mode, ticks);
        } catch (NoSuchMethodException ignore) {
            try {
                SkillAPI.class.getMethod("skillReleasePacket",
                                ResourceLocation.class, int.class, int.class)
                        .invoke(null, skillId, slot, mode);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("skillReleasePacket missing", e);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("skillReleasePacket failed", e);
        }
    }

    /**
     * Uses the combat override slot only when it is non-null and holds a skill; every other case
     * yields the empty slot.
     */
    private static AbilitySlot resolveSlot(LocalPlayer player, int barSlot) {
        AbilitySlot deep = WeaponBarBindings.combatOverrideSlot(player, barSlot);
        if (deep != null && deep.getSkill() != null) return deep;
        return AbilitySlot.getEmpty();
    }

    private static void sendWeaponModeChange(LocalPlayer player, int barSlot, boolean reverse) {
        InteractionHand hand = editingHand(player);
        if (hand == null) return;
        int oldPreset = WeaponPresetAlignment.playerActivePreset(player);
        // Rebases to a zero-based deep index, so DEEP_START maps to 0 and the next slot to 1.
        int deepIndex = barSlot - WeaponBarBindings.DEEP_START;
        WeaponPresetPackets.sendActionToServer(new WeaponPresetPackets.ActionPayload(
                hand, WeaponPresetPackets.ActionPayload.ACTION_CHANGE_WEAPON_MODE, oldPreset, deepIndex, null, reverse, 0));
    }

    /**
     * The main hand wins when both hands resolve to a bar. A null result means neither hand does,
     * and the caller then sends nothing.
     */
    private static InteractionHand editingHand(LocalPlayer player) {
        WeaponBarBindings.Hands hands = WeaponBarBindings.resolve(player);
        if (hands.mainHand() != null) return InteractionHand.MAIN_HAND;
        if (hands.offHand() != null) return InteractionHand.OFF_HAND;
        return null;
    }
}
