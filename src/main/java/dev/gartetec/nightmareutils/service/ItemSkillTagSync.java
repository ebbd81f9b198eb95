package dev.gartetec.nightmareutils.service;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.nbt.CompoundTag;

/**
 * 아이템 스킬과 런타임 인스턴스 사이 상태 복사.
 */
public final class ItemSkillTagSync {
    /**
     * Stripped from every copied payload, so the target keeps its own value for this key.
     */
    private static final String SPATIAL = "SpatialStorage";

    private ItemSkillTagSync() {
    }

    public static void copySkillPayload(ManasSkillInstance from, ManasSkillInstance to) {
        copySkillPayload(from, to, true);
    }

    public static void copySkillPayload(ManasSkillInstance from, ManasSkillInstance to, boolean copyToggle) {
        copySkillPayload(from, to, copyToggle, true);
    }

    /**
     * Copies mastery, remove time, optionally the cooldown of each mode and the toggle flag, and tag
     * entries. Target keys absent from the source are kept, so the tag is merged rather than
     * replaced. The source tag is copied first so removing the spatial key leaves the source intact.
     */
    public static void copySkillPayload(ManasSkillInstance from, ManasSkillInstance to, boolean copyToggle, boolean copyCoolDowns) {
        if (from == null || to == null) return;
        to.setMastery(from.getMastery());
        to.setRemoveTime(from.getRemoveTime());
        for (int mode = 0; copyCoolDowns && mode < from.getModes(); mode++) {
            to.setCoolDown(from.getCoolDown(mode), mode);
        }
        if (copyToggle) {
            to.setToggled(from.isToggled());
        }
        CompoundTag src = from.getOrCreateTag().copy();
        src.remove(SPATIAL);
        CompoundTag dst = to.getOrCreateTag();
        for (String key : src.getAllKeys()) {
            if (isRuntimeOnlyTag(key)) {
                continue;
            }
            dst.put(key, src.get(key).copy());
        }
        to.markDirty();
    }

    /**
     * Projection markers and the ego key are never copied, so each side keeps its own link to its
     * source.
     */
    private static boolean isRuntimeOnlyTag(String key) {
        return "nightmareutils_item_projected".equals(key)
                || "nightmareutils_item_source_uuid".equals(key)
                || "nightmareutils_item_source_skill".equals(key)
                || "nightmareutils_item_source_kind".equals(key)
                || "nightmareutils_weapon_ego".equals(key);
    }
}
