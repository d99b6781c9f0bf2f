/*
 * Stand-in for a Minecraft server with the Spigot 1.13 API (org.bukkit.Server): it loads the plugin named by
 * plugin.yml, keeps players, commands, inventories and services, and ticks a scheduler. Vault, Essentials and
 * PlaceholderAPI are there as enabled stand-in plugins. Console.main runs it from standard input.
 */
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.earth2me.essentials.Essentials;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File root;
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final Messenger messenger = new Messenger();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final World world = new World("world");
    private final Map<String, Player> online = new ConcurrentHashMap<>();
    private final Map<UUID, Player> known = new ConcurrentHashMap<>();
    private final Map<String, JavaPlugin> commands = new ConcurrentHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "Server async");
        t.setDaemon(true);
        return t;
    });
    private volatile long currentTick;
    private JavaPlugin plugin;

    /** A server whose plugins/ folder lies under root. */
    public Server(File root) {
        this.root = root;
        Bukkit.setServer(this);
        Essentials essentials = new Essentials();
        standIn(essentials, "Essentials", "com.earth2me.essentials.Essentials");
        standIn(new JavaPlugin(), "Vault", "net.milkbowl.vault.Vault");
        standIn(new JavaPlugin(), "PlaceholderAPI", "me.clip.placeholderapi.PlaceholderAPIPlugin");
        servicesManager.register(Economy.class, new Economy(essentials));
    }

    private void standIn(JavaPlugin standIn, String name, String main) {
        standIn.init(this, new PluginDescriptionFile(name, "stand-in", main, new HashMap<>()), new File(root, "plugins/" + name));
        pluginManager.addPlugin(standIn);
    }

    /** Reads plugin.yml from the classpath, creates its main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load() throws Exception {
        Map<String, Object> yml;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            yml = new Yaml().load(in);
        }
        Map<String, Map<String, Object>> cmds = (Map<String, Map<String, Object>>) yml.get("commands");
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")), String.valueOf(yml.get("version")),
                String.valueOf(yml.get("main")), cmds == null ? new HashMap<>() : cmds);
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(root, "plugins/" + description.getName()));
        // Only the command names are registered; aliases listed in plugin.yml are ignored, unlike
        // Bukkit.
        for (String c : description.getCommands().keySet()) {
            commands.put(c.toLowerCase(), plugin);
        }
        pluginManager.addPlugin(plugin);
        console.sendMessage("Enabling " + description.getName() + " v" + description.getVersion());
        plugin.onEnable();
        return plugin;
    }

    /** Disables the loaded plugin. */
    public void stop() {
        if (plugin != null) {
            console.sendMessage("Disabling " + plugin.getName());
            plugin.onDisable();
            pluginManager.removePlugin(plugin);
            plugin = null;
        }
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(online.values());
    }

    /**
     * Only an exact name matches, in any case, whereas Bukkit's getPlayer(String) also accepts a
     * unique name prefix.
     */
    public Player getPlayer(String name) {
        return online.get(name.toLowerCase());
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        // A UUID of a player who never joined gives null, whereas Bukkit returns an OfflinePlayer
        // for any UUID.
        return known.get(id);
    }

    public Player join(String name) {
        Player p = new Player(this, name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        known.put(p.getUniqueId(), p);
        online.put(name.toLowerCase(), p);
        console.sendMessage(name + " joined the game");
        return p;
    }

    public void quit(Player p) {
        p.closeInventory();
        pluginManager.callEvent(new PlayerQuitEvent(p));
        online.remove(p.getName().toLowerCase());
        console.sendMessage(p.getName() + " left the game");
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new Inventory(holder, InventoryType.CHEST, size, title);
    }

    public Inventory createInventory(InventoryHolder holder, InventoryType type, String title) {
        return new Inventory(holder, type, type.getDefaultSize(), title);
    }

    public int broadcast(String message, String permission) {
        int count = 0;
        for (Player p : getOnlinePlayers()) {
            if (p.hasPermission(permission)) {
                p.sendMessage(message);
                count++;
            }
        }
        console.sendMessage(message);
        return count;
    }

    public int broadcastMessage(String message) {
        for (Player p : getOnlinePlayers()) {
            p.sendMessage(message);
        }
        console.sendMessage(message);
        return online.size();
    }

    /** Runs a plugin.yml command for a sender with its permission, else tells the sender why not. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        JavaPlugin owner = commands.get(words[0].toLowerCase());
        if (owner == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        Object permission = owner.getDescription().getCommands().get(words[0].toLowerCase()).get("permission");
        if (permission != null && !sender.hasPermission(permission.toString())) {
            sender.sendMessage("I'm sorry, but you do not have permission to perform this command.");
            return true;
        }
        owner.onCommand(sender, new Command(), words[0], Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    /** Schedules a task to run after delay ticks (at least one), then every period ticks when period is above 0. */
    public void schedule(Runnable task, long delay, long period, boolean onAsyncThread) {
        tasks.add(new Task(task, currentTick + Math.max(1, delay), period, onAsyncThread));
    }

    /** One tick of the main thread: runs the sync tasks that are due and hands the async ones to the pool. */
    public void tick() {
        long now = ++currentTick;
        for (Task t : tasks) {
            if (t.due > now) {
                continue;
            }
            if (t.period > 0) {
                t.due += t.period;
            } else {
                tasks.remove(t);
            }
            if (t.async) {
                async.execute(() -> run(t.task));
            } else {
                run(t.task);
            }
        }
    }

    private static void run(Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            System.err.println("Task " + task + " threw an exception");
            t.printStackTrace();
        }
    }

    private static final class Task {
        final Runnable task;
        final long period;
        final boolean async;
        volatile long due;

        Task(Runnable task, long due, long period, boolean async) {
            this.task = task;
            this.due = due;
            this.period = period;
            this.async = async;
        }
    }
}
