/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryDragEvent: a drag over slots (the stand-in's console has no drag). */
package org.bukkit.event.inventory;

import org.bukkit.inventory.InventoryView;

public class InventoryDragEvent extends InventoryEvent {
    public InventoryDragEvent(InventoryView view) {
        super(view);
    }
}
