/* Stand-in for Bukkit's org.bukkit.World: the stand-in server has one world, 'world'. */
package org.bukkit;

/**
 * A class here; Bukkit's World is an interface.
 */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
