/*
 * Holds the lent remove time -2, which grantSkillsToEntity turns into -1.
 */
package dev.gartetec.nightmareutils.api.weapon;

public final class WeaponSkillProjectionConstants {

    public static final int TEMP_REMOVE_TIME = -2;

    private WeaponSkillProjectionConstants() {}
}
