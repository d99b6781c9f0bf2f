/*
 * Stand-in for Bukkit's org.bukkit.entity.Player: a player of the stand-in server, with permissions, messages
 * (printed as "[to NAME] text"), commands and chat, an inventory, the open view, the cursor and clicks.
 */
package org.bukkit.entity;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements CommandSender, OfflinePlayer {
    /** Messages this player received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();
    /** Plugin messages sent to this player, as their UTF strings. */
    public final List<List<String>> pluginMessages = new CopyOnWriteArrayList<>();
    private final Server server;
    private final String name;
    private final UUID id;
    private final Set<String> permissions = ConcurrentHashMap.newKeySet();
    private final Inventory inventory = new Inventory(null, InventoryType.PLAYER, InventoryType.PLAYER.getDefaultSize(), "Inventory");
    private final InventoryView crafting;
    private volatile InventoryView view;
    private volatile ItemStack cursor;
    private volatile boolean op;

    public Player(Server server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        crafting = new InventoryView(this, new Inventory(null, InventoryType.CRAFTING, InventoryType.CRAFTING.getDefaultSize(), "Crafting"), inventory);
        view = crafting;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public World getWorld() {
        return server.getWorld();
    }

    public double getHealth() {
        // Health, game mode, food, experience and level are fixed values here, whereas Bukkit
        // reports the player's current state.
        return 20.0;
    }

    public GameMode getGameMode() {
        return GameMode.SURVIVAL;
    }

    public int getFoodLevel() {
        return 20;
    }

    public float getExp() {
        return 0f;
    }

    public int getLevel() {
        return 0;
    }

    /** The experience a level-0 player needs for the next level. */
    public int getExpToLevel() {
        return 7;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean value) {
        op = value;
    }

    /** Grants a permission node. */
    public void addPermission(String node) {
        permissions.add(node);
    }

    @Override
    public boolean hasPermission(String node) {
        // A non-op has only the nodes given by addPermission; permission defaults and children
        // declared in plugin.yml, which Bukkit applies, grant nothing here.
        return op || permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        received.add(message);
        System.out.println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    public boolean performCommand(String command) {
        return server.dispatchCommand(this, command);
    }

    /** The player types a line: a '/...' line is a command, other text goes to chat. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(this, message);
            server.getPluginManager().callEvent(e);
            if (!e.isCancelled()) {
                server.dispatchCommand(this, e.getMessage().substring(1));
            }
        } else {
            // The event is fired on the caller's thread, whereas Bukkit fires player chat on an
            // asynchronous thread.
            AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(this, message);
            server.getPluginManager().callEvent(e);
            if (!e.isCancelled()) {
                server.broadcastMessage("<" + getDisplayName() + "> " + e.getMessage());
            }
        }
    }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
            throw new IllegalArgumentException("Plugin " + source.getName() + " has not registered the outgoing channel " + channel);
        }
        List<String> strings = new ArrayList<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
            while (in.available() > 0) {
                strings.add(in.readUTF());
            }
        } catch (IOException e) {
            strings.add("<" + e + ">");
        }
        pluginMessages.add(strings);
        System.out.println("[plugin message to " + name + " on " + channel + "] " + strings);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    public InventoryView getOpenInventory() {
        return view;
    }

    /** Closes the open inventory, then opens this one unless its InventoryOpenEvent is cancelled. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        InventoryView next = new InventoryView(this, top, inventory);
        InventoryOpenEvent e = new InventoryOpenEvent(next);
        server.getPluginManager().callEvent(e);
        if (e.isCancelled()) {
            return null;
        }
        view = next;
        top.getViewers().add(this);
        return next;
    }

    public void closeInventory() {
        InventoryView current = view;
        if (current == crafting) {
            return;
        }
        view = crafting;
        current.getTopInventory().getViewers().remove(this);
        if (cursor != null) {
            inventory.addItem(cursor);
            cursor = null;
        }
        server.getPluginManager().callEvent(new InventoryCloseEvent(current));
    }

    /** The sync of the client's view: nothing to send on the stand-in. */
    public void updateInventory() {
    }

    /** A click on a raw slot of the open view; left uncancelled, the slot's item and the cursor swap. */
    public void click(int rawSlot, ClickType click) {
        InventoryView current = view;
        InventoryClickEvent e = new InventoryClickEvent(current, rawSlot, click);
        server.getPluginManager().callEvent(e);
        Inventory clicked = e.getClickedInventory();
        if (e.isCancelled() || clicked == null) {
            return;
        }
        // Bottom slots count from the first raw slot after the top inventory, so raw slot 30 over
        // a 27-slot chest is slot 3. Every click type swaps the whole stack with the cursor, while
        // Minecraft moves, splits or merges stacks depending on the click.
        int slot = clicked == current.getTopInventory() ? rawSlot : rawSlot - current.getTopInventory().getSize();
        ItemStack item = clicked.getItem(slot);
        clicked.setItem(slot, cursor);
        cursor = item;
    }
}
