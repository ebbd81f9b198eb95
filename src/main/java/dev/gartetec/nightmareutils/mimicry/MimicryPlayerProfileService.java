package dev.gartetec.nightmareutils.mimicry;

import com.mojang.authlib.GameProfile;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.level.block.entity.SkullBlockEntity;

/**
 * Resolves player profiles by name (online, cached or fetched) and stores a player skin entry in {@link MimicryCatalog}.
 */
public final class MimicryPlayerProfileService {

    private MimicryPlayerProfileService() {
    }

    public static boolean addByUsername(ServerPlayer analyst, ManasSkillInstance instance, String username) {
        if (analyst == null || instance == null || username == null || username.isBlank()) return false;

        Optional<GameProfile> profile = resolveProfile(analyst, username.trim());
        if (profile.isEmpty()) {
            analyst.displayClientMessage(Component.translatable(
                    "nightmareutils.mimicry.addplayer.not_found", username), true);
            return false;
        }

        GameProfile resolved = profile.get();
        if (analyst.getUUID().equals(resolved.getId())) {
            analyst.displayClientMessage(Component.translatable("nightmareutils.mimicry.addplayer.self"), true);
            return false;
        }

        MimicryEntry entry = MimicryAnalysisService.buildPlayerSkinEntry(analyst.server, resolved);
        MimicryCatalog.put(instance, entry);
        analyst.displayClientMessage(Component.translatable(
                "nightmareutils.mimicry.addplayer.success", resolved.getName()), true);
        return true;
    }

    public static Optional<GameProfile> resolveProfile(ServerPlayer context, String username) {
        ServerPlayer online = context.server.getPlayerList().getPlayerByName(username);
        if (online != null) {
            return Optional.of(online.getGameProfile());
        }

        GameProfileCache cache = context.server.getProfileCache();
        if (cache != null) {
            Optional<GameProfile> cached = cache.get(username);
            if (cached.isPresent()) {
                return cached;
            }
        }

        try {
            // The fetch result is only taken if already complete, so the server thread never
            // waits on it. A fetch still running reads as not found; a later call can take it.
            return SkullBlockEntity.fetchGameProfile(username).getNow(Optional.empty());
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }
}
