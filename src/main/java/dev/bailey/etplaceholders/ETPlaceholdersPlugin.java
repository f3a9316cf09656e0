/*
 * Bukkit entry point that loads the config, starts the data refresh and registers the placeholders
 * when PlaceholderAPI is installed, then stops the refresh threads on disable.
 */
package dev.bailey.etplaceholders;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ETPlaceholdersPlugin extends JavaPlugin {

    private DataManager dataManager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        dataManager = new DataManager(this);
        // Refreshing starts before the PlaceholderAPI check, so it runs even when placeholders
        // cannot be registered.
        dataManager.startTasks();

        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            new ETExpansion(this).register();
            getLogger().info("ETPlaceholders enabled and hooked into PlaceholderAPI.");
        } else {
            getLogger().warning("PlaceholderAPI not found! Placeholders will not work.");
        }
    }

    @Override
    public void onDisable() {
        if (dataManager != null) {
            dataManager.stopTasks();
        }
    }

    public DataManager getDataManager() {
        return dataManager;
    }
}
