// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.scheduler;

public interface BukkitTask {
}
