// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public interface Entity {
    Location getLocation();

    World getWorld();

    boolean isDead();

    boolean isValid();

    void remove();
}
