// Stand-in for the Paper server API: runs tasks on the server's ticks, which advance only when the server is told.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * On the next tick.
     */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        // The plugin is ignored here, unlike Bukkit, which rejects a null or disabled plugin.
        return schedule(task, 1, 0);
    }

    /**
     * After delay ticks (a delay below 1 means the next tick), then every period ticks until
     * cancelled.
     */
    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(task, Math.max(1, delay), Math.max(1, period));
    }

    /**
     * Stand-in only: one server tick, running every task that is due.
     */
    public void tick() {
        currentTick++;
        for (BukkitTask task : List.copyOf(tasks)) {
            if (!task.isCancelled() && task.nextRun <= currentTick) {
                task.runnable.run();
                task.nextRun += task.period;
            }
            if (task.isCancelled() || task.period == 0 && task.nextRun <= currentTick) tasks.remove(task);
        }
    }

    private BukkitTask schedule(Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(runnable, currentTick + delay, period);
        tasks.add(task);
        return task;
    }
}
