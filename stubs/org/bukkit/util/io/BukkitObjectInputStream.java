/* Stand-in for Bukkit's org.bukkit.util.io.BukkitObjectInputStream: plain Java serialization carries the stand-in's items. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

public class BukkitObjectInputStream extends ObjectInputStream {
    /**
     * Skips Bukkit's ConfigurationSerializable resolving.
     */
    public BukkitObjectInputStream(InputStream input) throws IOException {
        super(input);
    }
}
