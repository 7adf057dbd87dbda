// Stand-in for Bukkit's BukkitScheduler: sync delayed and repeating tasks with ids, run on the main thread
// as the server ticks (20 ticks a second). A task that throws is logged and goes on being scheduled.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        final JavaPlugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(JavaPlugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    public long getCurrentTick() {
        return currentTick;
    }

    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1);
    }

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        // Every period below 1 repeats each tick here; Bukkit does so only for 0 and runs a
        // negative period once.
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    private int schedule(JavaPlugin plugin, Runnable task, long delay, long period) {
        // A disabled plug-in gets -1 here, where Bukkit throws IllegalPluginAccessException.
        if (!plugin.isEnabled()) {
            return -1;
        }
        tasks.put(nextId, new Task(plugin, task, currentTick + Math.max(1, delay), period));
        return nextId++;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.values().removeIf(t -> t.plugin == plugin);
    }

    /** One tick: runs every task that is due, in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (Map.Entry<Integer, Task> e : new ArrayList<>(tasks.entrySet())) {
            Task t = e.getValue();
            if (tasks.get(e.getKey()) != t || t.next > currentTick) {
                continue;
            }
            if (t.period < 0) {
                tasks.remove(e.getKey());
            } else {
                t.next += t.period;
            }
            try {
                t.runnable.run();
            } catch (RuntimeException ex) {
                Bukkit.getServer().getLogger().log(Level.WARNING, "Task #" + e.getKey() + " for " + t.plugin.getName() + " generated an exception", ex);
            }
        }
    }
}
