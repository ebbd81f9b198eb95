/*
 * Tracks which weapon item a skill run draws its state from, and moves that state between the
 * item's stored skill copy and the player's live runtime instance. A caller resolves a Frame in
 * one of two ways: from a runtime instance with resolveForRuntime, or from a skill type with
 * resolveForSkill. It then pushes the frame on a per-thread stack with run, so code called during
 * the action can read current() or isWeaponOnlyExecution(). A Frame copies item state into the
 * runtime before the action and back afterwards, and persistItemSkill writes the updated skill
 * list onto the item stack. Frames on one thread are never visible from another.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.ItemSkillProjectionRules;
import dev.gartetec.nightmareutils.api.weapon.NightmareWeaponUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponDeepStorageHelper;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * 아이템 원본 스킬 실행 컨텍스트. 실행 중인 프레임은 스레드별로 보관한다.
 */
public final class ItemSkillContext {
    /**
     * Holds a stack of frames per thread. push stacks the frame and pop removes only the top one,
     * so once a nested run ends the outer run's frame is current again.
     */
    private static final ThreadLocal<Deque<Frame>> ACTIVE = ThreadLocal.withInitial(ArrayDeque::new);

    private ItemSkillContext() {
    }

    /**
     * 스킬 실행 컨텍스트 프레임.
     */
    public record Frame(
            ServerPlayer player,
            ItemStack item,
            ManasSkillInstance itemSkill,
            @Nullable ManasSkillInstance runtimeInstance,
            ResourceLocation skillId,
            boolean playerOwnsSkill) {
        /**
         * Before delegation, copies the item's mastery, remove time and tag entries onto the
         * runtime, plus the toggle unless it is a held_active projection. It does nothing when
         * there is no runtime, as in frames that resolveForSkill builds for an unowned skill.
         */
        public void syncRuntimeFromItem() {
            if (runtimeInstance == null) return;
            boolean heldProjection = isHeldProjection(runtimeInstance);
            // The toggle flag is copied for every runtime except a held_active projection. The
            // runtime's cooldowns keep counting down; the write-back takes them to the item.
            ItemSkillTagSync.copySkillPayload(itemSkill, runtimeInstance, !heldProjection, false);
            // held_active 투사 인스턴스는 런타임 토글을 끈 상태로 유지한다.
            if (heldProjection) {
                runtimeInstance.setToggled(false);
            }
        }

        /**
         * Copies the runtime back onto the item skill, including the cooldowns of each mode,
         * because this overload passes copyCoolDowns as true. It then rewrites the item's skill
         * list. The runtime-only projection keys are skipped by the tag copy, so the item never
         * gains them.
         */
        public void syncItemFromRuntime() {
            if (runtimeInstance == null) return;
            ItemSkillTagSync.copySkillPayload(runtimeInstance, itemSkill, shouldCopyRuntimeToggle());
            ItemSkillContext.persistItemSkill(this);
        }

        /**
         * A projected runtime's toggle goes back to the item only when the projection rules allow
         * it for this item, player and source kind. A non-projected runtime always copies its
         * toggle.
         */
        private boolean shouldCopyRuntimeToggle() {
            if (runtimeInstance == null) return false;
            var tag = runtimeInstance.getTag();
            if (tag != null && tag.getBoolean("nightmareutils_item_projected")) {
                String kind = tag.getString("nightmareutils_item_source_kind");
                return ItemSkillProjectionRules.shouldActivateProjectedToggle(
                        item, player, kind);
            }
            return true;
        }

        /**
         * A runtime with no tag counts as not held.
         */
        private static boolean isHeldProjection(ManasSkillInstance runtime) {
            var tag = runtime.getTag();
            return tag != null && "held_active".equals(tag.getString("nightmareutils_item_source_kind"));
        }
    }

    public static void push(Frame frame) {
        ACTIVE.get().push(frame);
    }

    /**
     * poll returns null on an empty deque instead of throwing, so an unmatched pop does nothing.
     */
    public static void pop() {
        ACTIVE.get().poll();
    }

    /**
     * pop sits in finally so that a throwing action still removes its frame; otherwise later calls
     * on this thread would see a stale current().
     */
    public static void run(Frame frame, Runnable action) {
        push(frame);
        try {
            action.run();
        } finally {
            pop();
        }
    }

    /**
     * Null when no run is active on this thread; otherwise the innermost frame.
     */
    @Nullable
    public static Frame current() {
        return ACTIVE.get().peek();
    }

    /**
     * True only while a frame is active and the player has no non-projected learned copy of its
     * skill.
     */
    public static boolean isWeaponOnlyExecution() {
        Frame frame = ACTIVE.get().peek();
        return frame != null && !frame.playerOwnsSkill();
    }

    /**
     * Takes one of two paths. A projected runtime finds its item by the UUID stored in its tag,
     * searching the hands, the inventory and the armor slots. Any other runtime uses the
     * deep-storage weapon, falling back to the offhand hybrid stack. It returns null for a
     * non-server-player entity, a null runtime, an unreadable UUID, an item not found, or an item
     * without a skill of the runtime's id.
     */
    @Nullable
    public static Frame resolveForRuntime(ManasSkillInstance runtime, LivingEntity entity) {
        if (!(entity instanceof ServerPlayer player) || runtime == null) {
            return null;
        }
        var tag = runtime.getTag();
        if (tag != null && tag.getBoolean("nightmareutils_item_projected")) {
            UUID itemUuid;
            try {
                // A value that is not a valid UUID makes fromString throw. The frame then can't be
                // resolved, so null is returned.
                itemUuid = UUID.fromString(tag.getString("nightmareutils_item_source_uuid"));
            } catch (Exception ignored) {
                return null;
            }
            ItemStack item = findItemByUuid(player, itemUuid);
            if (item == null) {
                return null;
            }
            ManasSkillInstance itemSkill = findItemSkill(item, runtime.getSkillId());
            if (itemSkill == null) {
                return null;
            }
            // Ownership counts only learned instances without the projected flag, so this
            // projected runtime itself never makes owns true.
            boolean owns = playerHasRealSkill(player, runtime.getSkillId());
            return new Frame(player, item, itemSkill, runtime, runtime.getSkillId(), owns);
        }

        ItemStack held = WeaponDeepStorageHelper.getDeepStorageWeapon(player);
        if (held == null) {
            held = WeaponDeepStorageHelper.getOffhandHybridStack(player);
        }
        if (held == null || !NightmareWeaponUtil.isNightmareWeapon(held)) {
            return null;
        }
        // The weapon must store a skill with the runtime's id, or no frame is made.
        if (!matchesRuntimeSkill(held, runtime)) {
            return null;
        }
        ManasSkillInstance itemSkill = findItemSkill(held, runtime.getSkillId());
        if (itemSkill == null) {
            return null;
        }
        boolean owns = playerHasRealSkill(player, runtime.getSkillId());
        return new Frame(player, held, itemSkill, runtime, runtime.getSkillId(), owns);
    }

    /**
     * First tries each learned runtime of this skill through resolveForRuntime, and the first
     * frame found wins. Failing that, it builds a runtime-less frame from the held weapon's stored
     * skill.
     */
    @Nullable
    public static Frame resolveForSkill(LivingEntity entity, ManasSkill skill) {
        if (skill == null) {
            return null;
        }
        if (entity instanceof ServerPlayer player) {
            for (var runtime : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
                if (runtime.getSkill() != skill) continue;
                Frame frame = resolveForRuntime(runtime, player);
                if (frame != null) {
                    return frame;
                }
            }
            ItemStack held = WeaponDeepStorageHelper.getDeepStorageWeapon(player);
            if (held == null) {
                held = WeaponDeepStorageHelper.getOffhandHybridStack(player);
            }
            if (held == null) {
                return null;
            }
            ManasSkillInstance itemSkill = findItemSkill(held, skill.getRegistryName());
            if (itemSkill == null) {
                return null;
            }
            boolean owns = playerHasRealSkill(player, skill.getRegistryName());
            // A player with a real learned copy uses that copy, so no item-only frame is made.
            if (owns) {
                return null;
            }
            // With runtimeInstance null, both sync methods do nothing, so callers persist
            // itemSkill directly.
            return new Frame(player, held, itemSkill, null, skill.getRegistryName(), false);
        }
        return null;
    }

    /**
     * Re-reads the item's list and replaces the first entry with the frame's skill id with a copy
     * of frame.itemSkill(), appending one if none matches. It then writes the list back and
     * persists the held item. Later entries with the same id are left as they are. A null frame
     * does nothing.
     */
    public static void persistItemSkill(Frame frame) {
        if (frame == null) {
            return;
        }
        List<ManasSkillInstance> instances = WeaponSkillCompat.readInstances(frame.item());
        boolean replaced = false;
        for (int i = 0; i < instances.size(); i++) {
            if (frame.skillId().equals(instances.get(i).getSkillId())) {
                instances.set(i, frame.itemSkill().copy());
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            instances.add(frame.itemSkill().copy());
        }
        WeaponSkillCompat.writeInstancesPublic(frame.item(), instances);
        WeaponItemEpUtil.persistHeld(frame.player(), frame.item());
    }

    /**
     * Checks the main hand, then the offhand, then every inventory slot, then the humanoid armor
     * slots, and returns the first match. Returns null if none matches.
     */
    @Nullable
    private static ItemStack findItemByUuid(ServerPlayer player, UUID uuid) {
        ItemStack main = player.getMainHandItem();
        if (matchesUuid(main, uuid)) return main;
        ItemStack off = player.getOffhandItem();
        if (matchesUuid(off, uuid)) return off;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (matchesUuid(stack, uuid)) return stack;
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            if (slot.getType() == EquipmentSlot.Type.HUMANOID_ARMOR) {
                ItemStack armor = player.getItemBySlot(slot);
                if (matchesUuid(armor, uuid)) return armor;
            }
        }
        return null;
    }

    /**
     * The stack must be a nightmare weapon before its UUID is read.
     */
    private static boolean matchesUuid(ItemStack stack, UUID uuid) {
        return NightmareWeaponUtil.isNightmareWeapon(stack)
                && NightmareWeaponUtil.getWeaponUuid(stack).equals(uuid);
    }

    /**
     * Returns the first stored instance with the id. Changes to it reach the stack only through
     * persistItemSkill.
     */
    @Nullable
    private static ManasSkillInstance findItemSkill(ItemStack stack, ResourceLocation skillId) {
        for (ManasSkillInstance instance : WeaponSkillCompat.readInstances(stack)) {
            if (skillId.equals(instance.getSkillId())) {
                return instance;
            }
        }
        return null;
    }

    private static boolean matchesRuntimeSkill(ItemStack stack, ManasSkillInstance runtime) {
        return findItemSkill(stack, runtime.getSkillId()) != null;
    }

    /**
     * Skips learned instances flagged as projected, so only a learned copy the player truly holds
     * returns true.
     */
    private static boolean playerHasRealSkill(ServerPlayer player, ResourceLocation skillId) {
        for (var instance : SkillAPI.getSkillsFrom(player).getLearnedSkills()) {
            if (!skillId.equals(instance.getSkillId())) continue;
            var tag = instance.getTag();
            if (tag != null && tag.getBoolean("nightmareutils_item_projected")) {
                continue;
            }
            return true;
        }
        return false;
    }
}
