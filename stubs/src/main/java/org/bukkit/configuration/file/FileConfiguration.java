// Stand-in for the Bukkit API, written from the plugin's calls.
package org.bukkit.configuration.file;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// A YAML file, or a section of it, over SnakeYAML's nested maps; dotted paths reach into sections.
public class FileConfiguration implements ConfigurationSection {
    private final Map<String, Object> map;

    private FileConfiguration(Map<String, Object> map) {
        this.map = map;
    }

    public static FileConfiguration load(Path file) {
        try (Reader reader = Files.newBufferedReader(file)) {
            Map<String, Object> map = new Yaml().load(reader);
            return new FileConfiguration(map == null ? new LinkedHashMap<>() : map);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void save(Path file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file, new Yaml(options).dump(map));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        Object section = map.get(path.substring(0, dot));
        return section instanceof Map ? new FileConfiguration((Map<String, Object>) section).get(path.substring(dot + 1)) : null;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored: only top-level keys come back, whereas Bukkit also lists
        // nested paths when deep is true.
        return new LinkedHashSet<>(map.keySet());
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map section ? new FileConfiguration(section) : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            if (value == null) {
                map.remove(path);
            } else {
                map.put(path, value);
            }
            return;
        }
        // A null value under a missing section still creates empty sections here, whereas Bukkit
        // returns without creating them.
        Object section = map.computeIfAbsent(path.substring(0, dot), key -> new LinkedHashMap<String, Object>());
        new FileConfiguration((Map<String, Object>) section).set(path.substring(dot + 1), value);
    }
}
