package dev.gartetec.nightmareutils.client.weapon;

/**
 * Callback surface for screens that track the weapon's active preset.
 */
public interface WeaponPresetScreenAccess {
    /**
     * Receives the new active preset index. The prefixed name keeps it apart from members of
     * implementing classes.
     */
    void nightmareutils$onWeaponActivePreset(int activePreset);
}
