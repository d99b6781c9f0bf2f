/*
 * Shows a list of clickable items across pages of a chest with a black border. Each page holds up
 * to 28 items in the seven inner columns of up to four rows. Back and next buttons reopen the menu
 * on the neighbouring page with the same list.
 */
package synolin.lite.guimaker.guis;

import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

import synolin.lite.guimaker.Paginator;
import synolin.lite.guimaker.Util;

public class PagedGUI {
    /**
     * Columns 1 to 7 of rows 1 to 4; their count sets the page size.
     */
    private static int[] slots = {10,11,12,13,14,15,16,19,20,21,22,23,24,25,28,29,30,31,32,33,34,
            37,38,39,40,41,42,43};
    private String title;
    public PagedGUI(String title) {
        this.title = title;
    }

    public void open(Player p, List<ItemHolder> holders, int page) {
        Paginator<ItemHolder> pager = new Paginator<>(holders, slots.length);
        List<ItemHolder> paged = pager.paginate(page);
        // One border row on top, one row per started group of seven items, and one border row at
        // the bottom. Ten items give 9 + 18 + 9 = 36 slots, and an empty page gives 18.
        int size = 9;
        for (int i = 0; i < paged.size(); i += 7) {
            size += 9;
        }
        size += 9;
        PluginInventory inv = new PluginInventory(size,
                String.format(title, page + 1, Math.max(1, pager.totalPage())));
        int index = 0;
        for (int i = 0; i < 9; i++) {
            inv.put(i, Util.BORDER_BLACK);
        }
        for (int i = 9; i < size; i+=9) {
            inv.put(i, Util.BORDER_BLACK);
            inv.put(i+8, Util.BORDER_BLACK);
        }
        for (int i = size - 9; i < size; i++) {
            inv.put(i, Util.BORDER_BLACK);
        }
        for (ItemHolder h : paged) {
            inv.put(slots[index], h.item, h.onClick);
            index++;
        }
        // The back and next buttons sit in the bottom border row, two slots in from each side, and
        // replace the border items there.
        if (pager.isValidPage(page - 1)) inv.put(size - 8, 
                Util.BACK, e->open(p, holders, page - 1));
        if (pager.isValidPage(page + 1)) inv.put(size - 2, 
                Util.NEXT, e->open(p, holders, page + 1));
        p.openInventory(inv.getInventory());
    }

    public static class ItemHolder {
        private ItemStack item;
        private Consumer<InventoryClickEvent> onClick;

        public ItemHolder(ItemStack item, Consumer<InventoryClickEvent> onClick) {
            this.item = item;
            this.onClick = onClick;
        }
    }
}
