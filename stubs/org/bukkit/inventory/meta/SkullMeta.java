/* Stand-in for Bukkit's org.bukkit.inventory.meta.SkullMeta: a player head's meta, with the owner's name. */
package org.bukkit.inventory.meta;

import java.util.Objects;

public class SkullMeta extends ItemMeta {
    private static final long serialVersionUID = 1L;
    private String owner;

    public String getOwner() {
        return owner;
    }

    public boolean setOwner(String name) {
        owner = name;
        // Always true here; Bukkit returns false when the name is too long.
        return true;
    }

    @Override
    public SkullMeta clone() {
        return (SkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && Objects.equals(owner, ((SkullMeta) o).owner);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(owner);
    }
}
