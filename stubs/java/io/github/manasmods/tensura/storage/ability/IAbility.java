// Stand-in for Tensura's IAbility: a player's ability bar, presets of slots with one active preset.
package io.github.manasmods.tensura.storage.ability;

import io.github.manasmods.manascore.skill.api.ManasSkill;

public interface IAbility {
    int PRESETS = 9;
    int SLOTS = 6;

    int getActivePreset();
    void setActivePreset(int preset);

    AbilitySlot getAbilitySlot(int slot);
    AbilitySlot getAbilitySlot(int preset, int slot);
    void setAbilitySlot(int slot, ManasSkill skill, int mode);
    void setAbilitySlot(int preset, int slot, ManasSkill skill, int mode);

    boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode);
    boolean isAbilityInActivePreset(ManasSkill skill);
    boolean isAbilityInActivePreset(ManasSkill skill, int mode);

    void markDirty();
}
