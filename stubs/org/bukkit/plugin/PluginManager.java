/*
 * Stand-in for Bukkit's org.bukkit.plugin.PluginManager: the enabled plugins, and the events: registerEvents finds
 * @EventHandler methods; an event goes to each handler whose parameter type fits, in priority order, skipping
 * handlers with ignoreCancelled once it is cancelled.
 */
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Map<String, JavaPlugin> plugins = new ConcurrentHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public void removePlugin(JavaPlugin plugin) {
        plugins.remove(plugin.getName());
        handlers.removeIf(h -> h.plugin == plugin);
    }

    public Collection<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Any added plugin counts as enabled here, while Bukkit's isPluginEnabled also needs the
     * plugin itself to be enabled.
     */
    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name);
    }

    /**
     * Listeners register here for a plugin in any state, while Bukkit throws
     * IllegalPluginAccessException if the plugin is not enabled.
     */
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method m : listener.getClass().getMethods()) {
            EventHandler annotation = m.getAnnotation(EventHandler.class);
            if (annotation != null && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m, annotation));
            }
        }
    }

    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Handler h : handlers) {
                if (h.annotation.priority() != priority || !h.method.getParameterTypes()[0].isInstance(event)
                        || (h.annotation.ignoreCancelled() && event.isCancelled())) {
                    continue;
                }
                try {
                    h.method.invoke(h.listener, event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    System.err.println("Could not pass " + event.getClass().getSimpleName() + " to " + h.plugin.getName());
                    e.printStackTrace();
                }
            }
        }
    }

    private static final class Handler {
        final JavaPlugin plugin;
        final Listener listener;
        final Method method;
        final EventHandler annotation;

        Handler(JavaPlugin plugin, Listener listener, Method method, EventHandler annotation) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.annotation = annotation;
        }
    }
}
