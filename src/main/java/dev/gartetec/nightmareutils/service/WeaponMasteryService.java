/*
 * Grants skill mastery from two server events. When a player kills something, it makes sure EP
 * data exists on the held items and, in weapon-armor mode, on the weapon armor. It then adds one
 * point to each distinct skill bound to bars 0 to 5: bars 0 to 2 raise the player's own skill, and
 * bars 3 to 5 raise the copy stored in the item that holds that deep slot for the active preset.
 * When the player takes damage outside weapon-armor mode, each qualifying worn armor piece gets a
 * point for every unmastered stored skill, limited by a per-player cooldown kept in persistent
 * data.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponArmorMode;
import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemAbilityStorage;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponPresetAlignment;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * 武器熟练度获取：
 * - 击杀生物：给 0~5 栏上实际绑定的技能增加熟练度（0~2 栏为玩家技能，3~5 栏为物品内技能）。
 * - 受到伤害：给所穿戴的合格防具中的技能增加熟练度（带冷却）。
 */
public final class WeaponMasteryService {
    /** 受击熟练度冷却记录键 */
    private static final String ARMOR_HIT_CD_TAG = "nightmareutils_armor_hit_mastery_tick";
    /** 受击熟练度的内部冷却（游戏刻）。 */
    private static final int ARMOR_HIT_COOLDOWN_TICKS = 100;

    private WeaponMasteryService() {
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        // 客户端不处理熟练度
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // 只处理玩家击杀生物事件
        if (!(event.getSource().getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // 收集双手中的物品
        WeaponBarBindings.Hands hands = WeaponBarBindings.resolve(player);
        List<ItemStack> sources = new ArrayList<>(hands.all());
        if (WeaponArmorMode.isEnabled(player)) {
            // 武器防具模式下加入防具物品（按 UUID 去重）
            for (ItemStack armor : WeaponDeepStorageHelper.collectWeaponArmorStacks(player)) {
                // Armor is skipped when any collected stack has the same weapon UUID, so an item
                // counted through the hands is not added twice.
                if (!sources.stream().anyMatch(s -> NightmareWeaponUtil.getWeaponUuid(s).equals(NightmareWeaponUtil.getWeaponUuid(armor)))) {
                    sources.add(armor);
                }
            }
        }
        // With no source items the method returns early, so the player's own bar 0 to 2 skills
        // gain nothing from this kill either.
        if (sources.isEmpty()) {
            return;
        }
        for (ItemStack stack : sources) {
            // 确保物品的 EP 数据存在
            WeaponItemEpUtil.ensureGearExistence(player.serverLevel(), stack);
        }
        // 给栏位上绑定的技能添加熟练度
        grantActiveBarMastery(player);
    }

    /**
     * 受到伤害：非武器防具模式下，给所穿戴的合格防具中的技能增加熟练度。
     */
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // 客户端不处理熟练度
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // 只处理玩家受伤事件
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Zero or negative damage grants nothing and does not touch the cooldown.
        if (event.getAmount() <= 0.0f) {
            return;
        }
        if (WeaponArmorMode.isEnabled(player)) {
            return;
        }
        // 冷却机制：避免频繁触发
        long now = player.serverLevel().getGameTime();
        // getLong gives 0 when the key is absent. For example, with a last grant at tick 1000, a
        // hit at tick 1099 is skipped (99 < 100) and a hit at tick 1100 grants.
        long last = player.getPersistentData().getLong(ARMOR_HIT_CD_TAG);
        if (now - last < ARMOR_HIT_COOLDOWN_TICKS) {
            return;
        }
        boolean any = false;
        // 遍历所有装备槽位，给符合条件的防具熟练度
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Limits the loop to the four humanoid armor slots: head, chest, legs and feet.
            if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                continue;
            }
            ItemStack armor = player.getItemBySlot(slot);
            if (!qualifiesArmor(armor, player)) {
                continue;
            }
            // 确保防具的 EP 数据存在
            WeaponItemEpUtil.ensureGearExistence(player.serverLevel(), armor);
            if (grantAllItemSkillsMastery(player, armor)) {
                any = true;
            }
        }
        // 更新冷却时间
        if (any) {
            // The cooldown is stamped only when a point was actually granted, so hits while
            // everything is already mastered do not start it.
            player.getPersistentData().putLong(ARMOR_HIT_CD_TAG, now);
        }
    }

    /**
     * 遍历 0~5 栏上实际绑定的技能并增加熟练度。
     */
    private static void grantActiveBarMastery(ServerPlayer player) {
        // If the same skill is bound on two bars, it gets only one point per kill.
        Set<ResourceLocation> seen = new LinkedHashSet<>();
        List<ItemStack> touched = new ArrayList<>();
        // 遍历 0~5 栏
        for (int bar = 0; bar <= 5; bar++) {
            // 获取当前栏实际绑定的技能
            AbilitySlot abilitySlot = WeaponBarBindings.displayBarSlot(player, bar);
            if (abilitySlot == null || abilitySlot.getSkill() == null) {
                continue;
            }
            ResourceLocation skillId = abilitySlot.getSkill().getRegistryName();
            if (!seen.add(skillId)) {
                continue; // 避免重复处理相同技能
            }
            if (bar <= 2) {
                // 0-2栏：玩家原本绑定的技能，直接给玩家技能熟练度
                grantPlayerSkillMastery(player, skillId);
            } else {
                // 3-5栏：物品内技能，找到对应物品并给熟练度
                ItemStack source = stackForDeepBarSlot(player, bar);
                // When no held item or weapon armor holds that deep slot, the bar is skipped.
                if (source == null) {
                    continue;
                }
                grantItemSkillMastery(player, source, skillId, touched);
            }
        }
        // 通知修改后的物品
        for (ItemStack stack : touched) {
            // Item sync runs only on the kill path; the damage path relies on the write and
            // persist inside grantAllItemSkillsMastery.
            ItemEditSync.afterItemChanged(player, stack);
        }
    }

    /**
     * 给玩家自身技能添加熟练度（0~2 栏原本绑定的技能）
     */
    private static void grantPlayerSkillMastery(ServerPlayer player, ResourceLocation skillId) {
        // Does nothing if the player has not learned the skill or has already mastered it.
        SkillAPI.getSkillsFrom(player).getSkill(skillId).ifPresent(instance -> {
            if (!instance.isMastered(player)) {
                instance.addMasteryPoint(player);
                SkillAPI.getSkillsFrom(player).markDirty();
            }
        });
    }

    private static void grantItemSkillMastery(ServerPlayer player, ItemStack stack, ResourceLocation skillId, List<ItemStack> touched) {
        if (grantAllItemSkillsMastery(player, stack, skillId) && !touched.contains(stack)) {
            touched.add(stack);
        }
    }

    /**
     * 给物品中所有技能添加熟练度（受到伤害时调用）
     */
    private static boolean grantAllItemSkillsMastery(ServerPlayer player, ItemStack stack) {
        return grantAllItemSkillsMastery(player, stack, null);
    }

    /** {@code onlySkillId} 非空时只更新该技能（击杀生物时按栏只给实际绑定的那项）。 */
    private static boolean grantAllItemSkillsMastery(ServerPlayer player, ItemStack stack, @Nullable ResourceLocation onlySkillId) {
        List<ManasSkillInstance> instances = WeaponSkillCompat.readInstances(stack);
        if (instances.isEmpty()) {
            return false;
        }
        boolean changed = false;
        for (ManasSkillInstance instance : instances) {
            // A null onlySkillId raises every unmastered stored skill; a non-null one raises only
            // the matching skill.
            if (onlySkillId != null && !onlySkillId.equals(instance.getSkillId())) {
                continue;
            }
            if (instance.isMastered(player)) {
                continue;
            }
            instance.addMasteryPoint(player);
            changed = true;
        }
        if (!changed) {
            return false;
        }
        // The instances are written back and persisted only when at least one point was added.
        WeaponSkillCompat.writeInstancesPublic(stack, instances);
        WeaponItemEpUtil.persistHeld(player, stack);
        return true;
    }

    /**
     * 寻找 3~5 栏技能所在的实际物品
     */
    @Nullable
    private static ItemStack stackForDeepBarSlot(ServerPlayer player, int barSlot) {
        WeaponBarBindings.Hands hands = WeaponBarBindings.resolve(player);
        int deepIndex = barSlot - WeaponBarBindings.DEEP_START; // 3-5 → 0-2
        int preset = WeaponPresetAlignment.playerActivePreset(player);
        // Checks the main hand first, then the off hand, then weapon armor. The first item with
        // any skill in that deep slot is chosen, even if its skill differs from the bound one, and
        // in that case the id filter in grantAllItemSkillsMastery adds nothing.
        if (hands.mainHand() != null && hasDeepSkill(hands.mainHand(), preset, deepIndex)) {
            return hands.mainHand();
        }
        if (hands.offHand() != null && hasDeepSkill(hands.offHand(), preset, deepIndex)) {
            return hands.offHand();
        }
        // 武器防具模式下检查防具
        if (WeaponArmorMode.isEnabled(player)) {
            for (ItemStack armor : WeaponDeepStorageHelper.collectWeaponArmorStacks(player)) {
                if (hasDeepSkill(armor, preset, deepIndex)) {
                    return armor;
                }
            }
        }
        return null;
    }

    private static boolean hasDeepSkill(ItemStack stack, int preset, int deepIndex) {
        WeaponItemAbilityStorage.StoredSlot stored = WeaponItemAbilityStorage.getSlot(stack, preset, deepIndex);
        return stored != null && stored.skillId() != null;
    }

    /**
     * An item qualifies only if it is a weapon, the player can use its special functions, and it
     * stores at least one skill.
     */
    private static boolean qualifiesArmor(ItemStack stack, Player player) {
        return NightmareWeaponUtil.isNightmareWeapon(stack)
                && NightmareWeaponUtil.canUseSpecialFunctions(player, stack)
                && !WeaponSkillCompat.readInstances(stack).isEmpty();
    }
}
