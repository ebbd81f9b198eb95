// Stand-in for Architectury's Platform: loaded mod ids (a set the host fills) and the physical side.
package dev.architectury.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import dev.architectury.utils.Env;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    /** Ids of the mods the host has loaded; the host may add or remove ids. */
    public static final Set<String> LOADED_MODS = ConcurrentHashMap.newKeySet();

    static {
        LOADED_MODS.addAll(Set.of("nightmareutils", "tensura", "manascore", "architectury", "neoforge", "minecraft"));
    }

    private Platform() {
    }

    public static boolean isModLoaded(String id) {
        return LOADED_MODS.contains(id);
    }

    public static Env getEnvironment() {
        return FMLEnvironment.dist == Dist.CLIENT ? Env.CLIENT : Env.SERVER;
    }
}
