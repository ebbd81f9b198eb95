// Stand-in for Tensura's EnergyHelper: setting and gaining EP, aura and magicule on an entity's existence.
package io.github.manasmods.tensura.util;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

public final class EnergyHelper {
    /** CURRENT fills up to the maximum; MAX raises the maximum (and EP) along with the current amount. */
    public enum GainType {
        CURRENT,
        MAX
    }

    private EnergyHelper() {
    }

    public static void setBaseMaxEP(LivingEntity entity, double value) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMaxEP(value);
        existence.markDirty();
    }

    public static void setMaxAura(LivingEntity entity, double value) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMaxAura(value);
        existence.setAura(Math.min(existence.getAura(), value));
        existence.markDirty();
    }

    public static void setMaxMagicule(LivingEntity entity, double value) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        existence.setMaxMagicule(value);
        existence.setMagicule(Math.min(existence.getMagicule(), value));
        existence.markDirty();
    }

    public static void gainMagicule(LivingEntity entity, double amount, GainType type) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        double next = existence.getMagicule() + amount;
        if (type == GainType.MAX) {
            existence.setMaxMagicule(existence.getMaxMagicule() + amount);
            existence.setEP(existence.getEP() + amount);
        } else {
            next = Math.min(next, existence.getMaxMagicule());
        }
        existence.setMagicule(next);
        existence.markDirty();
    }
}
