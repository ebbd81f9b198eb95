// Stand-in for ManasCore's ManasSkill: the skill type with the hooks nightmareutils and Tensura override.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public abstract class ManasSkill {
    public ManasSkillInstance createDefaultInstance() {
        return new ManasSkillInstance(this);
    }

    public ResourceLocation getRegistryName() {
        return SkillAPI.getSkillRegistry().getKey(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = getRegistryName();
        return "skill." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public ResourceLocation getSkillIcon() {
        ResourceLocation id = getRegistryName();
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/skill/" + id.getPath() + ".png");
    }

    public int getMaxMastery() {
        return 100;
    }

    public int getModes(ManasSkillInstance instance) {
        return 1;
    }

    public boolean canBeToggled(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canTick(ManasSkillInstance instance, LivingEntity entity) {
        return false;
    }

    public boolean canInteractSkill(ManasSkillInstance instance, LivingEntity entity) {
        return true;
    }

    public boolean canIgnoreCoolDown(ManasSkillInstance instance, LivingEntity entity, int mode) {
        return false;
    }

    public void onToggleOn(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onToggleOff(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onTick(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
    }

    /** Called each tick the key stays down; returning false stops further calls until the key is pressed again. */
    public boolean onHeld(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int mode) {
        return false;
    }

    public void onRelease(ManasSkillInstance instance, LivingEntity entity, int heldTicks, int keyNumber, int mode) {
    }

    public void onScroll(ManasSkillInstance instance, LivingEntity entity, double delta, int mode) {
    }

    public void onLearnSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onForgetSkill(ManasSkillInstance instance, LivingEntity entity) {
    }

    public void onSkillMastered(ManasSkillInstance instance, LivingEntity entity) {
    }

    /** One point towards mastery; reaching the maximum calls the instance's onSkillMastered. */
    public void addMasteryPoint(ManasSkillInstance instance, LivingEntity entity) {
        if (instance.isMastered(entity)) return;
        instance.setMastery(Math.min(instance.getMastery() + 1, getMaxMastery()));
        if (instance.isMastered(entity)) instance.onSkillMastered(entity);
    }
}
