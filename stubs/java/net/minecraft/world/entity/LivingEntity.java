// Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment (with its attribute modifiers), hands,
// damage (hurt cooldown, armour) and death (through NeoForge's LivingIncomingDamageEvent and LivingDeathEvent),
// animation fields, and a walk on the flat ground at y 64 (friction, gravity above it; no collision).
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    protected static final int LIVING_ENTITY_FLAG_IS_USING = 1;
    protected static final int LIVING_ENTITY_FLAG_OFF_HAND = 2;
    protected static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID =
            SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Only these four damage types skip armour in this stub. The game reads the bypasses_armor
     * tag, which lists more, drowning and starving among them.
     */
    private static final List<ResourceKey<DamageType>> BYPASSES_ARMOR =
            List.of(DamageTypes.GENERIC, DamageTypes.GENERIC_KILL, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.MAGIC);
    /** The flat world's ground: nothing falls below it (an entity already lower stays at its height). */
    private static final double GROUND_Y = 64.0;

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new HashMap<>();
    /** What each slot held at the last equipment check, whose attribute modifiers the entity carries. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public boolean swinging;
    public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
    public int swingTime;
    public int hurtTime;
    public int invulnerableTime;
    protected float lastHurt;
    public int hurtDuration;
    public int deathTime;
    public float oAttackAnim;
    public float attackAnim;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    protected boolean jumping;
    public float zza;
    private float speed;
    protected boolean dead;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        // As in the game, health starts from the max-health attribute instance (created here).
        this.setHealth((float) this.getAttribute(Attributes.MAX_HEALTH).getValue());
        this.yHeadRot = this.getYRot();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    /**
     * The game's list is longer: it also has attributes such as max absorption, step height and
     * gravity, which this stub leaves out.
     */
    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR)
                .add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.SCALE)
                .add(Attributes.ATTACK_KNOCKBACK);
    }

    // ---- attributes and health ----

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    protected void onAttributeUpdated(Holder<Attribute> attribute) {
        if (attribute.equals(Attributes.MAX_HEALTH)) {
            if (getHealth() > getMaxHealth()) {
                setHealth(getMaxHealth());
            }
        } else if (attribute.equals(Attributes.SCALE)) {
            refreshDimensions();
        }
    }

    private void refreshDirtyAttributes() {
        if (attributes.getAttributesToUpdate().isEmpty()) {
            return;
        }
        for (AttributeInstance instance : new ArrayList<>(attributes.getAttributesToUpdate())) {
            onAttributeUpdated(instance.getAttribute());
        }
        attributes.getAttributesToUpdate().clear();
    }

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    /**
     * No LivingHealEvent is posted here, unlike NeoForge's heal, so nothing can change or cancel
     * the amount.
     */
    public void heal(float amount) {
        if (getHealth() > 0.0F) {
            setHealth(getHealth() + amount);
        }
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    // ---- dimensions ----

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose).scale(getScale());
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions();
    }

    // ---- rotation ----

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    // ---- effects ----

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    /**
     * An effect is stored here without the game's canBeAffected check, NeoForge's effect events or
     * the effect's own attribute modifiers. The game adds those modifiers when the effect starts
     * and takes them off when it ends.
     */
    public boolean addEffect(MobEffectInstance instance) {
        MobEffectInstance existing = activeEffects.get(instance.getEffect());
        if (existing == null) {
            activeEffects.put(instance.getEffect(), instance);
            return true;
        }
        return existing.update(instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return activeEffects.remove(effect) != null;
    }

    protected void tickEffects() {
        Iterator<MobEffectInstance> it = activeEffects.values().iterator();
        while (it.hasNext()) {
            MobEffectInstance instance = it.next();
            if (!instance.tick(this)) {
                it.remove();
            }
        }
    }

    // ---- equipment and hands ----

    public abstract ItemStack getItemBySlot(EquipmentSlot slot);

    public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

    public abstract Iterable<ItemStack> getArmorSlots();

    public abstract HumanoidArm getMainArm();

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /**
     * Unlike the game, a swing already past half its length is not restarted here, and no swing is
     * sent to watching clients.
     */
    public void swing(InteractionHand hand) {
        if (!swinging || swingTime < 0) {
            swingTime = -1;
            swinging = true;
            swingingArm = hand;
        }
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    protected void setLivingEntityFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_LIVING_ENTITY_FLAGS);
        entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (set ? flags | flag : flags & ~flag));
    }

    public boolean isUsingItem() {
        return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_IS_USING) != 0;
    }

    public InteractionHand getUsedItemHand() {
        return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_OFF_HAND) != 0
                ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            useItemRemaining = stack.getUseDuration(this);
            setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
            setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
        }
    }

    /**
     * Counts the use down while the used hand still holds the item, and finishes it when the count reaches exactly 0 (an
     * item with no use time counts below 0 and is never finished); stops using when the hand no longer holds it.
     */
    protected void updatingUsingItem() {
        if (isUsingItem()) {
            if (ItemStack.isSameItem(getItemInHand(getUsedItemHand()), useItem)) {
                useItem = getItemInHand(getUsedItemHand());
                // Reaching zero only stops the use here. The game instead completes it, calling
                // the item's finishUsingItem and putting the result in the hand.
                if (--useItemRemaining == 0) {
                    stopUsingItem();
                }
            } else {
                stopUsingItem();
            }
        }
    }

    public void stopUsingItem() {
        setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public int getTicksUsingItem() {
        return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
    }

    // ---- combat ----

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = tickCount;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public void setLastHurtMob(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
    }

    public boolean canAttack(LivingEntity target) {
        return !(target instanceof Player && level().getDifficulty() == Difficulty.PEACEFUL) && target.canBeSeenAsEnemy();
    }

    public boolean canBeSeenAsEnemy() {
        return !isInvulnerable() && canBeSeenByAnyone();
    }

    public boolean canBeSeenByAnyone() {
        return !isSpectator() && isAlive();
    }

    /** How far others see this entity, as a share of their range: less when sneaking, much less when invisible. */
    public double getVisibilityPercent(@Nullable Entity looker) {
        // The looker is ignored in this stub. The game halves the share when this entity wears the
        // looker's kind of mob head.
        double percent = isShiftKeyDown() ? 0.8 : 1.0;
        if (isInvisible()) {
            int worn = 0;
            int slots = 0;
            for (ItemStack stack : getArmorSlots()) {
                slots++;
                worn += stack.isEmpty() ? 0 : 1;
            }
            percent *= 0.7 * Math.max(0.1, slots == 0 ? 0.0 : (double) worn / slots);
        }
        return percent;
    }

    /**
     * Posts LivingIncomingDamageEvent; unless cancelled or spent on the hurt cooldown, takes the event's amount off the
     * health and dies at zero. The attacker (the source's entity) is remembered as the last to hurt this one.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // This stub skips shields, knockback, hurt sounds, the Resistance effect, enchantment
        // protection and absorption hearts, all of which the game applies to a hit. No damage type
        // skips the hurt cooldown here either.
        if (isInvulnerableTo(source) || level().isClientSide() || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = new LivingIncomingDamageEvent(this, source, amount);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) {
            return false;
        }
        amount = Math.max(0.0F, event.getAmount());
        // Within the first half of the 20 ticks after a hit, only a harder hit lands, and only by what it adds.
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        lastHurt = amount;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerTime = 100;
        }
        dealt = getDamageAfterArmorAbsorb(source, dealt);
        if (dealt > 0.0F) {
            setHealth(getHealth() - dealt);
        }
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Armour takes its share off a hit, unless the damage type goes through armour (the game's bypasses_armor tag). */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float damage) {
        if (BYPASSES_ARMOR.stream().anyMatch(source::is)) {
            return damage;
        }
        float armor = (float) getAttributeValue(Attributes.ARMOR);
        float toughness = (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS);
        float absorbed = Mth.clamp(armor - damage / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F) / 25.0F;
        return damage * (1.0F - absorbed);
    }

    @Override
    public void kill() {
        hurt(damageSources().genericKill(), Float.MAX_VALUE);
    }

    /** Posts LivingDeathEvent; unless cancelled, marks the entity dead and drops its loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) {
            return;
        }
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) {
            return;
        }
        dead = true;
        if (level() instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
        }
        setPose(Pose.DYING);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Only the custom loot drops in this stub. The game also rolls the loot table, drops
        // experience and posts NeoForge's LivingDropsEvent.
        dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** After death the body stays 20 ticks, then is removed (players wait for respawn instead). */
    protected void tickDeath() {
        // Removal comes with no death smoke here. The game broadcasts that event to clients first.
        deathTime++;
        if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) {
            remove(RemovalReason.KILLED);
        }
    }

    // ---- moving ----

    /**
     * Drops the target point down onto the first block that blocks motion, or onto the flat ground at y 64 that walking
     * stands on (see travel), and moves there, unless the entity's box would overlap a solid block or the ground; false
     * (and no move) when there is no ground or no room.
     */
    public boolean randomTeleport(double x, double y, double z, boolean broadcastTeleport) {
        Level level = level();
        BlockPos pos = BlockPos.containing(x, y, z);
        if (!level.isLoaded(pos)) {
            return false;
        }
        double targetY = y;
        boolean found = false;
        while (!found && pos.getY() > level.getMinBuildHeight()) {
            BlockPos below = pos.below();
            if (isSolidGround(level, below)) {
                found = true;
            } else {
                targetY--;
                pos = below;
            }
        }
        if (!found) {
            return false;
        }
        AABB box = getDimensions(getPose()).makeBoundingBox(x, targetY, z);
        for (int bx = (int) Math.floor(box.minX); bx <= (int) Math.floor(box.maxX - 1.0E-7); bx++) {
            for (int by = (int) Math.floor(box.minY); by <= (int) Math.floor(box.maxY - 1.0E-7); by++) {
                for (int bz = (int) Math.floor(box.minZ); bz <= (int) Math.floor(box.maxZ - 1.0E-7); bz++) {
                    if (isSolidGround(level, new BlockPos(bx, by, bz))) {
                        return false;
                    }
                }
            }
        }
        // broadcastTeleport is ignored here. The game broadcasts the teleport when the flag is
        // true, stops a pathfinding mob's navigation and also refuses a spot that holds liquid.
        teleportTo(x, targetY, z);
        return true;
    }

    /** A block that blocks motion, or a place below the flat ground (which is solid all the way down). */
    private static boolean isSolidGround(Level level, BlockPos pos) {
        return pos.getY() < GROUND_Y || level.getBlockState(pos).blocksMotion();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    /** Whether this side moves the entity and runs its AI: the server does. */
    public boolean isEffectiveAi() {
        return !level().isClientSide();
    }

    /** The server's AI step (a mob's goals, navigation and look control); players move on their own client. */
    protected void aiStep() {
        if (isDeadOrDying()) {
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        zza *= 0.98F;
        // The jumping flag is never read in this stub, so setJumping makes no jump, unlike the
        // game's aiStep.
        if (isAlive() && isEffectiveAi() && !(this instanceof Player)) {
            travel(new Vec3(0.0, 0.0, zza));
        }
    }

    protected void serverAiStep() {
    }

    /**
     * Walks by the input turned to the entity's yaw (at its speed on the ground, slowly in the air), then moves by the
     * delta movement: ground friction on the ground, gravity and air drag above it.
     */
    protected void travel(Vec3 input) {
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        double scale = input.lengthSqr() < 1.0E-7 ? 0.0 : (onGround() ? getSpeed() : 0.02F) / Math.max(1.0, input.length());
        double sin = Math.sin(Math.toRadians(getYRot()));
        double cos = Math.cos(Math.toRadians(getYRot()));
        Vec3 motion = getDeltaMovement().add((input.x * cos - input.z * sin) * scale, 0.0, (input.z * cos + input.x * sin) * scale);
        double floor = Math.min(GROUND_Y, getY());
        double y = Math.max(floor, getY() + motion.y);
        setPos(getX() + motion.x, y, getZ() + motion.z);
        setOnGround(y <= floor);
        double dy = (onGround() ? 0.0 : motion.y) - (isNoGravity() ? 0.0 : 0.08);
        setDeltaMovement(motion.x * friction, dy * 0.98, motion.z * friction);
    }

    // ---- sounds (none are played here) ----

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.GENERIC_HURT;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return SoundEvents.GENERIC_DEATH;
    }

    // ---- sight ----

    /** True when no block stops the ray from this entity's eyes to the other's (within 128 blocks). */
    public boolean hasLineOfSight(Entity entity) {
        if (entity.level() != level()) {
            return false;
        }
        Vec3 from = getEyePosition();
        Vec3 to = entity.getEyePosition();
        if (to.distanceTo(from) > 128.0) {
            return false;
        }
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType()
                == HitResult.Type.MISS;
    }

    // ---- tick ----

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        oAttackAnim = attackAnim;
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (lastHurtMob != null && !lastHurtMob.isAlive()) {
            lastHurtMob = null;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            setLastHurtByMob(null);
        }
        if (!level().isClientSide()) {
            tickEffects();
            detectEquipmentUpdates();
        }
        refreshDirtyAttributes();
        updatingUsingItem();
        updateSwingTime();
        if (!isRemoved()) {
            aiStep();
        }
        if (dead && isDeadOrDying()) {
            tickDeath();
        }
    }

    /** A changed slot takes the old stack's attribute modifiers off and puts the new stack's on. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (!ItemStack.matches(last, now)) {
                last.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                    }
                });
                now.forEachModifier(slot, (attribute, modifier) -> {
                    AttributeInstance instance = getAttribute(attribute);
                    if (instance != null) {
                        instance.removeModifier(modifier.id());
                        instance.addTransientModifier(modifier);
                    }
                });
                lastEquipment.put(slot, now.copy());
            }
        }
    }

    /**
     * The swing lasts a fixed 6 ticks here. In the game, Haste shortens it and Mining Fatigue
     * lengthens it.
     */
    protected void updateSwingTime() {
        if (swinging) {
            swingTime++;
            if (swingTime >= 6) {
                swingTime = 0;
                swinging = false;
            }
        } else {
            swingTime = 0;
        }
        attackAnim = swingTime / 6.0F;
    }

    // ---- save and load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // The game also saves absorption, the hurt-by timestamp and the brain, none of which this
        // stub keeps.
        tag.putFloat("Health", getHealth());
        tag.putShort("HurtTime", (short) hurtTime);
        tag.putShort("DeathTime", (short) deathTime);
        tag.put("Attributes", attributes.save());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) {
                list.add(instance.save());
            }
            tag.put("active_effects", list);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Attributes", Tag.TAG_LIST)) {
            attributes.load(tag.getList("Attributes", Tag.TAG_COMPOUND));
        }
        if (tag.contains("active_effects", Tag.TAG_LIST)) {
            ListTag list = tag.getList("active_effects", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance instance = MobEffectInstance.load(list.getCompound(i));
                if (instance != null) {
                    activeEffects.put(instance.getEffect(), instance);
                }
            }
        }
        if (tag.contains("Health", Tag.TAG_ANY_NUMERIC)) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getShort("HurtTime");
        deathTime = tag.getShort("DeathTime");
    }
}
