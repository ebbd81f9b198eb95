/*
 * Adjusts a player's attributes while mimicking and undoes those adjustments afterwards. For an
 * entity shape, each shared attribute is compared with the player's base value and gets a ±25%
 * total multiplier or a flat offset. Race mimicry is either delegated to MimicryRaceAttributes or
 * reduced to a single max-health modifier. All modifiers are transient and live in the
 * "nightmareutils" namespace under "mimic_entity_" or "mimic_race_" paths, and the clear methods
 * find them by those prefixes. Current health is clamped to the new maximum after each apply.
 */
package dev.gartetec.nightmareutils.mimicry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class MimicryAttributeHelper {
    /**
     * Added as ADD_MULTIPLIED_TOTAL, so 0.25 scales the final value by 1.25 and WEAK_FLOOR by
     * 0.75. WEAK_RATIO is the fraction of the true value below which the weak case applies.
     */
    private static final double STRONG_BOOST = 0.25;
    private static final double WEAK_FLOOR = -0.25;
    private static final double WEAK_RATIO = 0.5;

    private MimicryAttributeHelper() {
    }

    /** Mimic every mob attribute the player also has. Strong shape: +25% vs true. */
    public static void applyEntityMimicAttributes(Player player, LivingEntity shape) {
        // The default clears old entity modifiers first, because each attribute reuses one
        // modifier id.
        applyEntityMimicAttributes(player, shape, true);
    }

    /**
     * @param clearExisting when false, appends boosts after other systems already cleared.
     */
    public static void applyEntityMimicAttributes(Player player, LivingEntity shape, boolean clearExisting) {
        // Passing false is only meant for when no mimic_entity_ modifier is left, since every
        // attribute gets exactly one id from entityModifierId.
        if (player == null || shape == null) return;
        if (clearExisting) {
            clearEntityMimicAttributes(player);
        }
        // Only the shape's syncable attributes are compared, and any attribute the player lacks is
        // skipped.
        for (AttributeInstance shapeAttr : shape.getAttributes().getSyncableAttributes()) {
            Holder<Attribute> attribute = shapeAttr.getAttribute();
            AttributeInstance playerAttr = player.getAttribute(attribute);
            if (playerAttr == null) continue;

            double mimicValue = shapeAttr.getValue();
            double trueValue = playerAttr.getBaseValue();
            ResourceLocation modifierId = entityModifierId(attribute);

            // Thresholds use the player's base value. With base 20: a shape value of 40 (above
            // 20.2) gives +25%, 8 (below 10) gives -25%, and 15 falls through to a flat offset.
            if (mimicValue > trueValue * 1.01) {
                playerAttr.addTransientModifier(new AttributeModifier(modifierId, STRONG_BOOST,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else if (mimicValue < trueValue * WEAK_RATIO) {
                playerAttr.addTransientModifier(new AttributeModifier(modifierId, WEAK_FLOOR,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            } else {
                // The offset is measured from the current value, which includes other modifiers.
                // If the current value is 20 and the shape has 15, the delta of -5 lands the total
                // on exactly 15.
                double delta = mimicValue - playerAttr.getValue();
                // Differences under 0.001 add no modifier.
                if (Math.abs(delta) > 1.0E-3) {
                    playerAttr.addTransientModifier(new AttributeModifier(modifierId, delta,
                            AttributeModifier.Operation.ADD_VALUE));
                }
            }
        }
        // Lowering max health does not lower current health by itself, so it is clamped here.
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /** Mimic the attributes of a race via {@link MimicryRaceAttributes}. */
    public static void applyRaceMimicAttributes(Player player, ResourceLocation mimicRaceId) {
        if (player == null || mimicRaceId == null) {
            return;
        }
        MimicryRaceAttributes.apply(player, mimicRaceId);
    }

    /** Clear race mimic modifiers, then apply ONLY the max-health modifier. */
    public static void applyRaceMimicHealthOnly(Player player, float mimicMaxHealth) {
        if (player == null) return;
        // Clearing first, including the health penalty, ensures HEALTH_PENALTY_ID is never added
        // twice.
        clearRaceMimicAttributes(player);
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health == null) return;
        // Compares against the stored true max health rather than the attribute base. Between half
        // and 101% of it, no modifier is added, unlike the entity path's flat offset.
        float trueMax = MimicryState.getTrueMaxHealth(player);
        if (mimicMaxHealth > trueMax * 1.01F) {
            health.addTransientModifier(new AttributeModifier(MimicryRaceHelper.HEALTH_PENALTY_ID, STRONG_BOOST,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        } else if (mimicMaxHealth < trueMax * WEAK_RATIO) {
            health.addTransientModifier(new AttributeModifier(MimicryRaceHelper.HEALTH_PENALTY_ID, WEAK_FLOOR,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        if (player.getHealth() > player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
    }

    /**
     * Dimensions are refreshed after both clears so the player's hitbox is recalculated.
     */
    public static void clearMimicAttributes(Player player) {
        if (player == null) return;
        clearRaceMimicAttributes(player);
        clearEntityMimicAttributes(player);
        player.refreshDimensions();
    }

    public static void clearRaceMimicAttributes(Player player) {
        if (player == null) return;
        MimicryRaceHelper.clearHealthPenalty(player);
        removeModifiers(player, "mimic_race_");
    }

    public static void clearEntityMimicAttributes(Player player) {
        if (player == null) return;
        removeModifiers(player, "mimic_entity_");
    }

    private static void removeModifiers(Player player, String pathPrefix) {
        // Every registered attribute: race modifiers also sit on attributes that are not synced to clients.
        for (Attribute attribute : BuiltInRegistries.ATTRIBUTE) {
            // Each attribute is looked up on the player, and a null instance means the player does
            // not have that attribute.
            AttributeInstance inst = player.getAttribute(BuiltInRegistries.ATTRIBUTE.wrapAsHolder(attribute));
            if (inst == null) continue;
            for (AttributeModifier modifier : inst.getModifiers()) {
                ResourceLocation id = modifier.id();
                // Only this mod's namespace with the given path prefix is removed, so other
                // modifiers on the same attribute stay.
                if ("nightmareutils".equals(id.getNamespace()) && id.getPath().startsWith(pathPrefix)) {
                    inst.removeModifier(id);
                }
            }
        }
    }

    /**
     * For max_health this gives nightmareutils:mimic_entity_max_health. An unregistered attribute
     * falls back to the path "attr".
     */
    private static ResourceLocation entityModifierId(Holder<Attribute> attribute) {
        ResourceLocation key = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
        String path = key == null ? "attr" : key.getPath();
        return ResourceLocation.fromNamespaceAndPath("nightmareutils", "mimic_entity_" + path);
    }
}
