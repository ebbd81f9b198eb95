/*
 * Defines a player-shaped boss mob that exists only while the NIGHTMARE_UTILS_TEST game rule is
 * on; otherwise it removes itself on its next server tick. On its first server tick it names
 * itself, fills its health, equips a weapon, grants skills through a profile and rolls energy
 * values, then sets a persistent flag so this setup runs once. Every server tick it also clears
 * ownership and naming through reflective calls into Tensura storage, and it updates a red boss
 * bar shown to the players who track it. Targeting goes after players and mobs whose race reads as
 * majin, and death drops diamond blocks plus random extra items.
 */
package dev.gartetec.nightmareutils.entity;

import dev.gartetec.nightmareutils.api.otherworlder.MobSkillSpawnListApi;
import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ShinroNakubaMaximumEntity extends PlayerLikeEntity {
    /**
     * Persistent-data key whose true value marks that bootstrap has already run for this entity.
     */
    private static final String INIT_TAG = "nightmareutils_shinro_init";
    /**
     * Persistent-data key holding a game time, written by bootstrap as the spawn time plus 240
     * ticks.
     */
    public static final String SPAWN_PARTICLE_GUARD_UNTIL = "nightmareutils_spawn_particle_guard_until";

    /**
     * Boss bar with 20 notches; players are added and removed as they start and stop tracking the
     * entity, and its progress is refreshed each server tick.
     */
    private final ServerBossEvent boss = new ServerBossEvent(Component.literal("Shinro Nakuba"),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_20);

    public ShinroNakubaMaximumEntity(EntityType<? extends PlayerLikeEntity> type, Level level) {
        super(type, level);
        // Only ground navigation can be told to open doors, so other navigation types are left
        // unchanged.
        if (this.getNavigation() instanceof GroundPathNavigation nav) {
            nav.setCanOpenDoors(true);
        }
    }

    /**
     * Base attributes for the entity type, such as 10,000 health and 80 attack damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 10_000D)
                .add(Attributes.ARMOR, 100.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.28D)
                .add(Attributes.ATTACK_DAMAGE, 80.0D)
                .add(Attributes.FOLLOW_RANGE, 96D);
    }

    @Override
    public void tick() {
        super.tick();
        // All of the logic below runs only on the server, since it discards the entity, writes
        // persistent data and drives the boss bar.
        if (this.level().isClientSide()) return;
        // The game rule is read on every tick, so turning it off removes any existing instance on
        // its next tick, not only new spawns.
        if (!this.level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            this.discard();
            return;
        }
        CompoundTag persistent = this.getPersistentData();
        // The flag is stored in persistent data after bootstrap succeeds, so setup is not repeated
        // for the same entity on later ticks.
        if (!persistent.getBoolean(INIT_TAG)) {
            bootstrap();
            persistent.putBoolean(INIT_TAG, true);
        }
        // Reapplied every tick, so any owner, summoner or nameable state set since the last tick
        // is cleared again.
        enforceNoNameNoCharm();
        // The bar shows the fraction of health left; for example 2,500 of 10,000 health gives
        // 0.25.
        boss.setProgress(this.getHealth() / this.getMaxHealth());
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hit = super.hurt(source, amount);
        if (hit && !this.level().isClientSide() && "neutral".equals(resolveBehavior()) && source.getEntity() instanceof LivingEntity living) {
            this.setTarget(living);
        }
        return hit;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower numbers take priority: floating in water comes first, then melee at 1.2x speed,
        // then wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.2D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Retaliation against whatever hurt the entity comes before the player and mob searches.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        // Arguments are a random check interval of 10, must see the target, need not reach it; the
        // predicate narrows candidates through shouldTargetPlayer.
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                livingEntity -> livingEntity instanceof Player player && shouldTargetPlayer(player)));
        // The same search over mobs, filtered by shouldTargetMob, which also excludes this entity
        // itself.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                livingEntity -> livingEntity instanceof Mob mob && shouldTargetMob(mob)));
    }

    @Override
    public void startSeenByPlayer(ServerPlayer serverPlayer) {
        super.startSeenByPlayer(serverPlayer);
        boss.addPlayer(serverPlayer);
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer serverPlayer) {
        super.stopSeenByPlayer(serverPlayer);
        boss.removePlayer(serverPlayer);
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel world, DamageSource source, boolean causedByPlayer) {
        // A fresh Random is created on each death, and each roll below is made on its own.
        Random random = new Random();

        // Guaranteed loot
        this.spawnAtLocation(new ItemStack(Items.DIAMOND_BLOCK, 3), 0.0F);

        // 10% -> Cooked Salmon x5
        if (random.nextDouble() < 0.10D) {
            this.spawnAtLocation(new ItemStack(Items.COOKED_SALMON, 5), 0.0F);
        }

        // 20% -> pure_magisteel_ore x3
        Item pureOre = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("tensura", "pure_magisteel_ore"));
        // An unregistered id resolves to air in the item registry, so the drop is skipped when
        // that mod item is absent.
        if (pureOre != Items.AIR && random.nextDouble() < 0.20D) {
            this.spawnAtLocation(new ItemStack(pureOre, 3), 0.0F);
        }

        // 90% -> tensura:moonlight, otherwise 10% -> tensura:dead_end_rainbow
        if (random.nextDouble() < 0.90D) {
            dropItemMaybe("tensura:moonlight");
        } else if (random.nextDouble() < 0.10D) {
            dropItemMaybe("tensura:dead_end_rainbow");
        }
    }

    private void bootstrap() {
        // Gives the entity its boss name in place of any default name, shown above its head.
        this.setCustomName(Component.literal("Shinro Nakuba"));
        this.setCustomNameVisible(true);
        // Health is set to the maximum here because the attribute maximum applies only after
        // creation.
        this.setHealth(this.getMaxHealth());

        trySetWeapon("trnightmare:nodens_scythe");
        OtherworlderProfile profile = new OtherworlderProfile();
        profile.skillNameTokens = List.of("resistance", "nullification", "manipulation", "domination", "transform", "haki");
        profile.skillIds = List.of("tensura:pride", "nightmareutils:sentient", "nightmareutils:sentientdisintegrate");
        profile.skillIds = List.of("tensura:pride", "tensura:gluttony", "tensura:martial_master", "nightmareutils:sentient", "nightmareutils:sentientdisintegrate");
        profile.behavior = "holy";
        // The skill tokens, the skill id list and the behavior set on the profile are handed to
        // the skill API, which grants them to this entity.
        MobSkillSpawnListApi.grantFromProfile(this, profile);
        trySetEpRange(10_000_000D, 15_000_000D);

        // 240 ticks is 12 seconds at the normal 20 ticks per second.
        this.getPersistentData().putLong(SPAWN_PARTICLE_GUARD_UNTIL, this.level().getGameTime() + 240L);

        // Zero drop chance in every slot keeps the equipped weapon and any other gear out of the
        // death loot, which is handled by dropCustomDeathLoot.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            this.setDropChance(slot, 0.0F);
        }
    }

    private void enforceNoNameNoCharm() {
        try {
            // Reached only through reflection, so the class compiles and runs without these
            // storage types; any missing class, method or failed call is swallowed and the tick
            // goes on.
            Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Object existence = storages.getMethod("getExistenceFrom", LivingEntity.class).invoke(null, this);

            // Clears the permanent owner, temporary owner and summoner, then marks the entity as
            // not nameable, and finally marks the storage dirty.
            existence.getClass().getMethod("setPermanentOwner", UUID.class).invoke(existence, (UUID) null);
            existence.getClass().getMethod("setTemporaryOwner", UUID.class).invoke(existence, (UUID) null);
            existence.getClass().getMethod("setSummoner", UUID.class).invoke(existence, (UUID) null);
            existence.getClass().getMethod("setNameable", boolean.class).invoke(existence, false);
            existence.getClass().getMethod("markDirty").invoke(existence);
        } catch (Throwable ignored) {
        }
    }

    private void trySetWeapon(String id) {
        // tryParse returns null for a malformed id, in which case no weapon is set.
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null) return;
        Item item = BuiltInRegistries.ITEM.get(key);
        if (item != Items.AIR) {
            this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        }
    }

    private void trySetEpRange(double min, double max) {
        try {
            Class<?> energyHelper = Class.forName("io.github.manasmods.tensura.util.EnergyHelper");
            // Picks a value between min and max; with 10,000,000 and 15,000,000 and a roll of 0.4
            // it gives 12,000,000. Math.max keeps the span at least 1.
            double epValue = min + this.getRandom().nextDouble() * Math.max(1.0D, (max - min));
            energyHelper.getMethod("setBaseMaxEP", LivingEntity.class, double.class).invoke(null, this, epValue);
            // Aura and magicule maximums each get half of the rolled value, for example 6,000,000
            // each from 12,000,000.
            energyHelper.getMethod("setMaxAura", LivingEntity.class, double.class).invoke(null, this, epValue / 2.0D);
            energyHelper.getMethod("setMaxMagicule", LivingEntity.class, double.class).invoke(null, this, epValue / 2.0D);

            Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Object existence = storages.getMethod("getExistenceFrom", LivingEntity.class).invoke(null, this);
            // The current EP, aura and magicule are set to the same values as the maximums, so the
            // entity starts full.
            existence.getClass().getMethod("setEP", double.class).invoke(existence, epValue);
            existence.getClass().getMethod("setAura", double.class).invoke(existence, epValue / 2.0D);
            existence.getClass().getMethod("setMagicule", double.class).invoke(existence, epValue / 2.0D);
            existence.getClass().getMethod("markDirty").invoke(existence);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Drops one of the named item, and silently does nothing for a malformed id or an item that is
     * not registered.
     */
    private void dropItemMaybe(String id) {
        ResourceLocation key = ResourceLocation.tryParse(id);
        if (key == null) return;
        Item item = BuiltInRegistries.ITEM.get(key);
        if (item != Items.AIR) {
            this.spawnAtLocation(new ItemStack(item, 1), 0.0F);
        }
    }

    private String resolveBehavior() {
        return "holy";
    }

    private boolean shouldTargetPlayer(Player player) {
        if (player == null || !player.isAlive()) return false;
        String behavior = resolveBehavior();
        if ("hostile".equals(behavior)) return true;
        // With the "holy" behavior that resolveBehavior returns, only living players whose race
        // reads as majin are targeted.
        if ("holy".equals(behavior)) return isMajin(player);
        if ("demonic".equals(behavior)) return !isMajin(player);
        return false;
    }

    private boolean shouldTargetMob(Mob mob) {
        // Dead mobs and this entity itself are never chosen.
        if (mob == null || mob == this || !mob.isAlive()) return false;
        String behavior = resolveBehavior();
        if ("hostile".equals(behavior)) return !(mob instanceof PlayerLikeEntity);
        if ("holy".equals(behavior)) return isMajin(mob);
        if ("demonic".equals(behavior)) return !isMajin(mob);
        return false;
    }

    private boolean isMajin(LivingEntity entity) {
        try {
            Class<?> raceApi = Class.forName("io.github.manasmods.manascore.race.api.RaceAPI");
            Object raceStorage = raceApi.getMethod("getRaceFrom", LivingEntity.class).invoke(null, entity);
            // getRace returns an Optional; an entity with no race is never treated as majin.
            Optional<?> raceOptional = (Optional<?>) raceStorage.getClass().getMethod("getRace").invoke(raceStorage);
            if (raceOptional.isEmpty()) return false;
            Object race = raceOptional.get();
            // The race's string form, in lower case, is checked first for the text "majin".
            String key = String.valueOf(race).toLowerCase(Locale.ROOT);
            if (key.contains("majin")) return true;

            Object rawRace = null;
            try {
                // Falls back to a nested getRace call on the race object; if it is absent or
                // fails, the result is false.
                rawRace = race.getClass().getMethod("getRace").invoke(race);
            } catch (Throwable ignored) {
            }
            if (rawRace == null) return false;
            String raw = String.valueOf(rawRace).toLowerCase(Locale.ROOT);
            return raw.contains("majin");
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // Player sounds for breathing, hurt and death match the player-like look.
        return SoundEvents.PLAYER_BREATH;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    @Override
    public ResourceLocation getTextureLocation() {
        // Skin texture used to render this entity.
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/otherworlders/shinro_nakuba.png");
    }
}
