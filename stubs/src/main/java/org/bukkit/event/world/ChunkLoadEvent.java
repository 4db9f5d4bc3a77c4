// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.event.world;

import org.bukkit.event.Event;

public class ChunkLoadEvent extends Event {
}
