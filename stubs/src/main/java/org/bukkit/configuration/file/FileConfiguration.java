// Stand-in for Bukkit's FileConfiguration: the top-level keys of a YAML file, read with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class FileConfiguration {

    private final Map<String, Object> values;

    public FileConfiguration(InputStream in) {
        Map<String, Object> loaded = new Yaml().load(in);
        values = loaded == null ? Map.of() : loaded;
    }

    public int getInt(String path, int def) {
        // Top-level keys only: a dotted path is looked up whole, unlike Bukkit, which walks nested
        // sections.
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : def;
    }

    public String getString(String path, String def) {
        Object value = values.get(path);
        return value == null ? def : value.toString();
    }
}
