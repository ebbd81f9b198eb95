// Stand-in for Architectury's EventFactory: builds events whose invoker runs every registered listener.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {
    }

    /** Listeners return an EventResult; the first one that interrupts stops the rest and is returned. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createEventResult(T... typeGetter) {
        // Callers pass no arguments, so the empty varargs array carries T's class. Architectury
        // throws when this array is not empty; this stub accepts any array.
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new Impl<>(type, (listeners, method, args) -> {
            for (T listener : listeners) {
                EventResult result = (EventResult) call(method, listener, args);
                if (result.interruptsFurtherEvaluation()) {
                    return result;
                }
            }
            return EventResult.pass();
        });
    }

    /** Void listeners, all called in order. */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public static <T> Event<T> createLoop(T... typeGetter) {
        // As in createEventResult, a non-empty typeGetter array is not rejected here, unlike
        // Architectury.
        Class<T> type = (Class<T>) typeGetter.getClass().getComponentType();
        return new Impl<>(type, (listeners, method, args) -> {
            for (T listener : listeners) {
                call(method, listener, args);
            }
            return null;
        });
    }

    private static Object call(Method method, Object listener, Object[] args) throws Throwable {
        try {
            return method.invoke(listener, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private interface Dispatch<T> {
        Object run(List<T> listeners, Method method, Object[] args) throws Throwable;
    }

    private static final class Impl<T> implements Event<T> {
        private final List<T> listeners = new CopyOnWriteArrayList<>();
        private final T invoker;

        @SuppressWarnings("unchecked")
        Impl(Class<T> type, Dispatch<T> dispatch) {
            invoker = (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return switch (method.getName()) {
                        case "equals" -> proxy == args[0];
                        case "hashCode" -> System.identityHashCode(proxy);
                        default -> "EventInvoker[" + type.getName() + "]";
                    };
                }
                return dispatch.run(listeners, method, args);
            });
        }

        @Override
        public T invoker() {
            return invoker;
        }

        @Override
        public void register(T listener) {
            listeners.add(listener);
        }

        @Override
        public void unregister(T listener) {
            listeners.remove(listener);
        }

        @Override
        public boolean isRegistered(T listener) {
            return listeners.contains(listener);
        }

        @Override
        public void clearListeners() {
            listeners.clear();
        }
    }
}
