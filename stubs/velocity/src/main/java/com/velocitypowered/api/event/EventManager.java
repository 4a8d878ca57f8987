// Stand-in for Velocity: calls the @Subscribe methods of the registered listeners, in their order.
package com.velocitypowered.api.event;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EventManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(EventManager.class);
    private final ExecutorService executor;
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    public EventManager(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * The plugin is not checked here; Velocity rejects one that is not loaded.
     */
    public void register(Object plugin, Object listener) {
        listeners.add(listener);
    }

    public void unregisterListener(Object plugin, Object listener) {
        listeners.removeIf(registered -> registered == listener);
    }

    public <E> CompletableFuture<E> fire(E event) {
        return CompletableFuture.supplyAsync(() -> {
            for (Object listener : listeners) {
                // Order is kept within one listener only; Velocity sorts all subscribers of an
                // event together.
                List<Method> subscribers = Arrays.stream(listener.getClass().getMethods())
                        .filter(method -> method.isAnnotationPresent(Subscribe.class))
                        .sorted(Comparator.comparing(method -> method.getAnnotation(Subscribe.class).order())).toList();
                for (Method method : subscribers) {
                    if (method.getParameterCount() == 1 && method.getParameterTypes()[0].isInstance(event)) {
                        try {
                            method.invoke(listener, event);
                        } catch (ReflectiveOperationException e) {
                            LOGGER.error("Could not pass {} to {}", event.getClass().getSimpleName(), listener, e);
                        }
                    }
                }
            }
            return event;
        }, executor);
    }
}
