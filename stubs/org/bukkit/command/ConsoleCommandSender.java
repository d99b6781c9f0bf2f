/* Stand-in for Bukkit's org.bukkit.command.ConsoleCommandSender: the server console; it prints what it is sent and has every permission. */
package org.bukkit.command;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;

/**
 * A class; Bukkit's is an interface.
 */
public class ConsoleCommandSender implements CommandSender {
    /** Messages the console received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println(ChatColor.stripColor(message));
    }

    @Override
    public boolean hasPermission(String node) {
        return true;
    }
}
