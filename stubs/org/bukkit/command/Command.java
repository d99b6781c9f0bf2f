/* Stand-in for Bukkit's org.bukkit.command.Command: the plugin.yml command being run. */
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
