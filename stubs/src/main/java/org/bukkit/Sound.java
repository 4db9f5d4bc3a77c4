// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

public enum Sound {
    ENTITY_VILLAGER_NO, UI_BUTTON_CLICK, ENTITY_ENDERMAN_TELEPORT, ENTITY_ITEM_BREAK
}
