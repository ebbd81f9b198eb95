/*
 * Lends skills stored on items to the player as tagged copies among the learned skills, and writes
 * the copies' state back to the items. Passes run when the held weapon's signature changes, every
 * 20 game ticks for all players, and on explicit resync. Each pass snapshots the learned skills
 * and indexes existing copies by uuid|skill|kind. Held, offhand and armor sources then add wanted
 * keys and create or refresh copies, and cleanup toggles off and forgets copies whose key was not
 * wanted. A non-projected instance of the same skill takes precedence: its copies are evicted. A
 * per-thread depth counter marks work done inside the bridge.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.ItemSkillProjectionRules;
import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponArmorMode;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;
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
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class ItemSkillBridgeService {
    /**
     * Weapon exposed to code run through runAsWeapon; null on this thread outside such a call.
     */
    private static final ThreadLocal<ItemStack> EXECUTING_WEAPON = new ThreadLocal<>();
    /**
     * Nesting count of bridge work on this thread. Above zero means a call comes from within the
     * bridge, and resyncNow uses that to avoid re-entering. Decrements are clamped at zero.
     */
    private static final ThreadLocal<Integer> BRIDGE_DEPTH = ThreadLocal.withInitial(() -> 0);

    /**
     * Last held-weapon signature per player uuid. onPlayerTick runs a pass only when the signature
     * changes, and forceResync clears the entry so the next tick runs a pass as well.
     */
    private static final Map<UUID, String> LAST_HELD_SIGNATURE = new HashMap<>();

    /** Set while the resync after an itemedit of a cooldown runs: only then do cooldowns go from the item to its lent copies. */
    private static final ThreadLocal<Boolean> ITEM_COOLDOWNS = ThreadLocal.withInitial(() -> false);

    private ItemSkillBridgeService() {
    }

    public static boolean isInternalBridge() {
        return BRIDGE_DEPTH.get() > 0;
    }

    public static void resyncNow(ServerPlayer player) {
        // Skipped while the bridge itself is working on this thread, so callbacks fired by
        // learning or forgetting copies don't start a nested pass.
        if (isInternalBridge()) {
            return;
        }
        forceResync(player);
    }

    public static void forceResync(ServerPlayer player) {
        // Dropping the stored signature makes the next onPlayerTick see a change and run once
        // more.
        LAST_HELD_SIGNATURE.remove(player.getUUID());
        tickPlayer(player);
    }

    /** Runs the resync after an itemedit that sets a cooldown, so the set value reaches the lent copies. */
    public static void withItemCoolDowns(Runnable resync) {
        // The flag is reset to false rather than restored, and refreshFromItem reads it per
        // thread. The resync must therefore run on this thread, inside the runnable.
        ITEM_COOLDOWNS.set(true);
        try {
            resync.run();
        } finally {
            ITEM_COOLDOWNS.set(false);
        }
    }

    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity().level().isClientSide() || !(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ItemStack held = WeaponDeepStorageHelper.getDeepStorageWeapon(player);
        // The signature is uuid|hashCode, or empty when nothing is held. Switching to another
        // weapon, or a change to the stack that alters its hashCode, differs from the stored value
        // and triggers a pass.
        String signature = held == null ? "" : NightmareWeaponUtil.getWeaponUuid(held) + "|" + held.hashCode();
        UUID id = player.getUUID();
        if (signature.equals(LAST_HELD_SIGNATURE.get(id))) {
            return;
        }
        LAST_HELD_SIGNATURE.put(id, signature);
        tickPlayer(player);
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (!(event.getLevel() instanceof ServerLevel)) {
            return;
        }
        ServerLevel level = (ServerLevel) event.getLevel();
        // Full pass for every player on game times divisible by 20, whether or not the held
        // signature changed. The stored signature is not updated here.
        if (level.getGameTime() % 20L != 0L) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            tickPlayer(player);
        }
    }

    public static ItemStack getExecutingWeapon() {
        return EXECUTING_WEAPON.get();
    }

    public static void evictProjectedForSkill(ServerPlayer player, ResourceLocation skillId) {
        if (skillId == null) {
            return;
        }
        BRIDGE_DEPTH.set(BRIDGE_DEPTH.get() + 1);
        try {
            // Walks a copy of the list so forgetting doesn't change the list being iterated. Only
            // instances that carry the item marker and this exact skill id are toggled off and
            // forgotten.
            for (ManasSkillInstance instance : new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills())) {
                CompoundTag tag = instance.getTag();
                if (tag != null
                        && tag.getBoolean("nightmareutils_item_projected")
                        && skillId.equals(instance.getSkillId())) {
                    safeToggleOff(instance, player);
                    SkillAPI.getSkillsFrom(player).forgetSkill(instance);
                }
            }
        } finally {
            BRIDGE_DEPTH.set(Math.max(0, BRIDGE_DEPTH.get() - 1));
        }
    }

    private static void tickPlayer(ServerPlayer player) {
        // The finally keeps the counter right even when the pass throws.
        BRIDGE_DEPTH.set(BRIDGE_DEPTH.get() + 1);
        try {
            tickPlayerInner(player);
        } finally {
            BRIDGE_DEPTH.set(Math.max(0, BRIDGE_DEPTH.get() - 1));
        }
    }

    private static void tickPlayerInner(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // One snapshot is shared by every step of this pass. Copies learned here are appended so
        // later lookups and cleanup see them.
        List<ManasSkillInstance> learned = new ArrayList<>(SkillAPI.getSkillsFrom(player).getLearnedSkills());
        Set<String> wanted = new HashSet<>();
        Map<String, ManasSkillInstance> projectedByKey = indexProjected(learned);

        // Any unmarked instance is the player's own skill, so every lent copy with that skill id
        // is evicted first.
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag == null || !tag.getBoolean("nightmareutils_item_projected")) {
                evictProjectedForSkill(player, instance.getSkillId());
            }
        }

        ItemStack held = WeaponDeepStorageHelper.getDeepStorageWeapon(player);
        if (held != null) {
            WeaponItemEpUtil.ensureGearExistence(level, held);
            syncHeldActives(player, held, learned, wanted, projectedByKey);
        }

        ItemStack offhand = WeaponDeepStorageHelper.getOffhandHybridStack(player);
        // The offhand stack is skipped when it has the held weapon's uuid, so one item is not lent
        // twice. With nothing held, the offhand stack is always synced.
        if (offhand != null && (held == null || !NightmareWeaponUtil.getWeaponUuid(held).equals(NightmareWeaponUtil.getWeaponUuid(offhand)))) {
            syncOffhandHybrid(player, offhand, learned, wanted, projectedByKey);
        }

        // In armor mode, armor stacks are synced under the offhand_hybrid kind, skipping the held
        // weapon's uuid. Otherwise each worn armor slot holding a usable item gets worn_passive
        // copies.
        if (WeaponArmorMode.isEnabled(player)) {
            for (ItemStack armor : WeaponDeepStorageHelper.collectWeaponArmorStacks(player)) {
                if (held != null && NightmareWeaponUtil.getWeaponUuid(held).equals(NightmareWeaponUtil.getWeaponUuid(armor))) {
                    continue;
                }
                WeaponItemEpUtil.ensureGearExistence(level, armor);
                syncOffhandHybrid(player, armor, learned, wanted, projectedByKey);
            }
        } else {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                if (slot.getType() != EquipmentSlot.Type.HUMANOID_ARMOR) {
                    continue;
                }
                ItemStack armor = player.getItemBySlot(slot);
                if (!NightmareWeaponUtil.isNightmareWeapon(armor) || !NightmareWeaponUtil.canUseSpecialFunctions(player, armor)) {
                    continue;
                }
                syncWornPassives(player, armor, slot, learned, wanted, projectedByKey);
            }
        }

        // Runs after all sources, so only keys added above keep their copies.
        cleanup(player, learned, wanted);
    }

    private static void syncHeldActives(
            ServerPlayer player,
            ItemStack stack,
            List<ManasSkillInstance> learned,
            Set<String> wanted,
            Map<String, ManasSkillInstance> projectedByKey
    ) {
        // Held weapons use the held_active kind.
        syncHeldActives(player, stack, learned, wanted, projectedByKey, "held_active");
    }

    private static void syncHeldActives(
            ServerPlayer player,
            ItemStack stack,
            List<ManasSkillInstance> learned,
            Set<String> wanted,
            Map<String, ManasSkillInstance> projectedByKey,
            String kind
    ) {
        UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(stack);
        List<ManasSkillInstance> weaponSkills = WeaponSkillCompat.readInstances(stack);
        for (ManasSkillInstance weaponSkill : weaponSkills) {
            // Only active skills are lent from a held item.
            if (!WeaponSkillCompat.isWeaponActiveSkillInstance(weaponSkill, player)) {
                continue;
            }
            // The key is marked wanted before the real-skill check, so it stays wanted even when
            // the player owns the skill.
            String key = key(sourceUuid, weaponSkill.getSkillId(), kind);
            wanted.add(key);
            if (hasRealSkill(learned, weaponSkill.getSkillId())) {
                evictProjectedForSkill(player, weaponSkill.getSkillId());
                continue;
            }
            // A new copy is learned untoggled and is not refreshed this pass. An existing copy has
            // its remove time reset and its payload and toggled flag taken from the item. The flag
            // is set directly here, without running any toggle hook.
            ManasSkillInstance projected = projectedByKey.get(key);
            if (projected == null) {
                projected = createProjected(weaponSkill, sourceUuid, kind, false);
                SkillAPI.getSkillsFrom(player).learnSkill(projected, null);
                learned.add(projected);
                projectedByKey.put(key, projected);
                continue;
            }
            projected.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
            refreshFromItem(projected, weaponSkill, stack, player, kind, false);
        }
        // Writes the copies' payloads back into the item, including copies created in this pass.
        syncItemFromProjected(stack, weaponSkills, projectedByKey, sourceUuid, kind);
    }

    private static void syncOffhandHybrid(
            ServerPlayer player,
            ItemStack stack,
            List<ManasSkillInstance> learned,
            Set<String> wanted,
            Map<String, ManasSkillInstance> projectedByKey
    ) {
        UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(stack);
        List<ManasSkillInstance> itemSkills = WeaponSkillCompat.readInstances(stack);
        for (ManasSkillInstance itemSkill : itemSkills) {
            boolean active = WeaponSkillCompat.isWeaponActiveSkillInstance(itemSkill, player);
            // A skill qualifies if it is either active or armor-compatible.
            boolean passive = WeaponSkillCompat.isArmorCompatibleSkillInstance(itemSkill, player);
            if (!active && !passive) {
                continue;
            }
            String key = key(sourceUuid, itemSkill.getSkillId(), "offhand_hybrid");
            wanted.add(key);
            if (hasRealSkill(learned, itemSkill.getSkillId())) {
                evictProjectedForSkill(player, itemSkill.getSkillId());
                continue;
            }
            // True only when the rules allow toggling for this stack and the item's own instance
            // is toggled. For example, an item instance that is toggled while the rules say no
            // gives false.
            boolean toggleOn = ItemSkillProjectionRules.shouldActivateProjectedToggle(
                    stack,
                    player,
                    "offhand_hybrid"
            ) && itemSkill.isToggled();
            ManasSkillInstance projected = projectedByKey.get(key);
            if (projected == null) {
                // Created off, so applyProjectedToggle turns it on and runs onToggleOn.
                projected = createProjected(itemSkill, sourceUuid, "offhand_hybrid", false);
                SkillAPI.getSkillsFrom(player).learnSkill(projected, null);
                applyProjectedToggle(projected, player, toggleOn);
                learned.add(projected);
                projectedByKey.put(key, projected);
                continue;
            }
            projected.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
            refreshFromItem(projected, itemSkill, stack, player, "offhand_hybrid", false);
            applyProjectedToggle(projected, player, toggleOn);
        }
        syncItemFromProjected(stack, itemSkills, projectedByKey, sourceUuid, "offhand_hybrid");
    }

    private static void syncWornPassives(
            ServerPlayer player,
            ItemStack stack,
            EquipmentSlot armorSlot,
            List<ManasSkillInstance> learned,
            Set<String> wanted,
            Map<String, ManasSkillInstance> projectedByKey
    ) {
        UUID sourceUuid = NightmareWeaponUtil.getWeaponUuid(stack);
        List<ManasSkillInstance> itemSkills = WeaponSkillCompat.readInstances(stack);
        // Whether this armor slot lets non-passive skills follow the item's toggled flag.
        boolean allowRuntimeToggle = ItemSkillProjectionRules.allowsWornRuntimeToggle(armorSlot);
        for (ManasSkillInstance itemSkill : itemSkills) {
            // A skill that is not slottable counts as passive and is always on. A slottable skill
            // in a slot that disallows runtime toggling stays off whatever the item's flag. Unlike
            // the other paths, every stored skill is lent here.
            boolean passive = !WeaponSkillCompat.isSlottableSkillInstance(itemSkill, player);
            boolean toggledOn = passive || (allowRuntimeToggle && itemSkill.isToggled());
            String key = key(sourceUuid, itemSkill.getSkillId(), "worn_passive");
            wanted.add(key);
            if (hasRealSkill(learned, itemSkill.getSkillId())) {
                evictProjectedForSkill(player, itemSkill.getSkillId());
                continue;
            }
            ManasSkillInstance projected = projectedByKey.get(key);
            if (projected == null) {
                // Created off, so applyProjectedToggle turns it on and runs onToggleOn.
                projected = createProjected(itemSkill, sourceUuid, "worn_passive", false);
                SkillAPI.getSkillsFrom(player).learnSkill(projected, null);
                applyProjectedToggle(projected, player, toggledOn);
                learned.add(projected);
                projectedByKey.put(key, projected);
                continue;
            }
            projected.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
            // forceToggle is the passive flag, so passive copies are switched on after the payload
            // copy.
            refreshFromItem(projected, itemSkill, stack, player, "worn_passive", passive);
            applyProjectedToggle(projected, player, toggledOn);
        }
        syncItemFromProjected(stack, itemSkills, projectedByKey, sourceUuid, "worn_passive");
    }

    /**
     * Copies the item's instance with the temporary remove time and five markers: projected,
     * source uuid, source skill id, kind and an ego flag. indexProjected and cleanup rebuild the
     * key from the uuid and kind tags.
     */
    private static ManasSkillInstance createProjected(ManasSkillInstance source, UUID itemUuid, String kind, boolean toggled) {
        ManasSkillInstance projected = source.copy();
        projected.setRemoveTime(WeaponSkillProjectionConstants.TEMP_REMOVE_TIME);
        projected.setToggled(toggled);
        CompoundTag tag = projected.getOrCreateTag();
        tag.putBoolean("nightmareutils_item_projected", true);
        tag.putString("nightmareutils_item_source_uuid", itemUuid.toString());
        tag.putString("nightmareutils_item_source_skill", source.getSkillId().toString());
        tag.putString("nightmareutils_item_source_kind", kind);
        tag.putBoolean("nightmareutils_weapon_ego", true);
        return projected;
    }

    private static void refreshFromItem(
            ManasSkillInstance projected,
            ManasSkillInstance itemSkill,
            ItemStack stack,
            ServerPlayer player,
            String kind,
            boolean forceToggle
    ) {
        // Outside an itemedit of a cooldown the lent copy's cooldown keeps counting down, and the
        // write-back takes it to the item.
        ItemSkillTagSync.copySkillPayload(itemSkill, projected, false, ITEM_COOLDOWNS.get());
        // Without force, the flag follows the item only where the rules allow toggling for this
        // stack and kind; otherwise it is cleared. Only the flag changes here; no hook runs.
        if (forceToggle) {
            projected.setToggled(true);
            return;
        }
        if (ItemSkillProjectionRules.shouldActivateProjectedToggle(stack, player, kind)) {
            projected.setToggled(itemSkill.isToggled());
        } else {
            projected.setToggled(false);
        }
    }

    private static void syncItemFromProjected(
            ItemStack stack,
            List<ManasSkillInstance> itemSkills,
            Map<String, ManasSkillInstance> projectedByKey,
            UUID sourceUuid,
            String kind
    ) {
        // Copies each matched copy's payload into the item's instance, the reverse of
        // refreshFromItem. The stored list is rewritten only when at least one skill matched.
        boolean changed = false;
        for (ManasSkillInstance itemSkill : itemSkills) {
            ManasSkillInstance projected = projectedByKey.get(key(sourceUuid, itemSkill.getSkillId(), kind));
            if (projected == null) {
                continue;
            }
            ItemSkillTagSync.copySkillPayload(projected, itemSkill, false);
            changed = true;
        }
        if (!changed) {
            return;
        }
        WeaponSkillCompat.writeInstancesPublic(stack, itemSkills);
    }

    /**
     * Keys are rebuilt from the uuid and kind tags plus the instance's own skill id, and a later
     * duplicate replaces an earlier one. UUID.fromString throws on a malformed uuid tag.
     */
    private static Map<String, ManasSkillInstance> indexProjected(List<ManasSkillInstance> learned) {
        Map<String, ManasSkillInstance> out = new HashMap<>();
        for (ManasSkillInstance instance : learned) {
            CompoundTag tag = instance.getTag();
            if (tag != null && tag.getBoolean("nightmareutils_item_projected")) {
                out.put(key(
                        UUID.fromString(tag.getString("nightmareutils_item_source_uuid")),
                        instance.getSkillId(),
                        tag.getString("nightmareutils_item_source_kind")
                ), instance);
            }
        }
        return out;
    }

    private static void cleanup(ServerPlayer player, List<ManasSkillInstance> learned, Set<String> wanted) {
        // Raising the counter here too means toggle-off and forget callbacks see an internal
        // bridge call.
        BRIDGE_DEPTH.set(BRIDGE_DEPTH.get() + 1);
        try {
            for (ManasSkillInstance instance : learned) {
                CompoundTag tag = instance.getTag();
                if (tag == null || !tag.getBoolean("nightmareutils_item_projected")) {
                    continue;
                }
                String key = key(
                        UUID.fromString(tag.getString("nightmareutils_item_source_uuid")),
                        instance.getSkillId(),
                        tag.getString("nightmareutils_item_source_kind")
                );
                // A marked copy survives only if a source added its key this pass; otherwise it is
                // toggled off and then forgotten.
                if (!wanted.contains(key)) {
                    safeToggleOff(instance, player);
                    SkillAPI.getSkillsFrom(player).forgetSkill(instance);
                }
            }
        } finally {
            BRIDGE_DEPTH.set(Math.max(0, BRIDGE_DEPTH.get() - 1));
        }
    }

    /**
     * True if any learned instance of skillId lacks the item marker.
     */
    private static boolean hasRealSkill(List<ManasSkillInstance> learned, ResourceLocation skillId) {
        for (ManasSkillInstance instance : learned) {
            if (!skillId.equals(instance.getSkillId())) {
                continue;
            }
            CompoundTag tag = instance.getTag();
            if (tag != null && tag.getBoolean("nightmareutils_item_projected")) {
                continue;
            }
            return true;
        }
        return false;
    }

    private static String key(UUID itemUuid, ResourceLocation skillId, String kind) {
        // For example, a uuid, the skill id namespace:path and held_active give
        // uuid|namespace:path|held_active.
        return itemUuid + "|" + skillId + "|" + kind;
    }

    private static void applyProjectedToggle(ManasSkillInstance instance, ServerPlayer player, boolean on) {
        // Turning on returns early when the flag is already set, and sets the flag before the
        // hook, so onToggleOn runs at most once per off-to-on change made here.
        if (on) {
            if (instance.isToggled()) {
                return;
            }
            instance.setToggled(true);
            try {
                if (instance.canBeToggled(player)) {
                    instance.onToggleOn(player);
                }
            } catch (Exception ignored) {
            }
            return;
        }
        if (!instance.isToggled()) {
            return;
        }
        // Turning off runs the hook only when the copy is currently on and canBeToggled allows it.
        // The finally clears the flag even if the hook throws.
        try {
            if (instance.canBeToggled(player)) {
                instance.onToggleOff(player);
            }
        } catch (Exception ignored) {
        } finally {
            instance.setToggled(false);
        }
    }

    private static void safeToggleOn(ManasSkillInstance instance, ServerPlayer player) {
        applyProjectedToggle(instance, player, true);
    }

    private static void safeToggleOff(ManasSkillInstance instance, ServerPlayer player) {
        applyProjectedToggle(instance, player, false);
    }

    /**
     * Makes the weapon visible through getExecutingWeapon while the action runs on this thread,
     * and removes it afterwards even if the action throws.
     */
    public static void runAsWeapon(ItemStack weapon, Runnable action) {
        EXECUTING_WEAPON.set(weapon);
        try {
            action.run();
        } finally {
            EXECUTING_WEAPON.remove();
        }
    }
}
