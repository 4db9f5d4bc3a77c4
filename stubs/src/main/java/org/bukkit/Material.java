// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

public enum Material {
    AIR, BARRIER, ENDER_PEARL, GOLDEN_HELMET, GOLDEN_CHESTPLATE, GOLDEN_LEGGINGS, GOLDEN_BOOTS
}
