// Stand-in for Tensura's AbilitySlot: one ability-bar slot, a skill and the mode it is used in.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public class AbilitySlot {
    private static final AbilitySlot EMPTY = new AbilitySlot(null, 0);

    private final ManasSkill skill;
    private final int mode;

    public AbilitySlot(ManasSkill skill, int mode) {
        this.skill = skill;
        this.mode = mode;
    }

    public static AbilitySlot getEmpty() {
        return EMPTY;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public int getMode() {
        return mode;
    }
}
