/*
 * Turns a Bukkit inventory into a clickable menu that owns itself as holder and keeps one optional
 * click handler per slot. Callers place items and handlers by slot, then route inventory events to
 * the dispatch methods. A click runs the handler for its raw slot and raises the public clicking
 * flag, which a scheduled task clears four ticks later.
 */
package synolin.lite.guimaker.guis;

import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.Util;

public class PluginInventory implements InventoryHolder {
    private Inventory inv;
    /**
     * Sized to the inventory, so index i is the handler for raw slot i.
     */
    private Consumer<InventoryClickEvent>[] handlers;
    public boolean clicking;
    public PluginInventory(int size, String title) {
        this.inv = Bukkit.createInventory(this, size, Util.safeTitle(title));
        handlers = new Consumer[size];
    }
    
    public void put(int i, Consumer<InventoryClickEvent> e) {
        if (i >= 0 && i < handlers.length) {
            handlers[i] = e;
        }
    }

    public void put(int i, ItemStack item) {
        if (i >= 0 && i < inv.getSize()) {
            inv.setItem(i, item);
        }
    }

    /**
     * Items without meta are ignored; otherwise every empty slot gets the same item, e.g. size 9
     * with 3 slots taken gives 6 placements before firstEmpty returns -1.
     */
    public void fill(ItemStack i) {
        if (i == null) return;
        if (!i.hasItemMeta()) return;
        int total = 0;
        do {
            int empty = inv.firstEmpty();
            if (empty < 0) return;
            inv.setItem(empty, i);
            total++;
        } while (total <= inv.getSize());
    }

    public void put(int i, ItemStack item, Consumer<InventoryClickEvent> e) {
        put(i, e);
        put(i, item);
    }

    public void dispatch(InventoryCloseEvent e) {}

    public void dispatch(InventoryClickEvent e) {
        // The holder identity check keeps clicks in the player's own inventory from reaching these
        // handlers.
        if (e.getClickedInventory() != null && e.getClickedInventory().getHolder() == this) {
            int slot = e.getRawSlot();
            if (slot >= 0 && slot < handlers.length) {
                Consumer<InventoryClickEvent> click = handlers[slot];
                if (click != null) {
                    clicking = true;
                    // Handler errors are only printed, so the reset task below is still scheduled.
                    try {
                        click.accept(e);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    new BukkitRunnable() {
                        @Override
                        public void run() {
                            clicking = false;
                        }
                    }.runTaskLater(GUIMakerAPI.getPlugin(), 4L);
                }
            }
        }
    }

    public void dispatch(InventoryDragEvent e) {}

    public void update() {
        inv.getViewers().forEach(a -> {
            if (a instanceof Player) {
                ((Player) a).updateInventory();
            }
        });
    }

    @Override
    public Inventory getInventory() {
        return inv;
    }
}
