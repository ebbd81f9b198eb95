// Stand-in for the ability data Tensura's DamageSource mixin adds: damage dealt by a Tensura ability carries its instance and mode.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;

public class AbilityDamageSource extends DamageSource {
    private final ManasSkillInstance abilityInstance;
    private final int abilityMode;

    public AbilityDamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity,
                               ManasSkillInstance abilityInstance, int abilityMode) {
        super(type, directEntity, causingEntity);
        this.abilityInstance = abilityInstance;
        this.abilityMode = abilityMode;
    }

    /** The instance of the ability that dealt the damage. */
    public ManasSkillInstance tensura$getAbilityInstance() {
        return abilityInstance;
    }

    /** The mode the ability was used in. */
    public int tensura$getAbilityMode() {
        return abilityMode;
    }
}
