// Stand-in for Tensura's Water Blade: pressing it cuts the living entity the caster looks at, as ability damage.
package io.github.manasmods.tensura.ability.magic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.ability.AbilityDamageSource;
import io.github.manasmods.tensura.ability.magic.Magic;
import io.github.manasmods.tensura.util.TargetHelper;

import net.minecraft.world.entity.LivingEntity;

public class WaterBladeMagic extends Magic {
    private static final double RANGE = 20.0D;
    private static final float DAMAGE = 10.0F;

    public WaterBladeMagic() {
        super(MagicType.ELEMENTAL);
    }

    @Override
    public void onPressed(ManasSkillInstance instance, LivingEntity entity, int keyNumber, int mode) {
        if (entity.level().isClientSide()) return;
        LivingEntity target = TargetHelper.targetLiving(entity, RANGE);
        if (target == null) return;
        target.hurt(new AbilityDamageSource(entity.damageSources().magic().typeHolder(), entity, entity, instance, mode), DAMAGE);
    }
}
