// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String key;

    public NamespacedKey(Plugin plugin, String key) {
        // Unlike Bukkit, keys go unvalidated.
        this.key = plugin.getName().toLowerCase() + ":" + key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NamespacedKey namespaced && namespaced.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
