// Stand-in for the Bukkit API: a configuration section held in memory, keys in file order.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public Map<String, Object> getValues() {
        return new LinkedHashMap<>(values);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection section) {
                for (String key : section.getKeys(true)) {
                    keys.add(entry.getKey() + "." + key);
                }
            }
        }
        return keys;
    }

    public Object get(String path) {
        if (path.isEmpty()) {
            return this;
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof MemorySection section ? section.get(path.substring(dot + 1)) : null;
    }

    /** Sets a value; a map becomes a section, null removes the key. */
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        // A null value still creates missing sections on the way; Bukkit returns without creating
        // them.
        if (dot >= 0) {
            String key = path.substring(0, dot);
            if (!(values.get(key) instanceof MemorySection)) {
                values.put(key, new MemorySection());
            }
            ((MemorySection) values.get(key)).set(path.substring(dot + 1), value);
        } else if (value == null) {
            values.remove(path);
        } else if (value instanceof Map<?, ?> map) {
            MemorySection section = new MemorySection();
            map.forEach((key, child) -> section.set(String.valueOf(key), child));
            values.put(path, section);
        } else {
            values.put(path, value);
        }
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    @Override
    public double getDouble(String path) {
        return get(path) instanceof Number number ? number.doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(get(path));
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> items) {
            // Every item, even null or a map, becomes text; Bukkit keeps only strings and
            // primitive wrappers.
            items.forEach(item -> list.add(String.valueOf(item)));
        }
        return list;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }
}
