// Stand-in for Tensura's PossessionSkill: the static steps of possessing a body (check, leave own body, take over).
package io.github.manasmods.tensura.ability.skill.intrinsic;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;

public final class PossessionSkill {
    /** Persistent-data key holding how many ticks the abandoned body lasts. */
    public static final String SPIRITUAL_BODY_TICKS = "tensura:spiritual_body_ticks";

    private PossessionSkill() {
    }

    /**
     * The target can be possessed when it is weakened enough: health at most {@code hp} of its maximum and EP at most
     * {@code ep} times the owner's, each loosened by the resistance factor; golems only when allowed.
     */
    public static Boolean canPossess(LivingEntity target, Player owner, ManasSkill skill, double resistance, double hp,
                                     double shp, double ep, boolean usableOnGolem) {
        if (target == owner || target instanceof Player || (!usableOnGolem && target instanceof AbstractGolem)) {
            return false;
        }
        boolean weakened = target.getHealth() <= target.getMaxHealth() * Math.min(1.0D, hp + resistance);
        double targetEp = TensuraStorages.getExistenceFrom(target).getEP();
        double ownerEp = TensuraStorages.getExistenceFrom(owner).getEP();
        return weakened && targetEp <= ownerEp * (ep + resistance);
    }

    /** The spirit leaves its body; the abandoned body lasts the given ticks. */
    public static void turnSpiritual(ManasSkillInstance instance, Player player, IExistence existence, int bodyDespawnTicks) {
        player.getPersistentData().putInt(SPIRITUAL_BODY_TICKS, bodyDespawnTicks);
        existence.markDirty();
    }

    /** The spirit takes over the target's body: its strength and health (up to the caps), place and EP. */
    public static void possess(ManasSkillInstance instance, Player player, IExistence existence, LivingEntity target,
                               double maxAttack, double maxHealth) {
        copyBase(player, target, Attributes.ATTACK_DAMAGE, maxAttack);
        copyBase(player, target, Attributes.MAX_HEALTH, maxHealth);
        player.setHealth(player.getMaxHealth());
        player.teleportTo(target.getX(), target.getY(), target.getZ());
        existence.setEP(Math.max(existence.getEP(), TensuraStorages.getExistenceFrom(target).getEP()));
        existence.markDirty();
        player.getPersistentData().remove(SPIRITUAL_BODY_TICKS);
        target.discard();
    }

    private static void copyBase(Player player, LivingEntity target, Holder<Attribute> attribute, double cap) {
        AttributeInstance from = target.getAttribute(attribute);
        AttributeInstance to = player.getAttribute(attribute);
        if (from != null && to != null) {
            to.setBaseValue(Math.min(from.getBaseValue(), cap));
        }
    }
}
