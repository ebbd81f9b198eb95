// Stand-in for Minecraft's Zombie: a monster that may be a baby and may break doors.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    private static final EntityDataAccessor<Boolean> DATA_BABY_ID =
            SynchedEntityData.defineId(Zombie.class, EntityDataSerializers.BOOLEAN);
    private boolean canBreakDoors;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_BABY_ID, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.FOLLOW_RANGE, 35.0)
                .add(Attributes.MOVEMENT_SPEED, 0.23F)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    @Override
    public boolean isBaby() {
        return entityData.get(DATA_BABY_ID);
    }

    /**
     * Only sets the flag here; Minecraft's Zombie also adds or removes the baby speed bonus on the
     * server.
     */
    public void setBaby(boolean baby) {
        entityData.set(DATA_BABY_ID, baby);
    }

    public boolean canBreakDoors() {
        return canBreakDoors;
    }

    /**
     * Only stores the flag; Minecraft's Zombie also adds or removes its door-breaking goal.
     */
    public void setCanBreakDoors(boolean canBreakDoors) {
        this.canBreakDoors = canBreakDoors;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("IsBaby", isBaby());
        tag.putBoolean("CanBreakDoors", canBreakDoors);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setBaby(tag.getBoolean("IsBaby"));
        setCanBreakDoors(tag.getBoolean("CanBreakDoors"));
    }
}
