// Stand-in for Tensura's PredatorMistProjectile: a mist flying ahead of its owner that devours the first living thing it touches.
package io.github.manasmods.tensura.entity.magic.beam;

import java.util.List;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.SkillHelper;
import io.github.manasmods.tensura.ability.subclass.ISpatialStorage;
import io.github.manasmods.tensura.registry.entity.TensuraEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.EnergyHelper;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class PredatorMistProjectile extends Entity {
    private static final int LIFE = 20;
    private static final double SPEED = 1.0D;
    /** Share of the devoured EP added to the owner's maximum. */
    private static final float AMOUNT_TO_MAX = 0.5F;

    private LivingEntity owner;
    private ManasSkillInstance skill;
    private Vec3 velocity = Vec3.ZERO;

    public PredatorMistProjectile(EntityType<? extends PredatorMistProjectile> type, Level level) {
        super(type, level);
    }

    public PredatorMistProjectile(Level level, LivingEntity owner, ManasSkillInstance skill) {
        this(TensuraEntityTypes.PREDATOR_MIST.get(), level);
        this.owner = owner;
        this.skill = skill;
        this.velocity = owner.getLookAngle().scale(SPEED);
        setPos(owner.getEyePosition());
    }

    public ManasSkillInstance getSkill() {
        return skill;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;
        if (owner == null || tickCount > LIFE) {
            discard();
            return;
        }
        setPos(position().add(velocity));
        List<LivingEntity> touched = level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.5D),
                e -> e != owner && e.isAlive());
        if (!touched.isEmpty()) {
            devourTarget(touched.getFirst(), owner);
            discard();
        }
    }

    /** The owner's own instance of the mist's skill, or the mist's instance when the owner has not learned it. */
    protected ManasSkillInstance getSkillInstance(LivingEntity owner) {
        return SkillAPI.getSkillsFrom(owner).getSkill(skill.getSkill()).orElse(skill);
    }

    /** Takes the target's EP, its skills (learned by the owner through SkillHelper) and its held item, then kills it. */
    protected void devourTarget(LivingEntity target, LivingEntity owner) {
        devourEP(target, owner, AMOUNT_TO_MAX);
        for (ManasSkillInstance taken : List.copyOf(SkillAPI.getSkillsFrom(target).getLearnedSkills())) {
            SkillHelper.learnSkill(owner, taken.getSkill(), -1);
        }
        if (owner instanceof Player player) {
            addItemToSpatialStorage(player, target.getMainHandItem().copy());
        }
        target.kill();
    }

    /** The target's EP passes to the owner as magicule: {@code amountToMax} of it also raises the maximum. */
    protected void devourEP(LivingEntity target, LivingEntity owner, float amountToMax) {
        IExistence devoured = TensuraStorages.getExistenceFrom(target);
        double ep = devoured.getEP();
        if (ep <= 0.0D) return;
        EnergyHelper.gainMagicule(owner, ep * amountToMax, EnergyHelper.GainType.MAX);
        EnergyHelper.gainMagicule(owner, ep * (1.0F - amountToMax), EnergyHelper.GainType.CURRENT);
        devoured.setEP(0.0D);
        devoured.markDirty();
    }

    protected boolean addItemToSpatialStorage(Player player, ItemStack stack) {
        ManasSkillInstance instance = getSkillInstance(player);
        return instance.getSkill() instanceof ISpatialStorage storage && storage.addItemToSpatialStorage(instance, player, stack);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
