/*
 * Swaps Tensura's ability strip for a six-slot weapon HUD when the local player has weapon bar
 * bindings. It cancels renderAbilities at its head, then sizes and places the public
 * ABILITIES_LAYER element itself. It then draws each slot through WeaponAstralAbilityHud, using
 * the handler's own player, graphics, font, scale and position fields through shadows.
 */
package dev.gartetec.nightmareutils.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.gartetec.nightmareutils.api.weapon.WeaponBarBindings;
import dev.gartetec.nightmareutils.client.weapon.astral.WeaponAstralAbilityHud;
import dev.gartetec.nightmareutils.client.weapon.astral.WeaponAstralHudLayout;

import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.client.screen.widgets.OverlayElement;
import io.github.manasmods.tensura.handler.client.OverlayHandler;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Weapon Astral bar: when weapon bar bindings are present, cancel the vanilla strip and draw a weapon-only HUD.
 *
 * <p>Holding <b>Left Alt</b> keeps the vanilla strip instead of the weapon HUD.
 */
@Mixin(value = OverlayHandler.class, remap = false, priority = 3100)
public class OverlayHandlerWeaponSixMixin {

    @Shadow
    private static LocalPlayer player;

    @Shadow
    private static GuiGraphics graphics;

    @Shadow
    private static Font font;

    @Shadow
    private static float abilitiesScale;

    @Shadow
    private static float[] abilitiesPositions;

    @Shadow
    public static OverlayElement ABILITIES_LAYER;

    /**
     * Binds to OverlayHandler's own isLeftSide; this placeholder body is not what runs once the
     * mixin is applied.
     */
    @Shadow
    public static boolean isLeftSide(int element) {
        return false;
    }

    /**
     * Reads the physical key state from the window, and reports false while the client or its
     * window is not available.
     */
    private static boolean leftAltDown() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.getWindow() != null
                && InputConstants.isKeyDown(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_ALT);
    }

    @Inject(method = "renderAbilities", at = @At("HEAD"), cancellable = true)
    private static void nightmareutils$weaponSixStrip(CallbackInfo ci) {
        // With no player, or no binding at all, the normal strip renders.
        if (player == null || !WeaponBarBindings.resolve(player).any()) {
            return;
        }
        if (leftAltDown()) {
            return;
        }
        // Cancelling skips the whole original method, including its own layer setup, so the
        // layer's scale, size and position are set below instead.
        ci.cancel();

        boolean left = isLeftSide(2);
        boolean showFullInfo = TensuraKeybinds.NEXT_ABILITY_MODE.isDown() || TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown();
        // Holding either ability mode key shows full info and makes the layer taller. For example,
        // at abilitiesScale 1.5 the height is 104 × 1.5 = 156, or 116 × 1.5 = 174 with a mode key
        // held.
        float layerH = 104.0F;
        if (showFullInfo) {
            layerH = 116.0F;
        }

        ABILITIES_LAYER.setScale(abilitiesScale);
        ABILITIES_LAYER.setWidth(WeaponAstralHudLayout.OVERLAY_W * abilitiesScale);
        ABILITIES_LAYER.setHeight(layerH * abilitiesScale);
        // On the right side the stored x is moved left by the HUD's right offset; on the left side
        // it is used as is.
        ABILITIES_LAYER.setPosX(left ? abilitiesPositions[0] : abilitiesPositions[0] - WeaponAstralHudLayout.rightHudOffset());
        ABILITIES_LAYER.setPosY(abilitiesPositions[1]);

        // All six frames are drawn even when empty. Icons and info are drawn only for slots that
        // hold a skill.
        for (int i = 0; i < 6; i++) {
            AbilitySlot slot = WeaponBarBindings.displayBarSlot(player, i);
            boolean filled = slot != null && slot.getSkill() != null;
            WeaponAstralAbilityHud.renderSlotFrame(graphics, left, i, filled);
            if (filled) {
                WeaponAstralAbilityHud.renderOne(graphics, font, player, slot.getSkill(), slot.getMode(), left, showFullInfo, i);
            }
        }
    }
}
