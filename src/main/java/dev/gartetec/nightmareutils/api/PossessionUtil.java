/*
 * Possesses a living target for a player through skill classes and methods looked up by name at
 * runtime, then copies the target's skills to the player. tryPossess snapshots the target's
 * learned skills, runs the canPossess check, turnSpiritual and possess in that order, and finally
 * passes each snapshot to the options' transfer policy. The helpers swallow their own failures,
 * giving empty lists, false or skipped skills, while any exception in the main sequence makes
 * tryPossess return false.
 */
package dev.gartetec.nightmareutils.api;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class PossessionUtil {
    private PossessionUtil() {
    }

    public static boolean tryPossess(Player owner, LivingEntity target, Object possessionSkillInstance, PossessionOptions options) {
        if (owner == null || target == null || possessionSkillInstance == null || options == null) {
            return false;
        }
        try {
            // Captured before any possession step runs, so the snapshots describe the target as it
            // was beforehand.
            List<PossessionSkillSnapshot> snapshots = captureTargetSkills(target);

            Class<?> possessionSkillClass = Class.forName("io.github.manasmods.tensura.ability.skill.intrinsic.PossessionSkill");
            Method canPossess = possessionSkillClass.getMethod(
                    "canPossess",
                    LivingEntity.class,
                    Player.class,
                    Class.forName("io.github.manasmods.manascore.skill.api.ManasSkill"),
                    double.class,
                    double.class,
                    double.class,
                    double.class,
                    boolean.class
            );

            Object skill = possessionSkillInstance.getClass().getMethod("getSkill").invoke(possessionSkillInstance);
            // With bypassCanPossessCheck set, the || short-circuits and canPossess is never
            // invoked; otherwise a null result fails unboxing and ends in the catch below,
            // returning false.
            boolean allowed = options.bypassCanPossessCheck
                    || (Boolean) canPossess.invoke(
                    null,
                    target,
                    owner,
                    skill,
                    options.resistanceMultiplier,
                    options.hpMultiplier,
                    options.shpMultiplier,
                    options.epMultiplier,
                    options.usableOnGolem
            );
            if (!allowed) {
                return false;
            }

            Object existence = Class.forName("io.github.manasmods.tensura.storage.TensuraStorages")
                    .getMethod("getExistenceFrom", LivingEntity.class)
                    .invoke(null, owner);

            Method turnSpiritual = possessionSkillClass.getMethod(
                    "turnSpiritual",
                    Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance"),
                    Player.class,
                    Class.forName("io.github.manasmods.tensura.storage.ep.IExistence"),
                    int.class
            );
            // Runs before possess, with the same owner and existence object; bodyDespawnTicks is
            // its int argument.
            turnSpiritual.invoke(null, possessionSkillInstance, owner, existence, options.bodyDespawnTicks);

            Method possess = possessionSkillClass.getMethod(
                    "possess",
                    Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance"),
                    Player.class,
                    Class.forName("io.github.manasmods.tensura.storage.ep.IExistence"),
                    LivingEntity.class,
                    double.class,
                    double.class
            );
            possess.invoke(null, possessionSkillInstance, owner, existence, target, options.maxAttackCopy, options.maxHealthCopy);

            // Copying runs only after possess returned normally; its failures are swallowed, so
            // they never turn a successful possession into false.
            applyTransferPolicy(owner, snapshots, options);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Builds one snapshot per learned skill whose id is a ResourceLocation, skipping others; any
     * exception stops the loop and returns the snapshots gathered so far, possibly none.
     */
    private static List<PossessionSkillSnapshot> captureTargetSkills(LivingEntity target) {
        List<PossessionSkillSnapshot> out = new ArrayList<>();
        try {
            Object storage = Class.forName("io.github.manasmods.manascore.skill.api.SkillAPI")
                    .getMethod("getSkillsFrom", LivingEntity.class)
                    .invoke(null, target);
            Iterable<?> learned = (Iterable<?>) storage.getClass().getMethod("getLearnedSkills").invoke(storage);
            for (Object inst : learned) {
                Object skill = inst.getClass().getMethod("getSkill").invoke(inst);
                Object idObj = skill.getClass().getMethod("getRegistryName").invoke(skill);
                ResourceLocation id = (idObj instanceof ResourceLocation rl) ? rl : null;
                if (id == null) continue;

                // These casts throw if a method returns null or another type, which ends the whole
                // capture early.
                boolean temporary = (Boolean) inst.getClass().getMethod("isTemporarySkill").invoke(inst);
                int removeTime = ((Number) inst.getClass().getMethod("getRemoveTime").invoke(inst)).intValue();
                CompoundTag nbt = (CompoundTag) inst.getClass().getMethod("toNBT").invoke(inst);
                boolean unique = isSkillType(skill, "UNIQUE");
                boolean ultimate = isSkillType(skill, "ULTIMATE");
                boolean magic = isTagged(inst, "MAGIC");
                boolean battlewill = isTagged(inst, "BATTLEWILL");

                out.add(new PossessionSkillSnapshot(
                        id,
                        skill.getClass().getName(),
                        temporary,
                        removeTime,
                        nbt,
                        unique,
                        ultimate,
                        magic,
                        battlewill
                ));
            }
        } catch (Exception ignored) {
        }
        return out;
    }

    private static void applyTransferPolicy(Player owner, List<PossessionSkillSnapshot> snapshots, PossessionOptions options) {
        if (snapshots == null || snapshots.isEmpty() || options.transferPolicy == null) {
            return;
        }
        try {
            // If any of these lookups fails, the outer catch returns without copying a single
            // skill.
            Class<?> instanceClass = Class.forName("io.github.manasmods.manascore.skill.api.ManasSkillInstance");
            Method fromNbt = instanceClass.getMethod("fromNBT", CompoundTag.class);
            Class<?> helperClass = Class.forName("io.github.manasmods.tensura.ability.SkillHelper");
            Method learn = helperClass.getMethod("learnSkill", LivingEntity.class, instanceClass, int.class);

            for (PossessionSkillSnapshot snap : snapshots) {
                PossessionTransferDecision decision = options.transferPolicy.decide(snap);
                if (decision == null || decision == PossessionTransferDecision.SKIP) {
                    continue;
                }

                // A skill that fails to rebuild or learn is skipped; the remaining skills are still
                // copied.
                try {
                    Object instance = fromNbt.invoke(null, snap.serializedInstance.copy());
                    int removeTime;
                    // Permanent copies use -1; temporary copies keep the source's remaining time
                    // floored at 1 when the source was temporary, else defaultTemporaryCopyTicks.
                    // Example: a temporary source with removeTime 0 gets 1, while a permanent
                    // source judged TEMPORARY gets 1200 under default options.
                    if (decision == PossessionTransferDecision.PERMANENT) {
                        removeTime = -1;
                    } else {
                        removeTime = snap.temporary ? Math.max(1, snap.removeTime) : options.defaultTemporaryCopyTicks;
                    }

                    // The same removal time is set on the instance and passed to learnSkill.
                    instanceClass.getMethod("setRemoveTime", int.class).invoke(instance, removeTime);
                    learn.invoke(null, owner, instance, removeTime);
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Compares the type's string form with the name ignoring case, so an enum constant UNIQUE
     * matches "UNIQUE"; a null type or failed call gives false.
     */
    private static boolean isSkillType(Object skill, String name) {
        try {
            Object raw = skill.getClass().getMethod("getType").invoke(skill);
            return raw != null && name.equalsIgnoreCase(String.valueOf(raw));
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Passes the named static field of the tags class to a public one-argument method named is and
     * returns the first Boolean result found; the catch sits outside the loop, so an exception
     * from any such method ends the search with false.
     */
    private static boolean isTagged(Object skillInstance, String key) {
        try {
            Class<?> tagsClass = Class.forName("io.github.manasmods.tensura.data.TensuraSkillTags");
            Object tag = tagsClass.getField(key).get(null);
            for (Method method : skillInstance.getClass().getMethods()) {
                if (!method.getName().equals("is") || method.getParameterCount() != 1) {
                    continue;
                }
                Object result = method.invoke(skillInstance, tag);
                if (result instanceof Boolean b) {
                    return b;
                }
            }
            return false;
        } catch (Exception ignored) {
            return false;
        }
    }
}
