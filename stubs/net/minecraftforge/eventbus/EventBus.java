// Stand-in for Minecraft Forge (event bus): not served by any registry here; host implementation of IEventBus.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Dispatches an event to the listeners of its class and of its supertypes, by priority. */
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private long order;

    public EventBus(String name) {
        this.name = name;
    }

    /** Public @SubscribeEvent methods (own or inherited): non-static ones of an instance, static ones of a Class. */
    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || Modifier.isStatic(method.getModifiers()) != statics) {
                continue;
            }
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method + " must take one Event");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(annotation.priority(), annotation.receiveCanceled(), params[0], event -> invoke(method, receiver, event));
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        // Forge works out the event type from the lambda's generic signature when it is
        // registered. Here the consumer is instead tried on every posted event. A
        // ClassCastException thrown by the consumer's own cast then rules that event class out for
        // later posts.
        add(EventPriority.NORMAL, false, null, new Untyped(consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> type, Consumer<T> consumer) {
        add(priority, receiveCanceled, type, event -> consumer.accept((T) event));
    }

    @Override
    public boolean post(Event event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.type == null || listener.type.isInstance(event)) {
                matching.add(listener);
            }
        }
        matching.sort(Comparator.comparing((Listener l) -> l.priority).thenComparingLong(l -> l.order));
        for (Listener listener : matching) {
            if (event.isCanceled() && !listener.receiveCanceled) {
                continue;
            }
            // Unlike Forge, no bus exception handler sees a listener's exception before it
            // propagates. Listeners after the failing one do not run for this event.
            listener.call.accept(event);
        }
        return event.isCanceled();
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }

    private synchronized void add(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
        listeners.add(new Listener(priority, receiveCanceled, type, call, order++));
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private record Listener(EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call, long order) {
    }

    /**
     * A plain Consumer carries no event type at run time: it is offered each event, and an event
     * class refused by the consumer's own parameter cast is remembered and skipped afterwards.
     */
    private static final class Untyped implements Consumer<Event> {
        private final Consumer<Event> consumer;
        private final Set<Class<?>> refused = ConcurrentHashMap.newKeySet();

        @SuppressWarnings("unchecked")
        Untyped(Consumer<? extends Event> consumer) {
            this.consumer = (Consumer<Event>) consumer;
        }

        @Override
        public void accept(Event event) {
            if (refused.contains(event.getClass())) {
                return;
            }
            try {
                consumer.accept(event);
            } catch (ClassCastException e) {
                StackTraceElement[] trace = e.getStackTrace();
                String top = trace.length == 0 ? "" : trace[0].getClassName();
                if (top.equals(Untyped.class.getName()) || top.contains("$$Lambda")) {
                    refused.add(event.getClass());
                    return;
                }
                throw e;
            }
        }
    }
}
