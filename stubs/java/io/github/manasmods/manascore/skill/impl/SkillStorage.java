// Stand-in for ManasCore's SkillStorage: the skills one entity has learned, kept per entity, ticked by the host.
package io.github.manasmods.manascore.skill.impl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.manascore.skill.api.Skills;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class SkillStorage implements Skills {
    private static final Map<LivingEntity, SkillStorage> STORAGES = new WeakHashMap<>();

    private final WeakReference<LivingEntity> owner;
    private final Map<ResourceLocation, ManasSkillInstance> skills = new LinkedHashMap<>();
    /** Skills whose key is down: id -> {keyNumber, mode, heldTicks}; onHeld runs each tick until it returns false. */
    private final Map<ResourceLocation, int[]> held = new HashMap<>();
    private boolean dirty;

    private SkillStorage(LivingEntity owner) {
        this.owner = new WeakReference<>(owner);
    }

    public static synchronized SkillStorage of(LivingEntity entity) {
        return STORAGES.computeIfAbsent(entity, SkillStorage::new);
    }

    /** Host hook: the entity's skills as NBT, for its save data. */
    public static CompoundTag saveFor(LivingEntity entity) {
        return of(entity).save(new CompoundTag());
    }

    /** Host hook: restores the entity's skills from what saveFor wrote. */
    public static void loadFor(LivingEntity entity, CompoundTag tag) {
        of(entity).load(tag);
    }

    // Declared first among the learnSkill overloads: SkillStorageLearnMixin names the method without a descriptor.
    @Override
    public boolean learnSkill(ManasSkillInstance instance, MutableComponent component) {
        ResourceLocation id = instance.getSkillId();
        if (skills.containsKey(id)) return false;
        skills.put(id, instance);
        instance.markDirty();
        instance.onLearnSkill(getOwner());
        if (component != null && getOwner() instanceof Player player) player.displayClientMessage(component, false);
        markDirty();
        return true;
    }

    @Override
    public boolean learnSkill(ManasSkillInstance instance) {
        return learnSkill(instance, null);
    }

    @Override
    public boolean learnSkill(ManasSkill skill) {
        return learnSkill(skill.createDefaultInstance());
    }

    public LivingEntity getOwner() {
        return owner.get();
    }

    @Override
    public Collection<ManasSkillInstance> getLearnedSkills() {
        return skills.values();
    }

    @Override
    public void updateSkill(ManasSkillInstance instance, boolean sync) {
        skills.put(instance.getSkillId(), instance);
        instance.markDirty();
        if (sync) markDirty();
    }

    @Override
    public boolean forgetSkill(ResourceLocation skillId) {
        ManasSkillInstance instance = skills.remove(skillId);
        if (instance == null) return false;
        held.remove(skillId);
        instance.onForgetSkill(getOwner());
        markDirty();
        return true;
    }

    @Override
    public boolean forgetSkill(ManasSkill skill) {
        return forgetSkill(skill.getRegistryName());
    }

    @Override
    public boolean forgetSkill(ManasSkillInstance instance) {
        return forgetSkill(instance.getSkillId());
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ResourceLocation skillId) {
        return Optional.ofNullable(skills.get(skillId));
    }

    @Override
    public Optional<ManasSkillInstance> getSkill(ManasSkill skill) {
        return getSkill(skill.getRegistryName());
    }

    @Override
    public void markDirty() {
        dirty = true;
    }

    /** Server side of a skill key press: the instance's onPressed, then onHeld every tick while the key stays down. */
    public void handleSkillPress(ResourceLocation skillId, int keyNumber, int mode) {
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null || !instance.canInteractSkill(getOwner())) return;
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(getOwner(), mode)) return;
        instance.onPressed(getOwner(), keyNumber, mode);
        held.put(skillId, new int[]{keyNumber, mode, 0});
        markDirty();
    }

    /**
     * Server side of a skill key release: the instance's onRelease with the ticks the key was held, skipped (as a press
     * is) while the mode is on cooldown and the skill may not ignore it.
     */
    public void handleSkillRelease(ResourceLocation skillId, int keyNumber, int mode, int heldTicks) {
        held.remove(skillId);
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null || !instance.canInteractSkill(getOwner())) return;
        if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(getOwner(), mode)) return;
        instance.onRelease(getOwner(), heldTicks, keyNumber, mode);
        markDirty();
    }

    /** Server side of a mouse scroll while the skill's key is held: the instance's onScroll. */
    public void handleSkillScroll(ResourceLocation skillId, double delta, int mode) {
        ManasSkillInstance instance = skills.get(skillId);
        if (instance == null || !instance.canInteractSkill(getOwner())) return;
        instance.onScroll(getOwner(), delta, mode);
        markDirty();
    }

    /**
     * One server tick: held keys, toggled/ticking skills; once a second (every 20 of the entity's ticks) cooldowns and
     * temporary skills count down a second; then a server-side storage syncs its client twin.
     */
    public void tick() {
        LivingEntity entity = getOwner();
        for (ManasSkillInstance instance : new ArrayList<>(skills.values())) {
            ResourceLocation id = instance.getSkillId();
            if (skills.get(id) != instance) continue;
            int[] key = held.get(id);
            if (key != null && !instance.onHeld(entity, ++key[2], key[1])) held.remove(id);
            if (instance.isToggled() || instance.canTick(entity)) instance.onTick(entity);
            if (entity.tickCount % 20 != 0) continue;
            instance.decreaseCoolDown(1);
            if (instance.getRemoveTime() > 0) {
                instance.setRemoveTime(instance.getRemoveTime() - 1);
                if (instance.getRemoveTime() == 0) forgetSkill(id);
            }
        }
        if (entity.level().isClientSide()) return;
        if (dirty || skills.values().stream().anyMatch(ManasSkillInstance::isDirty)) sync();
    }

    private void sync() {
        LivingEntity twin = SkillAPI.standinTwin.apply(getOwner());
        if (twin != null) of(twin).load(save(new CompoundTag()));
        skills.values().forEach(ManasSkillInstance::resetDirty);
        dirty = false;
    }

    public CompoundTag save(CompoundTag tag) {
        ListTag list = new ListTag();
        skills.values().forEach(instance -> list.add(instance.toNBT()));
        tag.put("skills", list);
        return tag;
    }

    public void load(CompoundTag tag) {
        skills.clear();
        held.clear();
        ListTag list = tag.getList("skills", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            ManasSkillInstance instance = ManasSkillInstance.fromNBT(list.getCompound(i));
            if (instance != null) skills.put(instance.getSkillId(), instance);
        }
    }
}
