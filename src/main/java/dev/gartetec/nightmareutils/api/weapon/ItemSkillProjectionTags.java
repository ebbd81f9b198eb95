/*
 * Shared string constants: tag keys that record where a projected skill came from, and the
 * source_kind values that ItemSkillProjectionRules switches on.
 */
package dev.gartetec.nightmareutils.api.weapon;

/**
 * 物品技能投影使用的标签键与来源类型。
 * source_kind 的取值由 ItemSkillProjectionRules 解释。
 */
public final class ItemSkillProjectionTags {
    public static final String PROJECTED = "nightmareutils_item_projected";
    public static final String SOURCE_ITEM_UUID = "nightmareutils_item_source_uuid";
    public static final String SOURCE_SKILL = "nightmareutils_item_source_skill";
    public static final String SOURCE_KIND = "nightmareutils_item_source_kind";

    /**
     * Any other source_kind value makes the projection rules return false.
     */
    public static final String KIND_HELD_ACTIVE = "held_active";
    public static final String KIND_WORN_PASSIVE = "worn_passive";
    public static final String KIND_OFFHAND_HYBRID = "offhand_hybrid";

    private ItemSkillProjectionTags() {}
}
