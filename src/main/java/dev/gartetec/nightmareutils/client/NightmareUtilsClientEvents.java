/*
 * Binds this mod's entity types to their renderers during the renderer-registration event. The two
 * trader types reuse the vanilla zombie renderer. The otherworlder and Shinro types share the
 * player-model renderer.
 */
package dev.gartetec.nightmareutils.client;

import dev.gartetec.nightmareutils.registry.NightmareUtilsEntities;

import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Registers NeoForge entity renderers.
 */
public final class NightmareUtilsClientEvents {
    private NightmareUtilsClientEvents() {
    }

    public static void onClientSetup(FMLClientSetupEvent event) {
    }

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NightmareUtilsEntities.DUMMY_WORKSTATION_TRADER.get(), ZombieRenderer::new);
        event.registerEntityRenderer(NightmareUtilsEntities.HIHIIROKANE_BARTER_TRADER.get(), ZombieRenderer::new);
        // Both otherworlder-style types get the same renderer, and its getTextureLocation tells
        // them apart by entity type.
        event.registerEntityRenderer(NightmareUtilsEntities.OTHERWORLDER.get(), NightmareOtherworlderRenderer::new);
        event.registerEntityRenderer(NightmareUtilsEntities.SHINRO_NAKUBA_MAXIMUM.get(), NightmareOtherworlderRenderer::new);
    }
}
