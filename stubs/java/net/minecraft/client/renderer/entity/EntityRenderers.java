// Stand-in for Minecraft's EntityRenderers: renderer providers per entity type (NeoForge's RegisterRenderers fills it).
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public final class EntityRenderers {
    /** The host passes this map to {@code EntityRenderersEvent.RegisterRenderers}. */
    public static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    static {
        // Only the zombie provider is registered here; Minecraft registers one for each entity
        // type it renders.
        register(EntityType.ZOMBIE, ZombieRenderer::new);
    }

    private EntityRenderers() {
    }

    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> createEntityRenderers(EntityRendererProvider.Context context) {
        Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
        PROVIDERS.forEach((type, provider) -> renderers.put(type, provider.create(context)));
        return renderers;
    }

    public static Map<PlayerSkin.Model, EntityRenderer<? extends Player>> createPlayerRenderers(EntityRendererProvider.Context context) {
        return Map.of(PlayerSkin.Model.WIDE, new PlayerRenderer(context, false),
                PlayerSkin.Model.SLIM, new PlayerRenderer(context, true));
    }
}
