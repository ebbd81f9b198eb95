// Stand-in for ManasCore's ManasSkillInstance: a learned skill's state (mastery, cooldowns, toggle, remove time, tag).
package io.github.manasmods.manascore.skill.api;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private final ManasSkill skill;
    private double mastery;
    private final Map<Integer, Integer> coolDowns = new HashMap<>();
    private boolean toggled;
    /** -1: permanent; above 0: seconds left before the skill is forgotten. */
    private int removeTime = -1;
    private CompoundTag tag;
    private boolean dirty;

    public ManasSkillInstance(ManasSkill skill) {
        this.skill = skill;
    }

    public ManasSkill getSkill() {
        return skill;
    }

    public ResourceLocation getSkillId() {
        return skill.getRegistryName();
    }

    public MutableComponent getDisplayName() {
        return skill.getName();
    }

    /** The name in brackets as chat shows it (the hover text that withDescription adds is not kept). */
    public MutableComponent getChatDisplayName(boolean withDescription) {
        return Component.literal("[").append(getDisplayName()).append("]");
    }

    public boolean is(TagKey<ManasSkill> tagKey) {
        return SkillAPI.getSkillRegistry().wrapAsHolder(skill).is(tagKey);
    }

    public double getMastery() {
        return mastery;
    }

    public void setMastery(double mastery) {
        this.mastery = mastery;
        markDirty();
    }

    public int getMaxMastery() {
        return skill.getMaxMastery();
    }

    public boolean isMastered(LivingEntity entity) {
        return mastery >= getMaxMastery();
    }

    public void addMasteryPoint(LivingEntity entity) {
        skill.addMasteryPoint(this, entity);
    }

    public void onSkillMastered(LivingEntity entity) {
        skill.onSkillMastered(this, entity);
    }

    public int getCoolDown(int mode) {
        return coolDowns.getOrDefault(mode, 0);
    }

    public void setCoolDown(int coolDown, int mode) {
        coolDowns.put(mode, coolDown);
        markDirty();
    }

    public boolean onCoolDown(int mode) {
        return getCoolDown(mode) > 0;
    }

    public boolean canIgnoreCoolDown(LivingEntity entity, int mode) {
        return skill.canIgnoreCoolDown(this, entity, mode);
    }

    /** Counts every running cooldown (in seconds) down by the given seconds. */
    public void decreaseCoolDown(int seconds) {
        if (coolDowns.values().stream().anyMatch(left -> left > 0)) markDirty();
        coolDowns.replaceAll((mode, left) -> Math.max(0, left - seconds));
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) {
        this.toggled = toggled;
        markDirty();
    }

    public int getRemoveTime() {
        return removeTime;
    }

    public void setRemoveTime(int removeTime) {
        this.removeTime = removeTime;
        markDirty();
    }

    public boolean isTemporarySkill() {
        return removeTime != -1;
    }

    public CompoundTag getTag() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public void markDirty() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void resetDirty() {
        dirty = false;
    }

    public int getModes() {
        return skill.getModes(this);
    }

    public boolean canBeToggled(LivingEntity entity) {
        return skill.canBeToggled(this, entity);
    }

    public boolean canTick(LivingEntity entity) {
        return skill.canTick(this, entity);
    }

    public boolean canInteractSkill(LivingEntity entity) {
        return skill.canInteractSkill(this, entity);
    }

    public void onToggleOn(LivingEntity entity) {
        skill.onToggleOn(this, entity);
    }

    public void onToggleOff(LivingEntity entity) {
        skill.onToggleOff(this, entity);
    }

    public void onTick(LivingEntity entity) {
        skill.onTick(this, entity);
    }

    public void onPressed(LivingEntity entity, int keyNumber, int mode) {
        skill.onPressed(this, entity, keyNumber, mode);
    }

    public boolean onHeld(LivingEntity entity, int heldTicks, int mode) {
        return skill.onHeld(this, entity, heldTicks, mode);
    }

    public void onRelease(LivingEntity entity, int heldTicks, int keyNumber, int mode) {
        skill.onRelease(this, entity, heldTicks, keyNumber, mode);
    }

    public void onScroll(LivingEntity entity, double delta, int mode) {
        skill.onScroll(this, entity, delta, mode);
    }

    public void onLearnSkill(LivingEntity entity) {
        skill.onLearnSkill(this, entity);
    }

    public void onForgetSkill(LivingEntity entity) {
        skill.onForgetSkill(this, entity);
    }

    public CompoundTag toNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("skill", getSkillId().toString());
        nbt.putDouble("Mastery", mastery);
        CompoundTag coolDownTag = new CompoundTag();
        coolDowns.forEach((mode, left) -> coolDownTag.putInt(String.valueOf(mode), left));
        nbt.put("CoolDowns", coolDownTag);
        nbt.putBoolean("Toggled", toggled);
        nbt.putInt("RemoveTime", removeTime);
        if (tag != null) nbt.put("tag", tag.copy());
        return nbt;
    }

    /** Rebuilds an instance through its skill's createDefaultInstance; null when the skill id is not registered. */
    public static ManasSkillInstance fromNBT(CompoundTag nbt) {
        ManasSkill skill = SkillAPI.getSkillRegistry().get(ResourceLocation.parse(nbt.getString("skill")));
        if (skill == null) return null;
        ManasSkillInstance instance = skill.createDefaultInstance();
        instance.mastery = nbt.getDouble("Mastery");
        CompoundTag coolDownTag = nbt.getCompound("CoolDowns");
        for (String mode : coolDownTag.getAllKeys()) {
            instance.coolDowns.put(Integer.parseInt(mode), coolDownTag.getInt(mode));
        }
        instance.toggled = nbt.getBoolean("Toggled");
        instance.removeTime = nbt.getInt("RemoveTime");
        instance.tag = nbt.contains("tag") ? nbt.getCompound("tag").copy() : null;
        return instance;
    }

    public ManasSkillInstance copy() {
        ManasSkillInstance copy = fromNBT(toNBT());
        copy.dirty = dirty;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ManasSkillInstance other && other.skill == skill;
    }

    @Override
    public int hashCode() {
        return skill.hashCode();
    }
}
