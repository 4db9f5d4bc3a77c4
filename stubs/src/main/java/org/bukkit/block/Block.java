// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.block;

import org.bukkit.Location;

public interface Block {
    Location getLocation();
}
