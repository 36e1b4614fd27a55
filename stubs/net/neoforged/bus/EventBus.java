// Stand-in for NeoForge: event bus implementation. Written from the mod's calls.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.event.IModBusEvent;

/** Calls listeners by event type (supertypes too). Mod-bus events always go to the mod bus, others to the game bus. */
public final class EventBus implements IEventBus {
    private static EventBus game;
    private static EventBus mod;

    private final String name;
    private final boolean modBus;
    private final List<Listener> listeners = new ArrayList<>();

    public EventBus(String name, boolean modBus) {
        this.name = name;
        this.modBus = modBus;
        if (modBus) mod = this; else game = this;
    }

    public String name() { return name; }

    /** Drops every listener (a new boot in the same JVM). */
    public void clear() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /** Listener; {@code type == null} means a lambda whose type is learnt on the first post. */
    private static final class Listener {
        final Class<?> type;
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> action;
        final Set<Class<?>> accepted = new HashSet<>();
        final Set<Class<?>> rejected = new HashSet<>();

        Listener(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
            this.type = type;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.action = action;
        }
    }

    private EventBus target(Class<?> type) {
        if (type == null) return this;
        boolean isMod = IModBusEvent.class.isAssignableFrom(type);
        // A listener for a mod-bus event added to the game bus, or for another event added to the
        // mod bus, is moved to the other bus here; NeoForge rejects such a listener with an
        // IllegalArgumentException.
        if (isMod && !modBus && mod != null) return mod;
        if (!isMod && modBus && game != null) return game;
        return this;
    }

    private void add(Class<?> type, EventPriority priority, boolean receiveCanceled, Consumer<Event> action) {
        if (type == null && !action.getClass().isHidden()) { // a named Consumer class: its accept(X) tells the type
            for (Method m : action.getClass().getDeclaredMethods()) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equals("accept") && !m.isBridge() && p.length == 1 && Event.class.isAssignableFrom(p[0])) type = p[0];
            }
        }
        EventBus bus = target(type);
        synchronized (bus.listeners) {
            bus.listeners.add(new Listener(type, priority, receiveCanceled, action));
        }
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        int found = 0;
        for (Method m : cls.getDeclaredMethods()) {
            SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
            if (ann == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("Bad @SubscribeEvent method " + m);
            }
            m.setAccessible(true);
            Object instance = statics ? null : target;
            add(m.getParameterTypes()[0], ann.priority(), ann.receiveCanceled(), event -> {
                try {
                    m.invoke(instance, event);
                } catch (InvocationTargetException e) {
                    Throwable c = e.getCause();
                    if (c instanceof RuntimeException r) throw r;
                    if (c instanceof Error err) throw err;
                    throw new RuntimeException(c);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });
            found++;
        }
        if (found == 0) {
            throw new IllegalArgumentException(cls + " has no " + (statics ? "static " : "") + "@SubscribeEvent methods");
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        addListener(EventPriority.NORMAL, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(null, priority, false, (Consumer<Event>) listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        addListener(EventPriority.NORMAL, false, eventType, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> listener) {
        add(eventType, priority, receiveCanceled, (Consumer<Event>) listener);
    }

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> todo = new ArrayList<>();
        EventBus home = target(event.getClass());
        synchronized (home.listeners) {
            todo.addAll(home.listeners);
        }
        EventBus other = home == game ? mod : game;
        if (other != null && other != home) {
            synchronized (other.listeners) {
                for (Listener l : other.listeners) if (l.type == null) todo.add(l);
            }
        }
        todo.sort(Comparator.comparingInt(l -> l.priority.ordinal()));
        Class<?> ec = event.getClass();
        for (Listener l : todo) {
            if (l.type != null && !l.type.isAssignableFrom(ec)) continue;
            if (l.rejected.contains(ec)) continue;
            if (event instanceof ICancellableEvent c && c.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null || l.accepted.contains(ec)) {
                l.action.accept(event);
                continue;
            }
            // NeoForge works out a lambda's event type when the listener is added; here an untyped
            // listener is tried on each new event class and is skipped for that class from then on
            // if its own cast fails.
            try {
                l.action.accept(event);
                l.accepted.add(ec);
            } catch (ClassCastException e) {
                StackTraceElement[] st = e.getStackTrace();
                // The JVM drops the stack trace of a often-thrown cast failure: that is the lambda's own cast.
                String top = st.length == 0 ? "$$Lambda" : st[0].getClassName();
                if (!top.equals(EventBus.class.getName()) && !top.contains("$$Lambda")) throw e;
                l.rejected.add(ec);
            }
        }
        return event;
    }
}
