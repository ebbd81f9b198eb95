// Stand-in for Minecraft's Level: block states in a map (air by default), a list of entities, game and day time, game rules.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    private static final MappedRegistry<Biome> BIOMES = new MappedRegistry<>(Registries.BIOME);
    /** Every position here is in plains. */
    private static final Holder<Biome> PLAINS =
            BIOMES.register(ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace("plains")), new Biome());

    static {
        // Vanilla blocks, items and item components register themselves when their classes load (Items loads
        // Blocks); mods look them up by id, so they must be in the registries once a level exists.
        DataComponents.bootstrap();
        Item.byBlock(Blocks.AIR);
    }

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private Difficulty difficulty = Difficulty.NORMAL;
    private long gameTime;
    private long dayTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> dimensionKey(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server running this level; null on the client. */
    public MinecraftServer getServer() {
        return null;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public RandomSource getRandom() {
        return random;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return PLAINS;
    }

    /** The world's biome registry (not a built-in one), for the host to bind its datapack tags. */
    public static Registry<Biome> standinBiomes() {
        return BIOMES;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        return new DifficultyInstance(difficulty, dayTime, 0L, 0.0F);
    }

    // Time

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** One tick of time: game time always, day time while the doDaylightCycle rule is on. */
    public void advanceTime() {
        gameTime++;
        if (getGameRules().getBoolean(GameRules.RULE_DAYLIGHT)) {
            dayTime++;
        }
    }

    // Blocks

    public int getMinBuildHeight() {
        return -64;
    }

    public int getHeight() {
        return 384;
    }

    public int getMaxBuildHeight() {
        return getMinBuildHeight() + getHeight();
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight();
    }

    /** Every position inside the build height is loaded. */
    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos);
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    /** Sets the state; false outside the build height or when the state is already there. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos) || getBlockState(pos) == state) {
            return false;
        }
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos.immutable(), state);
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    /**
     * Replaces a non-air block with air. With dropBlock on a server, the block's own item is dropped at the
     * block's centre (there are no loot tables here).
     */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        Item item = state.getBlock().asItem();
        if (dropBlock && !isClientSide && item != Items.AIR) {
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, new ItemStack(item)));
        }
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /**
     * Steps the ray block by block (every block a full cube) and stops at the first block the context stops at;
     * a ray starting inside such a block hits it at once.
     */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        double dx = to.x - from.x;
        double dy = to.y - from.y;
        double dz = to.z - from.z;
        int x = (int) Math.floor(from.x);
        int y = (int) Math.floor(from.y);
        int z = (int) Math.floor(from.z);
        BlockPos start = new BlockPos(x, y, z);
        if (!from.equals(to) && context.stopsAt(getBlockState(start))) {
            return new BlockHitResult(from, nearest(-dx, -dy, -dz), start, true);
        }
        int stepX = (int) Math.signum(dx);
        int stepY = (int) Math.signum(dy);
        int stepZ = (int) Math.signum(dz);
        double deltaX = stepX == 0 ? Double.MAX_VALUE : stepX / dx;
        double deltaY = stepY == 0 ? Double.MAX_VALUE : stepY / dy;
        double deltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double nextX = stepX == 0 ? Double.MAX_VALUE : ((stepX > 0 ? x + 1 : x) - from.x) / dx;
        double nextY = stepY == 0 ? Double.MAX_VALUE : ((stepY > 0 ? y + 1 : y) - from.y) / dy;
        double nextZ = stepZ == 0 ? Double.MAX_VALUE : ((stepZ > 0 ? z + 1 : z) - from.z) / dz;
        while (true) {
            double t;
            Direction face;
            if (nextX <= nextY && nextX <= nextZ) {
                t = nextX;
                x += stepX;
                nextX += deltaX;
                face = stepX > 0 ? Direction.WEST : Direction.EAST;
            } else if (nextY <= nextZ) {
                t = nextY;
                y += stepY;
                nextY += deltaY;
                face = stepY > 0 ? Direction.DOWN : Direction.UP;
            } else {
                t = nextZ;
                z += stepZ;
                nextZ += deltaZ;
                face = stepZ > 0 ? Direction.NORTH : Direction.SOUTH;
            }
            // A block first reached at the ray's very end (e.g. the ground under a target's feet) is not hit.
            if (t >= 1.0D) {
                return BlockHitResult.miss(to, nearest(-dx, -dy, -dz), BlockPos.containing(to.x, to.y, to.z));
            }
            BlockPos pos = new BlockPos(x, y, z);
            if (context.stopsAt(getBlockState(pos))) {
                return new BlockHitResult(new Vec3(from.x + dx * t, from.y + dy * t, from.z + dz * t), face, pos, false);
            }
        }
    }

    /** The direction closest to the vector. */
    private static Direction nearest(double x, double y, double z) {
        double ax = Math.abs(x);
        double ay = Math.abs(y);
        double az = Math.abs(z);
        if (ax >= ay && ax >= az) {
            return x >= 0 ? Direction.EAST : Direction.WEST;
        }
        if (ay >= az) {
            return y >= 0 ? Direction.UP : Direction.DOWN;
        }
        return z >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // Entities (removed entities are left out of every query and dropped on the next tick)

    /** Adds the entity to this level; false when an entity with its UUID is already here. */
    public boolean addFreshEntity(Entity entity) {
        if (getEntity(entity.getUUID()) != null) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    protected List<Entity> liveEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : entities) {
            if (!entity.isRemoved()) {
                out.add(entity);
            }
        }
        return out;
    }

    /** Ticks every live entity (entities added meanwhile wait for the next tick), then drops the removed ones. */
    protected void tickEntities() {
        for (Entity entity : liveEntities()) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }

    public Entity getEntity(int id) {
        for (Entity entity : liveEntities()) {
            if (entity.getId() == id) {
                return entity;
            }
        }
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : liveEntities()) {
            if (entity.getUUID().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB area) {
        return getEntities(except, area, e -> true);
    }

    /** Entities whose box touches the area, other than except. */
    public List<Entity> getEntities(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity != except && entity.getBoundingBox().intersects(area) && filter.test(entity)) {
                out.add(entity);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB area, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            T cast = test.tryCast(entity);
            if (cast != null && entity.getBoundingBox().intersects(area) && filter.test(cast)) {
                out.add(cast);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area) {
        return getEntitiesOfClass(type, area, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
        return getEntities(EntityTypeTest.forClass(type), area, filter);
    }

    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity entity : liveEntities()) {
            if (entity instanceof Player player) {
                out.add(player);
            }
        }
        return out;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player player : players()) {
            if (player.getUUID().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    /** The closest non-spectator player within maxDistance (any distance when it is negative) that passes the filter. */
    public Player getNearestPlayer(double x, double y, double z, double maxDistance, Predicate<Entity> filter) {
        Player nearest = null;
        double best = -1.0D;
        for (Player player : players()) {
            if (player.isSpectator() || filter != null && !filter.test(player)) {
                continue;
            }
            double distance = player.distanceToSqr(x, y, z);
            if ((maxDistance < 0.0D || distance < maxDistance * maxDistance) && (best < 0.0D || distance < best)) {
                nearest = player;
                best = distance;
            }
        }
        return nearest;
    }

    public Player getNearestPlayer(Entity entity, double maxDistance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), maxDistance, null);
    }
}
