/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryType: the kinds of inventory and their usual slot counts. */
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), FURNACE(3), WORKBENCH(10), ENCHANTING(2), BREWING(5), PLAYER(36), CRAFTING(5), ANVIL(3),
    BEACON(1), HOPPER(5);

    private final int size;

    InventoryType(int size) {
        this.size = size;
    }

    public int getDefaultSize() {
        return size;
    }
}
