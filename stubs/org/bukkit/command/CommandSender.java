/* Stand-in for Bukkit's org.bukkit.command.CommandSender: who runs a command and gets its answers. */
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    default void sendMessage(String[] messages) {
        for (String m : messages) {
            sendMessage(m);
        }
    }

    boolean hasPermission(String node);
}
