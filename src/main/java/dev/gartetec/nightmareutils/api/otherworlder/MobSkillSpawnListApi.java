/*
 * Grants ManaSCore skills to a living entity from an OtherworlderProfile. Explicit skill ids are
 * parsed first. Then, if name tokens are present, every registered skill whose search text
 * contains any token is added. Registered skills are gathered by probing the registry object
 * through several possible shapes with reflection, and lookup failures are swallowed. The combined
 * set of ids is then learned one by one through ReflectiveManascoreSkillTransfer.
 */
package dev.gartetec.nightmareutils.api.otherworlder;

import dev.gartetec.nightmareutils.integration.ReflectiveManascoreSkillTransfer;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public final class MobSkillSpawnListApi {
    private MobSkillSpawnListApi() {
    }

    /**
     * Returns how many ids learnSkillByIdSilent reported as learned, which can be below the number
     * requested; null arguments give 0.
     */
    public static int grantFromProfile(LivingEntity living, OtherworlderProfile profile) {
        if (living == null || profile == null) {
            return 0;
        }
        // A LinkedHashSet removes an id that is both listed and token-matched, and keeps explicit
        // ids ahead of matched ones.
        Set<ResourceLocation> grants = new LinkedHashSet<>();
        if (profile.skillIds != null) {
            for (String raw : profile.skillIds) {
                // Malformed strings give null and are dropped without notice.
                ResourceLocation id = ResourceLocation.tryParse(raw);
                if (id != null) {
                    grants.add(id);
                }
            }
        }

        if (profile.skillNameTokens != null && !profile.skillNameTokens.isEmpty()) {
            // The full registry scan only runs when at least one token is configured.
            Map<ResourceLocation, ManasSkill> allSkills = collectAllRegisteredSkills();
            List<String> tokens = normalizeTokens(profile.skillNameTokens);
            for (Map.Entry<ResourceLocation, ManasSkill> entry : allSkills.entrySet()) {
                ResourceLocation key = entry.getKey();
                if (tokenMatch(tokens, key, entry.getValue())) {
                    grants.add(key);
                }
            }
        }

        int learned = 0;
        for (ResourceLocation id : grants) {
            if (ReflectiveManascoreSkillTransfer.learnSkillByIdSilent(living, id)) {
                learned++;
            }
        }
        return learned;
    }

    private static List<String> normalizeTokens(List<String> rawTokens) {
        List<String> out = new ArrayList<>();
        for (String tokenRaw : rawTokens) {
            // Null entries become blank and are dropped, so a token list of only blanks matches
            // nothing; lowercasing with Locale.ROOT matches the lowercased search text.
            String token = tokenRaw == null ? "" : tokenRaw.toLowerCase(Locale.ROOT).trim();
            if (!token.isBlank()) {
                out.add(token);
            }
        }
        return out;
    }

    private static boolean tokenMatch(List<String> tokens, ResourceLocation id, ManasSkill skill) {
        String haystack = buildSkillSearchText(id, skill);
        for (String token : tokens) {
            // Tokens are ORed as plain substrings: the token "flame" matches a skill id such as
            // "mymod:flame_burst", and also matches any other id that merely contains those
            // letters.
            if (haystack.contains(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The search text joins the full id, namespace, path, class simple name, toString output and,
     * if it exists, the getDescriptionId result, separated by spaces and lowercased.
     */
    private static String buildSkillSearchText(ResourceLocation id, ManasSkill skill) {
        StringBuilder sb = new StringBuilder();
        if (id != null) {
            sb.append(id.toString()).append(' ');
            sb.append(id.getNamespace()).append(' ');
            sb.append(id.getPath()).append(' ');
        }
        if (skill != null) {
            sb.append(skill.getClass().getSimpleName()).append(' ');
            sb.append(String.valueOf(skill)).append(' ');
            // getDescriptionId is looked up reflectively; any failure only drops that part of the
            // search text.
            try {
                Method m = skill.getClass().getMethod("getDescriptionId");
                Object value = m.invoke(skill);
                if (value != null) {
                    sb.append(value).append(' ');
                }
            } catch (Throwable ignored) {
            }
        }
        return sb.toString().toLowerCase(Locale.ROOT);
    }

    /**
     * Results from every probe are merged; a later probe that finds the same id overwrites the
     * value while the LinkedHashMap keeps the first insertion position.
     */
    private static Map<ResourceLocation, ManasSkill> collectAllRegisteredSkills() {
        Map<ResourceLocation, ManasSkill> out = new LinkedHashMap<>();
        Object registry = SkillAPI.getSkillRegistry();
        if (registry == null) {
            return out;
        }

        try {
            // A registry that is itself a Map is read directly; the method probes below still run
            // afterwards.
            if (registry instanceof Map<?, ?> map) {
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    if (entry.getKey() instanceof ResourceLocation id && entry.getValue() instanceof ManasSkill skill) {
                        out.put(id, skill);
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Each probe catches its own failures, so a missing or throwing method does not stop the
        // remaining probes.
        harvestByMethod(registry, "entrySet", out);
        harvestByMethod(registry, "getIds", out);
        harvestByMethod(registry, "keySet", out);
        harvestByMethod(registry, "ids", out);
        return out;
    }

    private static void harvestByMethod(Object registry, String methodName, Map<ResourceLocation, ManasSkill> out) {
        try {
            Method method = registry.getClass().getMethod(methodName);
            Object value = method.invoke(registry);
            // Only Collection results are walked; any other return type is ignored.
            if (!(value instanceof Collection<?> collection)) {
                return;
            }
            for (Object element : collection) {
                if (element instanceof Map.Entry<?, ?> e
                        && e.getKey() instanceof ResourceLocation id
                        && e.getValue() instanceof ManasSkill skill) {
                    out.put(id, skill);
                } else if (element instanceof ResourceLocation id) {
                    ManasSkill skill = fetchByGet(registry, id);
                    if (skill != null) {
                        out.put(id, skill);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static ManasSkill fetchByGet(Object registry, ResourceLocation id) {
        try {
            Method get = registry.getClass().getMethod("get", ResourceLocation.class);
            Object value = get.invoke(registry, id);
            return value instanceof ManasSkill skill ? skill : null;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
