/* Stand-in for Bukkit's org.bukkit.event.EventPriority: handlers run from LOWEST to HIGHEST. */
package org.bukkit.event;

/**
 * Bukkit adds LOW, HIGH and MONITOR.
 */
public enum EventPriority {
    LOWEST, NORMAL, HIGHEST
}
