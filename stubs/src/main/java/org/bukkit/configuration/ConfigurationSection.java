// Stand-in for the Paper server API: a section of a configuration, addressed by dotted paths.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values live in nested sections of an insertion-ordered map, and paths are always split on dots.
 * In Bukkit this is an interface, and the path separator can be changed through the root's
 * options.
 */
public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * The keys of this section only; the stand-in reads no deeper paths.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(values.keySet());
    }

    public Object get(String path) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int index = 0; index < parts.length - 1; index++) {
            if (!(section.values.get(parts[index]) instanceof ConfigurationSection next)) return null;
            section = next;
        }
        return section.values.get(parts[parts.length - 1]);
    }

    /**
     * Creates the sections along the path; null removes the path. A map becomes a section.
     */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] parts = path.split("\\.");
        for (int index = 0; index < parts.length - 1; index++) {
            Object next = section.values.get(parts[index]);
            if (!(next instanceof ConfigurationSection)) {
                if (value == null) return;
                next = new ConfigurationSection();
                section.values.put(parts[index], next);
            }
            section = (ConfigurationSection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) section.values.remove(key);
        else if (value instanceof Map<?, ?> map) section.values.put(key, fromMap(map));
        else if (value instanceof List<?> list) section.values.put(key, new ArrayList<>(list));
        else section.values.put(key, value);
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    /**
     * Strings, numbers and booleans of the list, as text; anything else, or no list, is left out.
     */
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object value : list) {
                // Character values are dropped here, though Bukkit includes them.
                if (value instanceof String || value instanceof Number || value instanceof Boolean) result.add(value.toString());
            }
        }
        return result;
    }

    /**
     * The numbers of the list.
     */
    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            // Strings holding numbers are dropped here, while Bukkit parses them into integers.
            for (Object value : list) if (value instanceof Number number) result.add(number.intValue());
        }
        return result;
    }

    protected static ConfigurationSection fromMap(Map<?, ?> map) {
        ConfigurationSection section = new ConfigurationSection();
        map.forEach((key, value) -> section.set(String.valueOf(key), value));
        return section;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        values.forEach((key, value) -> map.put(key, value instanceof ConfigurationSection section ? section.toMap() : value));
        return map;
    }
}
