/*
 * Provides static access to the plugin's registered GUIs, placeholder and economy services, and
 * helpers that save or load GUIs as Bukkit-serialized files, expand placeholders in item text and
 * retitle an open GUI window. Title changes rely on server internals found by reflection in the
 * static initializer; when any lookup fails, reflectionReady stays false and changeTitle does
 * nothing. Placeholder expansion runs each registered service on a shared cached thread pool, but
 * the caller blocks on every result. The shared sets are public and mutable, so services and GUIs
 * are added to them directly.
 */
package synolin.lite.guimaker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

import synolin.lite.guimaker.guis.GUIHolder;
import synolin.lite.guimaker.loader.GUIHolderLoader;

public class GUIMakerAPI {
    public static final Set<PlaceholderService> PLACEHOLDERS = new HashSet<>();
    public static final Set<EconomyService> ECONOMIES = new HashSet<>();
    /**
     * Concurrent key set, so GUIs can be added or removed while another thread iterates it in
     * getGUI.
     */
    public static final Set<GUIHolder> GUIS = ConcurrentHashMap.newKeySet();
    
    protected static Thread bukkitThread;
    private static final ExecutorService ASYNC_PLACEHOLDER = Executors.newCachedThreadPool();
    
    private static Method getHandle;
    private static Method updateInventory;
    private static Method sendPacket;
    private static Field playerConnection;
    private static Field activeContainer;
    private static Field windowId;
    private static Constructor<?> chatMessageCons;
    private static Constructor<?> packetOpenWindowCons;
    private static Class<?> entityPlayer;
    private static Class<?> packetOpenWindow;
    private static Class<?> chatMessage;
    private static Class<?> craftPlayer;
    private static Class<?> container;
    private static Class<?> chatbase;
    /**
     * Set to true only as the last step of the static block, after every class, constructor, field
     * and method has resolved.
     */
    private static boolean reflectionReady;
    
    static {
        reflectionReady = false;
        try {
            entityPlayer = Util.getNMSClass("EntityPlayer");
            packetOpenWindow = Util.getNMSClass("PacketPlayOutOpenWindow");
            chatMessage = Util.getNMSClass("ChatMessage");
            craftPlayer = Util.getCraftClass("entity.CraftPlayer");
            container = Util.getNMSClass("Container");
            chatbase = Util.getNMSClass("IChatBaseComponent");

            chatMessageCons = chatMessage.getConstructor(String.class, Object[].class);
            packetOpenWindowCons = packetOpenWindow.getConstructor(int.class, String.class, chatbase, int.class);
            
            playerConnection = entityPlayer.getField("playerConnection");
            activeContainer = entityPlayer.getField("activeContainer");
            windowId = activeContainer.getType().getField("windowId");
            
            getHandle = craftPlayer.getMethod("getHandle");
            updateInventory = entityPlayer.getMethod("updateInventory", container);
            sendPacket = playerConnection.getType().getMethod("sendPacket", Util.getNMSClass("Packet"));
            reflectionReady = true;
        } catch (Throwable t) {
            System.out.println("[GUIMakerLite] It seems your server version doesnt support Inventory Title Change. Its okay! but title animation feature won't work properly.");
        }
    }
    
    /**
     * Linear scan returning the first GUI whose name equals the argument, or null when none
     * matches.
     */
    public static GUIHolder getGUI(String name) {
        for (GUIHolder g : GUIS) {
            if (g.name.equals(name)) return g;
        }
        return null;
    }
    
    /**
     * Retitles the window a player has open by sending a new open-window packet that reuses its
     * current window id, name and size. It does nothing unless reflection succeeded and the
     * player's top inventory is held by g. The work goes through g.joinThread and any exception is
     * swallowed.
     */
    public static void changeTitle(GUIHolder g, Player p, String title) {
        if (!reflectionReady) return;
        g.joinThread(() -> {
            try {
                Inventory inv = p.getOpenInventory().getTopInventory();
                if (inv == null || inv.getHolder() != g) return;
                Object ep = getHandle.invoke(p);
                Object activeCon = activeContainer.get(ep);
                // The title is colour-translated and wrapped in a chat component, the form the
                // packet constructor takes.
                Object packet = packetOpenWindowCons.newInstance(windowId.get(activeCon), inv.getName(),
                        chatMessageCons.newInstance(Util.color(title), new Object[0]), inv.getSize());
                if (inv == null || inv.getHolder() != g) return;
                sendPacket.invoke(playerConnection.get(ep), packet);
                if (inv == null || inv.getHolder() != g) return;
                // Pushes the container's contents to the client again after the window packet has
                // been sent.
                updateInventory.invoke(ep, activeCon);
            } catch (Throwable ignored) {
            }
        });
    }
    
    public static GUIMaker getPlugin() {
        return GUIMaker.pl;
    }
    
    /**
     * Writes the GUI to guis/<name>.gui in the plugin data folder; the unsaved flag is cleared
     * only if the write finishes without an exception.
     */
    public static void save(GUIHolder g) throws IOException {
        try (BukkitObjectOutputStream objectos = new BukkitObjectOutputStream(new FileOutputStream(new File(getPlugin().getDataFolder(), "guis/" + g.name + ".gui")))) {
            objectos.writeObject(new GUIHolderLoader(g));
        }
        g.hasUnsavedChanges = false;
    }
    
    /**
     * Reads one GUIHolderLoader from the file and copies it into a new holder; any other stored
     * object fails the cast.
     */
    public static GUIHolder load(File f) throws Exception {
        try (BukkitObjectInputStream objectis = new BukkitObjectInputStream(new FileInputStream(f))) {
            GUIHolder holder = new GUIHolder();
            holder.load((GUIHolderLoader) objectis.readObject());
            return holder;
        }
    }
    
    /**
     * Returns a clone with placeholders expanded in the display name, each lore line and a skull
     * owner, leaving the passed stack unchanged. Null text and null lore lines are kept as they
     * are.
     */
    public static ItemStack replacePlaceholder(Player p, ItemStack i) {
        if (i == null) return i;
        
        i = i.clone();
        ItemMeta meta = i.getItemMeta();
        if (meta != null) {
            String display = meta.getDisplayName();
            if (display != null) {
                meta.setDisplayName(placeholder(p, display));
            }
            List<String> lore = meta.getLore();
            if (lore != null) {
                // Copies the lore into a new list before it is edited in place.
                lore = new ArrayList<>(lore);
                lore.replaceAll(l -> l == null ? l : placeholder(p, l));
                meta.setLore(lore);
            }
            if (meta instanceof SkullMeta) {
                String owner = ((SkullMeta) meta).getOwner();
                if (owner != null) {
                    ((SkullMeta) meta).setOwner(placeholder(p, owner));
                }
            }
            i.setItemMeta(meta);
        }
        return i;
    }
    
    public static String getDefaultEconomyMessage() {
        return getPlugin().getConfig().getString("default-economy-message");
    }
    
    public static String getDefaultPermissionMessage() {
        return getPlugin().getConfig().getString("default-permission-message");
    }
    
    public static String getDefaultItemMessage() {
        return getPlugin().getConfig().getString("default-item-message");
    }
    
    public static String getDefaultDelayMessage() {
        return getPlugin().getConfig().getString("default-cooldown-message");
    }
    
    /**
     * Applies every registered service in turn, each one receiving the previous service's output,
     * in the set's iteration order. Each call runs on the pool but is awaited, so the services
     * never run at the same time. If a call fails, its trace is printed and the text it was given
     * carries on unchanged.
     */
    public static String placeholder(Player p, String s) {
        for (PlaceholderService placeholder : PLACEHOLDERS) {
            String text = s;
            try {
                s = ASYNC_PLACEHOLDER.submit(() -> placeholder.replace(p, text)).get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
        }
        return s;
    }
    
    public static EconomyService getEconomy(String name) {
        for (EconomyService s : ECONOMIES) {
            if (s.name().equals(name)) return s;
        }
        return null;
    }
}
