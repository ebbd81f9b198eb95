// Stand-in for Tensura's CharmSkill: only its static charm, which makes the caster's target its temporary servant.
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;
import io.github.manasmods.tensura.util.TargetHelper;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public final class CharmSkill {
    private static final double RANGE = 16.0D;

    private CharmSkill() {
    }

    /** Charms a mob caster's target, or the living entity the caster looks at, making the caster its temporary owner. */
    public static void charm(ManasSkillInstance instance, LivingEntity caster, int mode) {
        LivingEntity target = caster instanceof Mob mob ? mob.getTarget() : TargetHelper.targetLiving(caster, RANGE);
        if (target == null || target == caster || !target.isAlive()) return;
        IExistence existence = TensuraStorages.getExistenceFrom(target);
        existence.setTemporaryOwner(caster.getUUID());
        existence.markDirty();
        if (target instanceof Mob charmed && charmed.getTarget() == caster) {
            charmed.setTarget(null);
        }
    }
}
