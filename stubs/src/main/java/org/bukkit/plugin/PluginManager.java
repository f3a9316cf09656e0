// Stand-in for Bukkit's PluginManager: the plugins the host has loaded, by name.
package org.bukkit.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginManager {

    private final Map<String, Plugin> plugins = new ConcurrentHashMap<>();

    /** The host's call once it has loaded a plugin. */
    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void clearPlugins() {
        // Only forgets them; Bukkit's clearPlugins disables every plugin first.
        plugins.clear();
    }
}
