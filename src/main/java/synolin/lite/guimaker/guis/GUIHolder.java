/*
 * Backs a configurable menu. It owns the Bukkit inventory it holds, the per-slot item frames and
 * click executors, and the open and close executor lists, and it routes inventory events to them.
 * For a click, the slot's executors are read on the event thread to decide cancellation, and the
 * executors themselves run on a single-thread worker. The volatile clicking flag stays set for
 * four ticks afterwards, and further clicks are ignored while it is set. Per-player callbacks in
 * edits put a player in editor mode for clicks, closes and refreshes. setSize, setType, load and
 * moveFrom rebuild the held inventory through recreateInventory.
 */
package synolin.lite.guimaker.guis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.UMaterial;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.editor.GUIEditor;
import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.loader.GUIHolderLoader;

public class GUIHolder implements InventoryHolder {
    public String name;
    public List<String> titles = new ArrayList<>();
    /**
     * getCurrentTitle wraps this index by modulo, but updateTitle uses it unwrapped, so it must
     * stay below titles.size() whenever titles is non-empty.
     */
    public int titleIndex = 0;
    public long titleRefreshRate;
    private Inventory inventory;
    public Set<String> commands = new HashSet<>();
    public Map<Integer, List<Executor>> executors = new HashMap<>();
    public List<Executor> onClose = new ArrayList<>(), onOpen = new ArrayList<>();
    public boolean cancelOnOpenFailed = true, cancelOnCloseFailed = true;
    public boolean 
            sendMessageOnCloseFailed = true, 
            sendMessageOnOpenFailed = true;
    public boolean usePlaceholder = false;
    public volatile boolean clicking = false;
    public boolean hasUnsavedChanges = false;
    public boolean allowPlayerInventoryMovement = true;
    /**
     * Maps a slot to its animation frames. Frame 0 is what the held inventory and previews show,
     * and update picks frame index % length.
     */
    public Map<Integer, ItemStack[]> items = new HashMap<>();
    private InventoryType type = InventoryType.CHEST;
    /**
     * A value of -1 means the inventory is built from type instead of a slot count.
     */
    private int size = -1;
    /**
     * Animation frame counter read by update when choosing each slot's frame.
     */
    public int index;
    public long refreshRate = 0L;
    /**
     * Players whose open passed the onOpen executors. They are removed on a successful close, by
     * kickPeople, or when update finds the shared inventory on top.
     */
    private Set<Player> viewers = ConcurrentHashMap.newKeySet();
    public GUIHolder() {}
    /**
     * Creates the worker thread, so clicks on holders built here run off the event thread. The
     * title goes through Util.color here, while the other constructors use Util.safeTitle.
     */
    public GUIHolder(String name, int size) {
        this.size = size;
        this.name = name;
        this.inventory = Bukkit.createInventory(this, size, Util.color(getTitle()));
        updateRefreshRate();
        packetUpdate = Executors.newSingleThreadExecutor();
    }
    /**
     * No worker is created here, so joinThread runs click handling inline for holders built this
     * way. A negative size makes the inventory follow type.
     */
    GUIHolder(String name, int size, InventoryType type) {
        this.name = name;
        this.type = type;
        this.size = size;
        this.inventory = size < 0 ? Bukkit.createInventory(this, type, Util.safeTitle(getTitle())) :
                Bukkit.createInventory(this, size, Util.safeTitle(getTitle()));
        updateRefreshRate();
    }
    public GUIHolder(String name, InventoryType type) {
        this.name = name;
        this.type = type;
        this.inventory = Bukkit.createInventory(this, type, Util.safeTitle(getTitle()));
        updateRefreshRate();
        packetUpdate = Executors.newSingleThreadExecutor();
    }

    /**
     * Builds an editable copy in which clicks and drags are allowed, and closing it hands the copy
     * to onDone. With bottom set, the copy has 36 slots. Each slot's first frame carries the
     * slot's full frame list and executors as item data.
     */
    public GUIHolder cloneForBuild(boolean bottom, Consumer<GUIHolder> onDone) {
        GUIHolder holder = new GUIHolder(name, bottom ? 36 : size, type) {
            @Override
            public void dispatch(InventoryClickEvent e) {
                e.setCancelled(false);
            }

            @Override
            public void dispatch(InventoryCloseEvent e) {
                onDone.accept(this);
            }

            @Override
            public void dispatch(InventoryDragEvent e) {
                e.setCancelled(false);
            }
        };
        for (int i = 0; i < holder.inventory.getSize(); i++) {
            ItemStack[] full = items.get(i);
            // A missing slot or an empty frame array leaves the slot empty.
            ItemStack it = full == null || full.length == 0 ? null : full[0];
            // serialize
            if (it != null && full.length > 0) {
                Util.setData(it, "guiMakerAnimation", Util.parse(full));
            }
            List<Executor> exec = executors.get(i);
            if (exec != null && !exec.isEmpty()) {
                Util.setData(it, "guiMakerExecutor", Util.parseExecutor(exec));
            }
            holder.inventory.setItem(i, it);
        }
        return holder;
    }

    public void close() {
        for (Player p : viewers) {
            p.closeInventory();
        }
    }

    /**
     * An executor reports success or failure through the callback, which then runs its onSuccess
     * or its onFailed chain recursively with the same event and player.
     */
    private void dispatch(Executor ex, InventoryClickEvent e, Player p) {
        ex.dispatch(e, p, this, b -> {
            if (b) {
                for (Executor e2 : ex.onSuccess) {
                    dispatch(e2, e, p);
                }
            } else {
                for (Executor e2 : ex.onFailed) {
                    dispatch(e2, e, p);
                }
            }
        });
    }

    public void dispatch(InventoryClickEvent e) {
        if (e.getClickedInventory() == null) return;
        if (!(e.getWhoClicked() instanceof Player)) return;
        // A click that arrives while clicking is set is dropped without running executors, and its
        // cancel state is left as it was.
        if (clicking) return;
        // decide the click's cancel now: the worker thread runs after the event is over
        List<Executor> now = executors.get(e.getRawSlot());
        // The cancel state must be set before the event returns, so it is decided here. Only
        // clicks in this holder's inventory from players not in edit mode are affected. With
        // several executors the last one wins: true then false leaves the click uncancelled.
        if (now != null && e.getClickedInventory().getHolder() == this && !edits.containsKey(e.getWhoClicked())) {
            for (Executor ex : now) e.setCancelled(ex.cancelInteraction);
        }
        joinThread(() -> {
            try {
                int slot = e.getRawSlot();
                Player p = (Player) e.getWhoClicked();
                // The same holder check as above, repeated inside the task that runs the
                // executors.
                if (e.getClickedInventory().getHolder() != this) {
                    return;
                }
                BiConsumer<InventoryClickEvent, Boolean> edit = edits.get(p);
                if (edit == null) {
                    List<Executor> exec = executors.get(slot);
                    if (exec != null) {
                        // Set before the executors run. It is reset four ticks later on the main
                        // thread even if an executor throws, because that exception is caught
                        // before the reset is scheduled.
                        clicking = true;
                        try {
                            for (Executor ex : exec) {
                                dispatch(ex, e, p);
                            }

                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        new BukkitRunnable() {
                            public void run() {
                                clicking = false;
                            }
                        }.runTaskLater(GUIMakerAPI.getPlugin(), 4L);
                    }
                } else {
                    clicking = true;
                    // The false flag marks a click; a close passes a null event instead.
                    edit.accept(e, false);
                    new BukkitRunnable() {
                        public void run() {
                            clicking = false;
                        }
                    }.runTaskLater(GUIMakerAPI.getPlugin(), 4L);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        });
    }

    public void dispatch(InventoryCloseEvent e) {
        // Leaving the preview ends edit mode, and the callback is told with a null event.
        BiConsumer<InventoryClickEvent, Boolean> edit = edits.remove(e.getPlayer());
        if (edit != null) {
            edit.accept(null, false);
        }
        // A close that happens while a click is being handled skips onClose, so the player stays
        // in viewers.
        if (clicking) {
            edits.remove(e.getPlayer());
            return;
        }
        // If any onClose executor fails, the inventory is reopened, so the player cannot leave
        // until they all pass.
        if (!tryExecute((Player) e.getPlayer(), sendMessageOnCloseFailed, onClose)) {
            // reopen this inventory
            open((Player) e.getPlayer());
        } else {
            viewers.remove(e.getPlayer());
        }
    }

    /**
     * Submits to the worker when one exists; otherwise the task runs on the caller's thread.
     */
    public void joinThread(Runnable r) {
        if (packetUpdate != null) {
            packetUpdate.submit(r);
        } else {
            r.run();
        }
    }

    public void dispatch(InventoryDragEvent e) {
        e.setCancelled(true);
    }

    public void dispatch(InventoryOpenEvent e) {
        // The configured pattern has <name> replaced by this holder's name: "gui.<name>" with name
        // "shop" checks "gui.shop". Players without it get the message with {permission} filled
        // in, and the open is cancelled.
        if (GUIMakerAPI.getPlugin().getConfig().getBoolean("gui-permission.enable")) {
            String perm = GUIMakerAPI.getPlugin().getConfig().getString("gui-permission.permission");
            perm = perm.replace("<name>", name);
            if (!e.getPlayer().hasPermission(perm)) {
                e.getPlayer().sendMessage(Util.color(GUIMakerAPI.placeholder((Player) e.getPlayer(),
                        GUIMakerAPI.getPlugin().getConfig().getString("gui-permission.permission-message")
                                .replace("{permission}", perm))));
                e.setCancelled(true);
                e.getPlayer().closeInventory();
                return;
            }
        }
        // A failing onOpen executor cancels the open; only a successful open adds the player to
        // viewers.
        if (!tryExecute((Player) e.getPlayer(), sendMessageOnOpenFailed, onOpen)) {
            e.setCancelled(true);
            e.getPlayer().closeInventory();
        } else {
            viewers.add((Player) e.getPlayer());
        }
    }

    public String getCurrentTitle() {
        if (titles.isEmpty()) return name;
        // With 3 titles and titleIndex 4, this returns titles.get(1).
        return titles.get(titleIndex % titles.size());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getInventorySize() {
        // The real slot count, unlike getSize, which can return -1 for a type-based inventory.
        return inventory.getSize();
    }

    public int getSize() {
        return size;
    }

    /**
     * The first title is used when the held inventory is created; the name is the fallback when no
     * titles exist.
     */
    public String getTitle() {
        if (!titles.isEmpty())
            return titles.get(0);
        return name;
    }

    public InventoryType getType() {
        return type;
    }

    public Set<Player> getViewers() {
        return viewers;
    }

    /**
     * Adds up the amounts of similar stacks until the required amount is reached. Needing 10 with
     * stacks of 4 and 7 returns true at the second stack. A null item counts as owned.
     */
    public boolean hasItem(Player p, ItemStack i) {
        if (i == null) return true;
        int currentAmount = 0;
        for (ItemStack stack : p.getInventory().getContents()) {
            if (stack != null && stack.isSimilar(i)) {
                currentAmount += stack.getAmount();
                if (currentAmount >= i.getAmount()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void kickPeople() {
        // Scheduled on the main thread, so it can be called from the worker.
        new BukkitRunnable() {
            public void run() {
                for (Player p : viewers) {
                    p.closeInventory();
                }
                viewers.clear();
            }
        }.runTask(GUIMakerAPI.getPlugin());
    }

    public void load(GUIHolderLoader loader) {
        loader.store(this);
        // The loader first copies its fields into this holder; size and type are then applied
        // before the rebuild.
        this.size = loader.getSize();
        this.type = loader.getType();
        recreateInventory();
    }

    @Deprecated
    public void load(String json) {
        GUIHolderLoader loader = Util.GSON.fromJson(json, GUIHolderLoader.class);
        loader.store(this);
        this.size = loader.getSize();
        this.type = loader.getType();
        recreateInventory();
    }

    /**
     * Each non-empty slot replaces that slot's frames with a single frame. Empty slots keep
     * whatever frames items already held.
     */
    public void moveFrom(Inventory inventory) {
        ItemStack[] contents = inventory.getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item != null) {
                items.put(i, new ItemStack[]{item});
            }
        }
        recreateInventory();
    }

    /**
     * Clears the target and writes each slot's first frame. Slots outside the target's size are
     * skipped.
     */
    public void moveTo(Inventory inventory) {
        int size = inventory.getContents().length;
        inventory.clear();
        for (Map.Entry<Integer, ItemStack[]> entry : items.entrySet()) {
            if (entry.getKey() >= 0 && entry.getKey() < size) {
                inventory.setItem(entry.getKey(), entry.getValue().length == 0 ? null : entry.getValue()[0]);
            }
        }
    }

    public void open(Player p) {
        p.openInventory(getInventory());
    }

    public void openBottom(Player p) {
    }

    public static int bottomize(int i) {
        return i;
    }

    public static int toperize(int i) {
        return i;
    }

    /**
     * Maps a player to their editor click callback. A player with an entry is in edit mode for
     * this holder.
     */
    private Map<Player, BiConsumer<InventoryClickEvent, Boolean>> edits = new ConcurrentHashMap<>();

    /**
     * Opens a per-player copy for editing. Empty slots show a placeholder pane, stored items are
     * cloned so the lore added by GUIEditor does not touch them, and the lore describes the slot's
     * frames and executors.
     */
    public void preview(Player p, BiConsumer<InventoryClickEvent, Boolean> onClick) {
        edits.put(p, onClick);
        Inventory another = size < 0 ? Bukkit.createInventory(this, type, Util.safeTitle(getCurrentTitle())) :
                Bukkit.createInventory(this, size, Util.safeTitle(getCurrentTitle()));
        for (int i = 0; i < another.getSize(); i++) {
            ItemStack[] stored = items.get(i);
            ItemStack stack = stored == null ? null : stored.length > 0 ? stored[0] : null;
            if (stack == null) {
                stack = Util.create(UMaterial.LIGHT_GRAY_STAINED_GLASS_PANE, "&8&l&o[NO ITEM]");
            } else {
                stack = stack.clone();
            }
            List<Executor> exs = executors.get(i);
            if (usePlaceholder) {
                stack = GUIMakerAPI.replacePlaceholder(p, stack);
            }
            GUIEditor.addLore(stack, true, stored, exs);
            another.setItem(i, stack);
        }
        p.openInventory(another);
    }
    
    public void preview(Player p) {
        edits.remove(p);
        // A per-player copy is needed only when placeholders or any refresh rate apply, because
        // update never rewrites the shared inventory. Otherwise the shared inventory is opened.
        if (usePlaceholder || (refreshRate > 0 || bottomRefreshRate > 0 || titleRefreshRate > 0)) {
            Inventory another = size < 0 ? Bukkit.createInventory(this, type, Util.safeTitle(getCurrentTitle())) :
                    Bukkit.createInventory(this, size, Util.safeTitle(getCurrentTitle()));
            for (int i = 0; i < another.getSize(); i++) {
                ItemStack[] stored = items.get(i);
                ItemStack stack = stored == null ? null : stored.length > 0 ? stored[0] : null;
                if (stack != null) {
                    if (usePlaceholder) {
                        stack = stack.clone();
                        stack = GUIMakerAPI.replacePlaceholder(p, stack);
                    }
                    another.setItem(i, stack);
                }
            }
            p.openInventory(another);
        } else {
            open(p);
        }
    }

    /**
     * Rebuilds the held inventory from size or type and the current title. Each frame is tagged
     * with item data, frame 0 is placed in its slot, and maxRefreshRate is recomputed.
     */
    public void recreateInventory() {
        inventory = size < 0 ? Bukkit.createInventory(this, type, Util.safeTitle(getTitle())) :
                Bukkit.createInventory(this, size, Util.safeTitle(getTitle()));
        for (int i = 0; i < inventory.getContents().length; i++) {
            ItemStack[] is = items.get(i);
            if (is != null) {
                for (ItemStack it : is) {
                    if (it != null) {
                        Util.setData(it, "guiMaker", "ily3000");
                    }
                }
            }
            inventory.setItem(i, is == null || is.length == 0 ? null : is[0]);
        }
        updateRefreshRate();
    }

    public void removeItem(Player p, ItemStack i) {
        if (i == null) return;
        p.getInventory().removeItem(i);
    }

    /**
     * The single click worker; it is null for holders built by the no-argument or package-private
     * constructors.
     */
    public ExecutorService packetUpdate;
    public String save() {
        return Util.GSON.toJson(new GUIHolderLoader(this));
    }

    /**
     * Setting a size clears type and setting a type resets size to -1, so only one of them drives
     * inventory creation.
     */
    public void setSize(int size) {
        this.size = size;
        type = null;
        recreateInventory();
    }

    public void setType(InventoryType type) {
        this.type = type;
        size = -1;
        recreateInventory();
    }

    /**
     * Runs the executors in order and stops at the first failure. An empty list passes.
     */
    private boolean tryExecute(Player p, boolean sendMessage, List<Executor> e) {
        boolean was = true;
        for (Executor x : e) {
            if (!was) break;
            if (!x.dispatchSynchronously(null, this, p, sendMessage)) {
                was = false;
            }
        }
        return was;
    }

    /**
     * Refreshes a player's per-player copy. If their top inventory is not one of this holder's
     * copies, or is the shared inventory, they are dropped from viewers instead.
     */
    public void update(Player p) {
        try {
            InventoryView view = p.getOpenInventory();
            if (view == null) return;
            Inventory top = view.getTopInventory();
            if (top == null || top.getHolder() != this || top == inventory) {
                viewers.remove(p);
                return;
            }
            boolean editing = edits.containsKey(p);
            for (int i = 0; i < top.getSize(); i++) {
                ItemStack[] stored = items.get(i);
                // With index 5 and 3 frames, frame 2 is shown.
                ItemStack item = stored == null || stored.length == 0 ? null : stored[index % stored.length];
                // Cloned before placeholder replacement or editor lore, so the stored frames are
                // not changed.
                if (item != null && (usePlaceholder || editing)) {
                    item = item.clone();
                }
                if (item != null && usePlaceholder) {
                    item = GUIMakerAPI.replacePlaceholder(p, item);
                }
                if (item == null && editing) {
                    item = Util.create(UMaterial.LIGHT_GRAY_STAINED_GLASS_PANE, "&8&l&o[NO ITEM]");
                }
                // animation preview
                if (editing && item != null) {
                    List<Executor> exs = executors.get(i);
                    GUIEditor.addLore(item, true, stored, exs);
                }

                top.setItem(i, item);
            }
            p.updateInventory();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void updateRefreshRate() {
        // Combines the item, bottom and title refresh rates through Util.lcm into maxRefreshRate.
        maxRefreshRate = Util.lcm(refreshRate, bottomRefreshRate, titleRefreshRate);
    }

    public void updateTitle(Player p) {
        InventoryView view = p.getOpenInventory();
        if (view == null) return;
        if (titles.isEmpty()) return;
        String title = titles.get(titleIndex);
        GUIMakerAPI.changeTitle(this, p, title);
    }

    public long maxRefreshRate = 0L, bottomRefreshRate = 0L;
}
