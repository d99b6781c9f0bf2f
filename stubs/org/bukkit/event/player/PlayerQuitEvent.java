/* Stand-in for Bukkit's org.bukkit.event.player.PlayerQuitEvent: a player leaves the server. */
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
