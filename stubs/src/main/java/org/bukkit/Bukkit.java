// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.standin.StandInInventory;
import org.bukkit.standin.StandInServer;

public final class Bukkit {
    public static List<World> getWorlds() {
        return new ArrayList<>(StandInServer.current.worlds.values());
    }

    public static World getWorld(String name) {
        return StandInServer.current.worlds.get(name);
    }

    /**
     * The holder is ignored, whereas Bukkit's inventory keeps it for getHolder.
     */
    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new StandInInventory(size, title);
    }
}
