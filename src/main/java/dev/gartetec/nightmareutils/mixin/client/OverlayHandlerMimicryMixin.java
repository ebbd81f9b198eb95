/*
 * Shows a mimicked race name in place of the real one in the entity analysis overlay. The target
 * entity is stored in a thread-local when renderEntityAnalysis starts and removed when it returns.
 * The redirect on ManasRace.getName inside that method reads the stored entity to ask
 * MimicryDisplayHelper for an override.
 */
package dev.gartetec.nightmareutils.mixin.client;

import dev.gartetec.nightmareutils.mimicry.MimicryDisplayHelper;

import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.tensura.handler.client.OverlayHandler;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OverlayHandler.class)
public class OverlayHandlerMimicryMixin {

    /**
     * Holds the analysed entity only for the span of one renderEntityAnalysis call, so the
     * redirect can see an argument it is not passed.
     */
    @Unique
    private static final ThreadLocal<LivingEntity> nightmareutils$analysisTarget = new ThreadLocal<>();

    @Inject(method = "renderEntityAnalysis", at = @At("HEAD"))
    private static void nightmareutils$captureAnalysisTarget(LivingEntity target, CallbackInfo ci) {
        nightmareutils$analysisTarget.set(target);
    }

    @Inject(method = "renderEntityAnalysis", at = @At("RETURN"))
    private static void nightmareutils$clearAnalysisTarget(CallbackInfo ci) {
        nightmareutils$analysisTarget.remove();
    }

    @Redirect(
            method = "renderEntityAnalysis",
            at = @At(value = "INVOKE", target = "Lio/github/manasmods/manascore/race/api/ManasRace;getName()Lnet/minecraft/network/chat/MutableComponent;")
    )
    private static MutableComponent nightmareutils$displayMimickedRaceName(ManasRace race) {
        LivingEntity target = nightmareutils$analysisTarget.get();
        if (target != null) {
            Component override = MimicryDisplayHelper.displayRaceName(target);
            if (override != null) {
                // The redirect has to return a MutableComponent, so the override Component is
                // copied.
                return override.copy();
            }
        }
        // With no captured target or no override, the race's own name is used.
        return race.getName();
    }
}
