package dev.gartetec.nightmareutils.api.itemstatus;

/**
 * How Status should frame the anchor slot.
 */
public enum ItemStatusViewKind {
    /** Fallback / generic held item. */
    HAND_ITEM,
    /** “Armor stand” preview, used by the Nightmare Weapon. */
    ARMOR_STAND,
}
