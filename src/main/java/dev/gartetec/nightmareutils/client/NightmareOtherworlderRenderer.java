/*
 * Picks the skin for player-shaped Tensura entities drawn with the standard player model.
 * getTextureLocation checks the entity's type first. For an otherworlder it then looks up the
 * profile by the entity's profile id and parses the profile's texture string. It falls back to the
 * Steve skin when the entity is not an otherworlder, when the profile or its texture is missing,
 * or when the string does not parse.
 */
package dev.gartetec.nightmareutils.client;

import dev.gartetec.nightmareutils.api.otherworlder.OtherworlderProfile;
import dev.gartetec.nightmareutils.entity.NightmareOtherworlderEntity;
import dev.gartetec.nightmareutils.entity.ShinroNakubaMaximumEntity;
import dev.gartetec.nightmareutils.service.OtherworlderProfileService;

import io.github.manasmods.tensura.entity.template.PlayerLikeEntity;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Humanoid renderer for otherworlder entities and Shinro Nakuba.
 * <ul>
 *   <li>Shinro Nakuba always uses its own texture</li>
 *   <li>Otherworlders use the profile {@code texture} location when it parses</li>
 *   <li>Everything else falls back to the vanilla Steve skin</li>
 * </ul>
 */
public final class NightmareOtherworlderRenderer
        extends HumanoidMobRenderer<PlayerLikeEntity, PlayerModel<PlayerLikeEntity>> {
    private static final ResourceLocation DEFAULT_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/steve.png");
    private static final ResourceLocation SHINRO_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("nightmareutils", "textures/otherworlders/shinro_nakuba.png");

    public NightmareOtherworlderRenderer(EntityRendererProvider.Context context) {
        // The false argument builds the wide-armed player model rather than the slim one, and 0.5F
        // is the shadow radius.
        super(context, new PlayerModel<>(context.bakeLayer(ModelLayers.PLAYER), false), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(PlayerLikeEntity entity) {
        // This check runs before the otherworlder branch, so this entity type gets the fixed
        // texture whatever else it extends.
        if (entity instanceof ShinroNakubaMaximumEntity) {
            return SHINRO_TEXTURE;
        }
        if (!(entity instanceof NightmareOtherworlderEntity otherworlder)) {
            return DEFAULT_TEXTURE;
        }
        OtherworlderProfile profile = OtherworlderProfileService.get(otherworlder.profileId());
        if (profile == null || profile.texture == null) {
            return DEFAULT_TEXTURE;
        }
        // tryParse returns null instead of throwing for a malformed location, such as one with
        // spaces or uppercase letters, and that case falls back to Steve. A well-formed location
        // whose file does not exist is still returned.
        ResourceLocation parsed = ResourceLocation.tryParse(profile.texture);
        return parsed != null ? parsed : DEFAULT_TEXTURE;
    }
}
