// Stand-in for Tensura's DisintegrationEntity: a column of light that hurts every living thing inside it until its life runs out.
package io.github.manasmods.tensura.entity.magic.barrier;

import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class DisintegrationEntity extends Entity {
    /** Ticks between two hits on the entities inside. */
    private static final int HIT_INTERVAL = 10;

    private LivingEntity owner;
    private float size = 1.0F;
    private float height = 1.0F;
    private int life = 100;
    private float damage;

    public DisintegrationEntity(EntityType<? extends DisintegrationEntity> type, Level level) {
        super(type, level);
    }

    public DisintegrationEntity(Level level, LivingEntity owner) {
        this(TensuraEntityTypes.DISINTEGRATION.get(), level);
        this.owner = owner;
    }

    /** Radius of the column. */
    public void setSize(float size) {
        this.size = size;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    /** Ticks the column lasts. */
    public void setLife(int life) {
        this.life = life;
    }

    /** Damage of each hit. */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (tickCount > life) {
            discard();
            return;
        }
        if (tickCount % HIT_INTERVAL != 0) return;
        AABB column = new AABB(getX() - size, getY(), getZ() - size, getX() + size, getY() + height, getZ() + size);
        for (LivingEntity inside : level().getEntitiesOfClass(LivingEntity.class, column, e -> e != owner && e.isAlive())) {
            inside.hurt(damageSources().magic(), damage);
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        size = tag.getFloat("size");
        height = tag.getFloat("height");
        life = tag.getInt("life");
        damage = tag.getFloat("damage");
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putFloat("size", size);
        tag.putFloat("height", height);
        tag.putInt("life", life);
        tag.putFloat("damage", damage);
    }
}
