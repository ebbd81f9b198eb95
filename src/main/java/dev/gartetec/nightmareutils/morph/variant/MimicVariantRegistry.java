/*
 * Holds one variant handler per Tensura entity type and is the lookup point callers use to list,
 * apply, read and label variants. The table is filled lazily: every public entry point goes
 * through get, which calls init, and init registers each known type by resolving its entity type
 * and variant enum at runtime. Types or classes that cannot be resolved are skipped with a debug
 * log, so the table holds only what the loaded game provides. Where no handler applies, callers
 * get -1 or an empty label instead of an error.
 */
package dev.gartetec.nightmareutils.morph.variant;

import dev.gartetec.nightmareutils.NightmareUtilsMod;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Registry of known Tensura mob variant handlers for Mimic shape assumption.
 */
public final class MimicVariantRegistry {
    /**
     * Filled only inside init. Lookups accept any EntityType, and a key that was never registered
     * simply misses.
     */
    private static final Map<EntityType<? extends LivingEntity>, MimicVariantHandler> HANDLERS = new LinkedHashMap<>();
    private static boolean initialized;

    private MimicVariantRegistry() {
    }

    public static void init() {
        if (initialized) {
            return;
        }
        // The flag is set before registering, so a later call returns at once even if some
        // registrations were skipped.
        initialized = true;

        registerTensura("direwolf", "io.github.manasmods.tensura.entity.variant.DirewolfVariant", "setVariant");
        registerTensura("goblin", "io.github.manasmods.tensura.entity.variant.GoblinVariant", "setVariant");
        registerTensura("orc", "io.github.manasmods.tensura.entity.variant.OrcVariant", "setVariant");
        registerTensura("lizardman", "io.github.manasmods.tensura.entity.variant.LizardmanVariant", "setVariant");
        registerTensura("landfish", "io.github.manasmods.tensura.entity.variant.LandfishVariant", "setVariant");
        registerTensura("hound_dog", "io.github.manasmods.tensura.entity.variant.HoundDogVariant", "setVariant");
        registerTensura("horned_rabbit", "io.github.manasmods.tensura.entity.variant.HornedRabbitVariant", "setVariant");
        registerTensura("skeleton", "io.github.manasmods.tensura.entity.variant.SkeletonVariant", "setVariant");
        registerTensura("zombie", "io.github.manasmods.tensura.entity.variant.ZombieVariant", "setVariant");
        registerTensura("slime", "io.github.manasmods.tensura.entity.monster.SlimeEntity",
                "io.github.manasmods.tensura.entity.variant.SlimeType", "setSlimeType");
    }

    public static MimicVariantHandler get(EntityType<?> type) {
        init();
        return HANDLERS.get(type);
    }

    public static List<Integer> listVariantIndices(EntityType<? extends LivingEntity> type, Level level) {
        MimicVariantHandler handler = get(type);
        if (handler == null) {
            // A single -1 means "no variant", so callers always get at least one entry to iterate.
            // A type with no handler, or one whose enum has zero constants, yields [-1]; three
            // constants yield [0, 1, 2].
            return List.of(-1);
        }
        List<Integer> out = new ArrayList<>();
        int count = handler.variantCount(level);
        for (int i = 0; i < count; i++) {
            out.add(i);
        }
        return out.isEmpty() ? List.of(-1) : out;
    }

    public static void apply(LivingEntity entity, int variantIndex) {
        // Negative indices, including the -1 from listVariantIndices, count as "no variant" and
        // never reach a handler.
        if (entity == null || variantIndex < 0) {
            return;
        }
        MimicVariantHandler handler = get(entity.getType());
        if (handler != null) {
            handler.apply(entity, variantIndex);
        }
    }

    public static Component variantLabel(ResourceLocation typeId, int variantIndex) {
        if (typeId == null) {
            return Component.literal("");
        }
        // The id is resolved through the entity type registry; an unknown id ends in an empty
        // label, just like a missing handler.
        EntityType<?> type = EntityType.byString(typeId.toString()).orElse(null);
        if (type == null) {
            return Component.literal("");
        }
        MimicVariantHandler handler = get(type);
        return handler == null ? Component.literal("") : handler.variantLabel(variantIndex);
    }

    public static int readVariantIndex(LivingEntity entity) {
        if (entity == null) {
            return -1;
        }
        MimicVariantHandler handler = get(entity.getType());
        return handler == null ? -1 : handler.readIndex(entity);
    }

    private static void registerTensura(String entityPath, String enumClassName, String setterName) {
        // Builds a guessed class name from the path, e.g. "hound_dog" becomes HoundDogEntity in
        // the monster package.
        registerTensura(entityPath, "io.github.manasmods.tensura.entity.monster." + capitalize(entityPath) + "Entity",
                enumClassName, setterName);
    }

    private static void registerTensura(
            String entityPath,
            String entityClassGuess,
            String enumClassName,
            String setterName
    ) {
        try {
            // The path is placed in the tensura namespace, e.g. "goblin" becomes tensura:goblin.
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath("tensura", entityPath);
            EntityType<?> type = EntityType.byString(id.toString()).orElse(null);
            // Only living types pass, which is what makes the unchecked cast below hold.
            if (type == null || !LivingEntity.class.isAssignableFrom(type.getBaseClass())) {
                return;
            }
            @SuppressWarnings("unchecked")
            EntityType<? extends LivingEntity> livingType = (EntityType<? extends LivingEntity>) type;
            @SuppressWarnings("unchecked")
            Class<? extends Enum<?>> enumClass = (Class<? extends Enum<?>>) Class.forName(enumClassName);
            HANDLERS.put(livingType, new EnumMimicVariantHandler(livingType, enumClass, setterName));
        } catch (Throwable t) {
            NightmareUtilsMod.LOGGER.debug("Mimic variant handler skipped for tensura:{} ({})", entityPath, t.toString());
        }
    }

    private static String capitalize(String raw) {
        if (raw.isEmpty()) {
            return raw;
        }
        // Splits on underscores and upper-cases the first character of each piece, e.g.
        // "horned_rabbit" becomes HornedRabbit. Doubled underscores leave empty pieces, which are
        // skipped.
        String[] parts = raw.split("_");
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) {
                sb.append(part.substring(1));
            }
        }
        return sb.toString();
    }
}
