// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.bukkit.standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    /**
     * Unlike Bukkit, the plugin is ignored, and scheduling a runnable a second time is not
     * refused.
     */
    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return StandInServer.current.schedule(this, delay);
    }
}
