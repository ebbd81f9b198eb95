/*
 * Every intervalTicks-th tick, flips exactly one learned skill between on and off, rotating
 * through the eligible skills. Eligible skills pass the filter, are not in the deny set, and
 * report canBeToggled. They are sorted by id string, and the tick count picks one by index. Its
 * state is flipped, and then onToggleOn or onToggleOff runs. Returns true only when a flip
 * happened.
 */
package dev.gartetec.nightmareutils.logic;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/**
 * Keeps selected ManasCore skills in manual toggle-on/off cycling.
 */
public final class ReflectiveToggleCycleAssist {
    private ReflectiveToggleCycleAssist() {}

    public static boolean tickToggleCycle(
        LivingEntity mob,
        int intervalTicks,
        Predicate<ResourceLocation> skillFilter,
        Set<String> denyTogglePaths
    ) {
        // intervalTicks must be positive; this modulo sits outside the try, so zero throws to the
        // caller. A null or dead mob returns false.
        if (mob == null || !mob.isAlive() || (mob.tickCount % intervalTicks) != 0) return false;
        try {
            Object skills = getSkillsFrom(mob);
            Iterable<?> learned = (Iterable<?>) call(skills, "getLearnedSkills");
            List<Object> toggleable = new ArrayList<>();
            for (Object inst : learned) {
                Object skill = call(inst, "getSkill");
                Object idObj = call(skill, "getRegistryName");
                if (!(idObj instanceof ResourceLocation id)) continue;
                if (!skillFilter.test(id)) continue;
                // Deny entries match only the id's path, not its namespace.
                if (denyTogglePaths.contains(id.getPath())) continue;
                boolean canToggle = (Boolean) call(skill, "canBeToggled", inst.getClass(), inst, LivingEntity.class, mob);
                if (canToggle) toggleable.add(inst);
            }
            if (toggleable.isEmpty()) return false;
            // Sorting gives a stable rotation order across ticks, and ids that cannot be read sort
            // as "zzz".
            toggleable.sort(Comparator.comparing(other -> {
                try {
                    Object otherSkill = call(other, "getSkill");
                    Object otherId = call(otherSkill, "getRegistryName");
                    return String.valueOf(otherId);
                } catch (Exception ignored) {
                    return "zzz";
                }
            }));
            // With an interval of 20, tick 100 and 3 eligible skills, the index is 5 % 3 = 2. Each
            // skill is revisited every size intervals and flips on and off on alternate visits.
            int idx = (mob.tickCount / intervalTicks) % toggleable.size();
            Object inst = toggleable.get(idx);
            Object skill = call(inst, "getSkill");
            boolean toggled = (Boolean) call(inst, "isToggled");
            boolean wantOn = !toggled;
            // Only switching on needs canInteractSkill. If it is refused, nothing changes and the
            // rotation moves on next interval.
            if (wantOn && !(Boolean) call(inst, "canInteractSkill", LivingEntity.class, mob)) return false;
            // The state is set before the hook runs, so the hook sees the new toggle state.
            call(inst, "setToggled", boolean.class, wantOn);
            if (wantOn) {
                call(skill, "onToggleOn", inst.getClass(), inst, LivingEntity.class, mob);
            } else {
                call(skill, "onToggleOff", inst.getClass(), inst, LivingEntity.class, mob);
            }
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Resolves SkillAPI by name on every call, exactly as the other reflective helpers do.
     */
    private static Object getSkillsFrom(LivingEntity mob) throws Exception {
        Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
        Method m = api.getMethod("getSkillsFrom", LivingEntity.class);
        return m.invoke(null, mob);
    }

    /**
     * Takes flat type/value pairs and resolves the method by exact parameter types on the target's
     * runtime class.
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
