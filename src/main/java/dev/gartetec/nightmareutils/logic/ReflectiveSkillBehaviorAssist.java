/*
 * Each tick, keeps one skill switched on and drives a second skill through timed hold bursts,
 * storing burst state in the mob's persistent NBT under keys built from nbtPrefix.
 * tickToggleAndHoldAssist finds both skill instances, switches the first on through
 * ensureToggledOn, and then either clears the hold state or advances it through tickHeldBurst.
 * holdRoll sets the chance of starting a new burst. All skill access is reflective, and failures
 * are swallowed.
 */
package dev.gartetec.nightmareutils.logic;

import java.lang.reflect.Method;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Reflective ManasCore skill behavior hooks: toggle upkeep and hold-action bursts. */
public final class ReflectiveSkillBehaviorAssist {
    private ReflectiveSkillBehaviorAssist() {}

    /**
     * Meant to be called every tick. Two callers using the same nbtPrefix share one anchor/until
     * pair.
     */
    public static void tickToggleAndHoldAssist(
        LivingEntity mob,
        LivingEntity target,
        ResourceLocation alwaysToggleSkill,
        ResourceLocation holdSkill,
        int holdMode,
        String nbtPrefix
    ) {
        if (mob == null || !mob.isAlive()) return;

        Object toggleInst = getSkillInstance(mob, alwaysToggleSkill);
        if (toggleInst != null) ensureToggledOn(mob, toggleInst);

        Object holdInst = getSkillInstance(mob, holdSkill);
        // Losing the hold skill, or losing a live non-allied target, drops any burst in progress
        // immediately.
        if (holdInst == null || target == null || !target.isAlive() || mob.isAlliedTo(target)) {
            clearHold(mob, nbtPrefix);
            return;
        }
        tickHeldBurst(mob, target, holdInst, holdMode, nbtPrefix);
    }

    private static void ensureToggledOn(LivingEntity mob, Object inst) {
        try {
            Object skill = call(inst, "getSkill");
            // Does nothing unless the skill allows toggling and is currently off. setToggled(true)
            // runs before the onToggleOn hook.
            boolean canToggle = (Boolean) call(skill, "canBeToggled", inst.getClass(), inst, LivingEntity.class, mob);
            if (!canToggle) return;
            boolean toggled = (Boolean) call(inst, "isToggled");
            if (toggled) return;
            call(inst, "setToggled", boolean.class, true);
            call(skill, "onToggleOn", inst.getClass(), inst, LivingEntity.class, mob);
        } catch (Exception ignored) {
            // Optional behavior hook.
        }
    }

    /**
     * anchor is the burst's start tick and until its end tick. getInt returns 0 for absent keys,
     * so an anchor of 0 reads as not holding.
     */
    private static void tickHeldBurst(LivingEntity mob, LivingEntity target, Object inst, int mode, String prefix) {
        CompoundTag data = mob.getPersistentData();
        String anchorKey = prefix + ":anchor";
        String untilKey = prefix + ":until";
        int anchor = data.getInt(anchorKey);
        int until = data.getInt(untilKey);

        // Already in hold/linger state: continue while still valid.
        if (anchor > 0) {
            // The burst ends on the first tick where tickCount reaches until.
            if (mob.tickCount >= until) {
                clearHold(mob, prefix);
                return;
            }
            try {
                if (!(Boolean) call(inst, "canInteractSkill", LivingEntity.class, mob)) {
                    clearHold(mob, prefix);
                    return;
                }
                // Counts ticks since the burst started: anchor 100 at tick 130 gives 30. onHeld
                // returning false ends the burst early.
                int heldTicks = mob.tickCount - anchor;
                Object skill = call(inst, "getSkill");
                boolean keep = (Boolean) call(
                    skill,
                    "onHeld",
                    inst.getClass(),
                    inst,
                    LivingEntity.class,
                    mob,
                    int.class,
                    heldTicks,
                    int.class,
                    mode
                );
                if (!keep) clearHold(mob, prefix);
            } catch (Exception ignored) {
                // Any reflective failure, including a null Boolean unboxing, also ends the burst.
                clearHold(mob, prefix);
            }
            return;
        }

        // Not in hold: occasionally start a modest burst.
        if ((mob.tickCount % 11) != (mob.getUUID().getLeastSignificantBits() & 7L)) return;
        // Reaching this line requires tickCount mod 11 to equal the UUID's low three bits (0 to
        // 7). This staggers mobs and limits each one to one start roll per 11 ticks.
        float roll = holdRoll(mob, target);
        if (mob.getRandom().nextFloat() >= roll) return;
        // A burst lasts 20 to 60 ticks inclusive.
        int durationTicks = 20 + mob.getRandom().nextInt(41);
        data.putInt(anchorKey, mob.tickCount);
        data.putInt(untilKey, mob.tickCount + durationTicks);
    }

    /**
     * Starts at 0.055, adds 0.09 at 30% health or less (0.04 at 55% or less), adds 0.05 within 6
     * blocks, and subtracts 0.02 beyond 18 blocks. The result is clamped to 0.028 to 0.38. A
     * target at 25% health within 5 blocks gives 0.195.
     */
    private static float holdRoll(LivingEntity mob, LivingEntity target) {
        float base = 0.055f;
        float ratio = target.getMaxHealth() <= 0f ? 1f : target.getHealth() / target.getMaxHealth();
        if (ratio <= 0.30f) base += 0.09f;
        else if (ratio <= 0.55f) base += 0.04f;
        double distSq = mob.distanceToSqr(target);
        if (distSq < 36.0) base += 0.05f;
        else if (distSq > 324.0) base -= 0.02f;
        return Math.max(0.028f, Math.min(0.38f, base));
    }

    private static void clearHold(LivingEntity mob, String prefix) {
        CompoundTag data = mob.getPersistentData();
        data.remove(prefix + ":anchor");
        data.remove(prefix + ":until");
    }

    /**
     * Returns the first learned instance whose id equals skillId, or null when the skill is absent
     * or any reflective step fails.
     */
    private static Object getSkillInstance(LivingEntity mob, ResourceLocation skillId) {
        try {
            Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
            Method getSkillsFrom = api.getMethod("getSkillsFrom", LivingEntity.class);
            Object skills = getSkillsFrom.invoke(null, mob);
            Iterable<?> learned = (Iterable<?>) call(skills, "getLearnedSkills");
            for (Object inst : learned) {
                Object skill = call(inst, "getSkill");
                Object id = call(skill, "getRegistryName");
                if (skillId.equals(id)) return inst;
            }
        } catch (Exception ignored) {
            // Optional hook only.
        }
        return null;
    }

    /**
     * Takes the same flat type/value pairs as the other reflective call helpers, with an exact
     * parameter-type match.
     */
    private static Object call(Object target, String method, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length / 2];
        Object[] vals = new Object[args.length / 2];
        int i = 0;
        int j = 0;
        while (i < args.length) {
            types[j] = (Class<?>) args[i];
            vals[j] = args[i + 1];
            i += 2;
            j++;
        }
        Method m = target.getClass().getMethod(method, types);
        return m.invoke(target, vals);
    }

    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }
}
