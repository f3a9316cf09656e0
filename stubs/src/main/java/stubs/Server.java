// Stand-in for the Minecraft server's part: loads the plug-in jar, enables it beside a loaded
// PlaceholderAPI, and answers typed "parse <player> <text>" as PlaceholderAPI's parse command does.
// Usage: Server <plugin.jar> [--no-placeholderapi]
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

    public static void main(String[] args) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, Server.class.getClassLoader());
        PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        Bukkit.getPluginManager().addPlugin(plugin);
        if (!Arrays.asList(args).contains("--no-placeholderapi")) {
            Bukkit.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        }
        plugin.onEnable();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] parts = line.trim().split(" ", 3);
            if (parts.length == 3 && parts[0].equals("parse")) {
                System.out.println(PlaceholderAPI.setPlaceholders(() -> parts[1], parts[2]));
            } else if (!line.isBlank()) {
                System.out.println("Commands: parse <player> <text>, stop");
            }
        }
        plugin.onDisable();
    }
}
