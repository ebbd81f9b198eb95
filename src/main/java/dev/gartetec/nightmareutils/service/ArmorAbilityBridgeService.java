/*
 * Every 20 game ticks on the server, each player gets temporary tagged copies of the
 * armor-compatible skills stored on worn armor that passes NightmareWeaponUtil's checks. Copies
 * whose source is no longer worn are forgotten. Each pass works on a snapshot of the learned
 * skills. It collects the wanted source-uuid|skill-id keys while adding copies or re-enabling
 * existing ones, then removes marked copies whose key was not collected. The three tags written on
 * a copy are the only link back to the item it came from.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public final class ArmorAbilityBridgeService {
    /**
     * Marker and source tags written on each copy. Cleanup rebuilds a copy's key from the two
     * source strings, so they are stored as the uuid string and the skill id string, the same
     * forms the key is built from.
     */
    private static final String PROJECTED_TAG = "nightmareutils_armor_projected";
    private static final String SOURCE_UUID_TAG = "nightmareutils_armor_source_uuid";
    private static final String SOURCE_SKILL_TAG = "nightmareutils_armor_source_skill";

    private ArmorAbilityBridgeService() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        ServerLevel level = (ServerLevel) event.getLevel();
        // Only game times divisible by 20 pass, e.g. 40 and 60 but not 41, so each player is
        // handled once per 20 ticks.
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            tickArmorProjection(player);
        }
    }

    private static void tickArmorProjection(ServerPlayer player) {
        // A local copy, so forgetSkill during cleanup doesn't change the list being walked, and so
        // copies learned in this pass can be appended and seen by later checks.
        List<ManasSkillInstance> learned = new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        Set<String> wantedKeys = new HashSet<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (!NightmareWeaponUtil.isNightmareWeapon(armor) || !NightmareWeaponUtil.canUseSpecialFunctions(player, armor)) {
                continue;
            }
            UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(armor);
            List<ManasSkillInstance> armorSkills = WeaponSkillCompat.readInstances(armor);
            for (ManasSkillInstance armorSkill : armorSkills) {
                if (!WeaponSkillCompat.isArmorCompatibleSkillInstance(armorSkill, player)) {
                    continue;
                }
                // The same skill on two worn pieces gives two keys because their uuids differ. The
                // key is added before the ownership check, so an existing copy is not cleaned up
                // while the player owns the skill.
                String key = sourceUuid + "|" + String.valueOf(armorSkill.getSkillId());
                wantedKeys.add(key);

                // The player's own instance takes precedence, so no copy is made for it.
                if (hasPlayerOwnedSkill(learned, armorSkill.getSkillId())) {
                    continue;
                }

                // An existing copy for this source and skill is refreshed and toggled on rather
                // than learned again.
                if (hasProjectedSkill(learned, sourceUuid, armorSkill.getSkillId())) {
                    forceProjectedToggleOn(player, learned, sourceUuid, armorSkill.getSkillId());
                    continue;
                }

                // The new copy starts toggled with a remove time of 40 and carries the source uuid
                // and skill id. It is added to the local list so later armor pieces and cleanup
                // see it.
                ManasSkillInstance projected = armorSkill.copy();
                projected.setRemoveTime(40);
                projected.setToggled(true);
                CompoundTag tag = projected.getOrCreateTag();
                tag.putBoolean(PROJECTED_TAG, true);
                tag.putString(SOURCE_UUID_TAG, sourceUuid.toString());
                tag.putString(SOURCE_SKILL_TAG, armorSkill.getSkillId().toString());
                SkillAPI.getSkillsFrom(player).learnSkill(projected, null);
                safeToggleOn(projected, player);
                learned.add(projected);
            }
        }
        cleanupDroppedProjected(player, learned, wantedKeys);
    }

    /**
     * Forgets every marked copy in the snapshot whose rebuilt key was not collected this pass,
     * e.g. after its armor is taken off or stops passing the checks. Unmarked instances are never
     * touched, and copies are forgotten without being toggled off first.
     */
    private static void cleanupDroppedProjected(ServerPlayer player, List<ManasSkillInstance> learned, Set<String> wantedKeys) {
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag == null || !tag.getBoolean(PROJECTED_TAG)) {
                continue;
            }
            String sourceUuid = tag.getString(SOURCE_UUID_TAG);
            String sourceSkill = tag.getString(SOURCE_SKILL_TAG);
            String key = sourceUuid + "|" + sourceSkill;
            if (!wantedKeys.contains(key)) {
                SkillAPI.getSkillsFrom(player).forgetSkill(instance);
            }
        }
    }

    /**
     * True if any instance of skillId lacks this class's marker. Only that marker excludes an
     * instance, whatever other tags it carries.
     */
    private static boolean hasPlayerOwnedSkill(List<ManasSkillInstance> learned, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            if (!skillId.equals(instance.getSkillId())) {
                continue;
            }
            CompoundTag tag = instance.getTag();
            if (tag != null && tag.getBoolean(PROJECTED_TAG)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * True if a marked copy's source tags match both the uuid and the skill id, compared as
     * strings.
     */
    private static boolean hasProjectedSkill(List<ManasSkillInstance> learned, UUID sourceUuid, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag != null
                    && tag.getBoolean(PROJECTED_TAG)
                    && sourceUuid.toString().equals(tag.getString(SOURCE_UUID_TAG))
                    && skillId.toString().equals(tag.getString(SOURCE_SKILL_TAG))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-enables every matching copy, not just the first. It sets the flag and resets the remove
     * time to 40 before running the toggle-on hook.
     */
    private static void forceProjectedToggleOn(ServerPlayer player, List<ManasSkillInstance> learned, UUID sourceUuid, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag == null) {
                continue;
            }
            if (!tag.getBoolean(PROJECTED_TAG)) {
                continue;
            }
            if (!sourceUuid.toString().equals(tag.getString(SOURCE_UUID_TAG))) {
                continue;
            }
            if (!skillId.toString().equals(tag.getString(SOURCE_SKILL_TAG))) {
                continue;
            }
            instance.setToggled(true);
            instance.setRemoveTime(40);
            safeToggleOn(instance, player);
        }
    }

    /**
     * Runs onToggleOn only when canBeToggled allows it and discards any exception from either
     * call, so one failing skill does not stop the pass. The toggled flag stays as the caller set
     * it.
     */
    private static void safeToggleOn(ManasSkillInstance instance, ServerPlayer player) {
        try {
            if (instance.canBeToggled(player)) {
                instance.onToggleOn(player);
            }
        } catch (Exception ignored) {
        }
    }
}
