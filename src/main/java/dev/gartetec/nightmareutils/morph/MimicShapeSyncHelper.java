/*
 * Copies a player's visible state onto a separate shape entity, so the shape moves and animates
 * like the player. Each method reads only from the player and writes only to the shape.
 * syncAnimationState combines the walk, attack and movement copies with the tick, death and hurt
 * timers, and syncRenderAnimationState adds idle-pose handling for GeckoLib-animated shapes. The
 * optional GeckoLib and Tensura classes are looked up once by reflection when the class loads, so
 * checks against a missing class answer false. syncTamableSitting is separate: it picks a sitting
 * strategy based on the shape's type.
 */
package dev.gartetec.nightmareutils.morph;

import dev.gartetec.nightmareutils.mixin.accessor.LivingEntityMimicAccessor;
import dev.gartetec.nightmareutils.mixin.accessor.WalkAnimationStateMimicAccessor;

import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

public final class MimicShapeSyncHelper {

    /**
     * Resolved once during static initialization. It is null when the class cannot be loaded, and
     * then isGeoAnimated answers false for every shape.
     */
    @Nullable
    private static final Class<?> GEO_ENTITY_CLASS = findGeoEntityClass();

    /**
     * Resolved once in the same way. When it is null, isPlayerLike answers false and the
     * player-like branches never run.
     */
    @Nullable
    private static final Class<?> PLAYER_LIKE_CLASS = findClass("io.github.manasmods.tensura.entity.template.PlayerLikeEntity");

    private MimicShapeSyncHelper() {}

    @Nullable
    private static Class<?> findGeoEntityClass() {
        return findClass("software.bernie.geckolib.animatable.GeoEntity");
    }

    @Nullable
    private static Class<?> findClass(String name) {
        // Only a missing class is turned into null. Other errors thrown by Class.forName are not
        // caught here.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /**
     * A Player shape copies the arm directly. Other mobs store handedness as a flag, so a player
     * whose main arm is LEFT gives setLeftHanded(true). Shapes that are neither keep their own
     * handedness.
     */
    public static void syncMainArm(Player player, LivingEntity shape) {
        if (shape instanceof Player playerShape) {
            playerShape.setMainArm(player.getMainArm());
        } else if (shape instanceof Mob mob) {
            mob.setLeftHanded(player.getMainArm() == HumanoidArm.LEFT);
        }
    }

    /**
     * Both the old and the current speed are copied, because rendering interpolates between the
     * two. Copying only one would show a stride speed that differs from the player's.
     */
    public static void syncWalkAnimation(Player player, LivingEntity shape) {
        WalkAnimationStateMimicAccessor playerWalk = (WalkAnimationStateMimicAccessor) player.walkAnimation;
        WalkAnimationStateMimicAccessor shapeWalk = (WalkAnimationStateMimicAccessor) shape.walkAnimation;
        shapeWalk.setSpeedOld(playerWalk.getSpeedOld());
        shapeWalk.setSpeed(playerWalk.getSpeed());
        shapeWalk.setPosition(playerWalk.getPosition());
    }

    public static void syncAttackAnimation(Player player, LivingEntity shape) {
        // The swing timer, flag and hand are copied together with the current and previous attack
        // progress. The arm swing is then drawn at the same phase as the player's.
        shape.swingTime = player.swingTime;
        shape.swinging = player.swinging;
        shape.swingingArm = player.swingingArm;
        shape.attackAnim = player.attackAnim;
        shape.oAttackAnim = player.oAttackAnim;
    }

    public static void syncMovementState(Player player, LivingEntity shape) {
        // Jumping is read and written through the mixin accessor cast on both entities. The other
        // flags and the pose go through public setters.
        LivingEntityMimicAccessor accessor = (LivingEntityMimicAccessor) shape;
        accessor.setJumping(((LivingEntityMimicAccessor) player).isJumping());
        shape.setShiftKeyDown(player.isShiftKeyDown());
        shape.setSprinting(player.isSprinting());
        shape.setSwimming(player.isSwimming());
        shape.setOnGround(player.onGround());
        shape.setPose(player.getPose());
    }

    /** Copies walk, attack, movement and timing state from the player onto the shape. */
    public static void syncAnimationState(Player player, LivingEntity shape) {
        syncWalkAnimation(player, shape);
        syncAttackAnimation(player, shape);
        syncMovementState(player, shape);
        // Matching tickCount keeps time-driven animations in step with the player. The death and
        // hurt timers carry over death and damage effects.
        shape.tickCount = player.tickCount;
        shape.deathTime = player.deathTime;
        shape.hurtTime = player.hurtTime;
    }

    /**
     * Animation parity plus Gecko/Tensura idle poses.
     */
    public static void syncRenderAnimationState(Player player, LivingEntity shape) {
        syncAnimationState(player, shape);
        // Idle-pose handling runs only for GeckoLib shapes. For any other shape this method does
        // the same as syncAnimationState.
        if (isGeoAnimated(shape)) {
            syncGeckoIdleState(player, shape);
        }
    }

    private static void syncGeckoIdleState(Player player, LivingEntity shape) {
        if (shape instanceof Mob mob) {
            // Clears the no-AI flag. Marks the mob aggressive while the player uses an item or is
            // mid-swing.
            mob.setNoAi(false);
            mob.setAggressive(player.isUsingItem() || player.swinging);
        }
        if (isPlayerLike(shape)) {
            // Sneaking counts when the shift key is down or the pose is crouching. It only takes
            // effect when the player-like shape is also a TamableAnimal.
            boolean sneaking = player.isShiftKeyDown() || player.getPose() == Pose.CROUCHING;
            if (shape instanceof TamableAnimal tamable) {
                tamable.setInSittingPose(sneaking);
            }
        }
    }

    /** Mirrors the player's sneaking as a sitting pose on foxes and tamable shapes. */
    public static void syncTamableSitting(Player player, LivingEntity shape) {
        boolean sneaking = player.isShiftKeyDown();
        // Cases are tried in order and the first match returns. Foxes come first, then GeckoLib or
        // player-like shapes, which are always cleared, then tamables other than cats and wolves.
        // Anything left over is cleared.
        if (shape instanceof Fox fox) {
            fox.setSitting(sneaking);
            // A fox also mirrors being airborne: a player off the ground gives setJumping(true).
            fox.setJumping(!player.onGround());
            return;
        }
        if (isGeoAnimated(shape) || isPlayerLike(shape)) {
            clearTamableSitState(shape);
            return;
        }
        if (usesTamableSitPose(shape)) {
            TamableAnimal tamable = (TamableAnimal) shape;
            tamable.setInSittingPose(sneaking);
            tamable.setOrderedToSit(sneaking);
            return;
        }
        clearTamableSitState(shape);
    }

    /** TamableAnimal entities that use the vanilla sit pose, excluding Cat and Wolf. */
    private static boolean usesTamableSitPose(LivingEntity shape) {
        return shape instanceof TamableAnimal
                && !(shape instanceof Cat)
                && !(shape instanceof Wolf);
    }

    /**
     * Resets both sit flags, so a shape left sitting by an earlier sync stands up again.
     */
    private static void clearTamableSitState(LivingEntity shape) {
        if (shape instanceof TamableAnimal tamable) {
            tamable.setInSittingPose(false);
            tamable.setOrderedToSit(false);
        } else if (shape instanceof Wolf wolf) {
            wolf.setOrderedToSit(false);
        }
    }

    /** Whether the shape is a GeckoLib-animated entity. */
    public static boolean isGeoAnimatedForRender(LivingEntity shape) {
        // Public entry point for render code. It uses the same reflective test as isGeoAnimated.
        return isGeoAnimated(shape);
    }

    private static boolean isGeoAnimated(LivingEntity shape) {
        return GEO_ENTITY_CLASS != null && GEO_ENTITY_CLASS.isInstance(shape);
    }

    private static boolean isPlayerLike(LivingEntity shape) {
        return PLAYER_LIKE_CLASS != null && PLAYER_LIKE_CLASS.isInstance(shape);
    }
}
