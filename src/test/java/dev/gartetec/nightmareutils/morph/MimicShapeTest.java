/*
 * Checks the entity a player's mimic shape is kept as, on both server and client. The shape
 * follows the player's position. The client copy is synced and ticked with the player and is drawn
 * dressed in the player's equipment. A rider on the camera player is hidden in first person. A
 * shape holding an item does not start using it.
 */
package dev.gartetec.nightmareutils.morph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.gartetec.nightmareutils.mimicry.Mimic;
import dev.gartetec.nightmareutils.mixin.accessor.EntityMimicAccessor;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Host;

class MimicShapeTest {
    /**
     * Reads the shape through the MimicShapeAccess interface; works on server and client player
     * objects alike.
     */
    private static LivingEntity shape(Object player) {
        return ((MimicShapeAccess) player).nightmareutils$getMimicShape();
    }

    @Test
    void theShapeFollowsThePlayerOnBothSidesAndIsDrawnInItsPlace() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        Mimic.becomeZombie(host);
        host.command(dev, "/tp Dev 5 64 5");
        host.command(dev, "/give Dev minecraft:diamond_sword");
        host.tick();
        // tp to 5 64 5 centers on the block, so the shape sits at 5.5, 64, 5.5 after one tick.
        assertEquals(new Vec3(5.5, 64, 5.5), shape(dev).position());
        // The client's copy is moved by the sync sent once a second.
        host.tick(20);
        assertEquals(new Vec3(5.5, 64, 5.5), shape(host.clientPlayer).position());
        // Each client tick starts by putting the player's animation state on the shape.
        assertEquals(host.clientPlayer.tickCount - 1, shape(host.clientPlayer).tickCount);
        // Drawing the player draws the shape, dressed as the player.
        Minecraft.getInstance().getEntityRenderDispatcher().render(host.clientPlayer, 0, 0, 0, 0, 0, new PoseStack(), null, 0);
        assertEquals(Items.DIAMOND_SWORD, shape(host.clientPlayer).getItemBySlot(EquipmentSlot.MAINHAND).getItem());
        host.stop();
    }

    /**
     * Clears the renderer's draw log, renders the entity once and returns a copy, so later clears
     * leave the result intact.
     */
    private static List<EntityRenderer.Drawn> drawn(Entity entity) {
        EntityRenderer.standinDrawn().clear();
        Minecraft.getInstance().getEntityRenderDispatcher().render(entity, 0, 0, 0, 0, 0, new PoseStack(), null, 0);
        return List.copyOf(EntityRenderer.standinDrawn());
    }

    @Test
    void inFirstPersonAPlayerRidingTheCameraPlayerIsNotDrawn() throws Exception {
        Host host = Mimic.start();
        ServerPlayer bob = host.join("Bob", false);
        host.tick();
        Minecraft mc = Minecraft.getInstance();
        Entity bobSeen = mc.level.getEntity(bob.getId());
        // Not riding anything, Bob is drawn once.
        assertEquals(1, drawn(bobSeen).size());
        // Bob sits on Dev, whose view he would fill.
        ((EntityMimicAccessor) bobSeen).setVehicle(host.clientPlayer);
        assertEquals(List.of(), drawn(bobSeen));
        // In third person the rider is drawn again.
        mc.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertEquals(1, drawn(bobSeen).size());
        // Puts the camera back to first person, as the client is shared.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
        host.stop();
    }

    @Test
    void aShapeHoldingAnItemUsesNothingWhileThePlayerUsesNothing() throws Exception {
        Host host = Mimic.start();
        ServerPlayer dev = host.clientOwner;
        host.command(dev, "/summon minecraft:zombie 2 64 2");
        Zombie zombie = host.level().getEntitiesOfClass(Zombie.class, dev.getBoundingBox().inflate(5)).getFirst();
        // The zombie holds a sword before it is analysed, so its shape carries one.
        zombie.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SWORD));
        Mimic.look(host, zombie);
        Mimic.press(3);
        Mimic.press(0);
        Mimic.chooseRow(0);
        host.tick(2);
        assertEquals(Items.DIAMOND_SWORD, shape(dev).getMainHandItem().getItem());
        // Holding the item starts item use on neither the player nor the shape.
        assertFalse(dev.isUsingItem());
        assertFalse(shape(dev).isUsingItem());
        host.stop();
    }
}
