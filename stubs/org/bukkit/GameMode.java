/* Stand-in for Bukkit's org.bukkit.GameMode: players of the stand-in server play in survival. */
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
