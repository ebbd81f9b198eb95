/*
 * Hooks the status screen's race section twice on each render of renderRaceStats. First it swaps
 * the first String local stored there, the race name, for the mimicked name. Then, at the end, it
 * adds a tooltip when the mouse is over that name. Both hooks read the client player and do
 * nothing when there is none or the mimicked race is not being displayed.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.mimicry.MimicryDisplayHelper;
import dev.gartetec.nightmareutils.mimicry.MimicryState;
import dev.gartetec.nightmareutils.mixin.client.accessor.SimpleScreenGuiAccessor;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.util.client.RenderHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rewrites only the status GUI's displayed race name while a mimicked race is shown, and surfaces the
 * true race in a tooltip when hovering over the race name.
 */
@Mixin(MainScreen.class)
public class MainScreenMimicryMixin {

    /**
     * ordinal 0 targets the first String local that renderRaceStats stores, which is replaced as
     * soon as it is assigned.
     */
    @ModifyVariable(method = "renderRaceStats", at = @At("STORE"), ordinal = 0)
    private String nightmareutils$displayMimickedRaceName(String raceName) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !MimicryDisplayHelper.isDisplayingMimickedRace(player)) {
            return raceName;
        }
        Component displayName = MimicryDisplayHelper.displayRaceName(player);
        // If no display name is available, the original race name is kept.
        return displayName != null ? displayName.getString() : raceName;
    }

    @Inject(method = "renderRaceStats", at = @At("TAIL"))
    private void nightmareutils$trueRaceTooltip(GuiGraphics graphics, int mouseX, int mouseY, CallbackInfo ci) {
        Player player = Minecraft.getInstance().player;
        // The tooltip needs active mimicry and a displayed mimicked race, and also a known actual
        // race id.
        if (player == null || !MimicryState.isActive(player)) return;
        if (!MimicryDisplayHelper.isDisplayingMimickedRace(player)) return;
        ResourceLocation trueRaceId = MimicryState.getCurrentActualRace(player);
        if (trueRaceId == null) return;

        int guiLeft = SimpleScreenGuiAccessor.nightmareutils$guiLeft();
        int guiTop = SimpleScreenGuiAccessor.nightmareutils$guiTop();
        // The hover box starts 95 pixels right of and 36 pixels below the panel corner and is 120
        // by 10 pixels. With guiLeft 100 and guiTop 50, that covers x 195–315 and y 86–96.
        int x = guiLeft + 95;
        int y = guiTop + 36;
        boolean hover = RenderHelper.mouseOver(mouseX, mouseY, x, x + 120, y, y + 10);
        if (!hover) return;

        ManasRace race = RaceAPI.getRaceRegistry().get(trueRaceId);
        // If the race registry has no entry for the id, the raw id string is shown instead of a
        // name.
        Component trueName = race == null ? Component.literal(trueRaceId.toString()) : race.getName();
        MainScreen screen = (MainScreen) (Object) this;
        // The true name is passed as the argument of the translation key, and the tooltip is shown
        // on the next render pass.
        screen.setTooltipForNextRenderPass(
                Component.translatable("nightmareutils.mimicry.true_race", trueName));
    }
}
