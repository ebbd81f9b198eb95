/*
 * A player-shaped mob whose stats, name, weapon, behavior, boss bar and loot come from a profile
 * looked up by a synced profile id. On the server, each tick applies the profile once, updates the
 * boss bar and clears owner links that the profile forbids. Targeting depends on the profile's
 * behavior string and on whether a creature's race reads as majin. Calls into the Tensura and
 * ManasCore mods go through reflection, and any failure there is ignored. On death, loot comes
 * only from the profile's drop pools.
 */
package dev.gartetec.nightmareutils.entity;

import dev.gartetec.nightmareutils.api.otherworlder.MobSkillSpawnListApi;
import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;
import dev.gartetec.nightmareutils.config.NightmareUtilsGameRules;
import dev.gartetec.nightmareutils.service.OtherworlderProfileService;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;

import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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

public class NightmareOtherworlderEntity extends PlayerLikeEntity {
    public static final String SPAWN_PARTICLE_GUARD_UNTIL = "nightmareutils_spawn_particle_guard_until";

    /**
     * The profile id is synced data so the client also knows it, which getTextureLocation needs to
     * pick the skin.
     */
    private static final EntityDataAccessor<String> PROFILE_ID =
            SynchedEntityData.defineId(NightmareOtherworlderEntity.class, EntityDataSerializers.STRING);

    /**
     * The boss bar starts with an empty title; applyProfileIfNeeded gives it the display name, and
     * only players who see a boss-profile entity are added to it.
     */
    private final ServerBossEvent boss = new ServerBossEvent(Component.literal(""), BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.NOTCHED_20);
    /**
     * Saved to NBT so a reloaded entity is not set up again, which would reset its health to full
     * and grant its skills once more.
     */
    private boolean initialized;

    public NightmareOtherworlderEntity(EntityType<? extends PlayerLikeEntity> type, Level level) {
        super(type, level);
        // Only ground navigation can open doors, so other navigation types are left as they are.
        if (this.getNavigation() instanceof GroundPathNavigation groundNav) {
            groundNav.setCanOpenDoors(true);
        }
    }

    /**
     * Base attributes; applyProfileIfNeeded replaces max health and armor when the profile gives
     * positive values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(PROFILE_ID, "");
    }

    public String profileId() {
        return this.entityData.get(PROFILE_ID);
    }

    public void setProfileId(String id) {
        // Null becomes "", the same as the default, so profile lookups always get a string.
        this.entityData.set(PROFILE_ID, id == null ? "" : id);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) return;
        applyProfileIfNeeded();
        updateBossBar();
        enforceOwnerAndCharmRules();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Only a server-side hit that actually did damage can trigger retaliation.
        if (!hurt || this.level().isClientSide()) return hurt;

        String behavior = resolveBehavior();
        // Neutral mobs do not pick targets by themselves, so a hit is what makes them fight back
        // at the attacker.
        if (!"neutral".equalsIgnoreCase(behavior)) return hurt;

        if (source.getEntity() instanceof LivingEntity living) {
            this.setTarget(living);
        }
        return hurt;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Lower numbers are higher priority: staying afloat comes first, then melee, then
        // wandering and looking around.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.1D, false));
        this.goalSelector.addGoal(2, new WaterAvoidingRandomStrollGoal(this, 0.95D));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(4, new RandomLookAroundGoal(this));

        // Targets are tried in this order: whoever hurt it, then players, then other mobs, each
        // filtered by the profile's behavior.
        this.targetSelector.addGoal(0, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(1, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                target -> target instanceof Player p && shouldTargetPlayer(p)));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                target -> target instanceof Mob m && shouldTargetMob(m)));
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("NightmareProfile", profileId());
        tag.putBoolean("NightmareInit", initialized);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setProfileId(tag.getString("NightmareProfile"));
        initialized = tag.getBoolean("NightmareInit");
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        if (profile == null) return;

        // Each dropPool entry rolls on its own, so several can drop, while each incompatible pool
        // gives at most one item.
        Random random = new Random();
        if (profile.dropPool != null) {
            for (OtherworlderProfile.DropEntry drop : profile.dropPool) {
                tryDrop(level, drop, random);
            }
        }

        if (profile.incompatibleDropPools != null) {
            for (OtherworlderProfile.IncompatibleDropPool pool : profile.incompatibleDropPools) {
                chooseSingleDrop(level, pool, random);
            }
        }
    }

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (isBossProfile()) {
            boss.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        boss.removePlayer(player);
    }

    private void applyProfileIfNeeded() {
        // If there is no profile for the id yet, initialized stays false, and the setup is tried
        // again on the next tick.
        if (initialized) return;
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        if (profile == null) return;

        // Test profiles remove the entity at once unless the test game rule is on.
        if (profile.testEntity && !level().getGameRules().getBoolean(NightmareUtilsGameRules.NIGHTMARE_UTILS_TEST)) {
            discard();
            return;
        }

        if (profile.maxHealth > 0) {
            this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(profile.maxHealth);
            // Health is set after the new maximum so the mob spawns at full health.
            this.setHealth(this.getMaxHealth());
        }
        if (profile.armor > 0) {
            this.getAttribute(Attributes.ARMOR).setBaseValue(profile.armor);
        }
        if (profile.displayName != null && !profile.displayName.isBlank()) {
            this.setCustomName(Component.literal(profile.displayName));
            this.setCustomNameVisible(true);
            boss.setName(this.getDisplayName());
        }
        if (profile.weaponItemId != null) {
            ResourceLocation weaponId = ResourceLocation.tryParse(profile.weaponItemId);
            if (weaponId != null) {
                Item item = BuiltInRegistries.ITEM.get(weaponId);
                // An unknown item id makes the registry return air, so no weapon is given.
                if (item != Items.AIR) {
                    this.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
                }
            }
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // All equipment drop chances are zero, so the weapon and armor are not dropped on
            // death.
            this.setDropChance(slot, 0.0F);
        }

        MobSkillSpawnListApi.grantFromProfile(this, profile);
        trySetEnergyFromEp(profile.minEp, profile.maxEp);
        // Stores the game time 240 ticks from now in persistent data under
        // SPAWN_PARTICLE_GUARD_UNTIL.
        this.getPersistentData().putLong(SPAWN_PARTICLE_GUARD_UNTIL, level().getGameTime() + 240L);
        initialized = true;
    }

    private void updateBossBar() {
        if (!isBossProfile()) return;
        // Progress is health as a fraction of max health; for example, 30 of 40 gives 0.75.
        boss.setProgress(this.getHealth() / this.getMaxHealth());
        // The profile is not null here because isBossProfile has just found it.
        String color = OtherworlderProfileService.get(profileId()).bossBarColor;
        if (color != null) boss.setColor(BossEvent.BossBarColor.byName(color.toLowerCase(Locale.ROOT)));
    }

    private boolean isBossProfile() {
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        return profile != null && profile.bossBar;
    }

    private String resolveBehavior() {
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        // A missing profile or an empty behavior counts as neutral; any other value is lowercased
        // and trimmed before it is compared.
        if (profile == null || profile.behavior == null || profile.behavior.isBlank()) return "neutral";
        return profile.behavior.toLowerCase(Locale.ROOT).trim();
    }

    private boolean shouldTargetPlayer(Player player) {
        if (player == null || !player.isAlive()) return false;
        String behavior = resolveBehavior();
        // Behavior strings other than these three, including neutral, give false, so those mobs
        // only fight back through hurt.
        return switch (behavior) {
            case "hostile" -> true;
            case "demonic" -> !isMajin(player);
            case "holy" -> isMajin(player);
            default -> false; // neutral starts passive
        };
    }

    private boolean shouldTargetMob(Mob mob) {
        if (mob == null || mob == this || !mob.isAlive()) return false;
        String behavior = resolveBehavior();
        return switch (behavior) {
            // Hostile mobs attack every mob except other player-like entities.
            case "hostile" -> !(mob instanceof PlayerLikeEntity);
            case "holy" -> isMajin(mob);
            case "demonic" -> !isMajin(mob);
            default -> false; // neutral starts passive
        };
    }

    private boolean isMajin(LivingEntity entity) {
        try {
            Class<?> raceApi = Class.forName("io.github.manasmods.manascore.race.api.RaceAPI");
            Object storage = raceApi.getMethod("getRaceFrom", LivingEntity.class).invoke(null, entity);
            var raceOptional = (Optional<?>) storage.getClass().getMethod("getRace").invoke(storage);
            if (raceOptional.isEmpty()) return false;
            Object raceInstance = raceOptional.get();

            // name heuristic
            String idLike = String.valueOf(raceInstance).toLowerCase(Locale.ROOT);
            if (idLike.contains("majin")) return true;

            // attempt to read typed race value if available
            try {
                // Otherwise the method reads a nested race value through getRace and checks its
                // name; a missing method or a null value counts as not majin.
                Object raceEnum = raceInstance.getClass().getMethod("getRace").invoke(raceInstance);
                if (raceEnum == null) return false;
                String enumName = String.valueOf(raceEnum).toLowerCase(Locale.ROOT);
                return enumName.contains("majin");
            } catch (Throwable ignored) {
                return false;
            }
        } catch (Throwable ignored) {
            return false;
        }
    }

    private void enforceOwnerAndCharmRules() {
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        if (profile == null) return;

        // This runs every tick, so any owner set by naming or charming is cleared again on the
        // next tick.
        if (!profile.nameable || !profile.charmable) {
            try {
                Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
                Object existence = storages.getMethod("getExistenceFrom", LivingEntity.class).invoke(null, this);

                if (!profile.nameable) {
                    // The argument is wrapped in an Object array so that invoke receives one null
                    // argument and not a null array of arguments.
                    existence.getClass().getMethod("setPermanentOwner", UUID.class).invoke(existence, new Object[]{null});
                }
                if (!profile.charmable) {
                    existence.getClass().getMethod("setTemporaryOwner", UUID.class).invoke(existence, new Object[]{null});
                    existence.getClass().getMethod("setSummoner", UUID.class).invoke(existence, new Object[]{null});
                }
                existence.getClass().getMethod("markDirty").invoke(existence);
            } catch (Throwable ignored) {
            }
        }
    }

    private void tryDrop(ServerLevel level, OtherworlderProfile.DropEntry drop, Random random) {
        if (drop == null || drop.itemId == null || drop.itemId.isBlank()) return;
        // Chance is clamped to 0..1; a chance above 1 acts as 1, and a roll above the chance skips
        // the drop.
        double chance = Math.max(0.0D, Math.min(1.0D, drop.chance));
        if (random.nextDouble() > chance) return;
        ResourceLocation id = ResourceLocation.tryParse(drop.itemId);
        if (id == null) return;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == Items.AIR) return;
        // A count of zero or less still drops one item.
        ItemStack stack = new ItemStack(item, Math.max(1, drop.count));
        this.spawnAtLocation(stack, 0.0F);
    }

    private void trySetEnergyFromEp(double minEp, double maxEp) {
        double ep = 0.0D;
        if (minEp > 0.0D || maxEp > 0.0D) {
            // The range is at least 1 wide; for example, min 100 and max 300 give 100 up to but
            // not including 300, while min 50 and max 50 give 50 up to but not including 51.
            ep = minEp + getRandom().nextDouble() * Math.max(1.0D, maxEp - minEp);
        }
        // With both bounds zero or less, or if the roll still comes out at zero or less, no energy
        // is set.
        if (ep <= 0.0D) return;

        try {
            Class<?> energy = Class.forName("io.github.manasmods.tensura.util.EnergyHelper");
            energy.getMethod("setBaseMaxEP", LivingEntity.class, double.class).invoke(null, this, ep);
            // Max aura and max magicule each get half of the rolled EP.
            energy.getMethod("setMaxAura", LivingEntity.class, double.class).invoke(null, this, ep / 2.0D);
            energy.getMethod("setMaxMagicule", LivingEntity.class, double.class).invoke(null, this, ep / 2.0D);

            Class<?> storages = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages");
            Object existence = storages.getMethod("getExistenceFrom", LivingEntity.class).invoke(null, this);
            existence.getClass().getMethod("setEP", double.class).invoke(existence, ep);
            existence.getClass().getMethod("setAura", double.class).invoke(existence, ep / 2.0D);
            existence.getClass().getMethod("setMagicule", double.class).invoke(existence, ep / 2.0D);
            existence.getClass().getMethod("markDirty").invoke(existence);
        } catch (Throwable ignored) {
        }
    }

    protected SoundEvent getAmbientSound() {
        return SoundEvents.PLAYER_BREATH;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    protected SoundEvent getDeathSound() {
        return SoundEvents.PLAYER_DEATH;
    }

    public ResourceLocation getTextureLocation() {
        OtherworlderProfile profile = OtherworlderProfileService.get(profileId());
        if (profile != null && profile.texture != null) {
            ResourceLocation parsed = ResourceLocation.tryParse(profile.texture);
            // Falls back to the Steve skin when there is no profile, no texture, or a texture
            // string that fails to parse.
            return parsed != null ? parsed : ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/steve.png");
        }
        return ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/steve.png");
    }

    private void chooseSingleDrop(ServerLevel level, OtherworlderProfile.IncompatibleDropPool pool, Random random) {
        if (pool == null || pool.entries == null || pool.entries.isEmpty()) return;
        double total = 0.0D;
        for (OtherworlderProfile.DropEntry e : pool.entries) {
            // Negative chances count as zero weight, so those entries can never be picked.
            total += Math.max(0.0D, e.chance);
        }
        if (total <= 0.0D) return;

        // Weighted pick: with chances 1 and 3 the total is 4, a roll up to 1 picks the first
        // entry, and a higher roll picks the second.
        double roll = random.nextDouble() * total;
        double acc = 0.0D;
        for (OtherworlderProfile.DropEntry e : pool.entries) {
            acc += Math.max(0.0D, e.chance);
            if (roll <= acc) {
                // The picked entry then rolls its own clamped chance in tryDrop, so a picked entry
                // with chance 0.5 drops only half the time.
                tryDrop(level, e, random);
                return;
            }
        }
    }
}
