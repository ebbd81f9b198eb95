// Stand-in for Tensura's OverlayHandler: the HUD (ability slots, entity analysis), drawn as text into GuiGraphics.
package io.github.manasmods.tensura.handler.client;

import java.util.Optional;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.ability.TensuraSkill;
import io.github.manasmods.tensura.client.TensuraKeybinds;
import io.github.manasmods.tensura.client.screen.widgets.OverlayElement;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.storage.ability.AbilitySlot;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.util.client.RenderHelper;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public class OverlayHandler {
    /** HUD element ids, as isLeftSide takes them. */
    public static final int ANALYSIS = 1;
    public static final int ABILITIES = 2;
    private static final float ABILITIES_WIDTH = 97.0F;
    private static final float SLOT_HEIGHT = 34.0F;

    public static OverlayElement ABILITIES_LAYER = new OverlayElement();
    public static OverlayElement ANALYSIS_LAYER = new OverlayElement();
    private static LocalPlayer player;
    private static GuiGraphics graphics;
    private static Font font;
    /** Configured scale and top-left corners (x, y in GUI pixels) of the HUD elements. */
    private static float abilitiesScale = 1.0F;
    private static float[] abilitiesPositions = {5.0F, 60.0F};
    private static float[] analysisPositions = {5.0F, 5.0F};

    /** Draws the HUD for one frame (the host calls it while the game is shown). */
    public static void render(GuiGraphics guiGraphics, DeltaTracker deltaTracker) {
        Minecraft minecraft = Minecraft.getInstance();
        player = minecraft.player;
        if (player == null) return;
        graphics = guiGraphics;
        font = minecraft.font;
        renderAbilities();
        if (minecraft.crosshairPickEntity instanceof LivingEntity target) {
            renderEntityAnalysis(target);
        }
    }

    /** Whether a HUD element sits on the left half of the screen. */
    public static boolean isLeftSide(int element) {
        float[] position = element == ABILITIES ? abilitiesPositions : analysisPositions;
        return position[0] < graphics.guiWidth() / 2.0F;
    }

    /** Slots 1 to 3 of the active preset: the skill's name, its mode's name while a mode key is held, and its cooldown. */
    private static void renderAbilities() {
        boolean showFullInfo = TensuraKeybinds.NEXT_ABILITY_MODE.isDown() || TensuraKeybinds.PREVIOUS_ABILITY_MODE.isDown();
        ABILITIES_LAYER.setScale(abilitiesScale);
        ABILITIES_LAYER.setWidth(ABILITIES_WIDTH * abilitiesScale);
        ABILITIES_LAYER.setHeight(3 * SLOT_HEIGHT * abilitiesScale);
        ABILITIES_LAYER.setPosX(abilitiesPositions[0]);
        ABILITIES_LAYER.setPosY(abilitiesPositions[1]);
        IAbility ability = TensuraStorages.getAbilityFrom(player);
        for (int slot = 0; slot < 3; slot++) {
            AbilitySlot abilitySlot = ability.getAbilitySlot(slot);
            ManasSkill skill = abilitySlot.getSkill();
            if (skill == null) continue;
            ManasSkillInstance instance = SkillAPI.getSkillsFrom(player).getSkill(skill).orElse(null);
            if (instance == null) continue;
            int mode = abilitySlot.getMode();
            int x = (int) ABILITIES_LAYER.getPosX();
            int y = (int) (ABILITIES_LAYER.getPosY() + slot * SLOT_HEIGHT * abilitiesScale);
            Component name = skill instanceof TensuraSkill tensuraSkill ? tensuraSkill.getColoredName() : skill.getName();
            graphics.drawString(font, Component.literal((slot + 1) + ": ").append(name), x, y, 0xFFFFFF);
            if (showFullInfo && skill instanceof TensuraSkill tensuraSkill) {
                graphics.drawString(font, tensuraSkill.getModeName(instance, mode), x + 10, y + 10, 0x858585);
            }
            if (instance.onCoolDown(mode) && !instance.canIgnoreCoolDown(player, mode)) {
                graphics.drawString(font, String.valueOf(instance.getCoolDown(mode)), x + 10, y + 20, 0xFF5555);
            }
        }
    }

    /** What the player learns about the entity under the crosshair: its name, race and existence points. */
    private static void renderEntityAnalysis(LivingEntity target) {
        ANALYSIS_LAYER.setPosX(analysisPositions[0]);
        ANALYSIS_LAYER.setPosY(analysisPositions[1]);
        int x = (int) ANALYSIS_LAYER.getPosX();
        int y = (int) ANALYSIS_LAYER.getPosY();
        graphics.drawString(font, target.getDisplayName(), x, y, 0xFFFFFF);
        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(target).getRace();
        if (race.isPresent()) {
            ManasRace manasRace = race.get().getRace();
            graphics.drawString(font, Component.translatable("tensura.analysis.race", manasRace.getName()), x, y + 10, 0xFFFFFF);
        }
        double ep = TensuraStorages.getExistenceFrom(target).getEP();
        graphics.drawString(font, Component.translatable("tensura.main_menu.existence_points", RenderHelper.getShortenedNumber(ep)),
                x, y + 20, 0xFFA500);
    }
}
