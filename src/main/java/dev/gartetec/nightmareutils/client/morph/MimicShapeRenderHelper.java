/*
 * Client-side helpers for drawing a player's mimic shape in the player's place. syncShapeForRender
 * copies the player's interpolated position, motion, rotations, equipment, pose, item use and
 * visibility onto the shape entity, so the shape's own renderer draws it moving as the player
 * does. shapeFor reads the shape stored on a player through MimicShapeAccess, or returns null for
 * players without that access. hideFirstPersonRide reports whether, in first person, a player
 * other than the camera entity is riding the camera entity.
 */
package dev.gartetec.nightmareutils.client.morph;

import com.google.common.collect.ImmutableList;

import dev.gartetec.nightmareutils.mixin.accessor.EntityMimicAccessor;
import dev.gartetec.nightmareutils.mixin.accessor.LivingEntityMimicAccessor;
import dev.gartetec.nightmareutils.morph.MimicShapeAccess;
import dev.gartetec.nightmareutils.morph.MimicShapeSyncHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Client-only API for resolving and rendering Mimic living shapes. */
public final class MimicShapeRenderHelper {
    private MimicShapeRenderHelper() {
    }

    @Nullable
    public static LivingEntity shapeFor(Player player) {
        if (player instanceof MimicShapeAccess access) {
            return access.nightmareutils$getMimicShape();
        }
        return null;
    }

    public static boolean hideFirstPersonRide(Player player) {
        Minecraft mc = Minecraft.getInstance();
        return mc.options.getCameraType().isFirstPerson()
                && player != mc.getCameraEntity()
                && player.getVehicle() == mc.getCameraEntity();
    }

    public static void syncShapeForRender(AbstractClientPlayer player, LivingEntity shape) {
        Minecraft mc = Minecraft.getInstance();
        float partialTick = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Position is lerped between the last tick and the current one by the frame's partial
        // tick. The shape is therefore drawn at the same in-between spot as the player.
        shape.setPos(
                Mth.lerp(partialTick, player.xOld, player.getX()),
                Mth.lerp(partialTick, player.yOld, player.getY()),
                Mth.lerp(partialTick, player.zOld, player.getZ())
        );
        shape.xo = player.xOld;
        shape.yo = player.yOld;
        shape.zo = player.zOld;
        // For any player other than the camera entity, motion comes from the position change over
        // the last tick divided by 1.62. A move of 0.324 blocks in x gives 0.2. The camera entity
        // instead passes its own delta movement.
        if (player != mc.getCameraEntity()) {
            float tickDelta = 1.62f;
            float dx = (float) ((player.getX() - player.xOld) / tickDelta);
            float dy = (float) ((player.getY() - player.yOld) / tickDelta);
            float dz = (float) ((player.getZ() - player.zOld) / tickDelta);
            shape.setDeltaMovement(new Vec3(dx, dy, dz));
        } else {
            shape.setDeltaMovement(player.getDeltaMovement());
        }
        shape.setOnGround(player.onGround());
        // Copies the player's vehicle, passengers and water contact into the shape's fields
        // through accessors, and turns off its physics.
        shape.noPhysics = true;
        ((EntityMimicAccessor) shape).setVehicle(player.getVehicle());
        ((EntityMimicAccessor) shape).setPassengers(ImmutableList.copyOf(player.getPassengers()));
        ((EntityMimicAccessor) shape).nightmareutils$setTouchingWater(player.isInWater());
        // Phantom shapes get the player's pitch negated, both current and previous; all other
        // shapes take it unchanged.
        if (shape instanceof Phantom) {
            shape.setXRot(-player.getXRot());
            shape.xRotO = -player.xRotO;
        } else {
            shape.setXRot(player.getXRot());
            shape.xRotO = player.xRotO;
        }
        shape.setYRot(player.getYRot());
        shape.yRotO = player.yRotO;
        shape.setYHeadRot(player.getYHeadRot());
        shape.yHeadRotO = player.yHeadRotO;
        shape.yBodyRot = player.yBodyRot;
        shape.yBodyRotO = player.yBodyRotO;
        // Animation state and main arm are synced by MimicShapeSyncHelper before the six equipment
        // slots are mirrored, so the shape shows the player's held items and armor.
        MimicShapeSyncHelper.syncRenderAnimationState(player, shape);
        MimicShapeSyncHelper.syncMainArm(player, shape);
        shape.setItemSlot(EquipmentSlot.MAINHAND, player.getItemBySlot(EquipmentSlot.MAINHAND));
        shape.setItemSlot(EquipmentSlot.OFFHAND, player.getItemBySlot(EquipmentSlot.OFFHAND));
        shape.setItemSlot(EquipmentSlot.HEAD, player.getItemBySlot(EquipmentSlot.HEAD));
        shape.setItemSlot(EquipmentSlot.CHEST, player.getItemBySlot(EquipmentSlot.CHEST));
        shape.setItemSlot(EquipmentSlot.LEGS, player.getItemBySlot(EquipmentSlot.LEGS));
        shape.setItemSlot(EquipmentSlot.FEET, player.getItemBySlot(EquipmentSlot.FEET));
        if (shape instanceof Mob mob) {
            // A mob shape counts as aggressive while the player uses an item or swings. Its AI is
            // turned off unless MimicShapeSyncHelper reports it as geo-animated for render.
            mob.setAggressive(player.isUsingItem() || player.swinging);
            mob.setNoAi(!MimicShapeSyncHelper.isGeoAnimatedForRender(shape));
            if (mob instanceof EnderMan enderMan) {
                ItemStack heldStack = player.getMainHandItem();
                // An Enderman shape carries the default state of the block the player holds. If
                // the held item is not a block item, the carried block is left as it was.
                if (heldStack.getItem() instanceof BlockItem blockItem) {
                    enderMan.setCarriedBlock(blockItem.getBlock().defaultBlockState());
                }
            }
        }
        MimicShapeSyncHelper.syncTamableSitting(player, shape);
        shape.setPose(player.getPose());
        // Starts item use with the player's used hand, sets living-entity flag 1 to match the
        // player's item-use state, and then runs the shape's item-use update through the accessor.
        shape.startUsingItem(player.getUsedItemHand());
        ((LivingEntityMimicAccessor) shape).callSetLivingEntityFlag(1, player.isUsingItem());
        shape.getTicksUsingItem();
        ((LivingEntityMimicAccessor) shape).callUpdatingUsingItem();
        // Invisibility is judged from the local player's point of view, and only when a local
        // player exists.
        if (mc.player != null) {
            shape.setInvisible(player.isInvisibleTo(mc.player));
        }
        // The custom name is copied only for players other than the local one.
        if (player != mc.player) {
            shape.setCustomName(player.getCustomName());
        }
    }

    /**
     * True only for shapes that are TamableAnimal instances.
     */
    public static boolean isTameableShape(LivingEntity shape) {
        return shape instanceof TamableAnimal;
    }
}
