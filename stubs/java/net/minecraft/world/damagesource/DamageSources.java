// Stand-in for Minecraft's DamageSources: factories for the vanilla damage sources (the damage types live in a
// small registry here instead of the datapack registry).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private final MappedRegistry<DamageType> damageTypes = new MappedRegistry<>(DamageTypes.REGISTRY);
    private final DamageSource generic;
    private final DamageSource genericKill;
    private final DamageSource magic;

    /**
     * Only the six types registered here resolve, and any other vanilla key throws in typeHolder,
     * whereas the game's data registry holds every vanilla damage type.
     */
    public DamageSources() {
        register(DamageTypes.GENERIC, "generic", 0.0F);
        register(DamageTypes.GENERIC_KILL, "genericKill", 0.0F);
        register(DamageTypes.FELL_OUT_OF_WORLD, "outOfWorld", 0.0F);
        register(DamageTypes.MAGIC, "magic", 0.0F);
        register(DamageTypes.MOB_ATTACK, "mob", 0.1F);
        register(DamageTypes.PLAYER_ATTACK, "player", 0.1F);
        this.generic = source(DamageTypes.GENERIC);
        this.genericKill = source(DamageTypes.GENERIC_KILL);
        this.magic = source(DamageTypes.MAGIC);
    }

    private void register(ResourceKey<DamageType> key, String msgId, float exhaustion) {
        Registry.register(damageTypes, key, new DamageType(msgId, exhaustion));
    }

    public Holder<DamageType> typeHolder(ResourceKey<DamageType> key) {
        return damageTypes.getHolderOrThrow(key);
    }

    public DamageSource source(ResourceKey<DamageType> key) {
        return new DamageSource(typeHolder(key));
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity entity) {
        return new DamageSource(typeHolder(key), entity);
    }

    public DamageSource source(ResourceKey<DamageType> key, Entity directEntity, Entity causingEntity) {
        return new DamageSource(typeHolder(key), directEntity, causingEntity);
    }

    public DamageSource generic() {
        return generic;
    }

    public DamageSource genericKill() {
        return genericKill;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }
}
