// Stand-in for Minecraft's Entity: identity, position, rotation, flags, names (synced), tags, removal, synced data and
// NBT save/load; no physics.
package net.minecraft.world.entity;

import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    protected static final int FLAG_SHIFT_KEY_DOWN = 1;
    protected static final int FLAG_SPRINTING = 3;
    protected static final int FLAG_SWIMMING = 4;
    protected static final int FLAG_INVISIBLE = 5;
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Pose> DATA_POSE =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.POSE);
    private static final EntityDataAccessor<Optional<Component>> DATA_CUSTOM_NAME =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.OPTIONAL_COMPONENT);
    private static final EntityDataAccessor<Boolean> DATA_CUSTOM_NAME_VISIBLE =
            SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);

    private final EntityType<?> type;
    private int id = ENTITY_COUNTER.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private Level level;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    public boolean noPhysics;
    public float fallDistance;
    /**
     * Plain fields, unlike the game, where no-gravity and silent travel as synced data to clients.
     */
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean wasTouchingWater;
    public int tickCount;
    private final Set<String> tags = new HashSet<>();
    @Nullable
    private CompoundTag persistentData;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private Entity vehicle;
    private ImmutableList<Entity> passengers = ImmutableList.of();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        this.bb = dimensions.makeBoundingBox(Vec3.ZERO);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
        builder.define(DATA_POSE, Pose.STANDING);
        builder.define(DATA_CUSTOM_NAME, Optional.empty());
        builder.define(DATA_CUSTOM_NAME_VISIBLE, false);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.setPos(0.0, 0.0, 0.0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        if (DATA_POSE.equals(accessor)) {
            refreshDimensions();
        }
    }

    // ---- identity ----

    public int getId() {
        return id;
    }

    /** A client's copy of an entity takes the id the server gave it. */
    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    @Nullable
    public MinecraftServer getServer() {
        return level.getServer();
    }

    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    public RandomSource getRandom() {
        return random;
    }

    public DamageSources damageSources() {
        // All entities share one set here, where the game takes damage sources from the entity's
        // level.
        return DAMAGE_SOURCES;
    }

    // ---- position and rotation ----

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = dimensions.makeBoundingBox(position);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        this.xo = this.xOld = getX();
        this.yo = this.yOld = getY();
        this.zo = this.zOld = getZ();
        this.yRotO = yRot;
        this.xRotO = xRot;
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void moveTo(double x, double y, double z) {
        moveTo(x, y, z, yRot, xRot);
    }

    public void moveTo(Vec3 pos) {
        moveTo(pos.x, pos.y, pos.z);
    }

    public void teleportTo(double x, double y, double z) {
        // Moves on either side, unlike the game, which moves only on a server level and also
        // carries passengers along.
        moveTo(x, y, z, yRot, xRot);
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        // Any value is stored, where the game ignores non-finite rotations; setXRot below does the
        // same.
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return 0.0F;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        // Nothing here sets this flag, so it stays false; the game updates it each tick.
        return wasTouchingWater;
    }

    public double distanceTo(Entity other) {
        return Math.sqrt(distanceToSqr(other));
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = getX() - x;
        double dy = getY() - y;
        double dz = getZ() - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public Vec3 getLookAngle() {
        return calculateViewVector(xRot, yRot);
    }

    /** Turns to face the target point from the anchor (feet or eyes). */
    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor.apply(this);
        double dx = target.x - from.x;
        double dy = target.y - from.y;
        double dz = target.z - from.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        setXRot(wrapDegrees((float) -Math.toDegrees(Math.atan2(dy, horizontal))));
        setYRot(wrapDegrees((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F));
        setYHeadRot(getYRot());
        this.xRotO = getXRot();
        this.yRotO = getYRot();
    }

    private static float wrapDegrees(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    // ---- dimensions ----

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        this.bb = dimensions.makeBoundingBox(position);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public float getBbWidth() {
        return dimensions.width();
    }

    public float getBbHeight() {
        return dimensions.height();
    }

    public float getEyeHeight() {
        return dimensions.eyeHeight();
    }

    public double getEyeY() {
        return getY() + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(getX(), getEyeY(), getZ());
    }

    // ---- pose and flags ----

    public Pose getPose() {
        return entityData.get(DATA_POSE);
    }

    public void setPose(Pose pose) {
        entityData.set(DATA_POSE, pose);
    }

    protected boolean getSharedFlag(int flag) {
        return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
    }

    protected void setSharedFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
        entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
    }

    public boolean isShiftKeyDown() {
        return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
    }

    public void setShiftKeyDown(boolean down) {
        setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
    }

    public boolean isSprinting() {
        return getSharedFlag(FLAG_SPRINTING);
    }

    public void setSprinting(boolean sprinting) {
        setSharedFlag(FLAG_SPRINTING, sprinting);
    }

    public boolean isSwimming() {
        return getSharedFlag(FLAG_SWIMMING);
    }

    public void setSwimming(boolean swimming) {
        setSharedFlag(FLAG_SWIMMING, swimming);
    }

    public boolean isInvisible() {
        return getSharedFlag(FLAG_INVISIBLE);
    }

    public void setInvisible(boolean invisible) {
        setSharedFlag(FLAG_INVISIBLE, invisible);
    }

    public boolean isInvisibleTo(Player player) {
        // No team check, unlike the game, where teammates able to see friendly invisibles also see
        // it.
        return isInvisible() && !player.isSpectator();
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlliedTo(Entity other) {
        // Always false; the game answers from the two entities' teams.
        return false;
    }

    // ---- names ----

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        Component customName = getCustomName();
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        // Just the name, without the team formatting and hover text the game adds.
        return getName();
    }

    @Nullable
    public Component getCustomName() {
        return entityData.get(DATA_CUSTOM_NAME).orElse(null);
    }

    public boolean hasCustomName() {
        return getCustomName() != null;
    }

    public void setCustomName(@Nullable Component name) {
        entityData.set(DATA_CUSTOM_NAME, Optional.ofNullable(name));
    }

    public boolean isCustomNameVisible() {
        return entityData.get(DATA_CUSTOM_NAME_VISIBLE);
    }

    public void setCustomNameVisible(boolean visible) {
        entityData.set(DATA_CUSTOM_NAME_VISIBLE, visible);
    }

    public void sendSystemMessage(Component message) {
    }

    /** There is no sound here: playing one has no effect. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    protected int getPermissionLevel() {
        return 0;
    }

    public CommandSourceStack createCommandSourceStack() {
        // Output goes to CommandSource.NULL, where the game makes the entity itself the source, so
        // command feedback to it is dropped.
        return new CommandSourceStack(CommandSource.NULL, position(), level instanceof ServerLevel serverLevel ? serverLevel : null,
                getPermissionLevel(), getName().getString(), getDisplayName(), getServer(), this);
    }

    // ---- tags and persistent data ----

    public Set<String> getTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.size() < 1024 && tags.add(tag);
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    // ---- vehicle and passengers ----

    @Nullable
    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    // ---- life cycle ----

    public void tick() {
        // Only records the old position and counts the tick; the game's base tick also handles
        // fire, fluids, portals and more.
        setOldPosAndRot();
        tickCount++;
    }

    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    /** Invulnerable entities take only the damage types that bypass invulnerability (kill, void). */
    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || invulnerable && !bypassesInvulnerability(source);
    }

    protected static boolean bypassesInvulnerability(DamageSource source) {
        // A fixed pair of types, where the game checks the bypasses_invulnerability damage tag and
        // also lets creative players through.
        return source.is(DamageTypes.GENERIC_KILL) || source.is(DamageTypes.FELL_OUT_OF_WORLD);
    }

    public void kill() {
        remove(RemovalReason.KILLED);
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    @Nullable
    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public final void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void setRemoved(RemovalReason reason) {
        // The first reason sticks; unlike the game, nothing here dismounts riders or removes the
        // entity from its level.
        if (removalReason == null) {
            removalReason = reason;
        }
    }

    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    @Nullable
    public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
        if (stack.isEmpty() || level.isClientSide()) {
            return null;
        }
        // No pickup delay is set, unlike the game, which gives the drop its default delay.
        ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    // ---- save and load ----

    @Nullable
    protected final String getEncodeId() {
        return type.canSerialize() ? EntityType.getKey(type).toString() : null;
    }

    public boolean save(CompoundTag tag) {
        String id = getEncodeId();
        // Any removal blocks saving; the game still saves entities removed for reasons that keep
        // them, such as chunk unloading.
        if (id == null || isRemoved()) {
            return false;
        }
        tag.putString("id", id);
        saveWithoutId(tag);
        return true;
    }

    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.put("Pos", newDoubleList(getX(), getY(), getZ()));
        tag.put("Motion", newDoubleList(deltaMovement.x, deltaMovement.y, deltaMovement.z));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.put("Rotation", rotation);
        tag.putBoolean("OnGround", onGround);
        tag.putBoolean("Invulnerable", invulnerable);
        tag.putUUID("UUID", uuid);
        if (hasCustomName()) {
            // Stored as plain text, so styling is lost on reload; the game stores the name as JSON
            // text.
            tag.putString("CustomName", getCustomName().getString());
        }
        if (isCustomNameVisible()) {
            tag.putBoolean("CustomNameVisible", true);
        }
        if (silent) {
            tag.putBoolean("Silent", true);
        }
        if (noGravity) {
            tag.putBoolean("NoGravity", true);
        }
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) {
                list.add(StringTag.valueOf(t));
            }
            tag.put("Tags", list);
        }
        if (persistentData != null) {
            tag.put("NeoForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
        ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
        ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
        // Motion and position load as stored; the game zeroes motion components above 10 and
        // clamps position to world limits.
        setDeltaMovement(number(motion, 0), number(motion, 1), number(motion, 2));
        setPos(number(pos, 0), number(pos, 1), number(pos, 2));
        setYRot((float) number(rotation, 0));
        setXRot((float) number(rotation, 1));
        setOldPosAndRot();
        this.onGround = tag.getBoolean("OnGround");
        this.invulnerable = tag.getBoolean("Invulnerable");
        if (tag.hasUUID("UUID")) {
            this.uuid = tag.getUUID("UUID");
        }
        if (tag.contains("CustomName", Tag.TAG_STRING)) {
            setCustomName(Component.literal(tag.getString("CustomName")));
        }
        setCustomNameVisible(tag.getBoolean("CustomNameVisible"));
        this.silent = tag.getBoolean("Silent");
        this.noGravity = tag.getBoolean("NoGravity");
        if (tag.contains("Tags", Tag.TAG_LIST)) {
            tags.clear();
            ListTag list = tag.getList("Tags", Tag.TAG_STRING);
            // Reads every entry, where the game stops at 1024 as addTag does.
            for (int i = 0; i < list.size(); i++) {
                tags.add(list.getString(i));
            }
        }
        if (tag.contains("NeoForgeData", Tag.TAG_COMPOUND)) {
            this.persistentData = tag.getCompound("NeoForgeData");
        }
        readAdditionalSaveData(tag);
    }

    protected abstract void readAdditionalSaveData(CompoundTag tag);

    protected abstract void addAdditionalSaveData(CompoundTag tag);

    /** The number at the index, 0 when the list is shorter (as a missing "Pos" loads as the origin). */
    private static double number(ListTag list, int index) {
        return index < list.size() && list.get(index) instanceof NumericTag n ? n.getAsDouble() : 0.0;
    }

    protected static ListTag newDoubleList(double... values) {
        ListTag list = new ListTag();
        for (double v : values) {
            list.add(DoubleTag.valueOf(v));
        }
        return list;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName().getString() + "'/" + id + ", x=" + getX() + ", y=" + getY()
                + ", z=" + getZ() + "]";
    }

    /**
     * Only names the reasons; the game's enum also says whether each reason destroys the entity
     * and whether it still saves.
     */
    public enum RemovalReason {
        KILLED,
        DISCARDED,
        UNLOADED_TO_CHUNK,
        UNLOADED_WITH_PLAYER,
        CHANGED_DIMENSION

    }
}
