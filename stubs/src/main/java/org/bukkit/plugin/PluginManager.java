// Stand-in for the Paper server API: registers listeners' @EventHandler methods and calls them for events.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled) {
    }

    private final List<Handler> handlers = new ArrayList<>();

    /**
     * Every public method marked @EventHandler with one event parameter.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods; Paper also registers private handlers declared in the class.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            handlers.add(new Handler(listener, method, annotation.priority(), annotation.ignoreCancelled()));
        }
        // A stable sort: within one priority, handlers run in the order they were registered.
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /**
     * Runs every handler whose parameter type the event is, LOWEST to MONITOR, skipping
     * ignoreCancelled handlers once the event is cancelled. A handler's exception is thrown on.
     */
    public void callEvent(Event event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException exception) {
                throw new IllegalStateException(exception);
            } catch (InvocationTargetException exception) {
                // Paper logs a handler's exception and runs the remaining handlers; here the call
                // stops.
                if (exception.getCause() instanceof RuntimeException runtime) throw runtime;
                throw new IllegalStateException(exception.getCause());
            }
        }
    }
}
