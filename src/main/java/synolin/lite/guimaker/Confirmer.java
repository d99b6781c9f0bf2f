/*
 * Shows a yes/no confirmation inventory built from a config section and passes the player's choice
 * to a callback. The constructor lays out the items, records which slots mean yes and no, and
 * becomes the shared instance that the static confirm methods use. confirm stores the player's
 * callback before opening the inventory, and dispatch, which the plugin's click listener calls,
 * removes that callback and runs it with true or false.
 */
package synolin.lite.guimaker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public class Confirmer implements InventoryHolder {
    /**
     * One pending callback per player, so a second confirm for the same player replaces the first.
     */
    private static Map<Player, Consumer<Boolean>> confirms = new ConcurrentHashMap<>();
    /**
     * Set at the end of every constructor run, so the most recently built Confirmer serves all
     * confirm calls.
     */
    protected static Confirmer instance;
    private Inventory inv;
    private String title;

    public static String getDefaultTitle() {
        return instance.title;
    }
    public static void confirm(Player p, Consumer<Boolean> c) {
        confirms.put(p, c);
        instance.open(p);
    }
    public static void confirm(Player p, Consumer<Boolean> c, String title) {
        confirms.put(p, c);
        instance.open(p, title);
    }
    private Set<Integer> yesSlots = new HashSet<>();
    private Set<Integer> noSlots = new HashSet<>();
    Confirmer(ConfigurationSection sec) {
        Map<Character, ItemStack> items = new HashMap<>();
        for (String key : sec.getConfigurationSection("extra-items").getKeys(false)) {
            items.put(key.charAt(0), Util.getItemStack(sec.getConfigurationSection("extra-items."+key)));
        }
        // Y and N are put after the extra items, so they replace any extra item whose key starts
        // with Y or N.
        items.put('Y', Util.getItemStack(sec.getConfigurationSection("Y")));
        items.put('N', Util.getItemStack(sec.getConfigurationSection("N")));
        inv = sec.isSet("type") ? Bukkit.createInventory(this, InventoryType.valueOf(sec.getString("type")), title = Util.color(sec.getString("title"))) : Bukkit.createInventory(this, sec.getInt("size"), title = Util.color(sec.getString("title")));
        int index = 0;
        // Each string fills the next slots, one character per slot, and the count carries on
        // across strings. For example, "YYY_NNN" makes slots 0-2 yes and 4-6 no, and a character
        // with no item leaves its slot empty.
        for (String s : sec.getStringList("gui-mapping")) {
            if (index >= inv.getSize()) break;
            for (char c : s.toCharArray()) {
                if (index >= inv.getSize()) break;
                if (c == 'Y') {
                    yesSlots.add(index);
                } else if (c == 'N') {
                    noSlots.add(index);
                }
                ItemStack item = items.get(c);
                inv.setItem(index++, item);
            }
        }
        instance = this;
    }

    public void open(Player p) {
        p.openInventory(inv);
    }

    public void open(Player p, String title) {
        if (title == null) {
            open(p);
        } else {
            // Builds a copy with the given title and the same items. A chest is made by size and
            // other types by type, and this Confirmer stays the holder, so dispatch still handles
            // it.
            Inventory in = inv.getType() == InventoryType.CHEST ? Bukkit.createInventory(this, inv.getSize(), Util.color(title)) : Bukkit.createInventory(this, inv.getType(), Util.color(title));
            in.setContents(inv.getContents());
            p.openInventory(in);
        }
    }

    public void dispatch(InventoryClickEvent e) {
        if (e.getWhoClicked() instanceof Player) {
            int slot = e.getRawSlot();
            Player p = (Player) e.getWhoClicked();
            Consumer<Boolean> c = confirms.get(p);
            if (c != null) {
                // Only clicks in an inventory held by this Confirmer count, so clicks in the
                // player's own inventory leave the callback pending.
                if (e.getClickedInventory() != null && e.getClickedInventory().getHolder() == this) {
                    if (yesSlots.contains(slot)) {
                        // Removed before it runs, so a callback that starts a new confirm for the
                        // same player keeps its new entry.
                        confirms.remove(p);
                        c.accept(true);
                    } else if (noSlots.contains(slot)) {
                        confirms.remove(p);
                        c.accept(false);
                    }
                }
            }
        }
    }

    public Inventory getInventory() {
        return inv;
    }
}
