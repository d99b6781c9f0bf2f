/* Stand-in for Bukkit's org.bukkit.plugin.PluginDescriptionFile: a plugin's name, version, main class and commands from plugin.yml. */
package org.bukkit.plugin;

import java.util.Map;

public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(String name, String version, String main, Map<String, Map<String, Object>> commands) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    /** Each command's plugin.yml entries (description, usage, permission), by name. */
    public Map<String, Map<String, Object>> getCommands() {
        return commands;
    }
}
