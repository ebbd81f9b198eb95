/*
 * Routes a skill instance's key press, key release and toggle through a weapon item's stored copy
 * when the player does not own that skill themselves. Each begin method resolves an
 * ItemSkillContext frame, copies item state into the runtime, and runs the skill callback inside
 * that frame. A per-thread delegation depth is raised during the callback, and runtime state is
 * then copied back to the item. A false return means nothing was delegated. Projected toggles take
 * a separate path that always records the intent on the item and runs callbacks only when the
 * projection rules allow. There are also entry points for projectile skills and for learning a
 * skill onto the weapon of the active frame.
 */
package dev.gartetec.nightmareutils.service;

import dev.gartetec.nightmareutils.api.weapon.ItemSkillProjectionRules;
import dev.gartetec.nightmareutils.api.weapon.WeaponItemEpUtil;
import dev.gartetec.nightmareutils.api.weapon.WeaponSkillCompat;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

/**
 * 아이템 스킬 위임 실행 및 무기 스킬 획득 엔트리.
 */
public final class ItemSkillExecutionService {
    /**
     * A counter rather than a flag, so that nested delegations on one thread keep
     * isDelegatingToSkill true until the outermost ends. Decrements are clamped at zero.
     */
    private static final ThreadLocal<Integer> DELEGATION_DEPTH = ThreadLocal.withInitial(() -> 0);

    private ItemSkillExecutionService() {
    }

    /**
     * True while any delegated callback is running on this thread.
     */
    public static boolean isDelegatingToSkill() {
        return DELEGATION_DEPTH.get() > 0;
    }

    /**
     * Returns false, leaving the event to the caller, when no frame resolves or the player owns
     * the skill. The write-back runs in finally inside run, after the depth drops. So even a
     * throwing onPressed leaves its changes on the item, and the frame is still current during the
     * sync.
     */
    public static boolean beginPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(instance, entity);
        if (frame == null || frame.playerOwnsSkill()) {
            return false;
        }
        frame.syncRuntimeFromItem();
        ItemSkillContext.run(frame, () -> {
            DELEGATION_DEPTH.set(DELEGATION_DEPTH.get() + 1);
            try {
                instance.onPressed(entity, keyNumber, mode);
            } finally {
                DELEGATION_DEPTH.set(Math.max(0, DELEGATION_DEPTH.get() - 1));
                frame.syncItemFromRuntime();
            }
        });
        return true;
    }

    /**
     * Follows the same steps as beginPressed, and passes heldTicks, keyNumber and mode to
     * onRelease unchanged.
     */
    public static boolean beginRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(instance, entity);
        if (frame == null || frame.playerOwnsSkill()) {
            return false;
        }
        frame.syncRuntimeFromItem();
        ItemSkillContext.run(frame, () -> {
            DELEGATION_DEPTH.set(DELEGATION_DEPTH.get() + 1);
            try {
                instance.onRelease(entity, heldTicks, keyNumber, mode);
            } finally {
                DELEGATION_DEPTH.set(Math.max(0, DELEGATION_DEPTH.get() - 1));
                frame.syncItemFromRuntime();
            }
        });
        return true;
    }

    /**
     * Projected instances are handled before any ownership check, so their path never consults
     * playerOwnsSkill.
     */
    public static boolean beginToggle(ManasSkillInstance instance, LivingEntity entity, boolean on) {
        if (isProjected(instance)) {
            return handleProjectedToggle(instance, entity, on);
        }

        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(instance, entity);
        if (frame == null || frame.playerOwnsSkill()) {
            return false;
        }

        // held_active 투사: 토글 의도만 아이템에 기록하고 런타임 인스턴스는 끈 상태로 둔다.
        if (isHeldProjection(instance)) {
            // Stores the on or off intent on the item and leaves the runtime off, without calling
            // any toggle callback.
            frame.itemSkill().setToggled(on);
            ItemSkillContext.persistItemSkill(frame);
            instance.setToggled(false);
            return true;
        }

        // Other runtimes get the usual delegation, with on choosing between onToggleOn and
        // onToggleOff.
        frame.syncRuntimeFromItem();
        ItemSkillContext.run(frame, () -> {
            DELEGATION_DEPTH.set(DELEGATION_DEPTH.get() + 1);
            try {
                if (on) {
                    instance.onToggleOn(entity);
                } else {
                    instance.onToggleOff(entity);
                }
            } finally {
                DELEGATION_DEPTH.set(Math.max(0, DELEGATION_DEPTH.get() - 1));
                frame.syncItemFromRuntime();
            }
        });
        return true;
    }

    /**
     * Returns the item's stored instance, or null when no frame resolves. Edits to it stay off the
     * stack until persisted, as afterProjectileDevour does.
     */
    @Nullable
    public static ManasSkillInstance resolveProjectileSkill(LivingEntity owner, ManasSkill skill) {
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForSkill(owner, skill);
        if (frame == null) {
            return null;
        }
        return frame.itemSkill();
    }

    /**
     * With a runtime, the runtime state is written to the item, which also persists it. Without
     * one, the item skill is saved as it stands. The held item is persisted again afterwards in
     * both cases.
     */
    public static void afterProjectileDevour(LivingEntity owner, ManasSkill skill) {
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForSkill(owner, skill);
        if (frame == null) {
            return;
        }
        if (frame.runtimeInstance() != null) {
            frame.syncItemFromRuntime();
        } else {
            ItemSkillContext.persistItemSkill(frame);
        }
        WeaponItemEpUtil.persistHeld(frame.player(), frame.item());
    }

    /**
     * Works only inside an ItemSkillContext run, because it needs current() to name the target
     * item. Outside one, or when the gate refuses, it returns false. A dirty copy of the incoming
     * instance is upserted onto the frame's item.
     */
    public static boolean learnSkillToWeapon(ServerPlayer player, ManasSkillInstance incoming, int removeTime) {
        if (!SkillSubAcquisitionGate.shouldLearnToWeapon(player, incoming, removeTime)) {
            return false;
        }
        ItemSkillContext.Frame frame = ItemSkillContext.current();
        if (frame == null) {
            return false;
        }
        ManasSkillInstance stored = incoming.copy();
        stored.markDirty();
        WeaponSkillCompat.upsertSkillInstance(frame.item(), stored);
        WeaponItemEpUtil.persistHeld(player, frame.item());
        return true;
    }

    public static boolean isPredatorFamily(ManasSkill skill) {
        return SkillSubAcquisitionGate.canHostAcquiredSkills(skill);
    }

    private static boolean isProjected(ManasSkillInstance instance) {
        var tag = instance.getTag();
        return tag != null && tag.getBoolean("nightmareutils_item_projected");
    }

    /**
     * Stores the intent on the item before any rule check, so the item keeps it even when the
     * runtime stays off. Callbacks run only for a non-held projection the rules activate, and only
     * on a real change: turning on an instance already on, or off one already off, does nothing.
     * No frame is pushed here, so current() does not see this frame during these callbacks.
     * Returns true whenever a frame resolved.
     */
    private static boolean handleProjectedToggle(ManasSkillInstance instance, LivingEntity entity, boolean on) {
        if (!(entity instanceof ServerPlayer player)) {
            return false;
        }
        ItemSkillContext.Frame frame = ItemSkillContext.resolveForRuntime(instance, entity);
        if (frame == null) {
            return false;
        }
        // 토글 의도는 항상 아이템에 기록한다.
        frame.itemSkill().setToggled(on);
        ItemSkillContext.persistItemSkill(frame);

        String kind = projectionKind(instance);
        boolean activateRuntime = ItemSkillProjectionRules.shouldActivateProjectedToggle(
                frame.item(), player, kind);

        // 활성 조건을 만족할 때만 런타임 인스턴스의 토글 콜백 실행
        if (!isHeldProjection(instance) && activateRuntime) {
            if (on) {
                if (!instance.isToggled()) {
                    // The flag is set before onToggleOn, while on the off path it is cleared only
                    // after onToggleOff.
                    instance.setToggled(true);
                    DELEGATION_DEPTH.set(DELEGATION_DEPTH.get() + 1);
                    try {
                        instance.onToggleOn(entity);
                    } finally {
                        DELEGATION_DEPTH.set(Math.max(0, DELEGATION_DEPTH.get() - 1));
                    }
                }
            } else if (instance.isToggled()) {
                DELEGATION_DEPTH.set(DELEGATION_DEPTH.get() + 1);
                try {
                    instance.onToggleOff(entity);
                } finally {
                    DELEGATION_DEPTH.set(Math.max(0, DELEGATION_DEPTH.get() - 1));
                }
                instance.setToggled(false);
            }
            return true;
        }

        // 그 외에는 런타임 인스턴스를 비토글 상태로 유지
        instance.setToggled(false);
        return true;
    }

    @Nullable
    private static String projectionKind(ManasSkillInstance instance) {
        var tag = instance.getTag();
        if (tag == null) {
            return null;
        }
        return tag.getString("nightmareutils_item_source_kind");
    }

    private static boolean isHeldProjection(ManasSkillInstance instance) {
        return "held_active".equals(projectionKind(instance));
    }
}
