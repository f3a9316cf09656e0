// Stand-in for Bukkit's PluginDescriptionFile: the name, main class and version in a plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.file.FileConfiguration;

public class PluginDescriptionFile {

    private final FileConfiguration yaml;

    public PluginDescriptionFile(InputStream in) {
        yaml = new FileConfiguration(in);
    }

    public String getName() {
        // A missing name gives null; Bukkit rejects such a plugin.yml.
        return yaml.getString("name", null);
    }

    public String getMain() {
        return yaml.getString("main", null);
    }

    public String getVersion() {
        return yaml.getString("version", null);
    }
}
