// Stand-in for Minecraft's DefaultPlayerSkin: the built-in skins, one picked per player UUID.
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final List<PlayerSkin> DEFAULT_SKINS = new ArrayList<>();

    static {
        String[] names = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
        for (PlayerSkin.Model model : List.of(PlayerSkin.Model.SLIM, PlayerSkin.Model.WIDE)) {
            String folder = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
            for (String name : names) {
                ResourceLocation texture = ResourceLocation.withDefaultNamespace("textures/entity/player/" + folder + "/" + name + ".png");
                DEFAULT_SKINS.add(new PlayerSkin(texture, null, null, null, model, true));
            }
        }
    }

    private DefaultPlayerSkin() {
    }

    public static PlayerSkin get(UUID id) {
        return DEFAULT_SKINS.get(Math.floorMod(id.hashCode(), DEFAULT_SKINS.size()));
    }
}
