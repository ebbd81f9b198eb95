// Stand-in for Minecraft's Mob: goal and target selectors ticked by the server AI step, navigation, look control,
// target, melee reach, equipment with drop chances, no-AI/left-handed/aggressive flags, persistence and finalizeSpawn.
package net.minecraft.world.entity;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID =
            SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
    private static final int MOB_FLAG_NO_AI = 1;
    private static final int MOB_FLAG_LEFTHANDED = 2;
    private static final int MOB_FLAG_AGGRESSIVE = 4;
    protected static final float DEFAULT_EQUIPMENT_DROP_CHANCE = 0.085F;
    private static final double DEFAULT_ATTACK_REACH = Math.sqrt(2.04F) - 0.6F;

    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected LookControl lookControl;
    protected PathNavigation navigation;
    @Nullable
    private LivingEntity target;
    private boolean persistenceRequired;
    private final List<ItemStack> handItems = Arrays.asList(ItemStack.EMPTY, ItemStack.EMPTY);
    private final List<ItemStack> armorItems = Arrays.asList(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY);
    protected final float[] handDropChances = new float[2];
    protected final float[] armorDropChances = new float[4];

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(handDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        Arrays.fill(armorDropChances, DEFAULT_EQUIPMENT_DROP_CHANCE);
        this.lookControl = new LookControl(this);
        this.navigation = createNavigation(level);
        if (level != null && !level.isClientSide()) {
            registerGoals();
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() {
        return navigation;
    }

    public LookControl getLookControl() {
        return lookControl;
    }

    // ---- target ----

    @Nullable
    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }

    /** The target's box touches this mob's box widened by the attack reach. */
    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getBoundingBox().inflate(DEFAULT_ATTACK_REACH, 0.0, DEFAULT_ATTACK_REACH).intersects(target.getBoundingBox());
    }

    public boolean doHurtTarget(Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Unlike the game, only the attack-damage attribute is dealt. There is no weapon
        // enchantment damage, no knockback from the attack knockback attribute and no post-attack
        // enchantment effect.
        boolean hurt = target.hurt(damageSources().mobAttack(this), damage);
        if (hurt) {
            setLastHurtMob(target);
        }
        return hurt;
    }

    // ---- flags ----

    private void setMobFlag(int flag, boolean set) {
        byte flags = entityData.get(DATA_MOB_FLAGS_ID);
        entityData.set(DATA_MOB_FLAGS_ID, (byte) (set ? flags | flag : flags & ~flag));
    }

    private boolean getMobFlag(int flag) {
        return (entityData.get(DATA_MOB_FLAGS_ID) & flag) != 0;
    }

    public void setNoAi(boolean noAi) {
        setMobFlag(MOB_FLAG_NO_AI, noAi);
    }

    public boolean isNoAi() {
        return getMobFlag(MOB_FLAG_NO_AI);
    }

    public void setLeftHanded(boolean leftHanded) {
        setMobFlag(MOB_FLAG_LEFTHANDED, leftHanded);
    }

    public boolean isLeftHanded() {
        return getMobFlag(MOB_FLAG_LEFTHANDED);
    }

    public void setAggressive(boolean aggressive) {
        setMobFlag(MOB_FLAG_AGGRESSIVE, aggressive);
    }

    public boolean isAggressive() {
        return getMobFlag(MOB_FLAG_AGGRESSIVE);
    }

    @Override
    public HumanoidArm getMainArm() {
        return isLeftHanded() ? HumanoidArm.LEFT : HumanoidArm.RIGHT;
    }

    // ---- persistence and spawning ----

    public void setPersistenceRequired() {
        this.persistenceRequired = true;
    }

    public boolean isPersistenceRequired() {
        return persistenceRequired;
    }

    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return true;
    }

    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                       @Nullable SpawnGroupData spawnGroupData) {
        // Returns its input unchanged in this stub. The game's finalizeSpawn also adds a random
        // follow-range bonus and makes the mob left-handed with a 5% chance.
        return spawnGroupData;
    }

    // ---- interaction ----

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        // The game handles leads and spawn eggs before mobInteract; this stub goes straight to it.
        if (!isAlive()) {
            return InteractionResult.PASS;
        }
        return mobInteract(player, hand);
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            // The body slot always holds nothing in this stub, and setting it does nothing. The
            // game's Mob keeps a body armour item there.
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return armorItems;
    }

    public void setDropChance(EquipmentSlot slot, float chance) {
        switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()] = chance;
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
            case ANIMAL_ARMOR -> { }
        }
    }

    protected float getEquipmentDropChance(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handDropChances[slot.getIndex()];
            case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
            case ANIMAL_ARMOR -> 0.0F;
        };
    }

    /** Drops each equipped item with its slot's drop chance (above 1 means always). */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = getItemBySlot(slot);
            float chance = getEquipmentDropChance(slot);
            if (!stack.isEmpty() && chance > 0.0F && (chance > 1.0F || recentlyHit && random.nextFloat() < chance)) {
                // Here a dropped item keeps its wear. In the game, an item that was not a sure
                // drop gets random damage, and an item with the prevent-equipment-drop enchantment
                // effect stays on the mob.
                spawnAtLocation(stack, 0.0F);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        return null;
    }

    // ---- AI ----

    @Override
    public boolean isEffectiveAi() {
        return super.isEffectiveAi() && !isNoAi();
    }

    /** Setting the speed also walks forward at it (the move control's way of walking). */
    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    /** The selectors tick fully every other tick and only their every-tick goals between; then navigation and looking. */
    @Override
    protected void serverAiStep() {
        if ((tickCount + getId()) % 2 != 0 && tickCount > 1) {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        } else {
            targetSelector.tick();
            goalSelector.tick();
        }
        // Unlike the game, no sensing, move control, jump control or customServerAiStep runs in
        // this step.
        navigation.tick();
        lookControl.tick();
    }

    // ---- save and load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Drop chances are not saved here, unlike the game, so after a load they stay at the 0.085
        // the constructor sets.
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        tag.put("HandItems", saveItems(handItems));
        tag.put("ArmorItems", saveItems(armorItems));
        if (isNoAi()) {
            tag.putBoolean("NoAI", true);
        }
        tag.putBoolean("LeftHanded", isLeftHanded());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.persistenceRequired = tag.getBoolean("PersistenceRequired");
        loadItems(tag.getList("HandItems", Tag.TAG_COMPOUND), handItems);
        loadItems(tag.getList("ArmorItems", Tag.TAG_COMPOUND), armorItems);
        setNoAi(tag.getBoolean("NoAI"));
        setLeftHanded(tag.getBoolean("LeftHanded"));
    }

    private ListTag saveItems(List<ItemStack> items) {
        ListTag list = new ListTag();
        for (ItemStack stack : items) {
            list.add(stack.isEmpty() ? new CompoundTag() : stack.save(registryAccess()));
        }
        return list;
    }

    private void loadItems(ListTag list, List<ItemStack> items) {
        for (int i = 0; i < items.size() && i < list.size(); i++) {
            items.set(i, ItemStack.parseOptional(registryAccess(), list.getCompound(i)));
        }
    }
}
