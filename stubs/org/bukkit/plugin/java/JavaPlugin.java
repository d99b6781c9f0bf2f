/*
 * Stand-in for Bukkit's org.bukkit.plugin.java.JavaPlugin: a plugin's server, description, data folder plugins/<name>/
 * and config.yml (saveDefaultConfig copies the bundled one). Not abstract here: the stand-in Vault and PlaceholderAPI
 * are plain instances.
 */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;

public class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private volatile ConfigurationSection config;

    /** Called by the stand-in server before it enables the plugin. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
    }

    public Server getServer() {
        return server;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public String getName() {
        return description.getName();
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public ConfigurationSection getConfig() {
        // Loads config.yml without the bundled file as defaults, unlike Bukkit, which adds the
        // jar's config.yml as defaults.
        if (config == null) {
            config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
        }
        return config;
    }

    public void reloadConfig() {
        config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    /** The enabled plugin whose main class's package holds the class. */
    public static JavaPlugin getProvidingPlugin(Class<?> clazz) {
        // Matches the package prefix of each main class, unlike Bukkit, which finds the plugin
        // from the class's loader.
        for (JavaPlugin p : Bukkit.getPluginManager().getPlugins()) {
            String main = p.getDescription().getMain();
            if (clazz.getName().startsWith(main.substring(0, main.lastIndexOf('.') + 1))) {
                return p;
            }
        }
        throw new IllegalArgumentException(clazz + " is not provided by a plugin");
    }
}
