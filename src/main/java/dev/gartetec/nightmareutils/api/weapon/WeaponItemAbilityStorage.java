/*
 * Stores per-weapon skill assignments for bar rows 3-5 in the weapon's NBT root under
 * "ability_presets". There is one compound per shadow preset, and each holds up to three "slotN"
 * entries with an id and a mode. Callers pass the player's preset; shadowKey maps it through
 * WeaponPresetAlignment.shadowIndex, so the player preset and the stored key can differ. Every
 * read goes through readRoot, which migrates a legacy "presets" list and writes the result back
 * onto the stack, so even a read can change the stack. A write copies one preset compound, changes
 * one slot and writes the whole ability root back.
 */
package dev.gartetec.nightmareutils.api.weapon;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Per-weapon ability bar storage for bar slots 3-5 (deep weapon rows).
 *
 * <p><b>Shadow presets:</b> every weapon owns 9 preset banks ({@code 0..8}), stored under
 * {@code preset_<shadowIndex>} keys. The weapon bank has no active preset of its own.
 *
 * <p><b>Migration:</b> legacy {@code ability_presets.presets} {@code ListTag} entries are copied into
 * the preset keys on first read; {@code presets} and {@code active_preset} are then removed.
 */
public final class WeaponItemAbilityStorage {
    /**
     * Every public accessor rejects a preset outside 0..8 or a slot outside 0..2 before touching
     * NBT.
     */
    public static final int PRESET_COUNT = 9;
    public static final int SLOTS_PER_PRESET = 3;

    private static final String ROOT = "ability_presets";
    private static final String LEGACY_PRESETS = "presets";
    private static final String LEGACY_ACTIVE = "active_preset";
    private static final String PRESET_PREFIX = "preset_";

    /**
     * A null skillId marks an empty slot; the mode of an empty slot is meaningless and stored as
     * 0.
     */
    public record StoredSlot(@Nullable ResourceLocation skillId, int mode) {
        public static StoredSlot empty() {
            return new StoredSlot(null, 0);
        }

        public static StoredSlot of(ManasSkill skill, int mode) {
            // Negative modes are clamped: of(skill, -1) stores mode 0.
            return new StoredSlot(skill.getRegistryName(), Math.max(0, mode));
        }

        public static StoredSlot fromNbt(CompoundTag tag) {
            // A compound with no "id" is empty. A missing "mode" key reads as 0 through getInt.
            if (!tag.contains("id")) {
                return empty();
            }
            // An id string that ResourceLocation.parse rejects becomes an empty slot instead of an
            // exception.
            try {
                return new StoredSlot(ResourceLocation.parse(tag.getString("id")), tag.getInt("mode"));
            } catch (Exception ignored) {
                return empty();
            }
        }

        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            // An empty slot writes a blank compound with neither id nor mode.
            if (skillId != null) {
                tag.putString("id", skillId.toString());
                tag.putInt("mode", mode);
            }
            return tag;
        }

        public boolean matches(ManasSkill skill, int mode) {
            // Both the id and the mode must match, so the same skill in mode 1 does not match a
            // query for mode 0.
            return skillId != null && skill != null
                    && skillId.equals(skill.getRegistryName())
                    && this.mode == mode;
        }

        public @Nullable ManasSkill resolveSkill() {
            if (skillId == null) {
                return null;
            }
            // Callers treat a null result here as an empty slot.
            return SkillAPI.getSkillRegistry().get(skillId);
        }
    }

    private WeaponItemAbilityStorage() {
    }

    /** Always returns 0 — weapon presets do not track an active preset. */
    @Deprecated
    public static int getActivePreset(ItemStack stack) {
        return 0;
    }

    /** No-op — weapon presets do not track an active preset. */
    @Deprecated
    public static void setActivePreset(ItemStack stack, int preset) {
    }

    /** Always returns 0. */
    @Deprecated
    public static int linkedPreset(ItemStack stack) {
        return 0;
    }

    /** Cycles the mode of the skill stored in a preset slot (0..2). */
    public static void cycleSlotMode(
            ItemStack stack, int playerPreset, int slot, Player player, boolean reverse) {
        // Does nothing for invalid arguments, an empty slot, an unresolvable id, or a skill that
        // is not a TensuraSkill.
        if (stack == null || stack.isEmpty() || !validPlayerPreset(playerPreset) || !validSlot(slot)) {
            return;
        }
        StoredSlot stored = getSlot(stack, playerPreset, slot);
        if (stored == null || stored.skillId() == null) {
            return;
        }
        ManasSkill skill = stored.resolveSkill();
        if (skill == null) {
            return;
        }
        // Prefers the weapon's own stored instance with the same id, so mode rules see its real
        // state. Otherwise it uses a fresh default instance.
        ManasSkillInstance instance = WeaponSkillCompat.readInstances(stack).stream()
                .filter(inst -> stored.skillId().equals(inst.getSkillId()))
                .findFirst()
                .orElseGet(skill::createDefaultInstance);
        int mode = stored.mode();
        if (skill instanceof TensuraSkill tensuraSkill) {
            int next = tensuraSkill.nextMode(player, instance, mode, reverse);
            // A negative next mode leaves the stored mode unchanged.
            if (next >= 0) {
                setSlot(stack, playerPreset, slot, skill, next);
            }
        }
    }

    public static @Nullable StoredSlot getSlot(ItemStack stack, int playerPreset, int slot) {
        // Invalid arguments return null, while a missing slot key returns StoredSlot.empty();
        // callers check both.
        if (stack == null || stack.isEmpty() || !validPlayerPreset(playerPreset) || !validSlot(slot)) {
            return null;
        }
        CompoundTag presetTag = readShadowPreset(stack, playerPreset);
        // Slots are stored under the keys "slot0", "slot1" and "slot2".
        if (!presetTag.contains("slot" + slot, Tag.TAG_COMPOUND)) {
            return StoredSlot.empty();
        }
        return StoredSlot.fromNbt(presetTag.getCompound("slot" + slot));
    }

    public static void setSlot(
            ItemStack stack, int playerPreset, int slot, @Nullable ManasSkill skill, int mode) {
        if (stack == null || stack.isEmpty() || !validPlayerPreset(playerPreset) || !validSlot(slot)) {
            return;
        }
        CompoundTag root = readRoot(stack);
        String key = shadowKey(playerPreset);
        // Starts from the existing bank so the other two slots survive the write. A missing bank
        // starts blank.
        CompoundTag presetTag = root.contains(key, Tag.TAG_COMPOUND)
                ? root.getCompound(key).copy()
                : new CompoundTag();

        // A null skill removes the key, which reads back as empty; the bank compound itself stays.
        if (skill == null) {
            presetTag.remove("slot" + slot);
        } else {
            presetTag.put("slot" + slot, StoredSlot.of(skill, mode).toNbt());
        }
        root.put(key, presetTag);
        writeRoot(stack, root);
    }

    /** Any slot on the given preset holds this skill and mode. */
    public static boolean isSkillOnPreset(ItemStack stack, int playerPreset, ManasSkill skill, int mode) {
        // This overload needs the mode to match as well; the overload below checks only the id.
        if (stack == null || stack.isEmpty() || skill == null || !validPlayerPreset(playerPreset)) {
            return false;
        }
        for (int slot = 0; slot < SLOTS_PER_PRESET; slot++) {
            StoredSlot stored = getSlot(stack, playerPreset, slot);
            if (stored != null && stored.matches(skill, mode)) {
                return true;
            }
        }
        return false;
    }

    /** Skill id appears in any slot on the given player preset (mode-agnostic). */
    public static boolean isSkillOnPreset(ItemStack stack, int playerPreset, ManasSkill skill) {
        if (stack == null || stack.isEmpty() || skill == null || !validPlayerPreset(playerPreset)) {
            return false;
        }
        for (int slot = 0; slot < SLOTS_PER_PRESET; slot++) {
            StoredSlot stored = getSlot(stack, playerPreset, slot);
            if (stored != null && stored.skillId() != null && stored.skillId().equals(skill.getRegistryName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSkillSlottedOnItem(ItemStack stack, Player player, ManasSkill skill, int mode) {
        if (stack == null || stack.isEmpty() || skill == null || player == null) {
            return false;
        }
        // Checks only the player's active preset, through getSlot, which maps it to its shadow
        // bank.
        int active = WeaponPresetAlignment.playerActivePreset(player);
        for (int slot = 0; slot < SLOTS_PER_PRESET; slot++) {
            StoredSlot stored = getSlot(stack, active, slot);
            if (stored != null && stored.matches(skill, mode)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSkillSlottedOnItem(ItemStack stack, Player player, ManasSkill skill) {
        if (stack == null || stack.isEmpty() || skill == null || player == null) {
            return false;
        }
        int active = WeaponPresetAlignment.playerActivePreset(player);
        for (int slot = 0; slot < SLOTS_PER_PRESET; slot++) {
            StoredSlot stored = getSlot(stack, active, slot);
            if (stored != null && stored.skillId() != null && stored.skillId().equals(skill.getRegistryName())) {
                return true;
            }
        }
        return false;
    }

    /** Skill instances read from the weapon via {@link WeaponSkillCompat}. */
    public static List<ManasSkillInstance> listWeaponSkills(ItemStack stack) {
        return WeaponSkillCompat.readInstances(stack);
    }

    private static boolean validPlayerPreset(int preset) {
        return preset >= 0 && preset < PRESET_COUNT;
    }

    private static boolean validSlot(int slot) {
        return slot >= 0 && slot < SLOTS_PER_PRESET;
    }

    private static String shadowKey(int playerPreset) {
        // Example: player preset 2 gives the key "preset_" followed by shadowIndex(2), not
        // necessarily "preset_2".
        return PRESET_PREFIX + WeaponPresetAlignment.shadowIndex(playerPreset);
    }

    /** Reads the shadow bank for a player preset, falling back to the legacy list entry. */
    private static CompoundTag readShadowPreset(ItemStack stack, int playerPreset) {
        // The root comes from readRoot, which has already migrated any legacy list. When no bank
        // exists for this preset, the result is an empty compound.
        CompoundTag root = readRoot(stack);
        String key = shadowKey(playerPreset);
        if (root.contains(key, Tag.TAG_COMPOUND)) {
            return root.getCompound(key).copy();
        }
        return readLegacyPreset(root, playerPreset);
    }

    private static CompoundTag readLegacyPreset(CompoundTag root, int playerPreset) {
        if (!root.contains(LEGACY_PRESETS, Tag.TAG_LIST)) {
            return new CompoundTag();
        }
        ListTag legacy = root.getList(LEGACY_PRESETS, Tag.TAG_COMPOUND);
        // A preset past the end of the legacy list reads as an empty bank.
        if (playerPreset >= legacy.size()) {
            return new CompoundTag();
        }
        // Old storage is ListTag index == wheel preset directly.
        return legacy.getCompound(playerPreset).copy();
    }

    private static void migrateLegacyRoot(CompoundTag root) {
        if (!root.contains(LEGACY_PRESETS, Tag.TAG_LIST)) {
            return;
        }
        ListTag legacy = root.getList(LEGACY_PRESETS, Tag.TAG_COMPOUND);
        // At most 9 legacy entries are moved, and entries past index 8 are dropped. Legacy entry i
        // goes to the shadow key of player preset i, and a bank that already exists is never
        // overwritten.
        for (int i = 0; i < Math.min(PRESET_COUNT, legacy.size()); i++) {
            String key = shadowKey(i);
            if (!root.contains(key, Tag.TAG_COMPOUND)) {
                root.put(key, legacy.getCompound(i).copy());
            }
        }
        // Removing both legacy keys means the next readRoot finds no list and skips migration.
        root.remove(LEGACY_PRESETS);
        root.remove(LEGACY_ACTIVE);
    }

    private static CompoundTag readRoot(ItemStack stack) {
        CompoundTag root = NightmareWeaponUtil.getRootCopy(stack);
        // The missing ROOT compound is added only to this local copy. It reaches the stack only if
        // migration or writeRoot stores it.
        if (!root.contains(ROOT, Tag.TAG_COMPOUND)) {
            root.put(ROOT, new CompoundTag());
        }
        CompoundTag abilityRoot = root.getCompound(ROOT).copy();
        if (abilityRoot.contains(LEGACY_PRESETS, Tag.TAG_LIST)) {
            migrateLegacyRoot(abilityRoot);
            root.put(ROOT, abilityRoot);
            // Migration is saved to the stack right away, so a getSlot call can modify the item.
            NightmareWeaponUtil.setRoot(stack, root);
        }
        return abilityRoot;
    }

    private static void writeRoot(ItemStack stack, CompoundTag abilityRoot) {
        // Replaces the whole ability root on a fresh copy of the weapon root; the other root keys
        // are kept as read.
        CompoundTag root = NightmareWeaponUtil.getRootCopy(stack);
        root.put(ROOT, abilityRoot);
        NightmareWeaponUtil.setRoot(stack, root);
    }
}
