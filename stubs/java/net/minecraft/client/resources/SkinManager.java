// Stand-in for Minecraft's SkinManager: reads a profile's "textures" property; nothing is downloaded.
package net.minecraft.client.resources;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import com.google.common.hash.Hashing;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import net.minecraft.resources.ResourceLocation;

public class SkinManager {
    /** The skin from the profile's textures (the default skin where it names none); ready at once. */
    public CompletableFuture<PlayerSkin> getOrLoad(GameProfile profile) {
        return CompletableFuture.completedFuture(getInsecureSkin(profile));
    }

    /**
     * Texture locations are derived from the texture URLs as the game names downloaded skins. Signatures are not
     * verified here, so no skin counts as secure.
     */
    public PlayerSkin getInsecureSkin(GameProfile profile) {
        // Minecraft's version answers the default skin until its asynchronous load has finished;
        // here the profile's textures are parsed on every call.
        PlayerSkin fallback = DefaultPlayerSkin.get(profile.getId());
        Collection<Property> properties = profile.getProperties().get("textures");
        if (properties.isEmpty()) {
            return fallback;
        }
        JsonObject textures;
        try {
            String json = new String(Base64.getDecoder().decode(properties.iterator().next().value()), StandardCharsets.UTF_8);
            textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
        } catch (RuntimeException e) {
            return fallback;
        }
        if (textures == null) {
            return fallback;
        }
        JsonObject skin = textures.getAsJsonObject("SKIN");
        ResourceLocation cape = location(textures.getAsJsonObject("CAPE"), "capes");
        ResourceLocation elytra = location(textures.getAsJsonObject("ELYTRA"), "elytra");
        if (skin == null || !skin.has("url")) {
            return new PlayerSkin(fallback.texture(), null, cape, elytra, fallback.model(), false);
        }
        JsonObject metadata = skin.getAsJsonObject("metadata");
        PlayerSkin.Model model = PlayerSkin.Model.byName(metadata != null && metadata.has("model") ? metadata.get("model").getAsString() : null);
        // No image is fetched or registered under this location, whereas Minecraft's loader
        // registers the downloaded texture there.
        return new PlayerSkin(location(skin, "skins"), skin.get("url").getAsString(), cape, elytra, model, false);
    }

    private static ResourceLocation location(JsonObject texture, String folder) {
        if (texture == null || !texture.has("url")) {
            return null;
        }
        String url = texture.get("url").getAsString();
        String file = url.substring(url.lastIndexOf('/') + 1);
        int dot = file.lastIndexOf('.');
        String hash = dot < 0 ? file : file.substring(0, dot);
        return ResourceLocation.withDefaultNamespace(folder + "/" + Hashing.sha1().hashUnencodedChars(hash));
    }
}
