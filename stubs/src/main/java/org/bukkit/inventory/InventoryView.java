// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.inventory;

public interface InventoryView {
    String getTitle();
}
