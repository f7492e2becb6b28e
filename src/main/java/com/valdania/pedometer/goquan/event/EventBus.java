/*
 * Keeps a subscriber list per event class and delivers by reflection. register and unregister
 * change the map under the instance lock. post moves itself onto the main thread when called
 * elsewhere, copies the list under the lock and invokes each subscriber outside it, so a handler
 * may register or unregister without disturbing the loop.
 */
package com.valdania.pedometer.goquan.event;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own event bus: post(event) calls the public onEvent(event's class) of every subscriber
 * registered for that class, on the main thread.
 */
public class EventBus {

    private static final EventBus DEFAULT = new EventBus();

    /**
     * Keyed by the exact event class: post looks up event.getClass(), so subscribers of a
     * superclass get no subclass events.
     */
    private final Map<Class<?>, List<Object>> subscribers = new HashMap<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    /**
     * Registering the same subscriber twice for one class keeps one entry, so it is called once
     * per post.
     */
    public synchronized void register(Object subscriber, Class<? extends Event> eventClass) {
        if (!subscribers.containsKey(eventClass)) {
            subscribers.put(eventClass, new ArrayList<Object>());
        }
        if (!subscribers.get(eventClass).contains(subscriber)) {
            subscribers.get(eventClass).add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber, Class<? extends Event> eventClass) {
        if (subscribers.containsKey(eventClass)) {
            subscribers.get(eventClass).remove(subscriber);
        }
    }

    public void post(final Event event) {
        // Off the main thread, post re-posts itself to the main Looper and returns at once, so
        // delivery happens after post has returned.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    post(event);
                }
            });
            return;
        }
        List<Object> targets;
        // The copy lets handlers change the registrations while the loop below runs over the old
        // list.
        synchronized (this) {
            List<Object> registered = subscribers.get(event.getClass());
            targets = registered == null ? new ArrayList<Object>() : new ArrayList<>(registered);
        }
        for (Object subscriber : targets) {
            try {
                // getMethod finds only a public onEvent whose parameter type is exactly the
                // event's class; without one it throws, and delivery to the remaining subscribers
                // stops.
                subscriber.getClass().getMethod("onEvent", event.getClass()).invoke(subscriber, event);
            } catch (InvocationTargetException e) {
                // Rethrows the handler's own exception, unwrapped from the reflection wrapper, as
                // the cause.
                throw new RuntimeException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
