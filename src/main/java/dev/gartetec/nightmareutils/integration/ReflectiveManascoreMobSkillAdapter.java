/*
 * Exposes the skills a mob has learned through the ManasCore skill API to an autocast system, and
 * reaches every skill object only through reflection. knownSkills has to run first. It filters the
 * learned skills, works out which modes of each can be cast, and fills per-mob caches keyed by
 * UUID, which canUse, use and cooldownTicks then read. canUse picks a mode and stores it; use
 * consumes that mode, presses the skill, simulates holding and releasing it, then logs the cast.
 * Sub-skills held in the slots of a creator or pride skill are cast through the holder's own
 * instance, with a mode set by slot index.
 */
package dev.gartetec.nightmareutils.integration;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;
import dev.gartetec.nightmareutils.api.MobSkillAdapter;
import dev.gartetec.nightmareutils.config.AutocastConfig;
import dev.gartetec.nightmareutils.logic.ReflectiveToggleOnOnlyAssist;
import dev.gartetec.nightmareutils.service.SentientSkillService;
import dev.gartetec.nightmareutils.service.SkillUseChatLogService;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * All per-mob state lives in plain HashMaps keyed by entity UUID. knownSkills replaces a mob's
 * entries whole, and nothing in this class ever removes a mob's key.
 */
public final class ReflectiveManascoreMobSkillAdapter implements MobSkillAdapter {
    private static final ResourceLocation CREATOR_ID = ResourceLocation.fromNamespaceAndPath("tensura", "creator");
    private static final ResourceLocation SUMMON_GREATER_ELEMENTAL_ID = ResourceLocation.fromNamespaceAndPath("tensura", "summon_greater_elemental");
    // Chained casts allowed per use() is this value minus one (never below zero).
    private static final int MAX_CASTS_PER_AUTOROLL = 0;

    /**
     * Substrings matched against the lowercased "modeId modeName" text; any hit marks the mode as
     * a menu mode.
     */
    private static final String[] DISALLOWED_MODE_TOKENS = new String[]{
            "menu", "copy", "refine", "craft", "enchant", "synthesis", "separation",
            "selection", "clone", "imaginary", "storage", "menu", "gui", "screen",
            "teleport", "warp", "appraisal", "open", "gate"
    };
    /**
     * Substrings matched against the lowercased "registryId className" text, so a token can hit a
     * package name as well as a skill path; e.g. any id whose path contains "eye" is skipped.
     */
    private static final String[] DISALLOWED_SKILL_TOKENS = new String[]{
            "resistance",
            "body_double",
            "body double",
            "nullification",
            "craftsman",
            "reincarnation",
            "analyze",
            "doppelganger",
            "escape",
            "storage",
            "portal",
            "gate",
            "absorb_and_dissolve",
            "possession",
            "incarnation",
            "farsight",
            "eye",
            "sense",
            "cultivator",
            "hidden_ruler",
    };

    /**
     * Tested on every registry id, including sub-skills found in creator and pride slots.
     */
    private final Predicate<ResourceLocation> skillFilter;
    /**
     * Gates preAutocast and knownSkills only; canUse and use rely on the caches that knownSkills
     * filled.
     */
    private final Predicate<LivingEntity> mobFilter;

    /**
     * Maps each usable skill id to the instance to call; sub-skill ids map to their holder's
     * instance, not an instance of their own.
     */
    private final Map<UUID, Map<ResourceLocation, Object>> instanceCache = new HashMap<>();
    /**
     * Mode fixed at knownSkills time; for sub-skills this is the slot-derived mode, used because
     * they have no candidate list.
     */
    private final Map<UUID, Map<ResourceLocation, Integer>> modeOverrides = new HashMap<>();
    /**
     * Every valid mode per top-level skill; sub-skills get no entry here.
     */
    private final Map<UUID, Map<ResourceLocation, List<Integer>>> modeCandidatesBySkill = new HashMap<>();
    // Cast-local cache populated in canUse() so use() reuses the same mode.
    private final Map<UUID, Map<ResourceLocation, Integer>> selectedModeCache = new HashMap<>();

    /**
     * Both predicates are stored as given and later tested without null checks.
     */
    public ReflectiveManascoreMobSkillAdapter(Predicate<LivingEntity> mobFilter, Predicate<ResourceLocation> skillFilter) {
        this.mobFilter = mobFilter;
        this.skillFilter = skillFilter;
    }

    @Override
    public void preAutocast(LivingEntity mob, LivingEntity target) {
        // Mobs rejected by mobFilter get no toggle handling; others have their pressed toggles
        // allowed by skillFilter handled according to the config flag.
        if (!mobFilter.test(mob)) {
            return;
        }
        ReflectiveToggleOnOnlyAssist.ensure(
                mob,
                skillFilter,
                AutocastConfig.get().pressedToggleEnsureOn
        );
    }

    @Override
    public Collection<ResourceLocation> knownSkills(LivingEntity mob) {
        if (!this.mobFilter.test(mob)) {
            return Set.of();
        }

        try {
            // Any reflective failure from here to the end of the loop drops into the catch, so
            // this call returns an empty set.
            Object skills = skillApiGetSkillsFrom(mob);
            Collection<?> learned = (Collection<?>) call(skills, "getLearnedSkills");
            // LinkedHashSet keeps learned order and collapses a sub-skill id that repeats another
            // skill's id.
            var out = new LinkedHashSet<ResourceLocation>();
            var byId = new HashMap<ResourceLocation, Object>();
            var modeBySkill = new HashMap<ResourceLocation, Integer>();
            var modeCandidates = new HashMap<ResourceLocation, List<Integer>>();
            var creatorDerived = new LinkedHashSet<ResourceLocation>();
            for (Object instance : learned) {
                Object skill = call(instance, "getSkill");
                ResourceLocation id = (ResourceLocation) call(skill, "getRegistryName");
                // Filters run one after another, and a skill rejected by any of them leaves no
                // entry in any cache.
                if (id == null || !this.skillFilter.test(id)) {
                    continue;
                }
                if (shouldSkipSkill(id, skill)) {
                    continue;
                }
                if (!EntitySkillUsePolicy.isLearnedForUse(instance)) {
                    continue;
                }
                if (EntitySkillUsePolicy.isPassiveOrAmbientSkill(id, skill)) {
                    continue;
                }
                // The two sentient skills are excluded as top-level entries; addGenericSubSkills
                // excludes the sentient id among creator slots too.
                if (SentientSkillService.SENTIENT_ID.equals(id)
                        || SentientSkillService.SENTIENT_DISINTEGRATE_ID.equals(id)) {
                    continue;
                }

                // Modes come back in ascending order; an empty list means no mode passed the menu
                // and slotting checks.
                List<Integer> validModes = collectValidModes(mob, id, skill, instance);
                if (validModes.isEmpty()) {
                    continue;
                }
                int preferredMode = pickModeForSkill(id, validModes);
                if (preferredMode < 0) {
                    continue;
                }
                out.add(id);
                byId.put(id, instance);
                modeBySkill.put(id, preferredMode);
                modeCandidates.put(id, validModes);

                // The creator's slot sub-skills are added after the creator itself, bound to the
                // creator instance, and recorded in creatorDerived so cooldownTicks treats them as
                // creator-linked.
                if (CREATOR_ID.equals(id)) {
                    modeBySkill.put(id, pickModeForSkill(id, validModes));
                    addGenericSubSkills(mob, instance, byId, out, modeBySkill, creatorDerived);
                }

                // Pride is recognised by its id or by a class named PrideSkill.
                if (isPrideSkill(id, skill)) {
                    addPrideSubSkills(mob, instance, byId, out, modeBySkill);
                }
            }

            // Caches are written only after the loop finishes, so an exception leaves the previous
            // caches for this mob in place.
            this.instanceCache.put(mob.getUUID(), byId);
            this.modeOverrides.put(mob.getUUID(), modeBySkill);
            this.modeCandidatesBySkill.put(mob.getUUID(), modeCandidates);
            this.creatorDerivedByMob.put(mob.getUUID(), creatorDerived);

            // Log only every 80 ticks to reduce spam
            if (mob.tickCount % 80 == 0) {
                SkillUseChatLogService.logDebug(mob, "knownSkills total=" + learned.size() + " usable=" + out.size());
            }
            return out;
        } catch (Exception ex) {
            SkillUseChatLogService.logDebug(mob, "knownSkills exception: " + ex.getClass().getSimpleName());
            return Set.of();
        }
    }

    @Override
    public boolean canUse(LivingEntity mob, LivingEntity target, ResourceLocation skillId) {
        // Returns false for any skill that the last knownSkills call for this mob did not cache.
        Object inst = getInstance(mob, skillId);
        if (inst == null) {
            SkillUseChatLogService.logDebug(mob, "canUse=false inst missing for " + skillId);
            return false;
        }
        if (!EntitySkillUsePolicy.isLearnedForUse(inst)) {
            SkillUseChatLogService.logDebug(mob, "canUse=false unlearned mastery skill=" + skillId);
            return false;
        }
        try {
            Object skill = call(inst, "getSkill");
            ResourceLocation id = (ResourceLocation) call(skill, "getRegistryName");
            // For a sub-skill, inst is the holder's instance, so this passive check looks at the
            // holder skill, not the sub-skill.
            if (EntitySkillUsePolicy.isPassiveOrAmbientSkill(id, skill)) {
                SkillUseChatLogService.logDebug(mob, "canUse=false passive skill=" + skillId);
                return false;
            }
            // For top-level skills getModeOverride draws a new random candidate on each call, so
            // the chosen mode is stored here to keep use() on the same one.
            int mode = getModeOverride(mob, skillId);
            // Store resolved mode for this cast cycle so use() reuses it.
            selectedModeCache.computeIfAbsent(mob.getUUID(), u -> new HashMap<>()).put(skillId, mode);
            // onCoolDown(int) is called on the instance; a null result fails the unboxing and ends
            // in the catch as false.
            boolean coolingDown = (boolean) call(inst, "onCoolDown", int.class, mode);
            if (coolingDown) {
                SkillUseChatLogService.logDebug(mob, "canUse=false cooldown skill=" + skillId + " mode=" + mode);
                return false;
            }
            // Creator modes that mention creation are kept as candidates by collectValidModes, so
            // they pass here too.
            if (isMenuMode(skill, inst, mode) && !isCreatorCreationMode(skillId, skill, inst, mode)) {
                // The stored mode stays in selectedModeCache even when canUse returns false; the
                // next canUse overwrites it or use removes it.
                String modeId = safeModeId(skill, inst, mode);
                SkillUseChatLogService.logDebug(mob, "canUse=false mode-filter skill=" + skillId + " mode=" + mode + " id=" + modeId);
                return false;
            }
            return true;
        } catch (Exception ex) {
            SkillUseChatLogService.logDebug(mob, "canUse exception skill=" + skillId + " " + ex.getClass().getSimpleName());
            return false;
        }
    }

    @Override
    public void use(LivingEntity mob, LivingEntity target, ResourceLocation skillId) {
        // Without a cached instance, the call does nothing and logs nothing.
        Object inst = getInstance(mob, skillId);
        if (inst == null) {
            return;
        }
        try {
            Object skill = call(inst, "getSkill");
            // Consume the mode selected in canUse() to avoid re-running the selection algorithm.
            int mode = consumeSelectedMode(mob, skillId);
            // If no compatible onPressed exists, the exception skips the hold, the log and the
            // chaining, and reaches the catch below.
            invokeBestEffortOnPressed(skill, inst, mob, mode);
            fastForwardHoldCast(skill, inst, mob, mode);
            String modeLang = tryGetModeLang(skill, inst, mode);
            SkillUseChatLogService.logCast(mob, skillId.toString(), mode, modeLang);
            chainAdditionalCasts(mob, target, skillId);
        } catch (Exception ex) {
            SkillUseChatLogService.logDebug(mob, "use exception skill=" + skillId + " " + ex.getClass().getSimpleName());
        }
    }

    @Override
    public int cooldownTicks(LivingEntity mob, LivingEntity target, ResourceLocation skillId, int defaultCooldownTicks) {
        // Creator-linked skills use a fixed 400-tick (20 s) cooldown.
        if (isCreatorLinkedSkill(mob, skillId)) {
            return 400;
        }
        // Other skills are tuned by path alone, so equal paths in different namespaces get the
        // same tuning.
        return AutocastConfig.get().tunedCooldownForPath(skillId.getPath(), defaultCooldownTicks);
    }

    // Sub-skills reached through the creator skill, per mob
    private final Map<UUID, Set<ResourceLocation>> creatorDerivedByMob = new HashMap<>();

    /**
     * True for the creator itself or for any sub-skill recorded from the creator's slots in this
     * mob's latest knownSkills call.
     */
    private boolean isCreatorLinkedSkill(LivingEntity mob, ResourceLocation skillId) {
        if (CREATOR_ID.equals(skillId)) return true;
        var linked = creatorDerivedByMob.get(mob.getUUID());
        return linked != null && linked.contains(skillId);
    }

    /**
     * Lookup order is candidate list first (a fresh random pick), then the fixed mode from
     * knownSkills (sub-skills), then 0. E.g. the creator with candidates [0,2,3] yields 2 or 3; a
     * pride slot sub-skill yields its stored slot mode.
     */
    private int getModeOverride(LivingEntity mob, ResourceLocation skillId) {
        var candidateMap = this.modeCandidatesBySkill.get(mob.getUUID());
        if (candidateMap != null) {
            var candidates = candidateMap.get(skillId);
            if (candidates != null && !candidates.isEmpty()) {
                return pickModeForSkill(skillId, candidates);
            }
        }
        var map = this.modeOverrides.get(mob.getUUID());
        if (map != null) {
            Integer mode = map.get(skillId);
            if (mode != null) {
                return mode;
            }
        }
        return 0;
    }

    /**
     * Removing the entry makes one selection serve one use; when use runs without a preceding
     * canUse, this falls back to a new pick.
     */
    private int consumeSelectedMode(LivingEntity mob, ResourceLocation skillId) {
        var selected = selectedModeCache.get(mob.getUUID());
        if (selected != null) {
            Integer mode = selected.remove(skillId);
            if (mode != null) {
                return mode;
            }
        }
        return getModeOverride(mob, skillId);
    }

    /**
     * Takes the first public two-argument getModeName found; if its parameter types do not accept
     * (instance, Integer), invoke throws and "unknown" is returned.
     */
    private static String tryGetModeLang(Object skill, Object inst, int mode) {
        try {
            // skill.getModeName(instance, mode) with instance as first arg.
            for (Method m : skill.getClass().getMethods()) {
                if (!m.getName().equals("getModeName") || m.getParameterCount() != 2) {
                    continue;
                }
                Object out = m.invoke(skill, inst, mode);
                return String.valueOf(out);
            }
            return "unknown";
        } catch (Exception ignored) {
            return "unknown";
        }
    }

    /**
     * Uniform pick; null or empty input gives mode 0.
     */
    private static int pickRandomMode(List<Integer> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return 0;
        }
        return candidates.get(ThreadLocalRandom.current().nextInt(candidates.size()));
    }

    /**
     * Creator prefers non-zero modes.
     * Others picked uniformly at random.
     */
    private static int pickModeForSkill(ResourceLocation skillId, List<Integer> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return 0;
        }
        if (!CREATOR_ID.equals(skillId)) {
            return pickRandomMode(candidates);
        }
        // Creator: prefer modes other than 0, fall back to any candidate.
        List<Integer> nonZero = new ArrayList<>();
        for (Integer m : candidates) {
            if (m != null && m > 0) nonZero.add(m);
        }
        if (!nonZero.isEmpty()) {
            return pickRandomMode(nonZero);
        }
        return pickRandomMode(candidates);
    }

    /**
     * Null when knownSkills never ran for this mob or filtered this skill out.
     */
    private Object getInstance(LivingEntity mob, ResourceLocation skillId) {
        var byId = this.instanceCache.get(mob.getUUID());
        return byId == null ? null : byId.get(skillId);
    }

    private static Object skillApiGetSkillsFrom(LivingEntity mob) throws Exception {
        // SkillAPI.getSkillsFrom is static, so it is invoked with a null receiver.
        Class<?> clazz = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
        Method m = clazz.getMethod("getSkillsFrom", LivingEntity.class);
        return m.invoke(null, mob);
    }

    private static void invokeBestEffortOnPressed(Object skill, Object inst, LivingEntity mob, int mode) throws Exception {
        // try instance.onPressed(entity, slot, mode)
        try {
            // getMethod needs these exact parameter types on the instance class; slot 0 is always
            // passed.
            var m = inst.getClass().getMethod("onPressed", LivingEntity.class, int.class, int.class);
            m.invoke(inst, mob, 0, mode);
            return;
        } catch (NoSuchMethodException ignored) {
            // fall through
        }

        // fallback: skill.onPressed(instance, entity, slot, mode);
        for (var m : skill.getClass().getMethods()) {
            if (m.getName().equals("onPressed")) {
                var p = m.getParameterTypes();
                if (p.length == 4 && (p[1].isAssignableFrom(mob.getClass()) || p[1].isAssignableFrom(LivingEntity.class))) {
                    m.invoke(skill, inst, mob, 0, mode);
                    return;
                }
            }
        }

        // Thrown so that use() stops and logs the exception rather than holding or logging a cast
        // that never started.
        throw new NoSuchMethodException("No compatible onPressed method");
    }

    private static boolean isPrideSkill(ResourceLocation id, Object skill) {
        if (id != null && "tensura".equals(id.getNamespace()) && "pride".equals(id.getPath())) {
            return true;
        }
        // Matches only a class whose simple name is exactly PrideSkill.
        return skill != null && skill.getClass().getName().endsWith(".PrideSkill");
    }

    private static boolean shouldSkipSkill(ResourceLocation id, Object skill) {
        if (id == null) {
            return true;
        }
        if (SUMMON_GREATER_ELEMENTAL_ID.equals(id)) {
            return true;
        }
        String joined = (id.toString() + " " + (skill == null ? "" : skill.getClass().getName())).toLowerCase();
        // Apart from the creator, a skill whose id or class name contains "creation" is skipped.
        if (!CREATOR_ID.equals(id) && joined.contains("creation")) {
            return true;
        }
        for (String token : DISALLOWED_SKILL_TOKENS) {
            if (joined.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Slot i maps to mode i + offset, with offset 1 by default; e.g. offset 1 and slots [A,B] give
     * A mode 1 and B mode 2. Unlike addGenericSubSkills, no menu-mode check runs here.
     */
    private void addPrideSubSkills(LivingEntity mob, Object prideInstance, Map<ResourceLocation, Object> byId, Set<ResourceLocation> out, Map<ResourceLocation, Integer> modeBySkill) {
        try {
            List<?> slots = getPrideSubSlots(prideInstance);
            if (slots.isEmpty()) {
                return;
            }
            int offset = 1;
            try {
                // getSubModeOffset is looked up with the instance's runtime class as its parameter
                // type; if the lookup or call fails, the offset stays 1.
                Object raw = call(call(prideInstance, "getSkill"), "getSubModeOffset", prideInstance.getClass(), prideInstance);
                if (raw instanceof Number number) {
                    offset = number.intValue();
                }
            } catch (Exception ignored) {
            }

            // i counts every slot, skipped ones included, so modes stay aligned with slot
            // positions.
            for (int i = 0; i < slots.size(); i++) {
                Object slot = slots.get(i);
                Object subSkill = call(slot, "getSkill");
                if (subSkill == null) {
                    continue;
                }
                ResourceLocation subId = (ResourceLocation) call(subSkill, "getRegistryName");
                if (subId == null || !this.skillFilter.test(subId)) {
                    continue;
                }
                int prideMode = i + offset;
                if (!canBeActivelySlotted(mob, call(prideInstance, "getSkill"), prideInstance, prideMode)) {
                    continue;
                }
                out.add(subId);
                // put overwrites any earlier entry for subId, including a learned skill with the
                // same id; whichever write comes later in the loop wins.
                byId.put(subId, prideInstance);
                modeBySkill.put(subId, prideMode);
            }
        } catch (Exception ignored) {
        }
    }

    // Calls the static getSubSlots(instance) found on the skill's ISubAbilityModeHolder interface.
    private static List<?> getPrideSubSlots(Object prideInstance) {
        try {
            Object prideSkill = call(prideInstance, "getSkill");
            // Only interfaces declared directly on the skill's class are searched, not those of
            // its superclasses.
            for (Class<?> iface : prideSkill.getClass().getInterfaces()) {
                if (!iface.getName().endsWith("ISubAbilityModeHolder")) {
                    continue;
                }
                for (Method method : iface.getMethods()) {
                    if (method.getName().equals("getSubSlots") && method.getParameterCount() == 1) {
                        // Invoked with a null receiver, so a non-static getSubSlots throws and the
                        // result is an empty list.
                        Object value = method.invoke(null, prideInstance);
                        if (value instanceof List<?> list) return list;
                    }
                }
            }
        } catch (Exception ignored) {}
        return new ArrayList<>();
    }

    /**
     * Same slot-to-mode mapping as addPrideSubSkills, but it also drops the sentient id and menu
     * modes and records every added id in creatorDerived.
     */
    private void addGenericSubSkills(LivingEntity mob, Object holderInstance, Map<ResourceLocation, Object> byId, Set<ResourceLocation> out, Map<ResourceLocation, Integer> modeBySkill, Set<ResourceLocation> creatorDerived) {
        try {
            List<?> slots = getPrideSubSlots(holderInstance);
            if (slots.isEmpty()) return;
            int offset = 1;
            try {
                Object raw = call(call(holderInstance, "getSkill"), "getSubModeOffset", holderInstance.getClass(), holderInstance);
                if (raw instanceof Number number) offset = number.intValue();
            } catch (Exception ignored) {}

            for (int i = 0; i < slots.size(); i++) {
                Object slot = slots.get(i);
                Object subSkill = call(slot, "getSkill");
                if (subSkill == null) continue;
                ResourceLocation subId = (ResourceLocation) call(subSkill, "getRegistryName");
                if (subId == null || !this.skillFilter.test(subId)) continue;
                if (SentientSkillService.SENTIENT_ID.equals(subId)) continue;

                int castMode = i + offset;
                if (isMenuMode(call(holderInstance, "getSkill"), holderInstance, castMode)) continue;
                if (!canBeActivelySlotted(mob, call(holderInstance, "getSkill"), holderInstance, castMode)) continue;

                out.add(subId);
                byId.put(subId, holderInstance);
                modeBySkill.put(subId, castMode);
                creatorDerived.add(subId);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Because the safe getters return "" on failure, a mode whose id and name cannot be read is
     * never treated as a menu mode.
     */
    private static boolean isMenuMode(Object skill, Object instance, int mode) {
        String modeId = safeModeId(skill, instance, mode);
        String modeName = safeModeName(skill, instance, mode);
        String joined = (modeId + " " + modeName).toLowerCase();
        for (String token : DISALLOWED_MODE_TOKENS) {
            if (joined.contains(token)) {
                return true;
            }
        }
        return false;
    }

    private static int resolvePreferredMode(LivingEntity mob, Object skill, Object instance) {
        var modes = collectValidModes(mob, null, skill, instance);
        if (modes.isEmpty()) return -1;
        return modes.get(0);
    }

    /**
     * getModes is read from the instance; a missing method or non-number gives 1 mode, and values
     * of 0 or below are clamped to 1. E.g. getModes=3 checks modes 0, 1 and 2.
     */
    private static List<Integer> collectValidModes(LivingEntity mob, ResourceLocation skillId, Object skill, Object instance) {
        int modes = 1;
        try {
            Object raw = call(instance, "getModes");
            if (raw instanceof Number n) {
                modes = Math.max(1, n.intValue());
            }
        } catch (Exception ignored) {}

        var out = new ArrayList<Integer>();
        for (int mode = 0; mode < modes; mode++) {
            // A null skillId never counts as the creator, so every menu mode is dropped for it.
            if (isMenuMode(skill, instance, mode) && !isCreatorCreationMode(skillId, skill, instance, mode)) {
                continue;
            }
            if (!canBeActivelySlotted(mob, skill, instance, mode)) {
                continue;
            }
            out.add(mode);
        }
        return out;
    }

    /**
     * A creator mode whose text hits a disallowed token still passes if the same text contains
     * "creation" or "creator".
     */
    private static boolean isCreatorCreationMode(ResourceLocation skillId, Object skill, Object instance, int mode) {
        if (!CREATOR_ID.equals(skillId)) {
            return false;
        }
        String joined = (safeModeId(skill, instance, mode) + " " + safeModeName(skill, instance, mode)).toLowerCase();
        return joined.contains("creation") || joined.contains("creator");
    }

    /**
     * Fails open: a missing canBeSlotted, a thrown error or a non-Boolean result all count as
     * slottable.
     */
    private static boolean canBeActivelySlotted(LivingEntity mob, Object skill, Object instance, int mode) {
        try {
            Object raw = call(
                    skill,
                    "canBeSlotted",
                    instance.getClass(),
                    instance,
                    LivingEntity.class,
                    mob,
                    int.class,
                    mode
            );
            if (!(raw instanceof Boolean flag)) {
                return true;
            }
            return flag;
        } catch (Exception ignored) {
            return true;
        }
    }

    /**
     * String.valueOf turns a null result into "null", and any failure gives "".
     */
    private static String safeModeId(Object skill, Object instance, int mode) {
        try {
            Object out = call(skill, "getModeId", instance.getClass(), instance, int.class, mode);
            return String.valueOf(out);
        } catch (Exception ignored) {
            return "";
        }
    }

    private static String safeModeName(Object skill, Object instance, int mode) {
        try {
            Object out = call(skill, "getModeName", instance.getClass(), instance, int.class, mode);
            return String.valueOf(out);
        } catch (Exception ignored) {
            return "";
        }
    }

    /**
     * Uses the first public four-parameter onHeld and calls it with held = 1..40, stopping once
     * the result is not Boolean true; e.g. true for 1..5 and false at 6 gives six calls. onRelease
     * then gets (inst, mob, 40, 0, mode) whatever point the loop stopped at, and all failures are
     * ignored.
     */
    private static void fastForwardHoldCast(Object skill, Object inst, LivingEntity mob, int mode) {
        try {
            Method onHeld = null;
            for (Method method : skill.getClass().getMethods()) {
                if (method.getName().equals("onHeld") && method.getParameterCount() == 4) {
                    onHeld = method;
                    break;
                }
            }
            if (onHeld == null) {
                return;
            }

            int maxTicks = 40;
            for (int held = 1; held <= maxTicks; held++) {
                Object keep = onHeld.invoke(skill, inst, mob, held, mode);
                if (!(keep instanceof Boolean flag) || !flag) {
                    break;
                }
            }

            try {
                call(
                        skill,
                        "onRelease",
                        inst.getClass(),
                        inst,
                        LivingEntity.class,
                        mob,
                        int.class,
                        maxTicks,
                        int.class,
                        0,
                        int.class,
                        mode
                );
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }
    }

    private void chainAdditionalCasts(LivingEntity mob, LivingEntity target, ResourceLocation firstSkillId) {
        var byId = this.instanceCache.get(mob.getUUID());
        // Chaining needs at least two cached skills, since the first skill is excluded.
        if (byId == null || byId.size() < 2) {
            return;
        }

        var ids = new ArrayList<ResourceLocation>(byId.keySet());
        Collections.shuffle(ids, ThreadLocalRandom.current());

        int chained = 0;
        // With MAX_CASTS_PER_AUTOROLL at 0, maxAdditional is max(0, -1) = 0, so the loop breaks at
        // the first id other than firstSkillId before casting anything.
        int maxAdditional = Math.max(0, MAX_CASTS_PER_AUTOROLL - 1);
        for (ResourceLocation id : ids) {
            if (id == null || id.equals(firstSkillId)) {
                continue;
            }
            if (chained >= maxAdditional) {
                break;
            }
            // Each remaining id has about a 45% chance of being tried.
            if (ThreadLocalRandom.current().nextDouble() > 0.45) {
                continue;
            }

            Object inst = byId.get(id);
            if (inst == null) {
                continue;
            }
            try {
                // Draws a fresh mode via getModeOverride and does not use selectedModeCache;
                // unlike canUse, no learned or passive check runs here, and menu modes get no
                // creator-creation exemption.
                int mode = getModeOverride(mob, id);
                boolean coolingDown = (boolean) call(inst, "onCoolDown", int.class, mode);
                if (coolingDown) {
                    continue;
                }
                Object skill = call(inst, "getSkill");
                if (isMenuMode(skill, inst, mode)) {
                    continue;
                }
                if (!canBeActivelySlotted(mob, skill, inst, mode)) {
                    continue;
                }
                invokeBestEffortOnPressed(skill, inst, mob, mode);
                fastForwardHoldCast(skill, inst, mob, mode);
                SkillUseChatLogService.logCast(mob, id.toString(), mode, tryGetModeLang(skill, inst, mode));
                chained++;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * args must alternate Class and value, e.g. (int.class, mode). getMethod matches declared
     * parameter types exactly, so passing instance.getClass() finds a method only if it declares
     * that exact class.
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length / 2];
        Object[] vals = new Object[args.length / 2];
        for (int i = 0, j = 0; i < args.length; i += 2, j++) {
            types[j] = (Class<?>) args[i];
            vals[j] = args[i + 1];
        }
        Method m = target.getClass().getMethod(method, types);
        return m.invoke(target, vals);
    }

    /**
     * Looks up a public no-argument method on the runtime class of target.
     */
    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }
}
