/* Stand-in for Bukkit's org.bukkit.inventory.Inventory: slots of items with a holder, a type, a title and viewers; items are copied in. */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final String title;
    private final ItemStack[] items;
    private final List<Player> viewers = new CopyOnWriteArrayList<>();

    public Inventory(InventoryHolder holder, InventoryType type, int size, String title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public String getName() {
        return title;
    }

    public int getSize() {
        return items.length;
    }

    public List<Player> getViewers() {
        return viewers;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return Arrays.copyOf(items, items.length);
    }

    public void setContents(ItemStack[] contents) {
        // Extra items past the inventory's size are dropped silently here, while Bukkit rejects a
        // longer array with IllegalArgumentException.
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    public void clear() {
        Arrays.fill(items, null);
    }

    public int firstEmpty() {
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                return i;
            }
        }
        return -1;
    }

    /** Puts each item in the first empty slot; what finds no room is left out. */
    public void addItem(ItemStack... add) {
        // Bukkit first tops up similar partial stacks and returns a map of leftovers, while this
        // stub fills empty slots only and returns nothing.
        for (ItemStack item : add) {
            int slot = firstEmpty();
            if (slot >= 0) {
                setItem(slot, item);
            }
        }
    }

    /** Takes each item's amount from the similar stacks, first slot first. */
    public void removeItem(ItemStack... remove) {
        for (ItemStack item : remove) {
            int left = item.getAmount();
            for (int i = 0; i < items.length && left > 0; i++) {
                if (items[i] != null && items[i].isSimilar(item)) {
                    int taken = Math.min(left, items[i].getAmount());
                    left -= taken;
                    if (taken == items[i].getAmount()) {
                        items[i] = null;
                    } else {
                        items[i].setAmount(items[i].getAmount() - taken);
                    }
                }
            }
        }
    }
}
