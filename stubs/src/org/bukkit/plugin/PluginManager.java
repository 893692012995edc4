// Stand-in for the Paper API: registers listeners and calls their handlers by priority.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventHandler options) {}

    private final List<Handler> handlers = new ArrayList<>();

    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are found here, while Bukkit also registers non-public ones the
        // class declares.
        for (Method m : listener.getClass().getMethods()) {
            EventHandler options = m.getAnnotation(EventHandler.class);
            if (options == null || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            handlers.add(new Handler(listener, m, options));
        }
        handlers.sort(Comparator.comparing(h -> h.options().priority()));
    }

    /** Runs each handler for the event's type, lowest priority first; skips cancelled events where asked. */
    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (!h.method().getParameterTypes()[0].isInstance(event)) continue;
            if (h.options().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                // A handler's exception stops the call here; Bukkit logs it and goes on.
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
