// Stand-in host part: how the server adds a spawned entity, as the game does: a mob is finalised and
// FinalizeSpawnEvent is posted first; a spawn the event cancels does not appear.
package standin;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.FinalizeSpawnEvent;

public final class Spawning {
    private Spawning() {
    }

    /** Adds {@code entity} (already positioned) to {@code level}; returns whether it was added. */
    public static boolean spawn(ServerLevel level, Entity entity, MobSpawnType spawnType) {
        if (entity instanceof Mob mob) {
            FinalizeSpawnEvent event = NeoForge.EVENT_BUS.post(new FinalizeSpawnEvent(mob, level, mob.getX(), mob.getY(),
                    mob.getZ(), level.getCurrentDifficultyAt(mob.blockPosition()), spawnType, null));
            if (event.isSpawnCancelled()) {
                return false;
            }
            // A cancelled event only skips finalizeSpawn; the mob still spawns.
            if (!event.isCanceled()) {
                mob.finalizeSpawn(level, event.getDifficulty(), spawnType, event.getSpawnData());
            }
        }
        return level.addFreshEntity(entity);
    }
}
