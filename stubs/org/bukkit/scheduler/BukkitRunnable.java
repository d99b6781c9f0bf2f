/* Stand-in for Bukkit's org.bukkit.scheduler.BukkitRunnable: a task for the stand-in server's tick scheduler. */
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin argument is ignored and no BukkitTask is returned; Bukkit also throws if already
 * scheduled.
 */
public abstract class BukkitRunnable implements Runnable {
    public void runTask(JavaPlugin plugin) {
        Bukkit.getServer().schedule(this, 0, 0, false);
    }

    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getServer().schedule(this, delay, 0, false);
    }

    public void runTaskTimer(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, period, false);
    }

    public void runTaskAsynchronously(JavaPlugin plugin) {
        Bukkit.getServer().schedule(this, 0, 0, true);
    }

    public void runTaskTimerAsynchronously(JavaPlugin plugin, long delay, long period) {
        Bukkit.getServer().schedule(this, delay, period, true);
    }
}
