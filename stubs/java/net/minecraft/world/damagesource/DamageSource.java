// Stand-in for Minecraft's DamageSource: a damage type with the direct and the causing entity.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    @Nullable
    private final Entity causingEntity;
    @Nullable
    private final Entity directEntity;
    @Nullable
    private final Vec3 damageSourcePosition;

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity,
                        @Nullable Vec3 damageSourcePosition) {
        this.type = type;
        this.causingEntity = causingEntity;
        this.directEntity = directEntity;
        this.damageSourcePosition = damageSourcePosition;
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(Holder<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null, null);
    }

    @Nullable
    public Entity getDirectEntity() {
        return directEntity;
    }

    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }

    public String getMsgId() {
        return type.value().msgId();
    }

    public DamageType type() {
        return type.value();
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    /** The death message "death.attack.<msgId>" with the one killed and, when there is one, the entity that did it. */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        // Unlike the game, there is no kill-credit fallback with a ".player" key and no ".item"
        // key for a named weapon; only the plain key is used.
        Entity killer = causingEntity != null ? causingEntity : directEntity;
        String key = "death.attack." + getMsgId();
        return killer == null ? Component.translatable(key, killed.getDisplayName())
                : Component.translatable(key, killed.getDisplayName(), killer.getDisplayName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
