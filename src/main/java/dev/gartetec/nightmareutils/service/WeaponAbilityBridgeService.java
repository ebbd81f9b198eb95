/*
 * Once per second for each player, copies the active skills stored in a usable main-hand weapon
 * into the player's learned skills as temporary projections, and forgets projections that are no
 * longer wanted. Each projection's tag carries a marker flag plus the source weapon UUID and skill
 * id, and these form a "uuid|skillId" key. tickWeaponProjection collects the keys wanted this
 * pass. For each wanted skill it either skips it, refreshes the existing copy or learns a new one.
 * It then writes the mastery and toggle state of earlier copies back into the weapon. Finally
 * cleanupDroppedProjected forgets every projected skill whose key was not collected.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillProjectionConstants;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 武器能力投影：
 * - 只有在满足可用条件时，把武器内技能投影到玩家技能列表。
 * - 不可用时，投影技能会被遗忘（相当于“技能消失”）。
 * - 此类技能与玩家自有同 id 技能冲突时，玩家自有优先，不做投影。
 */
public final class WeaponAbilityBridgeService {
    /**
     * Marker flag that separates projected copies from skills the player owns outright.
     */
    private static final String PROJECTED_TAG = "nightmareutils_weapon_projected";
    /**
     * Weapon UUID as a string; together with SOURCE_SKILL_TAG it rebuilds the key checked during
     * cleanup.
     */
    private static final String SOURCE_UUID_TAG = "nightmareutils_weapon_source_uuid";
    private static final String SOURCE_SKILL_TAG = "nightmareutils_weapon_source_skill";

    private WeaponAbilityBridgeService() {
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Runs only on game ticks divisible by 20, which is once per second at the normal tick
        // rate.
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        // 每玩家轮询投影
        for (ServerPlayer player : level.players()) {
            tickWeaponProjection(player);
        }
    }

    /**
     * 每秒检查一次是否可投影：
     * 1) 只看主手物品；
     * 2) 物品需为武器且可使用特殊功能；
     * 3) 可投影=主手物品内处于激活状态的技能；
     * 4) 同 id 与玩家自有技能冲突时跳过。
     */
    private static void tickWeaponProjection(ServerPlayer player) {
        // A local snapshot; new projections are appended to it so that later checks in the same
        // pass see them.
        List<ManasSkillInstance> learned = new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        // Stays empty when the main hand is not a usable weapon, so cleanup then forgets every
        // projected skill from every weapon.
        Set<String> wantedKeys = new HashSet<>();
        ItemStack held = player.getMainHandItem();
        if (NightmareWeaponUtil.isNightmareWeapon(held) && NightmareWeaponUtil.canUseSpecialFunctions(player, held)) {
            UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(held);
            List<ManasSkillInstance> weaponSkills = WeaponSkillCompat.readInstances(held);
            Map<ResourceLocation, ManasSkillInstance> projectedMap = new HashMap<>();
            // Built before new copies are learned, so only copies from earlier passes feed the
            // write-back. It is keyed by skill id alone, so the last copy with a given id wins.
            for (ManasSkillInstance instance : learned) {
                CompoundTag tag = instance.getTag();
                if (tag != null
                        && tag.getBoolean(PROJECTED_TAG)
                        && sourceUuid.toString().equals(tag.getString(SOURCE_UUID_TAG))) {
                    projectedMap.put(instance.getSkillId(), instance);
                }
            }
            for (ManasSkillInstance weaponSkill : weaponSkills) {
                if (!WeaponSkillCompat.isWeaponActiveSkillInstance(weaponSkill, player)) {
                    continue;
                }
                // The key is added before the ownership check, so an earlier projected copy with
                // the same id stays in place, unrefreshed, while the player also owns that skill.
                String key = sourceUuid + "|" + weaponSkill.getSkillId();
                wantedKeys.add(key);
                // Any learned instance with this id that lacks the marker counts as owned by the
                // player.
                if (hasPlayerOwnedSkill(learned, weaponSkill.getSkillId())) {
                    continue;
                }
                if (hasProjectedSkill(learned, sourceUuid, weaponSkill.getSkillId())) {
                    // 刷新已有投影的移除时间
                    refreshProjected(learned, sourceUuid, weaponSkill.getSkillId());
                    continue;
                }

                ManasSkillInstance projected = weaponSkill.copy();
                // Refreshing sets the same removal time again each second, so the copy persists
                // only while the weapon keeps qualifying.
                projected.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
                CompoundTag tag = projected.getOrCreateTag();
                tag.putBoolean(PROJECTED_TAG, true);
                tag.putString(SOURCE_UUID_TAG, sourceUuid.toString());
                tag.putString(SOURCE_SKILL_TAG, weaponSkill.getSkillId().toString());
                SkillAPI.getSkillsFrom(player).learnSkill(projected, null);
                // Appended so that a repeated skill id in weaponSkills is seen as already
                // projected within this pass.
                learned.add(projected);
            }
            syncProjectedBackToWeapon(held, weaponSkills, projectedMap);
        }

        // 清理所有不再需要的投影技能
        cleanupDroppedProjected(player, learned, wantedKeys);
    }

    /**
     * The stored strings join in the same way as the wanted keys, because string concatenation
     * calls UUID.toString and ResourceLocation.toString.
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
                // Copies learned in this pass are also in the list, but their keys are wanted, so
                // they survive.
                SkillAPI.getSkillsFrom(player).forgetSkill(instance);
            }
        }
    }

    /**
     * Returns true at the first instance with this id that has no tag or no marker; projected
     * copies with the id are skipped.
     */
    private static boolean hasPlayerOwnedSkill(List<ManasSkillInstance> learned, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            if (!skillId.equals(instance.getSkillId())) {
                continue;
            }
            CompoundTag tag = instance.getTag();
            if (tag == null || !tag.getBoolean(PROJECTED_TAG)) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProjectedSkill(List<ManasSkillInstance> learned, UUID sourceUuid, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag == null || !tag.getBoolean(PROJECTED_TAG)) {
                continue;
            }
            if (sourceUuid.toString().equals(tag.getString(SOURCE_UUID_TAG))
                    && skillId.toString().equals(tag.getString(SOURCE_SKILL_TAG))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Updates every match, not just the first.
     */
    private static void refreshProjected(List<ManasSkillInstance> learned, UUID sourceUuid, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag == null || !tag.getBoolean(PROJECTED_TAG)) {
                continue;
            }
            if (sourceUuid.toString().equals(tag.getString(SOURCE_UUID_TAG))
                    && skillId.toString().equals(tag.getString(SOURCE_SKILL_TAG))) {
                instance.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
            }
        }
    }

    private static void syncProjectedBackToWeapon(
            ItemStack held,
            List<ManasSkillInstance> weaponSkills,
            Map<ResourceLocation, ManasSkillInstance> projectedMap
    ) {
        boolean changed = false;
        for (ManasSkillInstance weaponSkill : weaponSkills) {
            ManasSkillInstance projected = projectedMap.get(weaponSkill.getSkillId());
            if (projected == null) {
                continue;
            }
            // 将投影技能的熟练度与开关状态写回武器内技能。
            weaponSkill.setMastery(projected.getMastery());
            weaponSkill.setToggled(projected.isToggled());
            changed = true;
        }
        // The stack is rewritten only if at least one earlier copy supplied state.
        if (!changed) {
            return;
        }
        WeaponSkillCompat.writeInstancesPublic(held, weaponSkills);
    }
}
