/*
 * Main plugin class. On enable it registers its listeners, adds economy and placeholder hooks to
 * GUIMakerAPI, loads the confirmer and the GUI files through reloadConfig, and starts three
 * scheduled tasks. GUIs live in the shared GUIMakerAPI.GUIS list, which reload, save-on-disable,
 * the subcommands, the command listener and the per-tick animation task all read. Inventory events
 * are routed by the holder of the top inventory to Confirmer, GUIHolder or PluginInventory.
 */
package synolin.lite.guimaker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.lite.guimaker.editor.GUIEditor;
import synolin.lite.guimaker.editor.GUIListEditor;
import synolin.lite.guimaker.guis.GUIHolder;
import synolin.lite.guimaker.guis.PluginInventory;
import synolin.lite.guimaker.hooks.EssentialsHook;
import synolin.lite.guimaker.hooks.PlaceholderAPIHook;
import synolin.lite.guimaker.hooks.VaultHook;

public class GUIMaker extends JavaPlugin implements Listener {
    /**
     * Set in the constructor, so same-package code can reach the plugin as soon as the server
     * builds it, before onEnable.
     */
    static GUIMaker pl;

    public GUIMaker() {
        pl = this;
    }

    @Override
    public void onEnable() {
        this.getServer().getPluginManager().registerEvents(this, this);
        this.getServer().getPluginManager().registerEvents(new InputRequest(), this);
        // The Vault hook needs both an Economy registration and a provider. If either is missing,
        // the same warning is logged and nothing is added.
        if (getServer().getPluginManager().isPluginEnabled("Vault")) {
            RegisteredServiceProvider<Economy> econ = getServer().getServicesManager().getRegistration(Economy.class);
            if (econ != null) {
                Economy eco = econ.getProvider();
                if (eco != null) {
                    GUIMakerAPI.ECONOMIES.add(new VaultHook(eco));
                    try {
                        // Only names the provider in the log. If the lookup throws, the hook stays
                        // registered and an unknown provider is logged.
                        JavaPlugin plugin = JavaPlugin.getProvidingPlugin(eco.getClass());
                        Util.log("Hooked with Vault using "+plugin.getName()+" Economy Provider.");
                    } catch (Throwable t) {
                        Util.log("Hooked with Vault using Unknown Economy Provider.");
                    }
                } else {
                    Util.log(ChatColor.YELLOW + "Failed to hook with Vault, it seems you don't have any Economy plugin.");
                }
            } else {
                Util.log(ChatColor.YELLOW + "Failed to hook with Vault, it seems you don't have any Economy plugin.");
            }
        }
        getServer().getMessenger().registerOutgoingPluginChannel(this, "BungeeCord");
        if (getServer().getPluginManager().isPluginEnabled("Essentials")) {
            // Essentials goes into the same economy list as Vault, so both hooks can be active at
            // once.
            GUIMakerAPI.ECONOMIES.add(new EssentialsHook());
            Util.log("Hooked with Essentials");
        }
        if (getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            GUIMakerAPI.PLACEHOLDERS.add(new PlaceholderAPIHook());
            Util.log("Hooked with PlaceholderAPI");
        }
        // The internal placeholder handler is always registered, after any PlaceholderAPI hook.
        GUIMakerAPI.PLACEHOLDERS.add(new InternalPlaceholder());
        reloadConfig();
        List<String> guis = new ArrayList<>();
        for (GUIHolder g : GUIMakerAPI.GUIS) {
            guis.add(g.name);
        }
        Util.log("Loaded "+guis.size()+" GUI(s) -> "+ChatColor.YELLOW+String.join("; ", guis));
        // remember the main server thread
        new BukkitRunnable() {
            @Override
            public void run() {
                // runTask runs at the next tick on the main thread, so the thread captured here is
                // the server thread.
                GUIMakerAPI.bukkitThread = Thread.currentThread();
            }
        }.runTask(this);
        // After a 1200-tick delay and then every 2400 ticks, it tells holders of
        // guimaker.admin.notice which GUIs have unsaved edits. It runs off the main thread and
        // only reads the list and the flags.
        new BukkitRunnable() {
            @Override
            public void run() {
                ArrayList<String> unsaved = new ArrayList<>();
                for (GUIHolder g : GUIMakerAPI.GUIS) {
                    if (g.hasUnsavedChanges) {
                        unsaved.add(g.name);
                    }
                }
                if (!unsaved.isEmpty()) {
                    Bukkit.broadcast(Util.PREFIX_LOG+"There is "+unsaved.size()+" unsaved GUIs ("+ ChatColor.YELLOW + String.join(", ", unsaved) + ChatColor.WHITE + "). Do '/gui save <name>' to save it.", "guimaker.admin.notice");
                }
            }
        }.runTaskTimerAsynchronously(this, 1200, 2400);
        // advance the title and item frames of each GUI, and show them to its viewers
        new BukkitRunnable() {
            private long tick;

            @Override
            public void run() {
                tick++;
                for (GUIHolder g : GUIMakerAPI.GUIS) {
                    // A GUI advances only on ticks divisible by its rate, and a rate of 0 or less
                    // turns that animation off. For example, a titleRefreshRate of 20 with three
                    // titles moves the index from 0 to 1 at tick 20, to 2 at tick 40 and back to 0
                    // at tick 60.
                    boolean title = g.titleRefreshRate > 0 && tick % g.titleRefreshRate == 0 && !g.titles.isEmpty();
                    boolean items = g.refreshRate > 0 && tick % g.refreshRate == 0;
                    // The title index wraps by the title count, which the isEmpty check keeps
                    // above zero. The item index is only incremented here.
                    if (title) g.titleIndex = (g.titleIndex + 1) % g.titles.size();
                    if (items) g.index++;
                    // Frames advance once per GUI, then each current viewer gets the new title or
                    // items.
                    for (Player p : g.getViewers()) {
                        if (title) g.updateTitle(p);
                        if (items) g.update(p);
                    }
                }
            }
        }.runTaskTimer(this, 1, 1);
    }

    public void kickPeople() {
        for (GUIHolder g : GUIMakerAPI.GUIS) {
            g.kickPeople();
        }
    }

    @Override
    public void reloadConfig() {
        try {
            // Writes the bundled config only when none exists, so an edited config.yml is kept.
            if (!new File(this.getDataFolder(), "config.yml").exists()) saveDefaultConfig();
            File dir = new File(this.getDataFolder(), "guis");
            if (!dir.exists()) dir.mkdirs();
            super.reloadConfig();
            // a GUI that could not be saved stays as it is, with its edits, and its file is not read over it
            List<GUIHolder> unsaved = new ArrayList<>();
            // Every GUI is closed and saved. retainAll then empties the list except for the GUIs
            // whose save threw.
            for (GUIHolder g : GUIMakerAPI.GUIS) {
                g.close();
                try {
                    GUIMakerAPI.save(g);
                } catch (Exception e) {
                    Util.log("Failed to save GUI "+g.name);
                    e.printStackTrace();
                    unsaved.add(g);
                }
            }
            GUIMakerAPI.GUIS.retainAll(unsaved);
            // Building a Confirmer makes it the shared instance used by Confirmer.confirm, so each
            // reload replaces the previous one.
            new Confirmer(this.getConfig().getConfigurationSection("confirmer-gui"));
            File[] list = new File(this.getDataFolder(), "guis").listFiles();
            if (list != null) {
                for (File f : list) {
                    // A file is read only if no loaded GUI has the name before ".gui". For
                    // example, shop.gui is skipped while a GUI named shop remains after a failed
                    // save. A file that fails to load is logged, and the other files are still
                    // read.
                    if (f.getName().endsWith(".gui") && GUIMakerAPI.getGUI(f.getName().substring(0, f.getName().length() - 4)) == null) {
                        try {
                            GUIMakerAPI.GUIS.add(GUIMakerAPI.load(f));
                        } catch (Exception e) {
                            Util.log("Failed to read GUI "+f);
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Throwable t) {
            Util.log("Failed to reload plugin");
            t.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        // Each GUI is saved in its own try, so one failing save does not stop the rest.
        for (GUIHolder g : GUIMakerAPI.GUIS) {
            try {
                g.close();
                GUIMakerAPI.save(g);
                Util.log("GUI '"+g.name+"' saved successfully!");
            } catch (Exception e) {
                Util.log("Failed to save GUI "+g.name);
                e.printStackTrace();
            }
        }
        for (Player p : Bukkit.getOnlinePlayers()) p.closeInventory();
    }

    /**
     * Handles create, list, edit, reload, save and help, matched on the first argument without
     * regard to case. No arguments or an unknown subcommand fall through to the version line at
     * the end. Any Throwable is reported to the sender, and every path returns true, so the server
     * never prints the command's usage text.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        String prefix = Util.PREFIX;
        try {
            if (args.length > 0) {
                if (args[0].equalsIgnoreCase("create")) {
                    if (args.length > 1) {
                        GUIHolder g = GUIMakerAPI.getGUI(args[1]);
                        if (g != null) {
                            sender.sendMessage(prefix + "A GUI with that name is already exist!");
                            return true;
                        }
                        // The new GUI joins the shared list at once but is not saved, and a player
                        // sender is taken straight into its editor.
                        g = new GUIHolder(args[1], 9);
                        GUIMakerAPI.GUIS.add(g);
                        if (sender instanceof Player) {
                            GUIEditor.open(((Player)sender), g, null);
                        }
                        sender.sendMessage(prefix + "Created GUI " + args[1] + ". Use '/" + label + " edit " + args[1] + "' to edit it.");
                        return true;
                    }
                    sender.sendMessage(prefix + "Create a GUI. Usage: '/" + label + " create <name>'.");
                    return true;
                }
                if (args[0].equalsIgnoreCase("list")) {
                    if (sender instanceof Player) {
                        GUIListEditor.open((Player) sender);
                        return true;
                    }
                    List<String> guis = new ArrayList<>();
                    for (GUIHolder g : GUIMakerAPI.GUIS) {
                        guis.add(g.name);
                    }
                    sender.sendMessage(prefix + "GUI (" + guis.size() + "): " + String.join(", ", guis));
                    return true;
                }
                if (args[0].equalsIgnoreCase("edit")) {
                    Player p;
                    if (sender instanceof Player) {
                        p = (Player) sender;
                    } else {
                        sender.sendMessage(prefix + "You must be a player to do this!");
                        return true;
                    }
                    if (args.length > 1) {
                        GUIHolder h = GUIMakerAPI.getGUI(args[1]);
                        if (h == null) {
                            sender.sendMessage(prefix + "GUI not found!");
                            return true;
                        } else {
                            GUIEditor.open(p, h, null);
                        }
                        return true;
                    }
                    sender.sendMessage(prefix + "Edit a GUI. Usage: '/" + label + " edit <name>'.");
                    return true;
                }
                if (args[0].equalsIgnoreCase("reload")) {
                    sender.sendMessage(prefix + "Reloading...");
                    // reloadConfig catches its own errors, so "Reloaded!" is sent even when the
                    // reload logged a failure.
                    reloadConfig();
                    sender.sendMessage(prefix + "Reloaded!");
                    return true;
                }
                if (args[0].equalsIgnoreCase("save")) {
                    if (args.length > 1) {
                        GUIHolder h = GUIMakerAPI.getGUI(args[1]);
                        if (h == null) {
                            sender.sendMessage(prefix + "GUI not found!");
                            return true;
                        }
                        // This path is built only for the message; the save itself goes through
                        // GUIMakerAPI.save.
                        File target = new File(this.getDataFolder(), "guis/"+h.name+".gui");
                        try {
                            GUIMakerAPI.save(h);
                            sender.sendMessage(prefix + "GUI saved at "+target.getAbsolutePath()+"!");
                        } catch (Throwable t) {
                            sender.sendMessage(prefix + "Failed to save GUI!");
                            t.printStackTrace();
                        }
                        return true;
                    }
                    sender.sendMessage(prefix + "Save a GUI. Usage: '/" + label + " save <name>'.");
                    return true;
                }
                if (args[0].equalsIgnoreCase("help")) {
                    sender.sendMessage(new String[] {
                            prefix + "GUIMakerRevolution v" + this.getDescription().getVersion() + " by ExampleAuthor.",
                            Util.color("&f/" + label + " help &8- &7&oShow this page."),
                            Util.color("&f/" + label + " create &8- &7&oCreate a GUI."),
                            Util.color("&f/" + label + " list &8- &7&oShow GUI list."),
                            Util.color("&f/" + label + " edit &8- &7&oEdit a GUI"),
                            Util.color("&f/" + label + " reload &8- &7&oSave and reload the GUI"),
                            Util.color("&f/" + label + " save &8- &7&oSave a GUI")
                    });
                    return true;
                }
            }
        } catch (Throwable e) {
            sender.sendMessage(prefix + "An error occured. "+e);
            e.printStackTrace();
            return true;
        }
        sender.sendMessage(prefix + "GUIMakerRevolution v" + this.getDescription().getVersion() + " by ExampleAuthor. Use '/" + label + " help' for help.");
        return true;
    }

    /**
     * Runs late and skips commands that are already cancelled. The typed words are compared,
     * ignoring case, with each command of each GUI in list order. The first match cancels the
     * command and opens that GUI's preview for the player.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void command(PlayerCommandPreprocessEvent e) {
        String cmd = e.getMessage();
        if (cmd.startsWith("/")) cmd = cmd.substring(1);
        String[] args = cmd.split("\\s+");
        for (GUIHolder g : GUIMakerAPI.GUIS) {
            for (String c : g.commands) {
                String[] arg = c.split("\\s+");
                // With ignore-arguments on, only the first word has to match, so /shop buy opens a
                // GUI bound to "shop open".
                if (getConfig().getBoolean("ignore-arguments")) {
                    if (arg.length > 0 && args.length > 0) {
                        if (arg[0].equalsIgnoreCase(args[0])) {
                            e.setCancelled(true);
                            g.preview(e.getPlayer());
                            return;
                        }
                    }
                } else {
                    // Otherwise every word of the GUI command must match in order, and extra typed
                    // words are allowed. For "shop open", /shop open now matches (3 >= 2 words,
                    // the first two are equal, and the loop stops at i = 2), while /shop fails the
                    // length check.
                    boolean success = args.length >= arg.length;
                    for (int i = 0; i < args.length; i++) {
                        if (i >= arg.length) break;
                        if (!args[i].equalsIgnoreCase(arg[i])) {
                            success = false;
                            break;
                        }
                    }
                    if (success) {
                        e.setCancelled(true);
                        g.preview(e.getPlayer());
                        return;
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void close(InventoryCloseEvent e) {
        try {
            InventoryView inv = e.getView();
            if (inv != null) {
                if (e.getPlayer() instanceof Player) {
                    Inventory top = inv.getTopInventory();
                    if (top != null) {
                        // The holder is handled one tick after the close event, with the captured
                        // event. A holder whose clicking flag is set at that moment gets no close
                        // dispatch.
                        new BukkitRunnable() {

                            @Override
                            public void run() {
                                if (top.getHolder() instanceof GUIHolder) {
                                    if (!((GUIHolder) top.getHolder()).clicking) {
                                        ((GUIHolder) top.getHolder()).dispatch(e);
                                    }
                                } else if (top.getHolder() instanceof PluginInventory) {
                                    if (!((PluginInventory) top.getHolder()).clicking) {
                                        ((PluginInventory) top.getHolder()).dispatch(e);
                                    }
                                }
                            }
                        }.runTaskLater(this, 1);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Only GUIHolder inventories receive open events.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void open(InventoryOpenEvent e) {
        try {
            InventoryView inv = e.getView();
            if (inv != null) {
                if (e.getPlayer() instanceof Player) {
                    Inventory top = inv.getTopInventory();
                    if (top != null) {
                        if (top.getHolder() instanceof GUIHolder) {
                            ((GUIHolder) top.getHolder()).dispatch(e);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The handler is chosen by the top inventory's holder, so clicks in the player's own inventory
     * below it are routed too.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void click(InventoryClickEvent e) {
        try {
            InventoryView view = e.getView();
            if (view != null) {
                Inventory top = view.getTopInventory();
                if (top != null) {
                    // Confirmer clicks are always cancelled, so its items cannot be taken.
                    if (top.getHolder() instanceof Confirmer) {
                        e.setCancelled(true);
                        ((Confirmer) top.getHolder()).dispatch(e);
                    } else if (top.getHolder() instanceof GUIHolder) {
                        // A GUIHolder click goes through only when the GUI allows player-inventory
                        // movement, the click is in the bottom inventory and it is not a
                        // shift-click, which would move the stack into the GUI. The event is
                        // dispatched either way.
                        e.setCancelled(!((GUIHolder) top.getHolder()).allowPlayerInventoryMovement
                                || e.getClickedInventory() != view.getBottomInventory() || e.isShiftClick());
                        ((GUIHolder) top.getHolder()).dispatch(e);
                    } else if (top.getHolder() instanceof PluginInventory) {
                        e.setCancelled(true);
                        ((PluginInventory) top.getHolder()).dispatch(e);
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void drag(InventoryDragEvent e) {
        try {
            InventoryView view = e.getView();
            if (view != null) {
                Inventory top = view.getTopInventory();
                if (top != null) {
                    // Drags are cancelled for all three holder types, but only PluginInventory and
                    // GUIHolder are handed the event.
                    if (top.getHolder() instanceof Confirmer || top.getHolder() instanceof GUIHolder || top.getHolder() instanceof PluginInventory) {
                        e.setCancelled(true);
                        if (top.getHolder() instanceof PluginInventory) {
                            ((PluginInventory) top.getHolder()).dispatch(e);
                        }
                        if (top.getHolder() instanceof GUIHolder) {
                            ((GUIHolder) top.getHolder()).dispatch(e);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
