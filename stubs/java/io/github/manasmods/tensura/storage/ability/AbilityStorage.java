// Stand-in for Tensura's AbilityStorage: a player's presets of ability slots, saved into its persistent data.
package io.github.manasmods.tensura.storage.ability;

import java.util.Arrays;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.storage.TensuraStorages;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class AbilityStorage implements IAbility {
    public static final String KEY = "tensura:abilities";

    private final Player owner;
    private final AbilitySlot[][] presets = new AbilitySlot[PRESETS][SLOTS];
    private int activePreset;

    public AbilityStorage(Player owner) {
        this.owner = owner;
        for (AbilitySlot[] preset : presets) {
            Arrays.fill(preset, AbilitySlot.getEmpty());
        }
    }

    protected LivingEntity getOwner() {
        return owner;
    }

    public int getActivePreset() {
        return activePreset;
    }

    public void setActivePreset(int preset) {
        this.activePreset = Math.floorMod(preset, PRESETS);
    }

    public AbilitySlot getAbilitySlot(int slot) {
        return presets[activePreset][slot];
    }

    public AbilitySlot getAbilitySlot(int preset, int slot) {
        return presets[preset][slot];
    }

    public void setAbilitySlot(int slot, ManasSkill skill, int mode) {
        presets[activePreset][slot] = slotOf(skill, mode);
    }

    public void setAbilitySlot(int preset, int slot, ManasSkill skill, int mode) {
        presets[preset][slot] = slotOf(skill, mode);
    }

    private static AbilitySlot slotOf(ManasSkill skill, int mode) {
        return skill == null ? AbilitySlot.getEmpty() : new AbilitySlot(skill, mode);
    }

    public boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode) {
        AbilitySlot stored = presets[activePreset][slot];
        return skill != null && stored.getSkill() == skill && stored.getMode() == mode;
    }

    public boolean isAbilityInActivePreset(ManasSkill skill) {
        for (AbilitySlot stored : presets[activePreset]) {
            if (skill != null && stored.getSkill() == skill) return true;
        }
        return false;
    }

    public boolean isAbilityInActivePreset(ManasSkill skill, int mode) {
        for (int slot = 0; slot < SLOTS; slot++) {
            if (isAbilityInActivePreset(slot, skill, mode)) return true;
        }
        return false;
    }

    /** Saves the presets with the player (and into its client twin). */
    public void markDirty() {
        CompoundTag tag = new CompoundTag();
        save(tag);
        TensuraStorages.persist(owner, KEY, tag);
    }

    public void save(CompoundTag tag) {
        tag.putInt("activePreset", activePreset);
        ListTag list = new ListTag();
        for (AbilitySlot[] preset : presets) {
            for (AbilitySlot slot : preset) {
                CompoundTag entry = new CompoundTag();
                if (slot.getSkill() != null) {
                    entry.putString("skill", slot.getSkill().getRegistryName().toString());
                    entry.putInt("mode", slot.getMode());
                }
                list.add(entry);
            }
        }
        tag.put("slots", list);
    }

    public void load(CompoundTag tag) {
        activePreset = Math.floorMod(tag.getInt("activePreset"), PRESETS);
        ListTag list = tag.getList("slots", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size() && i < PRESETS * SLOTS; i++) {
            CompoundTag entry = list.getCompound(i);
            ManasSkill skill = entry.contains("skill")
                    ? SkillAPI.getSkillRegistry().get(ResourceLocation.parse(entry.getString("skill"))) : null;
            presets[i / SLOTS][i % SLOTS] = slotOf(skill, entry.getInt("mode"));
        }
    }
}
