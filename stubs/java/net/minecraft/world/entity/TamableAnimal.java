// Stand-in for Minecraft's TamableAnimal: an animal with an owner (UUID), tame flag, sitting pose and sit order.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import io.github.manasmods.tensura.event.TensuraEntityEvents;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal {
    protected static final EntityDataAccessor<Byte> DATA_FLAGS_ID =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    protected static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID =
            SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final int FLAG_SITTING = 1;
    private static final int FLAG_TAME = 4;
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }

    private void setFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isTame() {
        return (entityData.get(DATA_FLAGS_ID) & FLAG_TAME) != 0;
    }

    /**
     * The second argument is ignored here; Minecraft's setTame also runs applyTamingSideEffects
     * when it is true.
     */
    public void setTame(boolean tame, boolean applyTamingSideEffects) {
        setFlag(FLAG_TAME, tame);
    }

    public boolean isInSittingPose() {
        return (entityData.get(DATA_FLAGS_ID) & FLAG_SITTING) != 0;
    }

    public void setInSittingPose(boolean sitting) {
        setFlag(FLAG_SITTING, sitting);
    }

    public boolean isOrderedToSit() {
        return orderedToSit;
    }

    public void setOrderedToSit(boolean orderedToSit) {
        this.orderedToSit = orderedToSit;
    }

    @Nullable
    public UUID getOwnerUUID() {
        return entityData.get(DATA_OWNERUUID_ID).orElse(null);
    }

    public void setOwnerUUID(@Nullable UUID uuid) {
        entityData.set(DATA_OWNERUUID_ID, Optional.ofNullable(uuid));
    }

    @Nullable
    public LivingEntity getOwner() {
        UUID uuid = getOwnerUUID();
        return uuid == null ? null : level().getPlayerByUUID(uuid);
    }

    /**
     * Unlike Minecraft, no tame-animal advancement trigger fires for a server player.
     */
    public void tame(Player player) {
        setTame(true, true);
        setOwnerUUID(player.getUUID());
        // Tensura hooks the end of taming and posts its post-tame event.
        TensuraEntityEvents.POST_TAME_EVENT.invoker().postTame(this, player);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (getOwnerUUID() != null) {
            tag.putUUID("Owner", getOwnerUUID());
        }
        tag.putBoolean("Sitting", orderedToSit);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("Owner")) {
            setOwnerUUID(tag.getUUID("Owner"));
            setTame(true, false);
        } else {
            setOwnerUUID(null);
            setTame(false, false);
        }
        this.orderedToSit = tag.getBoolean("Sitting");
        setInSittingPose(orderedToSit);
    }
}
