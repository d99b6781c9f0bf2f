/*
 * The stand-in server's console (no Bukkit class): starts the Server in the working directory with the plugin of
 * plugin.yml, then runs one line of standard input a tick on the main thread, 20 ticks a second. See README.md.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.earth2me.essentials.Essentials;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Console {
    private static final String END = new String("end of input");
    private final Server server;
    private int waiting;

    public Console(Server server) {
        this.server = server;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.load();
        Console console = new Console(server);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END);
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            if (console.waiting > 0) {
                console.waiting--;
            } else {
                String line = lines.poll();
                if (line == END || "stop".equals(line)) {
                    break;
                }
                if (line != null) {
                    console.run(line);
                }
            }
            server.tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) {
                Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
            }
        }
        server.stop();
        System.exit(0);
    }

    /** Runs one console line: a stand-in command below, else a server command. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+", 3);
        try {
            switch (w[0].toLowerCase(Locale.ROOT)) {
                case "":
                    return;
                case "join":
                    server.join(w[1]);
                    return;
                case "quit":
                    server.quit(player(w[1]));
                    return;
                case "op":
                    player(w[1]).setOp(true);
                    return;
                case "perm":
                    player(w[1]).addPermission(w[2]);
                    return;
                case "chat":
                    player(w[1]).chat(w[2]);
                    return;
                case "close":
                    player(w[1]).closeInventory();
                    return;
                case "click":
                    String[] slot = w[2].split("\\s+");
                    player(w[1]).click(Integer.parseInt(slot[0]), slot.length > 1 ? ClickType.valueOf(slot[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
                    return;
                case "give":
                    String[] item = w[2].split("\\s+", 3);
                    ItemStack given = new ItemStack(Material.valueOf(item[0].toUpperCase(Locale.ROOT)), item.length > 1 ? Integer.parseInt(item[1]) : 1);
                    if (item.length > 2) {
                        ItemMeta meta = given.getItemMeta();
                        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', item[2]));
                        given.setItemMeta(meta);
                    }
                    player(w[1]).getInventory().addItem(given);
                    return;
                case "view":
                    view(player(w[1]));
                    return;
                case "balance":
                    balance(player(w[1]), w.length > 2 ? w[2] : null);
                    return;
                case "wait":
                    waiting = Integer.parseInt(w[1]);
                    return;
                default:
                    server.dispatchCommand(server.getConsoleSender(), line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            System.out.println("Missing argument in '" + line + "'");
        } catch (IllegalArgumentException e) {
            System.out.println("Bad input in '" + line + "': " + e.getMessage());
        } catch (Exception e) {
            System.out.println("Failed: '" + line + "': " + e);
        }
    }

    private Player player(String name) {
        Player p = server.getPlayer(name);
        if (p == null) {
            throw new IllegalArgumentException("no player " + name + " online");
        }
        return p;
    }

    private void balance(Player p, String amount) throws Exception {
        Essentials essentials = (Essentials) server.getPluginManager().getPlugin("Essentials");
        if (amount != null) {
            essentials.getUser(p).setMoney(new BigDecimal(amount));
        }
        System.out.println(p.getName() + "'s balance: " + essentials.getUser(p).getMoney());
    }

    private void view(Player p) {
        InventoryView view = p.getOpenInventory();
        Inventory top = view.getTopInventory();
        System.out.println("[view " + p.getName() + "] " + top.getType() + " '" + ChatColor.stripColor(top.getName()) + "' (" + top.getSize() + " slots)");
        print(top, 0);
        System.out.println("  own slots:");
        print(view.getBottomInventory(), top.getSize());
        System.out.println("  cursor: " + describe(p.getItemOnCursor()));
    }

    private static void print(Inventory inv, int first) {
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                System.out.println("  " + (first + i) + ": " + describe(inv.getItem(i)));
            }
        }
    }

    private static String describe(ItemStack item) {
        if (item == null) {
            return "empty";
        }
        String text = item.getType() + " x" + item.getAmount();
        ItemMeta meta = item.getItemMeta();
        if (meta != null && meta.getDisplayName() != null) {
            text += " \"" + ChatColor.stripColor(meta.getDisplayName()) + "\"";
        }
        List<String> lore = meta == null ? null : meta.getLore();
        if (lore != null) {
            for (String l : lore) {
                text += "\n      | " + ChatColor.stripColor(l);
            }
        }
        return text;
    }
}
