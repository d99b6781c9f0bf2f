/* Stand-in for Bukkit's org.bukkit.event.Listener: a class whose @EventHandler methods are registered. */
package org.bukkit.event;

public interface Listener {
}
