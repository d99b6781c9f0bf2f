/*
 * Holds a Serializable snapshot of a GUIHolder that can be written back onto a holder. The
 * constructor copies the name, commands, refresh rates, flags and titles. It also turns the open,
 * close and per-slot executor lists into ExecutorLoader lists, and each ItemStack array into an
 * array of maps from ItemStack.serialize. store reverses this onto an existing holder: it clears
 * and refills most collections, rebuilds every executor as a new Executor through
 * ExecutorLoader.store, and deserializes the item maps. convert and reconvert are the shared list
 * helpers and are also used by ExecutorLoader for nested executors.
 */
package synolin.lite.guimaker.loader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.ItemStack;

import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.guis.GUIHolder;

public class GUIHolderLoader implements Serializable
{

    private static final long serialVersionUID = 8172324477240736282L;

    // holder's name
    private String name;

    // holder's command
    private Set<String> commands = new HashSet<>();

    // executors' with their slot
    private Map<Integer, List<ExecutorLoader>> executors = new HashMap<>();

    // items within the gui, in array instead of list to include empty slot
    private Map<Integer, Map<String, Object>[]> items = new HashMap<>();

    // executed when close
    private List<ExecutorLoader> close = new ArrayList<>();

    // executed when open
    private List<ExecutorLoader> open = new ArrayList<>();

    // gui's inventory type and size
    private InventoryType type;
    private int size;

    // gui's titles and refresh rates
    private List<String> titles = new ArrayList<>();
    /**
     * These map to the holder's refreshRate, bottomRefreshRate and titleRefreshRate.
     */
    private long refresh, bottomRefresh, titleRefresh;

    // failure handling, placeholder and inventory movement flags
    private boolean cancelClose, cancelOpen, messageClose, messageOpen, placeholder, allowMovement;

    public GUIHolderLoader(GUIHolder holder)
    {
        this.name = holder.name;
        this.commands.addAll(holder.commands);
        this.refresh = holder.refreshRate;
        for(Executor exec : holder.onClose)
        {
            this.close.add(new ExecutorLoader(exec));
        }
        for(Executor exec : holder.onOpen)
        {
            this.open.add(new ExecutorLoader(exec));
        }
        for(Map.Entry<Integer, List<Executor>> executor : holder.executors.entrySet())
        {
            // Slot keys are kept as they are, and each slot's executor list is converted in order.
            this.executors.put(executor.getKey(), convert(executor.getValue()));
        }
        for(Map.Entry<Integer, ItemStack[]> item : holder.items.entrySet())
        {
            // The array has the same length as the source, so slot positions survive. For example,
            // a 54-entry array with only index 3 filled gives 54 maps, 53 of them null. It is
            // created as a raw Map array because Java cannot create a generic array directly.
            Map<String, Object>[] objs = new Map[item.getValue().length];
            for(int i = 0; i < item.getValue().length; i++) {
                ItemStack stack = item.getValue()[i];
                // Empty slots stay null instead of being serialized.
                objs[i] = stack == null ? null : stack.serialize();
            }
            this.items.put(item.getKey(), objs);
        }
        // store does not write type or size back, so they are only available through getType and
        // getSize.
        this.type = holder.getType();
        this.size = holder.getSize();
        this.cancelClose = holder.cancelOnCloseFailed;
        this.cancelOpen = holder.cancelOnOpenFailed;
        this.messageClose = holder.sendMessageOnCloseFailed;
        this.messageOpen = holder.sendMessageOnOpenFailed;
        this.placeholder = holder.usePlaceholder;
        this.allowMovement = holder.allowPlayerInventoryMovement;
        this.bottomRefresh = holder.bottomRefreshRate;
        this.titleRefresh = holder.titleRefreshRate;
        this.titles.addAll(holder.titles);
    }

    public int getSize()
    {
        return size;
    }

    public InventoryType getType()
    {
        return type;
    }

    /**
     * Builds one new ExecutorLoader per executor in list order; an empty list gives an empty list,
     * and a null list throws NullPointerException at forEach.
     */
    public static List<ExecutorLoader> convert(List<Executor> executors)
    {
        ArrayList<ExecutorLoader> loader = new ArrayList<>();
        executors.forEach(executor -> {
            loader.add(new ExecutorLoader(executor));
        });
        return loader;
    }

    /**
     * Each loader is written into a new Executor, so the result shares no Executor objects with
     * earlier calls.
     */
    public static List<Executor> reconvert(List<ExecutorLoader> executorLoaders)
    {
        ArrayList<Executor> exec = new ArrayList<>();
        executorLoaders.forEach(executorLoader -> {
            Executor exc = new Executor();
            executorLoader.store(exc);
            exec.add(exc);
        });
        return exec;
    }

    public void store(GUIHolder holder)
    {
        holder.name = name;
        holder.cancelOnCloseFailed = cancelClose;
        holder.cancelOnOpenFailed = cancelOpen;
        holder.sendMessageOnCloseFailed = messageClose;
        holder.sendMessageOnOpenFailed = messageOpen;
        holder.usePlaceholder = placeholder;
        // Clearing before addAll leaves the holder with exactly the saved commands.
        holder.commands.clear();
        holder.commands.addAll(commands);
        // Slots that have no entry in this loader end up with no executors after the refill below.
        holder.executors.clear();
        holder.refreshRate = refresh;
        holder.onClose.clear();
        holder.allowPlayerInventoryMovement = allowMovement;
        holder.bottomRefreshRate = bottomRefresh;
        holder.titleRefreshRate = titleRefresh;
        holder.titles.addAll(titles);
        for(ExecutorLoader exec : close)
        {
            Executor e = new Executor();
            exec.store(e);
            holder.onClose.add(e);
        }
        for(Map.Entry<Integer, List<ExecutorLoader>> executor : executors.entrySet())
        {
            holder.executors.put(executor.getKey(), reconvert(executor.getValue()));
        }
        // The saved item arrays replace the old ones entirely.
        holder.items.clear();
        holder.onOpen.clear();
        for(ExecutorLoader exec : open)
        {
            Executor e = new Executor();
            exec.store(e);
            holder.onOpen.add(e);
        }
        for(Map.Entry<Integer, Map<String, Object>[]> item : items.entrySet())
        {
            Map<String, Object>[] maps = item.getValue();
            // Same length as the saved array, so every index lines up with its original slot.
            ItemStack[] stacks = new ItemStack[maps.length];
            for(int i = 0; i < maps.length; i++)
            {
                // Each slot has its own try, so a map that fails to deserialize is logged and
                // leaves only that slot null. Because it catches Throwable, errors as well as
                // exceptions are caught, and the remaining slots and keys still load.
                try {
                    Map<String, Object> map = maps[i];
                    // A null map means an empty slot.
                    stacks[i] = map == null ? null : ItemStack.deserialize(map);
                } catch (Throwable error)
                {
                    Util.log("Failed to load ItemStack");
                    error.printStackTrace();
                }
            }
            holder.items.put(item.getKey(), stacks);
        }
    }

}
