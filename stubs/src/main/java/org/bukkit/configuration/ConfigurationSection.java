// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {
    Set<String> getKeys(boolean deep);

    String getString(String path);

    String getString(String path, String def);

    double getDouble(String path);

    double getDouble(String path, double def);

    ConfigurationSection getConfigurationSection(String path);

    void set(String path, Object value);
}
