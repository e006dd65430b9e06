// Stand-in for the Paper API: the plug-ins in the order they were enabled, and their listeners.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void enablePlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onEnable();
    }

    /** Last enabled, first disabled. */
    public void disablePlugins() {
        List<Plugin> enabled = new ArrayList<>(plugins.values());
        for (int i = enabled.size() - 1; i >= 0; i--) enabled.get(i).onDisable();
        plugins.clear();
    }

    /**
     * Ignores the plugin, so listeners outlive disablePlugins; Paper unregisters a plug-in's
     * listeners when it is disabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    /** Every @EventHandler method whose parameter type fits gets the event, by priority. */
    public void callEvent(Event event) {
        for (EventPriority priority : EventPriority.values()) {
            for (Listener listener : listeners) {
                for (Method method : listener.getClass().getMethods()) {
                    EventHandler handler = method.getAnnotation(EventHandler.class);
                    if (handler == null || handler.priority() != priority
                            || !method.getParameterTypes()[0].isInstance(event)
                            || handler.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        // Stops dispatch here; Paper logs a handler's exception and keeps calling
                        // the rest.
                        throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName(), e);
                    }
                }
            }
        }
    }
}
