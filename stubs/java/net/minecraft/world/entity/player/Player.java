// Stand-in for Minecraft's Player: game profile, inventory, open menu, main arm, experience, pose dimensions,
// melee attacks and client messages (recorded in standin.ChatLog).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.level.GameRules;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityDimensions STANDING_DIMENSIONS = EntityDimensions.scalable(0.6F, 1.8F).withEyeHeight(1.62F);
    private static final Map<Pose, EntityDimensions> POSES = Map.of(
            Pose.STANDING, STANDING_DIMENSIONS,
            Pose.SLEEPING, EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(0.2F),
            Pose.FALL_FLYING, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.SWIMMING, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.SPIN_ATTACK, EntityDimensions.scalable(0.6F, 0.6F).withEyeHeight(0.4F),
            Pose.CROUCHING, EntityDimensions.scalable(0.6F, 1.5F).withEyeHeight(1.27F),
            Pose.DYING, EntityDimensions.fixed(0.2F, 0.2F).withEyeHeight(1.62F));

    private final Inventory inventory = new Inventory(this);
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    private final GameProfile gameProfile;
    private HumanoidArm mainArm = HumanoidArm.RIGHT;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int attackStrengthTicker;
    private ItemStack lastItemInMainHand = ItemStack.EMPTY;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.setUUID(gameProfile.getId());
        this.gameProfile = gameProfile;
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
        this.moveTo(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1F)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK);
    }

    /** NeoForge posts PlayerTickEvent.Pre and Post around each player tick, on both sides. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        attackStrengthTicker++;
        if (!ItemStack.matches(lastItemInMainHand, getMainHandItem())) {
            if (!ItemStack.isSameItem(lastItemInMainHand, getMainHandItem())) {
                resetAttackStrengthTicker();
            }
            lastItemInMainHand = getMainHandItem().copy();
        }
        if (!level().isClientSide() && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) {
            closeContainer();
        }
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /** Unless keepInventory is on, a dead player's inventory drops as item entities. */
    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        if (level.getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) {
            return;
        }
        // Minecraft's Player first destroys Curse of Vanishing items and throws each stack in a
        // random direction; here every stack spawns in place.
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty()) {
                spawnAtLocation(stack, 0.0F);
            }
        }
        inventory.clearContent();
    }

    /** A dead player's body stays until the player respawns. */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    @Override
    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return POSES.getOrDefault(pose, STANDING_DIMENSIONS);
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    /** Creative and spectator players take only the damage that bypasses invulnerability. */
    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        // Minecraft's Player also refuses drowning, fall, fire and freeze damage when the matching
        // game rule is off; this stub checks no game rule.
        return super.isInvulnerableTo(source) || (isCreative() || isSpectator()) && !bypassesInvulnerability(source);
    }

    /** Mobs don't take a creative player for an enemy. */
    @Override
    public boolean canBeSeenAsEnemy() {
        return !isCreative() && super.canBeSeenAsEnemy();
    }

    /** Shows a message in chat, or above the hotbar when {@code actionBar}. */
    public void displayClientMessage(Component message, boolean actionBar) {
        // Minecraft's Player does nothing here, leaving messages to server and client players;
        // this stub logs each one in ChatLog.
        standin.ChatLog.record(gameProfile.getName(), message.getString(), actionBar);
    }

    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    // ---- equipment ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> slot == EquipmentSlot.MAINHAND ? inventory.getSelected() : inventory.offhand.get(0);
            case HUMANOID_ARMOR -> inventory.armor.get(slot.getIndex());
            case ANIMAL_ARMOR -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        // Minecraft's Player also checks the stack and runs onEquipItem, which plays the equip
        // sound; this stub only stores it.
        switch (slot.getType()) {
            case HAND -> {
                if (slot == EquipmentSlot.MAINHAND) {
                    inventory.setItem(inventory.selected, stack);
                } else {
                    inventory.offhand.set(0, stack);
                }
            }
            case HUMANOID_ARMOR -> inventory.armor.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> { }
        }
    }

    @Override
    public Iterable<ItemStack> getArmorSlots() {
        return inventory.armor;
    }

    @Override
    public HumanoidArm getMainArm() {
        return mainArm;
    }

    public void setMainArm(HumanoidArm arm) {
        this.mainArm = arm;
    }

    // ---- attacking ----

    /** Ticks for a full-strength swing at the current attack speed. */
    public float getCurrentItemAttackStrengthDelay() {
        return (float) (1.0 / getAttributeValue(Attributes.ATTACK_SPEED) * 20.0);
    }

    public float getAttackStrengthScale(float adjustTicks) {
        return Math.max(0.0F, Math.min(1.0F, (attackStrengthTicker + adjustTicks) / getCurrentItemAttackStrengthDelay()));
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    /**
     * A melee hit: the attack-damage attribute, scaled by how far the swing has recharged, dealt as this player's
     * attack (no critical hits, sweeps or knockback here).
     */
    public void attack(Entity target) {
        // Minecraft's Player first posts NeoForge's AttackEntityEvent, which can cancel the hit,
        // and adds enchantment damage; this stub does neither.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        float strength = getAttackStrengthScale(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        resetAttackStrengthTicker();
        if (damage > 0.0F && target.hurt(damageSources().playerAttack(this), damage)) {
            setLastHurtMob(target);
        }
    }

    // ---- items ----

    /** Puts the stack into the inventory; false when some of it did not fit. */
    public boolean addItem(ItemStack stack) {
        return inventory.add(stack);
    }

    /** Throws the stack from the player's eyes as an item entity. */
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // Minecraft's Player also gives the item a throw velocity and, when includeThrowerName,
        // sets this player as thrower; this stub ignores that flag.
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    // ---- menus ----

    /** Opens a menu; only a server player has menus to open. */
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        return OptionalInt.empty();
    }

    /** Sends a merchant's offers to the client's open trade menu; only a server player has a client. */
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress,
            boolean canRestock) {
    }

    public void closeContainer() {
        // Minecraft's Player only resets containerMenu, leaving removed to server and client
        // players; this stub calls removed for every player.
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    // ---- experience ----

    public void giveExperienceLevels(int levels) {
        // Minecraft's Player also plays the level-up sound when a gain reaches a multiple of five
        // levels; this stub never does.
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- save and load ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("Inventory", inventory.save(new ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setUUID(gameProfile.getId());
        inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceProgress = tag.getFloat("XpP");
        experienceLevel = tag.getInt("XpLevel");
        totalExperience = tag.getInt("XpTotal");
    }
}
