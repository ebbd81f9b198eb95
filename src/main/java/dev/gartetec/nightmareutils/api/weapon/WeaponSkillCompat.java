/*
 * Stores skill instances on a weapon stack as NBT and moves them between the stack and living
 * entities through SkillAPI. Edits follow a read-modify-write cycle: readInstances parses the list
 * that NightmareWeaponUtil returns, the caller changes the parsed instances, and writeInstances
 * rewrites the stored lists in one mutateRoot call. snapshotSkillsFromEntity and
 * grantSkillsToEntity copy instances in each direction. The slot checks reach canBeSlotted by
 * reflection, so either method signature is accepted.
 */
package dev.gartetec.nightmareutils.api.weapon;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Unified compatibility layer for skill snapshots carried by NightmareUtils weapons.
 */
public final class WeaponSkillCompat {

    private WeaponSkillCompat() {}

    /**
     * Existing snapshots are cleared first, so the result replaces the old ones instead of merging
     * with them. Copies at most limit learned skills, in iteration order, and returns how many
     * were copied. Copies the item skill bridge lends are not the entity's own and are left out.
     */
    public static int snapshotSkillsFromEntity(ItemStack weapon, LivingEntity source, int limit) {
        if (weapon == null || weapon.isEmpty() || source == null || limit <= 0) {
            return 0;
        }
        // The stack is marked and its list cleared before the loop, so even a call that copies
        // nothing leaves a marked, empty weapon.
        NightmareWeaponUtil.markAsNightmareWeapon(weapon);
        NightmareWeaponUtil.clearSkillInstances(weapon);

        // Iteration runs over a new list, not over the entity's learned collection itself.
        List<ManasSkillInstance> live = new ArrayList<>(SkillAPI.getSkillsFrom(source).getLearnedSkills());
        int copied = 0;
        for (ManasSkillInstance instance : live) {
            // Skipped entries do not count toward limit.
            if (instance == null || instance.getSkill() == null
                    || instance.getTag() != null && instance.getTag().getBoolean("nightmareutils_item_projected")) {
                continue;
            }
            ManasSkillInstance clone = instance.copy();
            NightmareWeaponUtil.addSkillInstance(weapon, clone);
            copied++;
            // With limit 3 and five eligible skills, the loop stops after the third copy.
            if (copied >= limit) {
                break;
            }
        }
        return copied;
    }

    /**
     * Learns a copy of each stored entry, up to limit. Entries that fail to parse, have no skill
     * or are refused by the target are skipped and do not count toward limit. The copy drops the
     * item skill bridge's markers and lent remove time (-2), so the target owns it.
     */
    public static int grantSkillsToEntity(ItemStack weapon, LivingEntity target, int limit) {
        if (weapon == null || weapon.isEmpty() || target == null || limit <= 0) {
            return 0;
        }
        ListTag list = NightmareWeaponUtil.getSkillInstanceListCopy(weapon);
        int granted = 0;
        // The loop ends when granted reaches limit or the list runs out. With limit 2 and four
        // entries where the first is refused, entries two and three are granted.
        for (int i = 0; i < list.size() && granted < limit; i++) {
            CompoundTag tag = list.getCompound(i);
            try {
                ManasSkillInstance instance = ManasSkillInstance.fromNBT(tag);
                if (instance == null || instance.getSkill() == null) {
                    continue;
                }
                ManasSkillInstance copy = instance.copy();
                if (copy.getTag() != null) {
                    // Removing through the key set drops every key with this prefix from the
                    // copy's tag, leaving the stored entry unchanged.
                    copy.getTag().getAllKeys().removeIf(key -> key.startsWith("nightmareutils_item_"));
                }
                // Only the lent value -2 becomes -1; any other remove time is kept as stored.
                if (copy.getRemoveTime() == WeaponSkillProjectionConstants.TEMP_REMOVE_TIME) {
                    copy.setRemoveTime(-1);
                }
                // A skill the target refuses adds nothing to granted.
                if (SkillAPI.getSkillsFrom(target).learnSkill(copy)) {
                    granted++;
                }
            } catch (Exception ignored) {
                // Skip malformed entries.
            }
        }
        return granted;
    }

    public static int clear(ItemStack weapon) {
        if (weapon == null || weapon.isEmpty()) {
            return 0;
        }
        // The count is taken before clearing and includes entries that would fail to parse.
        int removed = NightmareWeaponUtil.getSkillInstanceListCopy(weapon).size();
        NightmareWeaponUtil.clearSkillInstances(weapon);
        return removed;
    }

    public static List<ManasSkillInstance> readInstances(ItemStack weapon) {
        List<ManasSkillInstance> out = new ArrayList<>();
        if (weapon == null || weapon.isEmpty()) {
            return out;
        }
        ListTag list = NightmareWeaponUtil.getSkillInstanceListCopy(weapon);
        for (int i = 0; i < list.size(); i++) {
            try {
                // An entry whose parsing throws is dropped, so the result can be shorter than
                // count().
                out.add(ManasSkillInstance.fromNBT(list.getCompound(i)));
            } catch (Exception ignored) {
                // Skip malformed entries.
            }
        }
        return out;
    }

    public static boolean upsertDefaultSkill(ItemStack weapon, ResourceLocation skillId) {
        if (weapon == null || weapon.isEmpty() || skillId == null) {
            return false;
        }
        ManasSkill skill = SkillAPI.getSkillRegistry().get(skillId);
        // An id missing from the skill registry returns false and leaves the stack unchanged.
        if (skill == null) {
            return false;
        }
        return upsertSkillInstance(weapon, skill.createDefaultInstance());
    }

    public static boolean upsertFromEntitySkill(ItemStack weapon, LivingEntity source, ResourceLocation skillId) {
        if (weapon == null || weapon.isEmpty() || source == null || skillId == null) {
            return false;
        }
        Optional<ManasSkillInstance> entry = SkillAPI.getSkillsFrom(source).getSkill(skillId);
        if (entry.isEmpty()) {
            return false;
        }
        // The stored copy carries the source's current state, such as mastery and cooldowns.
        return upsertSkillInstance(weapon, entry.get().copy());
    }

    public static boolean removeSkill(ItemStack weapon, ResourceLocation skillId) {
        if (weapon == null || weapon.isEmpty() || skillId == null) {
            return false;
        }
        List<ManasSkillInstance> instances = readInstances(weapon);
        int before = instances.size();
        // Every entry with the id is removed, not only the first. The list is rewritten even when
        // nothing matched.
        instances.removeIf(instance -> skillId.equals(instance.getSkillId()));
        writeInstances(weapon, instances);
        return instances.size() != before;
    }

    public static boolean setMastery(ItemStack weapon, ResourceLocation skillId, double mastery) {
        List<ManasSkillInstance> instances = readInstances(weapon);
        boolean changed = false;
        for (ManasSkillInstance instance : instances) {
            if (skillId.equals(instance.getSkillId())) {
                // Mastery is clamped to the range -1024 to max mastery; 5000 with a max of 100
                // stores 100.
                instance.setMastery(Math.max(-1024D, Math.min(mastery, instance.getMaxMastery())));
                changed = true;
            }
        }
        if (changed) {
            writeInstances(weapon, instances);
        }
        return changed;
    }

    public static boolean setCooldown(ItemStack weapon, ResourceLocation skillId, int cooldownContext, int ticks) {
        List<ManasSkillInstance> instances = readInstances(weapon);
        boolean changed = false;
        for (ManasSkillInstance instance : instances) {
            if (skillId.equals(instance.getSkillId())) {
                // Negative ticks store 0 for the given cooldown context.
                instance.setCoolDown(Math.max(0, ticks), cooldownContext);
                changed = true;
            }
        }
        if (changed) {
            writeInstances(weapon, instances);
        }
        return changed;
    }

    public static boolean setRemoveTime(ItemStack weapon, ResourceLocation skillId, int removeTime) {
        List<ManasSkillInstance> instances = readInstances(weapon);
        boolean changed = false;
        for (ManasSkillInstance instance : instances) {
            if (skillId.equals(instance.getSkillId())) {
                // Values below -1 are raised to -1, so the lent marker -2 cannot be set here.
                instance.setRemoveTime(Math.max(-1, removeTime));
                changed = true;
            }
        }
        if (changed) {
            writeInstances(weapon, instances);
        }
        return changed;
    }

    public static boolean setToggled(ItemStack weapon, ResourceLocation skillId, boolean toggled) {
        List<ManasSkillInstance> instances = readInstances(weapon);
        boolean changed = false;
        for (ManasSkillInstance instance : instances) {
            if (skillId.equals(instance.getSkillId())) {
                instance.setToggled(toggled);
                changed = true;
            }
        }
        if (changed) {
            writeInstances(weapon, instances);
        }
        return changed;
    }

    public static int count(ItemStack weapon) {
        // Counts raw stored entries, including ones readInstances would drop.
        return NightmareWeaponUtil.getSkillInstanceListCopy(weapon).size();
    }

    /** Armor-compatible means skill should appear even when not slotted as active loadout. */
    public static boolean isArmorCompatibleSkillInstance(ManasSkillInstance instance, LivingEntity holder) {
        // A skill that cannot be slotted always counts; a slottable one counts only while it is
        // toggled.
        if (instance == null || instance.getSkill() == null) {
            return false;
        }
        boolean slottable = isSlottableSkillInstance(instance, holder);
        if (!slottable) {
            return true;
        }
        return instance.isToggled();
    }

    public static boolean isWeaponActiveSkillInstance(ManasSkillInstance instance, LivingEntity holder) {
        return isSlottableSkillInstance(instance, holder);
    }

    /**
     * The two-argument canBeSlotted is tried first, then the one-argument form. A non-Boolean
     * result gives false, and a failure of both lookups or calls gives true.
     */
    public static boolean isSlottableSkillInstance(ManasSkillInstance instance, LivingEntity holder) {
        if (instance == null || instance.getSkill() == null) {
            return false;
        }

        Object skill = instance.getSkill();
        try {
            Method byEntity = skill.getClass().getMethod("canBeSlotted", ManasSkillInstance.class, LivingEntity.class);
            Object result = byEntity.invoke(skill, instance, holder);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception ignored) {
            // Try instance-only variant.
        }

        try {
            Method byInstance = skill.getClass().getMethod("canBeSlotted", ManasSkillInstance.class);
            Object result = byInstance.invoke(skill, instance);
            return result instanceof Boolean && (Boolean) result;
        } catch (Exception ignored) {
            // Safe fallback keeps skill usable if API method is unavailable in this build.
            return true;
        }
    }

    /**
     * Replaces the first entry with the same id, or appends one, and returns true whenever
     * incoming has a skill. A copy is stored, so later changes to incoming do not reach the stack.
     */
    public static boolean upsertSkillInstance(ItemStack weapon, ManasSkillInstance incoming) {
        if (incoming == null || incoming.getSkill() == null) {
            return false;
        }
        List<ManasSkillInstance> instances = readInstances(weapon);
        boolean replaced = false;
        for (int i = 0; i < instances.size(); i++) {
            if (incoming.getSkillId().equals(instances.get(i).getSkillId())) {
                instances.set(i, incoming.copy());
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            instances.add(incoming.copy());
        }
        writeInstances(weapon, instances);
        return true;
    }

    /** Public access to the raw instance writer. */
    public static void writeInstancesPublic(ItemStack weapon, List<ManasSkillInstance> instances) {
        writeInstances(weapon, instances);
    }

    /**
     * Entries without a skill are dropped. Both lists are replaced in one mutation, and the id set
     * keeps first-seen order without duplicates: entries A, B, A store three instances and ids [A,
     * B].
     */
    private static void writeInstances(ItemStack weapon, List<ManasSkillInstance> instances) {
        if (weapon == null || weapon.isEmpty()) {
            return;
        }
        NightmareWeaponUtil.mutateRoot(weapon, root -> {
            ListTag list = new ListTag();
            LinkedHashSet<String> ids = new LinkedHashSet<>();
            for (ManasSkillInstance instance : instances) {
                if (instance == null || instance.getSkill() == null) {
                    continue;
                }
                // Each instance is copied before serialising.
                list.add(instance.copy().toNBT());
                ids.add(instance.getSkillId().toString());
            }
            root.put("skill_instances", list);
            ListTag idList = new ListTag();
            for (String id : ids) {
                idList.add(StringTag.valueOf(id));
            }
            root.put("skill_ids", idList);
        });
    }
}
