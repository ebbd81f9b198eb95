// Stand-in for Tensura's RaceHelper: awakening an entity as a true hero or a true demon lord.
package io.github.manasmods.tensura.race;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ep.IExistence;

import net.minecraft.world.entity.LivingEntity;

public final class RaceHelper {
    private RaceHelper() {
    }

    public static void awakening(LivingEntity entity, boolean isHero) {
        IExistence existence = TensuraStorages.getExistenceFrom(entity);
        if (isHero) {
            existence.setHeroEgg(false);
            existence.setTrueHero(true);
        } else {
            existence.setDemonLordSeed(false);
            existence.setTrueDemonLord(true);
        }
        existence.markDirty();
    }
}
