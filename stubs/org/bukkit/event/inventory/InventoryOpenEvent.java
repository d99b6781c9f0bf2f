/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryOpenEvent: a player opens an inventory; cancelled, it stays closed. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryOpenEvent extends InventoryEvent {
    public InventoryOpenEvent(InventoryView view) {
        super(view);
    }
}
