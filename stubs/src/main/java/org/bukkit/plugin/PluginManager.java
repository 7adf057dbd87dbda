// Stand-in for Bukkit's PluginManager: the plug-ins by name, and their event handlers. callEvent runs, in the
// order they were registered, the handlers of enabled plug-ins whose parameter type the event is.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private static class Handler {
        final JavaPlugin plugin;
        final Listener listener;
        final Method method;

        Handler(JavaPlugin plugin, Listener listener, Method method) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
        }
    }

    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    public void addPlugin(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public JavaPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins.values());
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found, and priority and ignoreCancelled are never read, so
        // handlers run in registration order even for a cancelled event; Bukkit also takes
        // non-public handlers, runs them by priority, and skips ignoreCancelled ones.
        for (Method m : listener.getClass().getMethods()) {
            if (m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, m));
            }
        }
    }

    public void callEvent(Event event) {
        for (Handler h : new ArrayList<>(handlers)) {
            if (h.plugin.isEnabled() && h.method.getParameterTypes()[0].isInstance(event)) {
                try {
                    h.method.invoke(h.listener, event);
                } catch (InvocationTargetException | IllegalAccessException e) {
                    Bukkit.getServer().getLogger().log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName() + " to " + h.plugin.getName(), e.getCause() != null ? e.getCause() : e);
                }
            }
        }
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (!plugin.isEnabled()) {
            Bukkit.getServer().getLogger().info("[" + plugin.getName() + "] Enabling " + plugin.getName());
            try {
                plugin.setEnabled(true);
            } catch (RuntimeException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                disablePlugin(plugin);
            }
        }
    }

    /** Stops the plug-in: its onDisable runs, then its tasks and handlers go. */
    public void disablePlugin(JavaPlugin plugin) {
        if (plugin.isEnabled()) {
            Bukkit.getServer().getLogger().info("[" + plugin.getName() + "] Disabling " + plugin.getName());
            try {
                plugin.setEnabled(false);
            } catch (RuntimeException e) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
            Bukkit.getScheduler().cancelTasks(plugin);
            handlers.removeIf(h -> h.plugin == plugin);
        }
    }
}
