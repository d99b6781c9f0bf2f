/* Stand-in for Bukkit's org.bukkit.command.Command: the plugin.yml command being run (the plugin reads nothing of it). */
package org.bukkit.command;

/**
 * Empty; Bukkit's Command is abstract with name and usage.
 */
public class Command {
}
