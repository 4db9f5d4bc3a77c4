// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.plugin;

public interface Plugin {
    String getName();
}
