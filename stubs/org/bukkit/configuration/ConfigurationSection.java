/* Stand-in for Bukkit's org.bukkit.configuration.ConfigurationSection: a section of a YAML file read with SnakeYAML, addressed by dotted paths. */
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
    private final String path;
    private final Map<?, ?> values;

    ConfigurationSection(String path, Map<?, ?> values) {
        this.path = path;
        this.values = values;
    }

    /** Reads a YAML file; a missing or empty file gives an empty section. */
    public static ConfigurationSection load(File file) {
        Map<?, ?> values = null;
        if (file.exists()) {
            try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                values = new Yaml().load(in);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
        return new ConfigurationSection("", values == null ? new LinkedHashMap<>() : values);
    }

    private Object get(String key) {
        Object value = values;
        for (String part : key.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            // Map keys are looked up as strings, so a YAML key read as a number or boolean is not
            // found, whereas Bukkit stores every key as text.
            value = ((Map<?, ?>) value).get(part);
        }
        return value;
    }

    public String getCurrentPath() {
        return path;
    }

    public ConfigurationSection getConfigurationSection(String key) {
        Object value = get(key);
        return value instanceof Map ? new ConfigurationSection(path.isEmpty() ? key : path + "." + key, (Map<?, ?>) value) : null;
    }

    /** The keys of this section; the stand-in keeps no deep keys. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        for (Object k : values.keySet()) {
            keys.add(String.valueOf(k));
        }
        return keys;
    }

    public boolean isSet(String key) {
        return get(key) != null;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object value = get(key);
        return value == null ? def : String.valueOf(value);
    }

    public List<String> getStringList(String key) {
        List<String> list = new ArrayList<>();
        Object value = get(key);
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                // Every element, a nested map or null included, becomes its String.valueOf text,
                // while Bukkit keeps only strings and primitive wrappers.
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        return Boolean.TRUE.equals(get(key));
    }
}
