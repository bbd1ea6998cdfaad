// Stand-in for Fabric API's Event: a list of listeners and an invoker that calls each.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private static final List<Event<?>> ALL = new ArrayList<>();
    /** Every event made so far, with the class that declared it (the launcher prints the hooks). */
    public static final List<Event<?>> EVENTS = Collections.unmodifiableList(ALL);

    private final Class<?> owner;
    private final Function<T[], T> invokerFactory;
    private final T[] empty;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<?> owner, T[] empty, Function<T[], T> invokerFactory) {
        this.owner = owner;
        this.empty = empty;
        this.invokerFactory = invokerFactory;
        this.invoker = invokerFactory.apply(empty);
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
        invoker = invokerFactory.apply(listeners.toArray(empty));
    }

    public T invoker() { return invoker; }

    public Class<?> owner() { return owner; }

    public int listenerCount() { return listeners.size(); }
}
