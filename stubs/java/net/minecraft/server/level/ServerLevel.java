// Stand-in for Minecraft's ServerLevel: a level run by the server, with its saved data, the particles sent from it and a plain tick.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final List<SentParticles> sentParticles = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(dataFolder(server, dimension), registryAccess());
    }

    /** <world>/data for the overworld, <world>/dimensions/<namespace>/<path>/data for other dimensions. */
    private static Path dataFolder(MinecraftServer server, ResourceKey<Level> dimension) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        if (dimension == OVERWORLD) {
            return root.resolve("data");
        }
        ResourceLocation id = dimension.location();
        return root.resolve("dimensions").resolve(id.getNamespace()).resolve(id.getPath()).resolve("data");
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public ServerLevel getLevel() {
        return this;
    }

    @Override
    public GameRules getGameRules() {
        return server.getGameRules();
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    /** One level tick: every live entity ticks, removed entities are dropped, time moves on. The host posts the tick events around it. */
    public void tick() {
        tickEntities();
        advanceTime();
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    @Override
    public List<ServerPlayer> players() {
        return getPlayers(p -> true);
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof ServerPlayer player && filter.test(player)) {
                out.add(player);
            }
        }
        return out;
    }

    /** Every live entity of the type that passes the filter, anywhere in the level. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && filter.test(cast)) {
                out.add(cast);
            }
        }
        return out;
    }

    /**
     * Sends particles to the players in this level within 32 blocks; returns how many received them. Each call is
     * also recorded (see {@link #standinParticles()}).
     */
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        sentParticles.add(new SentParticles(type, x, y, z, count, xDist, yDist, zDist, speed));
        int receivers = 0;
        for (ServerPlayer player : players()) {
            if (player.distanceToSqr(x, y, z) < 32.0D * 32.0D) {
                receivers++;
                standin.Network.particles(player, type, x, y, z, count);
            }
        }
        return receivers;
    }

    /** For the host and tests: every sendParticles call so far, oldest first. */
    public List<SentParticles> standinParticles() {
        return Collections.unmodifiableList(sentParticles);
    }

    public record SentParticles(ParticleOptions type, double x, double y, double z, int count,
                                double xDist, double yDist, double zDist, double speed) {
    }
}
