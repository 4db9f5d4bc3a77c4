// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

public interface Chunk {
    int getX();

    int getZ();

    boolean isLoaded();

    boolean load();

    boolean load(boolean generate);

    boolean unload();
}
