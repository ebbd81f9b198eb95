/*
 * Gives a player the stats of a mimicked race as the difference between that race's default config
 * and the player's true race config, added as transient flat modifiers. Earlier race-mimic
 * modifiers are cleared first, then each of eight attributes gets mimic minus true when the two
 * differ. A mimicked race without a default config falls back to a health-only change. Afterwards
 * the health penalty is checked, current health is capped and dimensions are refreshed so a scale
 * change takes effect.
 */
package dev.gartetec.nightmareutils.mimicry;

import io.github.manasmods.manascore.attribute.api.ManasCoreAttributes;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.config.race.RaceConfig;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;

import java.util.function.ToDoubleFunction;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Applies the true→mimic attribute delta for player-race mimicry.
 * Reads race configs via the API without changing them.
 */
public final class MimicryRaceAttributes {

    private MimicryRaceAttributes() {
    }

    public static void apply(Player player, ResourceLocation mimicRaceId) {
        if (player == null || mimicRaceId == null) return;
        MimicryAttributeHelper.clearRaceMimicAttributes(player);

        // An unregistered race or one that is not a DefaultRace has no config; only health changes
        // then, based on 20 plus whatever readRaceMaxHealth finds.
        RaceConfig.Default mimicConfig = readDefaultConfig(mimicRaceId);
        if (mimicConfig == null) {
            MimicryAttributeHelper.applyRaceMimicHealthOnly(
                    player, MimicryRaceHelper.readRaceMaxHealth(mimicRaceId));
            return;
        }

        // If the true race is missing or has no config, configValue reads 0 for every stat, so
        // each delta becomes the mimic value in full.
        ResourceLocation trueRaceId = MimicryRaceHelper.getCurrentRaceId(player);
        RaceConfig.Default trueConfig = readDefaultConfig(trueRaceId);

        // Example: mimic max health 10 against true 4 adds a modifier of +6; mimic 4 against true
        // 10 adds -6.
        applyDelta(player, Attributes.SCALE, mimicConfig.getSize(),
                configValue(trueConfig, RaceConfig.Default::getSize));
        applyDelta(player, Attributes.MAX_HEALTH, mimicConfig.getMaxHealth(),
                configValue(trueConfig, RaceConfig.Default::getMaxHealth));
        applyDelta(player, TensuraAttributes.MAX_SPIRITUAL_HEALTH, mimicConfig.getMaxSpiritualHealth(),
                configValue(trueConfig, RaceConfig.Default::getMaxSpiritualHealth));
        applyDelta(player, Attributes.ATTACK_DAMAGE, mimicConfig.getAttack(),
                configValue(trueConfig, RaceConfig.Default::getAttack));
        applyDelta(player, Attributes.ATTACK_SPEED, mimicConfig.getAttackSpeed(),
                configValue(trueConfig, RaceConfig.Default::getAttackSpeed));
        applyDelta(player, Attributes.KNOCKBACK_RESISTANCE, mimicConfig.getKnockbackResistance(),
                configValue(trueConfig, RaceConfig.Default::getKnockbackResistance));
        applyDelta(player, Attributes.MOVEMENT_SPEED, mimicConfig.getMovementSpeed(),
                configValue(trueConfig, RaceConfig.Default::getMovementSpeed));
        applyDelta(player, ManasCoreAttributes.SWIM_SPEED_MULTIPLIER, mimicConfig.getSwimSpeed(),
                configValue(trueConfig, RaceConfig.Default::getSwimSpeed));

        // The penalty check uses 20 plus the config's max health, e.g. a config value of 30 gives
        // 50, against the stored true maximum.
        MimicryRaceHelper.applyHealthPenaltyIfNeeded(player, (float) (20.0 + mimicConfig.getMaxHealth()));
        // The deltas or the penalty may have lowered max health, so current health is capped to
        // it.
        clampHealth(player);
        // Scale may have changed, so the hitbox size is recomputed.
        player.refreshDimensions();
    }

    @Nullable
    private static RaceConfig.Default readDefaultConfig(@Nullable ResourceLocation raceId) {
        if (raceId == null) return null;
        ManasRace race = RaceAPI.getRaceRegistry().get(raceId);
        // Only a DefaultRace exposes a default config; any other race type yields null.
        return (race instanceof DefaultRace defaultRace) ? defaultRace.getDefaultConfig() : null;
    }

    private static double configValue(@Nullable RaceConfig.Default config,
                                      ToDoubleFunction<RaceConfig.Default> getter) {
        return config == null ? 0.0 : getter.applyAsDouble(config);
    }

    private static void applyDelta(Player player, Holder<Attribute> attribute, double mimicValue, double trueValue) {
        double delta = mimicValue - trueValue;
        // Near-equal values add no modifier; e.g. 0.10 against 0.10 gives a delta of 0 and is
        // skipped.
        if (Math.abs(delta) < 0.0001) return;
        AttributeInstance instance = player.getAttribute(attribute);
        // Attributes the player does not have are skipped.
        if (instance == null) return;
        instance.addTransientModifier(new AttributeModifier(modifierId(attribute), delta,
                AttributeModifier.Operation.ADD_VALUE));
    }

    private static ResourceLocation modifierId(Holder<Attribute> attribute) {
        // The id depends only on the attribute, so every call produces the same id for it and a
        // later clear can find the modifier; an unregistered attribute uses the path attr.
        ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
        String path = key == null ? "attr" : key.getPath();
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimic_race_" + path);
    }

    private static void clampHealth(Player player) {
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }
}
