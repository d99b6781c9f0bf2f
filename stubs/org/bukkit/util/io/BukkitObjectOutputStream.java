/* Stand-in for Bukkit's org.bukkit.util.io.BukkitObjectOutputStream: plain Java serialization carries the stand-in's items. */
package org.bukkit.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.ObjectOutputStream;

public class BukkitObjectOutputStream extends ObjectOutputStream {
    /**
     * Skips Bukkit's ConfigurationSerializable replacing.
     */
    public BukkitObjectOutputStream(OutputStream output) throws IOException {
        super(output);
    }
}
