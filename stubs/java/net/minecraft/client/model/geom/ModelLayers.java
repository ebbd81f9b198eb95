// Stand-in for Minecraft's ModelLayers: the vanilla model layer names used here.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    public static final ModelLayerLocation PLAYER = main("player");
    public static final ModelLayerLocation PLAYER_SLIM = main("player_slim");
    public static final ModelLayerLocation ZOMBIE = main("zombie");

    private ModelLayers() {
    }

    /**
     * Unlike Minecraft's, the layer is not added to any set of all registered layers.
     */
    private static ModelLayerLocation main(String name) {
        return new ModelLayerLocation(ResourceLocation.withDefaultNamespace(name), "main");
    }
}
