/*
 * Looks up and invokes public methods by name through reflection. Each lookup result, including
 * one that found nothing, is stored in a shared concurrent map keyed by owner class, name and
 * parameter types. call splits its alternating type/value arguments and passes them to find. find
 * checks the map before falling back to resolve. resolve tries an exact getMethod match, then
 * scans public methods with accepts, which allows null types and primitive/wrapper pairs.
 */
package dev.gartetec.nightmareutils.logic;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/**
 * Cache de métodos por reflexión.
 */
public final class ReflectCache {
    /**
     * Records compare array components by reference, so equals and hashCode are overridden to
     * compare parameter types by content; otherwise the freshly built array of every call would
     * miss the cache.
     */
    private record Key(Class<?> owner, String name, Class<?>[] types) {
        @Override
        public boolean equals(Object other) {
            return other instanceof Key key
                    && key.owner == owner
                    && key.name.equals(name)
                    && Arrays.equals(key.types, types);
        }

        @Override
        public int hashCode() {
            return (owner.hashCode() * 31 + name.hashCode()) * 31 + Arrays.hashCode(types);
        }
    }

    private static final Class<?>[] NO_TYPES = new Class<?>[0];
    private static final Object[] NO_ARGS = new Object[0];
    /**
     * Optional.empty marks a method already looked up and absent, while a null from get means the
     * key was never resolved.
     */
    private static final ConcurrentHashMap<Key, Optional<Method>> METHODS = new ConcurrentHashMap<>();

    private ReflectCache() {
    }

    /**
     * Arguments alternate class then value: (int.class, 5, String.class, "x") gives types [int,
     * String] and args [5, "x"]. An odd trailing element is dropped by the integer division, and a
     * non-Class in an even slot throws ClassCastException.
     */
    public static Object call(Object target, String name, Object... typeAndValue) throws Exception {
        int pairs = typeAndValue.length / 2;
        Class<?>[] types = pairs == 0 ? NO_TYPES : new Class<?>[pairs];
        Object[] args = pairs == 0 ? NO_ARGS : new Object[pairs];
        for (int i = 0, p = 0; p < pairs; p++, i += 2) {
            types[p] = (Class<?>) typeAndValue[i];
            args[p] = typeAndValue[i + 1];
        }
        Method method = find(target.getClass(), name, types);
        // Failures throw the stackless MissingMethodException with the message "ClassName#method".
        if (method == null) throw new MissingMethodException(target.getClass().getName() + "#" + name);
        return method.invoke(target, args);
    }

    public static Object call(Object target, String name) throws Exception {
        Method method = find(target.getClass(), name, NO_TYPES);
        if (method == null) throw new MissingMethodException(target.getClass().getName() + "#" + name);
        return method.invoke(target);
    }

    /** Resuelve un método estático por nombre de clase; null si la clase o el método no existen. */
    @Nullable public static Method findStatic(String className, String name, Class<?>... types) {
        try {
            Method m = find(Class.forName(className), name, types);
            // A match that is not static yields null, so callers can invoke the result with a null
            // receiver.
            return m != null && Modifier.isStatic(m.getModifiers()) ? m : null;
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /** Cachea también ausencias. */
    @Nullable public static Method find(Class<?> owner, String name, Class<?>... types) {
        Key key = new Key(owner, name, types);
        Optional<Method> method = METHODS.get(key);
        // Two threads may resolve the same key together; putIfAbsent keeps the first stored
        // result, and both return equivalent lookups.
        if (method == null) {
            method = Optional.ofNullable(resolve(owner, name, types));
            METHODS.putIfAbsent(key, method);
        }
        return method.orElse(null);
    }

    @Nullable private static Method resolve(Class<?> owner, String name, Class<?>[] types) {
        Method method = null;
        try {
            // getMethod needs exact parameter types, so passing Integer.class for an int
            // parameter, or a subclass type, falls through to the scan.
            method = owner.getMethod(name, types);
        } catch (NoSuchMethodException ignored) {
            // The first matching public method in the order getMethods returns is taken.
            for (Method candidate : owner.getMethods()) {
                if (candidate.getName().equals(name) && accepts(candidate.getParameterTypes(), types)) {
                    method = candidate;
                    break;
                }
            }
        }
        // A public method declared by a non-public class cannot be invoked from elsewhere without
        // setAccessible; if that call is refused, the method is still returned.
        if (method != null && !Modifier.isPublic(method.getDeclaringClass().getModifiers())) {
            try {
                method.setAccessible(true);
            } catch (RuntimeException ignored) {
            }
        }
        return method;
    }

    private static boolean accepts(Class<?>[] parameters, Class<?>[] arguments) {
        if (parameters.length != arguments.length) return false;
        for (int i = 0; i < parameters.length; i++) {
            Class<?> parameter = parameters[i];
            Class<?> argument = arguments[i];
            // A null type stands for an argument of unknown class and matches any reference
            // parameter but never a primitive.
            if (argument == null) {
                if (parameter.isPrimitive()) return false;
            } else if (parameter.isPrimitive() || argument.isPrimitive()) {
                // Example: an int parameter and an Integer argument both box to Integer and match,
                // while int against long fails because no widening is applied.
                if (box(parameter) != box(argument)) return false;
            } else if (!parameter.isAssignableFrom(argument)) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == int.class) return Integer.class;
        if (type == boolean.class) return Boolean.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        if (type == char.class) return Character.class;
        return Void.class;
    }

    public static final class MissingMethodException extends NoSuchMethodException {
        public MissingMethodException(String message) {
            super(message);
        }

        /**
         * Skipping stack capture keeps repeated misses cheap; the exception carries only its
         * message.
         */
        @Override public synchronized Throwable fillInStackTrace() {
            return this;
        }
    }
}
