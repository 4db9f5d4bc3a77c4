// Stand-in for the Minecraft server.
package org.bukkit.standin;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

// The one online player; prints the menus it opens.
public class StandInPlayer extends StandInSender implements Player {
    public boolean op;
    public StandInInventory menu;
    private final StandInServer server;
    private Location location;

    public StandInPlayer(StandInServer server, Location location) {
        super("");
        this.server = server;
        teleport(location);
    }

    @Override
    public boolean hasPermission(String name) {
        return server.hasPermission(op, name);
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        menu = (StandInInventory) inventory;
        System.out.println("menu '" + ChatColor.stripColor(menu.getTitle()) + "', " + menu.getSize() + " slots:");
        for (int slot = 0; slot < menu.getSize(); slot++) {
            ItemStack item = menu.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                String lore = meta.getLore() == null ? "" : " " + String.join(" | ", meta.getLore());
                System.out.println("  " + slot + ": " + item.getType() + " " + ChatColor.stripColor(meta.getDisplayName() + lore));
            }
        }
        return menu;
    }

    @Override
    public void closeInventory() {
        if (menu != null) {
            System.out.println("menu closed");
        }
        menu = null;
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    @Override
    public boolean isDead() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public void remove() {
    }

    @Override
    public boolean teleport(Location to) {
        // Fires no PlayerTeleportEvent, unlike Bukkit, and keeps the given Location itself rather
        // than a copy, so later changes to it move the player.
        to.getChunk().load();
        location = to;
        return true;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }
}
