// Stand-in for Architectury's Event: a listener list plus an invoker that calls the listeners in order.
package dev.architectury.event;

public interface Event<T> {
    T invoker();

    void register(T listener);

    void unregister(T listener);

    boolean isRegistered(T listener);

    void clearListeners();
}
