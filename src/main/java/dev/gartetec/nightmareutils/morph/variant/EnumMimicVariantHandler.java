/*
 * Maps a mob's variant enum to integer indices by reflection, so one class can serve any entity
 * type whose variant is an enum set through a one-argument method. The constructor takes a
 * snapshot of the enum constants and resolves the setter once. readIndex derives a getter name
 * from that setter and looks the getter up on each call, while apply and variantLabel index
 * straight into the constant array. An index is therefore the constant's position in declaration
 * order, and -1 stands for anything that cannot be read.
 */
package dev.gartetec.nightmareutils.morph.variant;

import java.lang.reflect.Method;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Reflective mimic variant support for enum-valued setVariant / setSlimeType methods.
 */
public final class EnumMimicVariantHandler implements MimicVariantHandler {
    private final EntityType<? extends LivingEntity> type;
    private final Class<? extends Enum<?>> enumClass;
    private final Method setter;
    /**
     * Constants in the order getEnumConstants returns them, which is declaration order; a
     * constant's position in this array is the variant index used everywhere else.
     */
    private final Enum<?>[] values;

    public EnumMimicVariantHandler(EntityType<? extends LivingEntity> type, Class<? extends Enum<?>> enumClass, String setterName)
            throws ReflectiveOperationException {
        this.type = type;
        this.enumClass = enumClass;
        this.values = enumClass.getEnumConstants();
        // A failed lookup propagates to the caller as NoSuchMethodException, so no handler is ever
        // built without a resolved setter.
        this.setter = findSetter(type.getBaseClass(), setterName, enumClass);
    }

    @Override
    public boolean supports(EntityType<?> entityType) {
        return type.equals(entityType);
    }

    @Override
    public int variantCount(Level level) {
        return values.length;
    }

    @Override
    public int readIndex(LivingEntity entity) {
        if (entity == null) {
            return -1;
        }
        try {
            // The getter name mirrors the setter: setVariant gives getVariant and setSlimeType
            // gives getSlimeType; a setter not starting with "set" falls back to getVariant.
            String getterName = setter.getName().startsWith("set") ? "get" + setter.getName().substring(3) : "getVariant";
            // Searched on the entity's runtime class rather than the registered base class, and
            // looked up again on every call since the getter is not cached.
            Method getter = findGetter(entity.getClass(), getterName, enumClass);
            if (getter == null) {
                return -1;
            }
            Object value = getter.invoke(entity);
            if (value instanceof Enum<?> enumValue) {
                for (int i = 0; i < values.length; i++) {
                    // Identity comparison works because each enum constant is a single instance; a
                    // value that is not one of this enum's constants ends in -1.
                    if (values[i] == enumValue) {
                        return i;
                    }
                }
            }
            return -1;
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    @Override
    public void apply(LivingEntity entity, int variantIndex) {
        // Out-of-range indices, including the -1 "none" marker, leave the entity untouched, and
        // reflective failures are swallowed as well.
        if (variantIndex < 0 || variantIndex >= values.length) {
            return;
        }
        try {
            setter.invoke(entity, values[variantIndex]);
        } catch (ReflectiveOperationException ignored) {
        }
    }

    @Override
    public Component variantLabel(int variantIndex) {
        if (variantIndex < 0 || variantIndex >= values.length) {
            return Component.literal("?");
        }
        return Component.literal(values[variantIndex].name());
    }

    private static Method findGetter(Class<?> entityClass, String getterName, Class<? extends Enum<?>> enumClass)
            throws ReflectiveOperationException {
        Class<?> cursor = entityClass;
        // Walks up the superclass chain but stops at the first class that is not a LivingEntity,
        // so methods declared on Entity or Object never match; the first match, nearest the
        // concrete class, wins.
        while (cursor != null && LivingEntity.class.isAssignableFrom(cursor)) {
            for (Method method : cursor.getDeclaredMethods()) {
                if (method.getName().equals(getterName) && method.getParameterCount() == 0
                        && method.getReturnType().isAssignableFrom(enumClass)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        return null;
    }

    private static Method findSetter(Class<?> entityClass, String setterName, Class<? extends Enum<?>> enumClass)
            throws ReflectiveOperationException {
        Class<?> cursor = entityClass;
        while (cursor != null && LivingEntity.class.isAssignableFrom(cursor)) {
            for (Method method : cursor.getDeclaredMethods()) {
                // Same walk as findGetter, but the single parameter type must accept a constant of
                // the enum, since apply passes one directly.
                if (method.getName().equals(setterName) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isAssignableFrom(enumClass)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            cursor = cursor.getSuperclass();
        }
        throw new NoSuchMethodException(setterName + " on " + entityClass.getName());
    }
}
