/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryCloseEvent: a player closed an inventory. */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) {
        super(view);
    }
}
