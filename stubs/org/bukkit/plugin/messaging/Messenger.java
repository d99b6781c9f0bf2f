/* Stand-in for Bukkit's org.bukkit.plugin.messaging.Messenger: the plugin channels each plugin registered to send on. */
package org.bukkit.plugin.messaging;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private final Set<String> outgoing = ConcurrentHashMap.newKeySet();

    /**
     * Channel names go unchecked, unlike Bukkit.
     */
    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoing.add(plugin.getName() + ":" + channel);
    }

    public boolean isOutgoingChannelRegistered(JavaPlugin plugin, String channel) {
        return outgoing.contains(plugin.getName() + ":" + channel);
    }
}
