/*
 * Reads and grants ManasCore skills on living entities using only reflection, resolving SkillAPI
 * by class name on each call so nothing links against it at compile time. learnedSkillInstances
 * builds an id-to-instance map, which hasSkill and copySkillById read. The two learn methods fetch
 * the skill from the registry, build a fresh instance, and pass it to a learnSkill or updateSkill
 * method matched by name and parameter shape. Every public method turns any reflective failure
 * into an empty map or false, so a caller cannot tell a missing mod apart from a refused grant.
 */
package dev.gartetec.nightmareutils.integration;

import dev.gartetec.nightmareutils.api.EntitySkillUsePolicy;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** ManasCore/Tensura skill transfer without compile-time class binding. */
public final class ReflectiveManascoreSkillTransfer {
    private ReflectiveManascoreSkillTransfer() {}

    /**
     * Keys are registry ids in iteration order, and instances whose id is not a ResourceLocation
     * are skipped. If two instances share an id, the later one replaces the earlier but keeps the
     * first position.
     */
    public static Map<ResourceLocation, Object> learnedSkillInstances(LivingEntity entity) {
        try {
            Object skills = getSkillsFrom(entity);
            Iterable<?> learned = (Iterable<?>) call(skills, "getLearnedSkills");
            Map<ResourceLocation, Object> out = new LinkedHashMap<>();
            for (Object inst : learned) {
                Object skill = call(inst, "getSkill");
                Object idObj = call(skill, "getRegistryName");
                if (idObj instanceof ResourceLocation id) {
                    out.put(id, inst);
                }
            }
            return out;
        } catch (Exception ignored) {
            // The map returned on failure is immutable, while the map returned on success is
            // mutable, so callers should not modify the result.
            return Map.of();
        }
    }

    public static boolean hasSkill(LivingEntity entity, ResourceLocation skillId) {
        return learnedSkillInstances(entity).containsKey(skillId);
    }

    /**
     * Learns the source instance's copy() on the target rather than a fresh default instance.
     * Unlike learnSkillById, it checks neither the NPC-only policy nor whether the target already
     * has the skill.
     */
    public static boolean copySkillById(LivingEntity from, LivingEntity to, ResourceLocation skillId) {
        try {
            Map<ResourceLocation, Object> fromSkills = learnedSkillInstances(from);
            Object inst = fromSkills.get(skillId);
            if (inst == null) return false;

            Object copy = call(inst, "copy");
            Object targetSkills = getSkillsFrom(to);
            return invokeLearnSkill(targetSkills, copy);
        } catch (Exception ignored) {
            return false;
        }
    }

    public static boolean learnSkillById(LivingEntity target, ResourceLocation skillId) {
        try {
            // Only Player targets are refused NPC-only skills; other entities skip this check.
            if (target instanceof Player && EntitySkillUsePolicy.isNpcOnlySentientSkill(skillId)) {
                return false;
            }
            // An already-known skill also gives false, so false covers both "already had it" and
            // "failed".
            if (hasSkill(target, skillId)) return false;
            Object registry = skillRegistry();
            // Looks up get(ResourceLocation) on the registry; a null result means the id is
            // unknown.
            Object skill = call(registry, "get", ResourceLocation.class, skillId);
            if (skill == null) return false;
            Object instance = createSkillInstance(skill);
            if (instance == null) return false;
            Object skills = getSkillsFrom(target);
            return invokeLearnSkill(skills, instance);
        } catch (Exception ignored) {
            return false;
        }
    }

    /** Learns the skill through updateSkill instead of learnSkill. */
    public static boolean learnSkillByIdSilent(LivingEntity target, ResourceLocation skillId) {
        // Unlike learnSkillById, this path applies no NPC-only policy check for players. The
        // instance goes to updateSkill(instance, true).
        try {
            if (hasSkill(target, skillId)) return false;
            Object registry = skillRegistry();
            Object skill = call(registry, "get", ResourceLocation.class, skillId);
            if (skill == null) return false;
            Object instance = createSkillInstance(skill);
            if (instance == null) return false;
            Object skills = getSkillsFrom(target);
            return invokeUpdateSkill(skills, instance);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * The class and method are looked up fresh on every call and never cached, and the static
     * method is invoked with a null receiver.
     */
    private static Object getSkillsFrom(LivingEntity entity) throws Exception {
        Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
        Method m = api.getMethod("getSkillsFrom", LivingEntity.class);
        return m.invoke(null, entity);
    }

    private static Object skillRegistry() throws Exception {
        Class<?> api = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI");
        Method m = api.getMethod("getSkillRegistry");
        return m.invoke(null);
    }

    /**
     * Prefers the skill's own createDefaultInstance. Only when that method does not exist does it
     * try the two candidate types in order, using the first public one-argument constructor that
     * accepts the skill. Any other exception from createDefaultInstance propagates. Returns null
     * when nothing matches.
     */
    private static Object createSkillInstance(Object skill) throws Exception {
        try {
            Method createDefault = skill.getClass().getMethod("createDefaultInstance");
            return createDefault.invoke(skill);
        } catch (NoSuchMethodException ignored) {
            List<String> candidateTypes = new ArrayList<>();
            candidateTypes.add("io.github.manasmods.tensura.ability.TensuraSkillInstance");
            candidateTypes.add("io.github.manasmods.manascore.skill.api.ManasSkillInstance");
            for (String type : candidateTypes) {
                try {
                    Class<?> cls = Class.forName(type);
                    for (Constructor<?> ctor : cls.getConstructors()) {
                        Class<?>[] params = ctor.getParameterTypes();
                        // isAssignableFrom holds when the parameter type is the skill's runtime
                        // class or one of its supertypes.
                        if (params.length == 1 && params[0].isAssignableFrom(skill.getClass())) {
                            return ctor.newInstance(skill);
                        }
                    }
                } catch (Exception ignored2) {
                    // keep trying the remaining candidate types
                }
            }
            return null;
        }
    }

    /**
     * Uses the first public learnSkill whose single parameter accepts the instance. A Boolean
     * result is passed through; a void or non-Boolean result counts as success. No matching method
     * gives false.
     */
    private static boolean invokeLearnSkill(Object skills, Object instance) throws Exception {
        for (Method m : skills.getClass().getMethods()) {
            if (!m.getName().equals("learnSkill")) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 1 && params[0].isAssignableFrom(instance.getClass())) {
                Object out = m.invoke(skills, instance);
                return !(out instanceof Boolean b) || b;
            }
        }
        return false;
    }

    private static boolean invokeUpdateSkill(Object skills, Object instance) throws Exception {
        for (Method m : skills.getClass().getMethods()) {
            if (!m.getName().equals("updateSkill")) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length == 2 && params[0].isAssignableFrom(instance.getClass()) && params[1] == boolean.class) {
                Object out = m.invoke(skills, instance, true);
                // Uses the same result rule as invokeLearnSkill: a Boolean is passed through, and
                // anything else counts as success.
                return !(out instanceof Boolean) || (Boolean) out;
            }
        }
        return false;
    }

    /**
     * args are flat type/value pairs. For example, call(registry, "get", ResourceLocation.class,
     * id) resolves get(ResourceLocation) exactly and passes id. An odd-length args array throws
     * out of bounds, which callers treat as failure.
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

    /**
     * Resolves a public no-argument method, inherited ones included, on the target's runtime
     * class.
     */
    private static Object call(Object target, String method) throws Exception {
        Method m = target.getClass().getMethod(method);
        return m.invoke(target);
    }
}
