/* Stand-in for Bukkit's org.bukkit.event.inventory.InventoryClickEvent: a click on a raw slot (the top inventory first, then the player's). */
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class InventoryClickEvent extends InventoryEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        super(view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ClickType getClick() {
        return click;
    }

    /**
     * Gives a Player; Bukkit's gives a HumanEntity.
     */
    public Player getWhoClicked() {
        return getPlayer();
    }

    /** The inventory the raw slot lies in, or null outside both. */
    public Inventory getClickedInventory() {
        int top = getView().getTopInventory().getSize();
        if (rawSlot >= 0 && rawSlot < top) {
            return getView().getTopInventory();
        }
        return rawSlot >= top && rawSlot < top + getView().getBottomInventory().getSize() ? getView().getBottomInventory() : null;
    }

    public boolean isLeftClick() {
        return click.isLeftClick();
    }

    public boolean isRightClick() {
        return click.isRightClick();
    }

    public boolean isShiftClick() {
        return click.isShiftClick();
    }
}
