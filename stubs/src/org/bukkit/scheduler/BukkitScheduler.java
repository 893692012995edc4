// Stand-in for the Paper API: runs tasks as server ticks pass.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /** A delay below 1 runs on the next tick; a period below 1 every tick. */
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // The plugin is neither checked nor kept here; Bukkit refuses a disabled plugin.
        return schedule(task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(task, delay, 0); }

    private BukkitTask schedule(Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(task, currentTick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    /** Stand-in only: one tick passes; due tasks run in the order they were scheduled. */
    public void tick() {
        currentTick++;
        for (BukkitTask t : new ArrayList<>(tasks)) {
            if (t.isCancelled() || t.nextTick > currentTick) continue;
            if (t.period > 0) t.nextTick += t.period; else t.cancel();
            t.task.run();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
