package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

/**
 * Enumerates an entity's learned skills and buckets them by the Tensura skill-type tags:
 *
 * <ul>
 *   <li>{@code tensura:intrinsic_skills}</li>
 *   <li>{@code tensura:extra_skills}</li>
 *   <li>{@code tensura:common_skills}</li>
 *   <li>{@code tensura:resistance_skills}</li>
 * </ul>
 */
public final class MimicrySkillSnapshot {

    private MimicrySkillSnapshot() {}

    /**
     * All four tags use the tensura namespace and are built once, when the class loads, against
     * the skill registry key.
     */
    private static final TagKey<ManasSkill> INTRINSIC_SKILLS =
            skillTag("intrinsic_skills");
    private static final TagKey<ManasSkill> EXTRA_SKILLS =
            skillTag("extra_skills");
    private static final TagKey<ManasSkill> COMMON_SKILLS =
            skillTag("common_skills");
    private static final TagKey<ManasSkill> RESISTANCE_SKILLS =
            skillTag("resistance_skills");

    private static TagKey<ManasSkill> skillTag(String path) {
        return TagKey.create(SkillAPI.getSkillRegistryKey(),
                ResourceLocation.fromNamespaceAndPath("tensura", path));
    }

    /** True if the instance carries the given skill-type tag; false if the check throws. */
    private static boolean skillTagged(ManasSkillInstance inst, TagKey<ManasSkill> tag) {
        // An exception from the tag check counts as untagged, so one faulty skill does not abort
        // the whole scan.
        try {
            return inst.is(tag);
        } catch (Exception ignored) {
            return false;
        }
    }

    // ------------------------------------------------------------------
    //  INTRINSIC / EXTRAS / COMMONS / RESISTANCES - by skill-type tag
    // ------------------------------------------------------------------

    /** Skills tagged {@code tensura:intrinsic_skills}. */
    public static List<ResourceLocation> collectIntrinsics(LivingEntity entity) {
        return collectByTag(entity, INTRINSIC_SKILLS);
    }

    /** Skills tagged {@code tensura:extra_skills}. */
    public static List<ResourceLocation> collectExtras(LivingEntity entity) {
        return collectByTag(entity, EXTRA_SKILLS);
    }

    /** Skills tagged {@code tensura:common_skills}. */
    public static List<ResourceLocation> collectCommons(LivingEntity entity) {
        return collectByTag(entity, COMMON_SKILLS);
    }

    /** Skills tagged {@code tensura:resistance_skills}. */
    public static List<ResourceLocation> collectResistances(LivingEntity entity) {
        return collectByTag(entity, RESISTANCE_SKILLS);
    }

    /** All four buckets concatenated (each bucket is de-duplicated on its own). */
    public static List<ResourceLocation> allKnown(LivingEntity entity) {
        // Order is intrinsic, extra, common, resistance. A skill carrying two of these tags
        // appears once per bucket, so it can occur twice in this list.
        List<ResourceLocation> out = new ArrayList<>();
        out.addAll(collectIntrinsics(entity));
        out.addAll(collectExtras(entity));
        out.addAll(collectCommons(entity));
        out.addAll(collectResistances(entity));
        return out;
    }

    /**
     * Walk the entity's learned skills and return ids whose skill carries the given
     * skill-type tag. Skips skills with negative mastery. De-duplicated.
     */
    private static List<ResourceLocation> collectByTag(LivingEntity entity, TagKey<ManasSkill> tag) {
        List<ResourceLocation> out = new ArrayList<>();
        for (ManasSkillInstance inst : SkillAPI.getSkillsFrom(entity).getLearnedSkills()) {
            // Skills with a null skill or negative mastery are skipped. Mastery 0 is included.
            if (inst.getSkill() == null || inst.getMastery() < 0) continue;
            ManasSkill skill = inst.getSkill();
            if (!skillTagged(inst, tag)) continue;
            ResourceLocation id = skill.getRegistryName();
            // Ids keep first-seen order, and null registry names are dropped.
            if (id != null && !out.contains(id)) out.add(id);
        }
        return out;
    }

    /**
     * Copy the instance's NBT with the "Tag"/"tag" entries removed, at top level and
     * inside "Compound".
     */
    public static CompoundTag stripSkillTags(ManasSkillInstance instance) {
        // Works on a copy, so the removals never reach the NBT returned by toNBT.
        CompoundTag nbt = instance.toNBT().copy();
        // Both spellings are removed because either key may be present.
        nbt.remove("Tag");
        nbt.remove("tag");
        // The nested entries are stripped only when "Compound" is a compound tag; a value of any
        // other type is left as is.
        if (nbt.contains("Compound", Tag.TAG_COMPOUND)) {
            CompoundTag compound = nbt.getCompound("Compound");
            compound.remove("Tag");
            compound.remove("tag");
            nbt.put("Compound", compound);
        }
        return nbt;
    }
}
