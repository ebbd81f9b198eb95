/*
 * Draws the contents of one weapon-bar ability box: the skill icon, a mastery or learning bar, a
 * cooldown overlay with its remaining count, and, when requested, name and mode text. Positions
 * come from WeaponAstralHudLayout, and frames are drawn by a separate call from the SLOT_FRAME
 * atlas. The skill instance comes from the player's own skills first and from WeaponHudSkillCache
 * otherwise. Without an instance or an icon nothing is drawn. For the right side, each quad passes
 * a negated width as the source width argument to RenderHelper.preciseBlit, while the layout
 * helpers supply the matching per-side insets.
 */
package dev.gartetec.nightmareutils.client.weapon.astral;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.gartetec.nightmareutils.client.weapon.WeaponHudSkillCache;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.ability.skill.resist.ResistSkill;
import io.github.manasmods.tensura.util.client.RenderHelper;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Weapon-bar ability boxes.
 *
 * <p>Frames, icons and mastery bars are mirrored horizontally for the right side.
 * INFO text is only drawn when {@code showFullInfo} is true.</p>
 */
public final class WeaponAstralAbilityHud {

    public static final ResourceLocation SLOT_FRAME =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/gui/weapon/ability_overlay.png");

    private static final ResourceLocation LEARNING_BAR =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/player_hud/abilities/learning_bar.png");
    private static final ResourceLocation MASTERY_BAR =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/player_hud/abilities/mastery_bar.png");
    private static final ResourceLocation COOLDOWN_ICON =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/player_hud/abilities/cooldown_icon.png");

    private WeaponAstralAbilityHud() {
    }

    /**
     * Scales currentValue/maxValue to pixels and clamps the result to [0, maxSize]. With maxSize
     * 22, a value of 50 of 100 gives 11. Over-full values clamp to 22 and negative ones to 0. A
     * maxValue of 0 gives infinity or NaN, which the int cast and clamp turn into maxSize
     * (positive over zero) or 0 (zero or negative over zero).
     */
    private static int dynamicResizing(int maxSize, double currentValue, double maxValue) {
        return Mth.clamp((int) (maxSize * currentValue / maxValue), 0, maxSize);
    }

    /**
     * Takes the atlas source and destination from frameBlit. The source width is destW on the left
     * and -destW on the right, against the full TEX_W×TEX_H atlas size.
     */
    public static void renderSlotFrame(GuiGraphics graphics, boolean isLeftSide, int slotIndex, boolean filled) {
        var blit = WeaponAstralHudLayout.frameBlit(slotIndex, filled);
        RenderHelper.preciseBlit(graphics, SLOT_FRAME, blit.destX(), blit.destY(),
                blit.destW(), blit.destH(), 1.0F, blit.srcU(), blit.srcV(),
                isLeftSide ? (float) blit.destW() : -blit.destW(), blit.destH(), WeaponAstralHudLayout.TEX_W, WeaponAstralHudLayout.TEX_H, false);
    }

    /**
     * Uses source origin 0,0 and a texture size equal to the draw size, so the whole image fills
     * width×height.
     */
    private static void blitFlipped(GuiGraphics graphics, ResourceLocation texture,
                                    float x, float y, int width, int height,
                                    boolean isLeftSide) {
        RenderHelper.preciseBlit(graphics, texture, x, y, width, height, 1.0F,
                0.0F, 0.0F, isLeftSide ? (float) width : -width, height, width, height, false);
    }

    public static void renderOne(GuiGraphics graphics, Font font, LocalPlayer player,
                                 ManasSkill ability, int mode, boolean isLeftSide,
                                 boolean showFullInfo, int slotIndex) {
        // The player's own instance takes precedence. The cache is consulted only for skills the
        // player does not hold directly.
        ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(ability).orElse(null);
        if (instance == null) instance = WeaponHudSkillCache.resolve(player, ability);
        if (instance == null) return;
        ResourceLocation icon = ability.getSkillIcon();
        if (icon == null) return;

        int iconPosX = WeaponAstralHudLayout.iconDrawX(isLeftSide, slotIndex);
        int iconPosY = WeaponAstralHudLayout.iconDrawY(slotIndex);

        // Mastery is truncated to int, and a negative value marks a skill still being learned.
        int mastery = (int) instance.getMastery();
        int maxMastery = instance.getMaxMastery();
        boolean isLearning = mastery < 0;
        int masteryBarHeight;
        if (isLearning) {
            int max = 100;
            if (ability instanceof ResistSkill resistSkill) {
                max = resistSkill.getLearningPointRequirement();
            }
            // In learning mode mastery counts negative learning points, so max - |mastery| is
            // progress. With max 100 and mastery -30, that is 70 of 100, or 22*70/100 = 15 pixels.
            // A ResistSkill replaces 100 with its own requirement.
            masteryBarHeight = dynamicResizing(WeaponAstralHudLayout.MASTERY_MAX_H, max - Math.abs(mastery), max);
        } else {
            masteryBarHeight = dynamicResizing(WeaponAstralHudLayout.MASTERY_MAX_H, mastery, maxMastery);
        }

        int masteryBarPosX = WeaponAstralHudLayout.masteryBarX(isLeftSide, slotIndex);
        // The bar grows upward from a fixed base, so a taller bar starts higher.
        int masteryBarPosY = WeaponAstralHudLayout.masteryBarY(slotIndex, masteryBarHeight);

        // The icon is drawn 2 pixels up and left of its anchor at 32 pixels square, so it
        // overhangs the 28-pixel cooldown overlay drawn at the anchor itself.
        blitFlipped(graphics, icon, iconPosX - 2, iconPosY - 2, WeaponAstralHudLayout.ICON_DRAW_SIZE, WeaponAstralHudLayout.ICON_DRAW_SIZE, isLeftSide);
        blitFlipped(graphics, isLearning ? LEARNING_BAR : MASTERY_BAR,
                masteryBarPosX, masteryBarPosY, 5, masteryBarHeight, isLeftSide);

        // A TensuraSkill decides whether its cooldown is shown. Any other skill counts as on
        // cooldown when the mode is cooling down and the player cannot ignore it.
        boolean isOnCooldown = ability instanceof TensuraSkill skill
                ? skill.shouldShowCoolDown(instance, player, mode)
                : (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(player, mode));

        if (isOnCooldown) {
            // Blending is enabled only around the cooldown icon and turned off again before the
            // text is drawn.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            blitFlipped(graphics, COOLDOWN_ICON, iconPosX, iconPosY, WeaponAstralHudLayout.COOLDOWN_OVERLAY_SIZE, WeaponAstralHudLayout.COOLDOWN_OVERLAY_SIZE, isLeftSide);
            RenderSystem.disableBlend();
            // Shows the remaining cooldown of this mode in red, centered across the overlay width
            // and 10 pixels below the icon anchor.
            RenderHelper.drawCenteredText(graphics, font, String.valueOf(instance.getCoolDown(mode)),
                    iconPosX, iconPosY + 10, WeaponAstralHudLayout.COOLDOWN_OVERLAY_SIZE, 0xFF5555);
        }

        if (showFullInfo) {
            Component abilityLabel;
            Component modeLabel;
            int color;
            // The name is grey when the skill has no coloured name or is on cooldown. Otherwise it
            // takes the name's own colour, or red if the style has none. A skill that is not a
            // TensuraSkill shows the empty label on both lines, in red.
            if (ability instanceof TensuraSkill tensuraSkill) {
                MutableComponent coloredName = tensuraSkill.getColoredName();
                modeLabel = tensuraSkill.getModeName(instance, mode);
                if (coloredName == null) {
                    abilityLabel = Component.translatable("tensura.skill.empty");
                    color = 0x858585;
                } else {
                    abilityLabel = coloredName;
                    if (isOnCooldown) {
                        color = 0x858585;
                    } else {
                        TextColor textColor = coloredName.getStyle().getColor();
                        color = textColor == null ? 0xFF0000 : textColor.getValue();
                    }
                }
            } else {
                abilityLabel = Component.translatable("tensura.skill.empty");
                modeLabel = abilityLabel;
                color = 0xFF0000;
            }

            int namePosX = WeaponAstralHudLayout.labelX(isLeftSide, slotIndex);
            int namePosY = WeaponAstralHudLayout.labelNameY(slotIndex);
            int modePosY = WeaponAstralHudLayout.labelModeY(slotIndex);
            // The name scrolls within labelWidth(); the mode line below scrolls within a fixed 17
            // pixels in grey.
            RenderHelper.drawSimpleScrollingText(graphics, font, abilityLabel,
                    namePosX, namePosY, WeaponAstralHudLayout.labelWidth(), color);
            RenderHelper.drawSimpleScrollingText(graphics, font, modeLabel,
                    namePosX, modePosY, 17, 0x858585);
        }
    }
}
