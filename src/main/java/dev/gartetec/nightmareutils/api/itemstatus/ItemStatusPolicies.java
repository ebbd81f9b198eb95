package dev.gartetec.nightmareutils.api.itemstatus;

/**
 * Declarative rules Status / UI can read without per-item hardcoded switches.
 *
 * @param deepAbilityBar slotted abilities may extend past the vanilla hotbar (deep-storage style)
 * @param weaponPassivesCountAsSlotted non-toggle passives inside final MMO slots count as slotted (weapon-only default)
 * @param armorActivesCountAsSlotted if {@code true}, final ACTIVE/HELLBOUND armor slots count as equipped
 */
public record ItemStatusPolicies(
        boolean deepAbilityBar,
        boolean weaponPassivesCountAsSlotted,
        boolean armorActivesCountAsSlotted) {

    /** Defaults matching current Nightmare Weapon behavior. */
    public static ItemStatusPolicies nightmareWeaponDefaults() {
        // Order follows the record: deep ability bar on, weapon passives counted as slotted, armor
        // actives not counted.
        return new ItemStatusPolicies(true, true, false);
    }

    /** Minimal safe defaults for generic providers until they opt into richer behavior. */
    public static ItemStatusPolicies genericItem() {
        // All three flags off; a provider opts in by returning different policies from policies().
        return new ItemStatusPolicies(false, false, false);
    }
}
