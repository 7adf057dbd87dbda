// Stand-in for Bukkit's ConfigurationSection: nested keys reached by dotted paths, falling back on the root's
// defaults for a path this configuration lacks. Numbers convert as Bukkit does (5.0 read by getInt is 5).
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String fullPath;
    private ConfigurationSection defaults;

    protected ConfigurationSection() {
        this.root = this;
        this.fullPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    public void setDefaults(ConfigurationSection defaults) {
        root.defaults = defaults;
    }

    public Object get(String path) {
        ConfigurationSection section = this;
        // An empty path finds no value here, where Bukkit's MemorySection returns the section
        // itself.
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1 && section != null; i++) {
            Object child = section.map.get(keys[i]);
            section = child instanceof ConfigurationSection ? (ConfigurationSection) child : null;
        }
        Object value = section == null ? null : section.map.get(keys[keys.length - 1]);
        if (value == null && root.defaults != null) {
            return root.defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
        }
        return value;
    }

    /** Sets the value at the path, making the sections on the way; null removes it. */
    public void set(String path, Object value) {
        ConfigurationSection section = this;
        String[] keys = path.split("\\.");
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.map.get(keys[i]);
            if (!(child instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                child = new ConfigurationSection(root, section.fullPath.isEmpty() ? keys[i] : section.fullPath + "." + keys[i]);
                section.map.put(keys[i], child);
            }
            section = (ConfigurationSection) child;
        }
        String key = keys[keys.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            ConfigurationSection child = new ConfigurationSection(root, section.fullPath.isEmpty() ? key : section.fullPath + "." + key);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                child.set(String.valueOf(e.getKey()), e.getValue());
            }
            section.map.put(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(e.getKey());
            if (deep && e.getValue() instanceof ConfigurationSection) {
                for (String sub : ((ConfigurationSection) e.getValue()).getKeys(true)) {
                    keys.add(e.getKey() + "." + sub);
                }
            }
        }
        return keys;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(String path) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value instanceof Boolean && (Boolean) value;
    }

    /** A new list each call: the strings (and numbers or booleans, as text) of the list at the path. */
    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        Object value = get(path);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    list.add(String.valueOf(o));
                }
            }
        }
        return list;
    }

    /** The values as plain maps and lists, the way they are written to YAML. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof ConfigurationSection ? ((ConfigurationSection) v).toMap() : v);
        }
        return out;
    }
}
