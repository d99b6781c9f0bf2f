/*
 * Builds the chest-menu editor through which a player changes a GUIHolder in game: each method
 * fills a PluginInventory or a PagedGUI with icons whose click handlers edit the GUIHolder, its
 * Executor lists or their Actions. Navigation runs through Runnable back callbacks, where each
 * sub-menu gets a callback that reopens its parent, and after an edit most handlers reopen the
 * current menu so the icons show the new state. Text values are gathered by closing the inventory
 * and calling InputRequest.ask. Edits set g.hasUnsavedChanges, which the main menu reads to choose
 * its save icon. The addLore and removeLore helpers append and strip an info block that starts at
 * the loreStart marker line.
 */
package synolin.lite.guimaker.editor;

import static synolin.lite.guimaker.Util.BACK_ARROW;
import static synolin.lite.guimaker.Util.BORDER_BLACK;
import static synolin.lite.guimaker.Util.GSON;
import static synolin.lite.guimaker.Util.PREFIX;
import static synolin.lite.guimaker.Util.append;
import static synolin.lite.guimaker.Util.capitalizeFully;
import static synolin.lite.guimaker.Util.color;
import static synolin.lite.guimaker.Util.create;
import static synolin.lite.guimaker.Util.describe;
import static synolin.lite.guimaker.Util.skull;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import synolin.lite.guimaker.Confirmer;
import synolin.lite.guimaker.EconomyService;
import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.InputRequest;
import synolin.lite.guimaker.UMaterial;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.executors.Action;
import synolin.lite.guimaker.executors.ActionType;
import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.guis.GUIHolder;
import synolin.lite.guimaker.guis.PagedGUI;
import synolin.lite.guimaker.guis.PagedGUI.ItemHolder;
import synolin.lite.guimaker.guis.PluginInventory;
import synolin.lite.guimaker.loader.GUIHolderLoader;

public class GUIEditor {
    /**
     * Sends a notice that a player opened this GUI for editing; Bukkit.broadcast with a permission
     * delivers it only to senders holding "guimaker.admin.notice".
     */
    public static void broadcastEdit(Player p, GUIHolder g) {
        Bukkit.broadcast(Util.PREFIX_LOG + Util.color("&e" + p.getName() + " &fis editing '" + g.name + "' GUI. "), "guimaker.admin.notice");
    }
    /**
     * Main 45-slot editor for one GUI. Every toggle handler flips one GUIHolder flag, sets
     * hasUnsavedChanges and calls open again, so the rebuilt icon shows the new status. The
     * sub-menus get a back callback that reopens this menu with the same back. A null back makes
     * the back arrow return to the GUI list instead.
     */
    public static void open(Player p, GUIHolder g, Runnable back) {
        PluginInventory inv = new PluginInventory(45, "&1GUI Editor - " + g.name);
        inv.put(11, create(UMaterial.NAME_TAG, "&aRename"), $ -> {
            // The inventory is closed first so the player can type the answer in chat; every
            // branch of the callback calls open again to return to the menu.
            p.closeInventory();
            InputRequest.ask(p, "Please type a new GUI name for '" + g.name + "'! Type 'cancel' to cancel this action.", x -> {
                if (x.equals("cancel")) {
                    p.sendMessage(PREFIX + "Cancelled");
                    open(p, g, back);
                    return;
                }
                // Strips every character that is not a word character, so "My GUI!" becomes
                // "MyGUI". That stripped name is used both for the duplicate check and for the
                // file name.
                String targetName = x.replaceAll("[^\\w\\d]*", "");
                if (GUIMakerAPI.getGUI(targetName) != null) {
                    p.sendMessage(PREFIX + "GUI with that name is already exist!");
                    open(p, g, back);
                    return;
                }
                // The old name is kept only for the confirmation message, because g.name is
                // overwritten two lines below.
                String old = g.name;
                // The file stored under the old name is removed before g.name changes, because the
                // path is built from g.name. The GUI is then written straight to a file under the
                // new name.
                new File(GUIMakerAPI.getPlugin().getDataFolder(), "guis/" + g.name + ".gui").delete();
                g.name = targetName;
                File target = new File(GUIMakerAPI.getPlugin().getDataFolder(), "guis/" + g.name + ".gui");
                try (FileWriter writer = new FileWriter(target)) {
                    writer.write(g.save());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Still marked unsaved after the direct write, so the save button stays offered
                // for the renamed GUI.
                g.hasUnsavedChanges = true;
                p.sendMessage(PREFIX + "GUI Renamed from " + old + " to " + g.name);
                open(p, g, back);
            });
        });
        // The lore lists the current commands after a "Commands:" header; a copy of g.commands is
        // passed in.
        inv.put(12, create(UMaterial.BOOKSHELF, "&aCommands", append("&7Commands: ", new ArrayList(g.commands))), $ -> editCommands(p, g, () -> open(p, g, back)));
        // Slots 14, 15, 21 and 34 show icons whose handlers do nothing.
        inv.put(14, create(UMaterial.CHEST_MINECART, "&aOn Open Executor", "&7GUIMakerRevolution version only"), $ -> {});
        inv.put(15, create(UMaterial.TNT_MINECART, "&aOn Close Executor", "&7GUIMakerRevolution version only"), $ -> {});
        // The false argument selects the top contents for invBuilder.
        inv.put(20, create(UMaterial.CHEST, "&aEdit Top Contents"), $ -> invBuilder(p, g, false, () -> open(p, g, back)));
        inv.put(21, create(UMaterial.ENDER_CHEST, "&aEdit Bottom Contents", "&7GUIMakerRevolution version only"), $ -> {});
        inv.put(22, create(UMaterial.COMPARATOR, "&aGUI Settings"), $ -> settings(p, g, () -> open(p, g, back)));
        inv.put(28, toggle(g.cancelOnCloseFailed, "Cancel 'On Close Executor' Failed"), $ -> {
            g.cancelOnCloseFailed = !g.cancelOnCloseFailed;
            g.hasUnsavedChanges = true;
            open(p, g, back);
        });
        inv.put(29, toggle(g.cancelOnOpenFailed, "Cancel 'On Open Executor' Failed"), $ -> {
            // Here the flag is set before the toggle, unlike its neighbours; both take effect
            // before open rebuilds the menu.
            g.hasUnsavedChanges = true;
            g.cancelOnOpenFailed = !g.cancelOnOpenFailed;
            open(p, g, back);
        });
        inv.put(30, toggle(g.sendMessageOnCloseFailed, "Send Message 'On Close Executor' Failed"), $ -> {
            g.sendMessageOnCloseFailed = !g.sendMessageOnCloseFailed;
            g.hasUnsavedChanges = true;
            open(p, g, back);
        });
        inv.put(31, toggle(g.allowPlayerInventoryMovement, "Allow Player Inventory Movement"), $ -> {
            g.allowPlayerInventoryMovement = !g.allowPlayerInventoryMovement;
            g.hasUnsavedChanges = true;
            open(p, g, back);
        });
        inv.put(32, toggle(g.sendMessageOnOpenFailed, "Send Message 'On Open Executor' Failed"), $ -> {
            g.sendMessageOnOpenFailed = !g.sendMessageOnOpenFailed;
            g.hasUnsavedChanges = true;
            open(p, g, back);
        });
        inv.put(33, toggle(g.usePlaceholder, "Replace Placeholder"), $ -> {
            g.usePlaceholder = !g.usePlaceholder;
            g.hasUnsavedChanges = true;
            open(p, g, back);
        });
        inv.put(34, toggle(false, "Show Bottom Inventory", "GUIMakerRevolution version only"), $ -> {});
        inv.put(23, create(UMaterial.REDSTONE, "&aExecutors"), $ -> edit(p, g, () -> open(p, g, back)));
        // BORDER_BLACK is filled in after the main buttons and before the back, preview, save and
        // delete buttons are placed.
        inv.fill(BORDER_BLACK);
        if (back != null) {
            inv.put(25, BACK_ARROW, $ -> back.run());
        } else {
            inv.put(25, BACK_ARROW, $ -> GUIListEditor.open(p));
        }
        inv.put(19, create(UMaterial.ENDER_EYE, "&e&lPREVIEW", "&7Click here to preview this GUI"), $ -> g.preview(p));
        // Slot 13 depends on the unsaved flag: a clickable save bucket when there are changes, a
        // plain icon with no handler when there are none.
        if (g.hasUnsavedChanges) {
            inv.put(13, create(UMaterial.WATER_BUCKET, "&b&lSAVE UNSAVED CHANGES", "&7Click here to save this GUI"), $ -> {
                // target is only used to show the path in the message; the writing itself is done
                // by GUIMakerAPI.save.
                File target = new File(GUIMakerAPI.getPlugin().getDataFolder(), "guis/" + g.name + ".gui");
                try  {
                    GUIMakerAPI.save(g);
                    p.sendMessage(PREFIX + "GUI saved at " + target.getAbsolutePath() + "!");
                } catch (Throwable t) {
                    p.sendMessage(PREFIX + "Failed to save GUI!");
                    t.printStackTrace();
                }
                // Reopening rebuilds slot 13 from the current hasUnsavedChanges value.
                open(p, g, back);
            });
        } else {
            inv.put(13, create(UMaterial.BUCKET, "&7&lALREADY SAVED"));
        }
        inv.put(24, create(UMaterial.BARRIER, "&c&lDELETE", "&7Delete this GUI"), $ -> {
            // Confirmer.confirm hands the player's choice to the callback; a refusal reopens this
            // menu and changes nothing.
            Confirmer.confirm(p, conf -> {
                if (conf) {
                    p.closeInventory();
                    p.sendMessage(PREFIX + color("&eGUI Deleted!"));
                    // The GUI is closed, dropped from GUIMakerAPI.GUIS and its file under the
                    // current name is deleted, in that order; the menu is not reopened because the
                    // GUI is gone.
                    g.close();
                    GUIMakerAPI.GUIS.remove(g);
                    new File(GUIMakerAPI.getPlugin().getDataFolder(), "guis/" + g.name + ".gui").delete();
                } else {
                    open(p, g, back);
                }
            });
        });
        p.openInventory(inv.getInventory());
    }
    /**
     * Serialises h through a GUIHolderLoader with GSON and turns the JSON into lore lines. Tabs
     * become three spaces, double quotes are removed, doubled backslashes become single ones, and
     * every line after a newline gets the coloured prefix. The first line gets it through the
     * concatenation. Arrays.asList returns a fixed-size list, so callers cannot add to it or
     * remove from it.
     */
    public static List<String> toLore(GUIHolder h, String prefix) {
        GUIHolderLoader saver = new GUIHolderLoader(h);
        prefix = color(prefix);
        return Arrays.asList((prefix + GSON.toJson(saver)).replace("\t", "   ").replace("\"", "").replace("\\\\", "\\").replace("\n", "\n" + prefix).split("\n"));
    }
    /**
     * Builds a status icon: lime dye with an ENABLED line when status is true, gray dye with
     * DISABLED otherwise. Any description lines are appended after the status line through append.
     */
    public static ItemStack toggle(boolean status, String name, String... description) {
        if (description.length > 0) {
            return (status ? create(UMaterial.LIME_DYE, "&e" + name, append("&7Status: &a&lENABLED", Arrays.asList(description))) : create(UMaterial.GRAY_DYE, "&e" + name, append("&7Status: &c&lDISABLED", Arrays.asList(description))));
        }
        return (status ? create(UMaterial.LIME_DYE, "&e" + name, "&7Status: &a&lENABLED") : create(UMaterial.GRAY_DYE, "&e" + name, "&7Status: &c&lDISABLED"));
    }
    /**
     * Nine-slot settings menu. The type and size sub-menus and the title editor all get a callback
     * that reopens this menu with the same back.
     */
    public static void settings(Player p, GUIHolder g, Runnable back) {
        PluginInventory inv = new PluginInventory(9, "&1GUI Settings - " + g.name);
        inv.put(1, create(UMaterial.ANVIL, "&aChange Type", "&7Current: &b" + g.getInventory().getType()), $ -> changeType(p, g, () -> settings(p, g, back)));
        inv.put(3, create(UMaterial.CHEST, "&aChange Size", "&7Current: &b" + g.getInventorySize()), $ -> changeSize(p, g, () -> settings(p, g, back)));
        List<String> titles = new ArrayList<>();
        int i = 0;
        int rest = 0;
        // At most 15 titles go into the lore; the rest are only counted. With 18 titles, 15 lines
        // are shown followed by "... and 3 more ...".
        for (String s : g.titles) {
            if (i >= 15) {
                rest++;
                continue;
            }
            titles.add("&8" + s);
            i++;
        }
        if (rest > 0) {
            titles.add("&e&o ... and " + rest + " more ...");
        }
        inv.put(5, create(UMaterial.NAME_TAG, "&aChange Title", append("&7Current: &5&o",  titles)), $ -> TitleEditor.editTitle(p, g, () -> settings(p, g, back)));
        inv.put(7, BACK_ARROW, $ -> back.run());
        p.openInventory(inv.getInventory());
    }
    /**
     * Offers row counts 0 to 6 in slots 1 to 7; slot 0 shows the current size.
     */
    public static void changeSize(Player p, GUIHolder g, Runnable back) {
        PluginInventory inv = new PluginInventory(9, "&1Change Size - " + g.name);
        inv.put(0, create(UMaterial.BOOK, "&eCurrent: &7" + g.getInventorySize()));
        for (int i = 0; i < 7; i++) {
            // size is captured per iteration so each handler keeps its own value; for i = 3 the
            // icon in slot 4 reads "3 Rows" and "27 Items" and sets the size to 27.
            int size = i * 9;
            inv.put(i + 1, create(UMaterial.CHEST, "&e" + i + "&a Rows", "&e" + size + "&a Items"), $ -> {
                try {
                    g.setSize(size);
                } catch (Throwable t) {
                    g.setSize(54);
                    p.sendMessage(PREFIX + "Failed to set size to " + size + "! " + t);
                }
                g.hasUnsavedChanges = true;
                back.run();
            });
        }
        inv.put(8, BACK_ARROW, $ -> back.run());
        p.openInventory(inv.getInventory());
    }
    /**
     * The inventory types offered by changeType, in display order; each gets one icon from
     * getIcon.
     */
    private static InventoryType[] CREATABLE = new InventoryType[] {
        InventoryType.CHEST,
        InventoryType.DISPENSER,
        InventoryType.FURNACE,
        InventoryType.WORKBENCH,
        InventoryType.ENCHANTING,
        InventoryType.BREWING,
        InventoryType.ANVIL,
        InventoryType.BEACON,
        InventoryType.HOPPER
    };
    /**
     * Paged list: a back arrow first, then an info book with a null handler showing the current
     * type, then one icon per entry of CREATABLE. A click on a type sets it, marks the GUI unsaved
     * and runs back.
     */
    public static void changeType(Player p, GUIHolder g, Runnable back) {
        List<ItemHolder> holder = new ArrayList<>();
        holder.add(new ItemHolder(BACK_ARROW, e -> back.run()));
        holder.add(new ItemHolder(create(UMaterial.BOOK, "&eCurrent: &7" + g.getType()), null));
        for (InventoryType type : CREATABLE) {
            holder.add(new ItemHolder(getIcon(type), e -> {
                g.setType(type);
                g.hasUnsavedChanges = true;
                back.run();
            }));
        }
        new PagedGUI("&1Change Type - " + g.name).open(p, holder, 0);
    }

    /**
     * ENCHANTING, BREWING and WORKBENCH get explicit materials. Every other type is looked up with
     * UMaterial.valueOf under its own name, so CHEST, DISPENSER, FURNACE, ANVIL, BEACON and HOPPER
     * each need a UMaterial constant with that exact name.
     */
    private static ItemStack getIcon(InventoryType type){
        String name = type.name();
        if (name.equals("ENCHANTING")) {
            return create(UMaterial.ENCHANTING_TABLE, "&aEnchanting Inventory", "&7" + name);
        } else if (name.equals("BREWING")) {
            return create(UMaterial.BREWING_STAND, "&aBrewing Inventory", "&7" + name);
        } else if (name.equals("WORKBENCH")) {
            return create(UMaterial.CRAFTING_TABLE, "&aCrafting Inventory", "&7" + name);
        }
        // The display name is built from capitalizeFully, so HOPPER gives a name like "Hopper
        // Inventory".
        return create(UMaterial.valueOf(name), "&a" + capitalizeFully(name) + " Inventory", "&7" + name);
    }

    /**
     * Opens the executor list for one slot. A missing list is created and stored in g.executors
     * first, so later edits to exec are made on the list held in the map.
     */
    public static void editSlotExecutors(Player p, GUIHolder g, int index, Runnable back) {
        List<Executor> exec = g.executors.get(index);
        if (exec == null) {
            g.executors.put(index, exec = new ArrayList<>());
        }
        // Set as soon as the list opens, even if the player ends up changing nothing.
        g.hasUnsavedChanges = true;
        editExecutors(g, "&1Edit Executors - " + g.name, p, exec, back, index);
    }
    /**
     * 45-slot editor for one Executor. id is the slot index and executorId the executor's own id,
     * both used only in titles and messages. Each sub-menu receives a back callback that rebuilds
     * this menu with the same arguments, so every edit is visible when the player returns.
     */
    public static void editExecutor(GUIHolder g, Player p, Executor exec, Runnable back, int id, int executorId) {
        PluginInventory inv = new PluginInventory(45, "&1Edit Executor - ID: " + id + "[" + executorId + "]");
        inv.put(10, create(UMaterial.WRITABLE_BOOK, "&aEdit Actions"), $ -> {
            editActionsExecutor(g, p, exec, () -> editExecutor(g, p, exec, back, id, executorId), id);
        });
        inv.put(11, create(UMaterial.OXEYE_DAISY, "&aEdit Required Items"), $ -> editRequiredItems(g, p, exec, () -> editExecutor(g, p, exec, back, id, executorId), id));
        inv.put(12, create(UMaterial.EMERALD, "&aEdit Prices"), $ -> editPrices(g, p, exec, () -> editExecutor(g, p, exec, back, id, executorId), id));
        inv.put(13, create(UMaterial.PLAYER_HEAD, "&aManage Player Cooldowns"), $ -> manageCooldown(g, p, exec, () -> editExecutor(g, p, exec, back, id, executorId), id));
        inv.put(14, create(UMaterial.PAPER, "&aEdit Permission", "&7Current: &e" + (exec.permission == null ? "&c[NO PERMISSION]" : exec.permission)), $ -> {
            p.closeInventory();
            // 'cancel' leaves the permission as it is, 'none' sets it to null, and any other text
            // becomes the permission. The menu is reopened in every case.
            InputRequest.ask(p, "Edit Executor Permission. Current value '" + exec.permission + "'. Type 'cancel' to cancel this action. Type 'none' to set it to null.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("none")) {
                        exec.permission = null;
                    } else {
                        exec.permission = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " permission changed to " + (exec.permission == null ? color("&c[NO PERMISSION]") : exec.permission));
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(15, create(UMaterial.CLOCK, "&aEdit Delay", "&7Current: &e" + Util.time(exec.delay)), $ -> {
            p.closeInventory();
            // The delay is typed in seconds but stored in milliseconds: typing 5 stores 5000. Text
            // that Long.parseLong rejects leaves the delay unchanged and only sends an error. The
            // menu reopens after either outcome.
            InputRequest.ask(p, "Edit Delay (in seconds). Current: " + Util.time(exec.delay) + ". Type 'cancel' to cancel this action. Use '0' to disable delay.", con -> {
                if (!con.equals("cancel")) {
                    try {
                        long del = Long.parseLong(con);
                        del *= 1000;
                        exec.delay = del;
                        g.hasUnsavedChanges = true;
                        p.sendMessage(PREFIX + g.name + ":" + id + " delay changed to " + con);
                    } catch (NumberFormatException exx) {
                        p.sendMessage(PREFIX + color("&cInput a number! Not a text!"));
                    }
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(16, BACK_ARROW, $ -> {
            back.run();
        });
        inv.put(29, create(UMaterial.BOOK, "&aEdit Permission Message", "&7Current: &e" + exec.getPermissionMessage()), $ -> {
            p.closeInventory();
            // 'default' stores null for permissionMessage; any other text, 'none' included, is
            // stored as typed. The same rule holds for the economy, item and delay messages below.
            InputRequest.ask(p, "Edit Permission Message. Current: '" + exec.getPermissionMessage() + "&e'. Type 'cancel' to cancel this action. Type 'default' to set it to default message. Type 'none' to disable this message.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("default")) {
                        exec.permissionMessage = null;
                    } else {
                        exec.permissionMessage = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " permission message changed to " + con);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(30, create(UMaterial.BOOK, "&aEdit Economy Message", "&7Current: &e" + exec.getEconomyMessage()), $ -> {
            p.closeInventory();
            InputRequest.ask(p, "Edit Economy Message. Current: '" + exec.getEconomyMessage() + "&e'. Type 'cancel' to cancel this action. Type 'default' to set it to default message. Type 'none' to disable this message.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("default")) {
                        exec.economyMessage = null;
                    } else {
                        exec.economyMessage = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " economy message changed to " + con);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(31, create(UMaterial.BOOK, "&aEdit Item Message", "&7Current: &e" + exec.getItemMessage()), $ -> {
            p.closeInventory();
            InputRequest.ask(p, "Edit Item Message. Current: '" + exec.getItemMessage() + "&e'. Type 'cancel' to cancel this action. Type 'default' to set it to default message. Type 'none' to disable this message.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("default")) {
                        exec.itemMessage = null;
                    } else {
                        exec.itemMessage = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " item message changed to " + con);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(32, create(UMaterial.BOOK, "&aEdit Delay Message", "&7Current: &e" + exec.getDelayMessage()), $ -> {
            p.closeInventory();
            InputRequest.ask(p, "Edit Delay Message. Current: '" + exec.getDelayMessage() + "&e'. Type 'cancel' to cancel this action. Type 'default' to set it to default message. Type 'none' to disable this message.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("default")) {
                        exec.delayMessage = null;
                    } else {
                        exec.delayMessage = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " delay message changed to " + con);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        inv.put(33, create(UMaterial.BOOK, "&aEdit Confirm Question Message", "&7Current: &e" + exec.getConfirmTitle()), $ -> {
            p.closeInventory();
            // The confirm question has only 'cancel' and 'default' handled; 'default' stores null
            // and any other text is stored as typed.
            InputRequest.ask(p, "Edit Confirm Question Message. Current: '" + exec.getConfirmTitle() + "&e'. Type 'cancel' to cancel this action. Type 'default' to set it to default message.", con -> {
                if (!con.equals("cancel")) {
                    g.hasUnsavedChanges = true;
                    if (con.equals("default")) {
                        exec.confirmMessage = null;
                    } else {
                        exec.confirmMessage = con;
                    }
                    p.sendMessage(PREFIX + g.name + ":" + id + " confirm question changed to " + con);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editExecutor(g, p, exec, back, id, executorId);
            });
        });
        // Slots 19 to 22 each flip one boolean of the executor, mark the GUI unsaved and reopen
        // this editor.
        inv.put(19, toggle(exec.requiresConfirmation, "Requires Confirmation"), $ -> {
            exec.requiresConfirmation = !exec.requiresConfirmation;
            g.hasUnsavedChanges = true;
            editExecutor(g, p, exec, back, id, executorId);
        });
        inv.put(20, toggle(exec.takeRequiredItems, "Take Required Items"), $ -> {
            exec.takeRequiredItems = !exec.takeRequiredItems;
            g.hasUnsavedChanges = true;
            editExecutor(g, p, exec, back, id, executorId);
        });
        inv.put(21, toggle(exec.closeOnClick, "Close On Click"), $ -> {
            exec.closeOnClick = !exec.closeOnClick;
            g.hasUnsavedChanges = true;
            editExecutor(g, p, exec, back, id, executorId);
        });
        inv.put(22, toggle(exec.cancelInteraction, "Cancel Interaction"), $ -> {
            exec.cancelInteraction = !exec.cancelInteraction;
            g.hasUnsavedChanges = true;
            editExecutor(g, p, exec, back, id, executorId);
        });
        // These three icons have handlers that do nothing.
        inv.put(23, create(UMaterial.OAK_LOG, "&aConditions", "&7GUIMakerRevolution version only!"), $ -> {});
        inv.put(24, create(UMaterial.CHEST_MINECART, "&aOn Success Executors", "&7GUIMakerRevolution version only!"), $ -> {});
        inv.put(25, create(UMaterial.FURNACE_MINECART, "&aOn Failed Executors", "&7GUIMakerRevolution version only!"), $ -> {});
        inv.fill(BORDER_BLACK);
        p.openInventory(inv.getInventory());
    }
    /**
     * Lists one player head per entry in exec.cooldowns, after a back arrow. Entries whose
     * OfflinePlayer is null are skipped.
     */
    public static void manageCooldown(GUIHolder g, Player p, Executor exec, Runnable back, int id) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, $ -> back.run()));
        for (Map.Entry<UUID, Long> e : exec.cooldowns.entrySet()) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(e.getKey());
            if (op == null) continue;
            // The remaining time is the delay minus the time since the stored stamp: with a 60000
            // ms delay and a stamp taken 20000 ms ago, 40000 ms is passed to Util.time.
            holders.add(new ItemHolder(skull(op.getName(), "&a" + op.getName(), "&7Delay: &e" + Util.time(exec.delay - (System.currentTimeMillis() - e.getValue())), "&7", "&c* Right Click to Remove this *"), ex -> {
                // Only a right click removes the cooldown entry; the list is then rebuilt so the
                // removed head disappears.
                if (ex.isRightClick()) {
                    g.hasUnsavedChanges = true;
                    exec.cooldowns.remove(e.getKey());
                    manageCooldown(g, p, exec, back, id);
                }
            }));
        }
        new PagedGUI("&1Manage Cooldown - ID: " + id).open(p, holders, 0);
    }
    /**
     * Paged list of the executor's prices: a back arrow, one emerald per economy service and
     * amount, and a final "+" icon that opens addPrice with a callback returning here.
     */
    public static void editPrices(GUIHolder g, Player p, Executor exec, Runnable back, int id) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, $ -> back.run()));
        for (Map.Entry<EconomyService, Double> prices : exec.prices.entrySet()) {
            holders.add(new ItemHolder(create(UMaterial.EMERALD, prices.getValue() + " " + prices.getKey().getCurrencyName(), "&7ID: " + prices.getKey().name(), "&7", "&c* Right Click to Remove this *"), e -> {
                // A right click removes the price for that service from exec.prices and rebuilds
                // this list; other clicks do nothing.
                if (e.isRightClick()) {
                    g.hasUnsavedChanges = true;
                    exec.prices.remove(prices.getKey());
                    editPrices(g, p, exec, back, id);
                }
            }));
        }
        holders.add(new ItemHolder(create(UMaterial.NETHER_STAR, "&a&l+"), $ -> {
            addPrice(g, p, exec, () -> editPrices(g, p, exec, back, id), id);
        }));
        new PagedGUI("&1Edit Prices - ID: " + id).open(p, holders, 0);
    }
    /**
     * Lists every service in GUIMakerAPI.ECONOMIES. Clicking one asks for an amount in chat and
     * stores it in exec.prices under that service.
     */
    public static void addPrice(GUIHolder g, Player p, Executor exec, Runnable back, int id) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, $ -> back.run()));
        for (EconomyService eco : GUIMakerAPI.ECONOMIES) {
            holders.add(new ItemHolder(create(UMaterial.EMERALD_BLOCK, "&a" + eco.name(), "&7Currency: &e" + eco.getCurrencyName()), e -> {
                p.closeInventory();
                InputRequest.ask(p, "Add Price for Executor ID '" + id + "'. Economy Service: " + eco.name() + ". Type 'cancel' to cancel this action.", con -> {
                    if (con.equals("cancel")) {
                        p.sendMessage(PREFIX + "Cancelled");
                        addPrice(g, p, exec, back, id);
                        return;
                    }
                    try {
                        double price = Double.parseDouble(con);
                        // Map.put replaces any price already stored for the same service, so one
                        // executor holds at most one price per service.
                        exec.prices.put(eco, price);
                        g.hasUnsavedChanges = true;
                        // back runs before the confirmation message is sent. Cancel or a
                        // non-numeric amount reopens the service list instead.
                        back.run();
                        p.sendMessage(PREFIX + "Added Price for " + g.name + ":" + id + " -> " + eco.name() + ":" + con);
                    } catch (NumberFormatException exx) {
                        p.sendMessage(PREFIX + color("&cInput a number! Not a text!"));
                        addPrice(g, p, exec, back, id);
                    }
                });
            }));
        }
        new PagedGUI("&1Add Price - ID: " + id).open(p, holders, 0);
    }
    /**
     * 54-slot inventory in which the player places the required items directly. Click and drag
     * events are left uncancelled so items can move freely, and the contents are read back when it
     * closes.
     */
    public static void editRequiredItems(GUIHolder g, Player p, Executor exec, Runnable back, int id) {
        PluginInventory inv = new PluginInventory(54, "&1Required Items - ID: " + id) {
            @Override
            public void dispatch(InventoryCloseEvent e) {
                p.sendMessage(PREFIX + color("&aChanged!"));
                // the inventory was filled with the current items, so its contents replace them
                exec.requiredItems.clear();
                // Empty slots come back as null and are skipped, so only real stacks become
                // required items.
                for (ItemStack item : getInventory().getContents()) {
                    if (item == null) continue;
                    exec.requiredItems.add(item);
                }
                g.hasUnsavedChanges = true;
                // back runs on every close, so the required items are replaced whenever this
                // inventory closes.
                back.run();
            }

            @Override
            public void dispatch(InventoryClickEvent e) {
                e.setCancelled(false);
            }

            @Override
            public void dispatch(InventoryDragEvent e) {
                e.setCancelled(false);
            }
        };
        // The current required items are loaded into the inventory before it opens, so closing
        // without changes writes them back.
        for (ItemStack i : exec.requiredItems) {
            inv.getInventory().addItem(i);
        }
        p.openInventory(inv.getInventory());
    }
    /**
     * Paged list of the executor's actions. The loop runs over a copy, and idx records each
     * action's position in exec.actions at build time; every change rebuilds the list so positions
     * stay current.
     */
    public static void editActionsExecutor(GUIHolder g, Player p, Executor exec, Runnable back, int id) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, $ -> back.run()));
        int index = 0;
        for (Action a : new ArrayList<>(exec.actions)) {
            int idx = index;
            holders.add(new ItemHolder(create(UMaterial.FEATHER,
                    "&aContent: &7" + a.content,
                    "&aType: &7" + a.type,
                    "&aClick Type: &7" + a.clickType,
                    "&7",
                    "&e* Shift + Left Click to Change Content Type *",
                    "&e* Shift + Right Click to Change Click Type *",
                    "&e* Middle Click to Edit Content *",
                    "&e* Press Q to Remove *",
                    "&e* Right Click to Move it to Right * ",
                    "&e* Left Click to Move it to Left * "), e -> {
                // Shift clicks open a sub-menu, right for the click type and left for the action
                // type. Both sub-menus return here through the same rebuild callback.
                if (e.isShiftClick())  {
                    if (e.isRightClick()) {
                        changeClickType(g, p, a, () -> editActionsExecutor(g, p, exec, back, id));
                    } else if (e.isLeftClick()) {
                        changeActionType(g, p, a, () -> editActionsExecutor(g, p, exec, back, id));
                    }
                } else if (e.getClick() == ClickType.DROP) {
                    exec.actions.remove(a);
                    g.hasUnsavedChanges = true;
                    editActionsExecutor(g, p, exec, back, id);
                } else if (e.getClick() == ClickType.MIDDLE) {
                    p.closeInventory();
                    // 'cancel' keeps the content; any other text replaces a.content, and the list
                    // is rebuilt in both cases.
                    InputRequest.ask(p, "Modify an action content. Current content: '" + a.content + "'. Type 'cancel' to cancel this action!", c -> {
                        if (!c.equals("cancel")) {
                            p.sendMessage(PREFIX + g.name + ":" + id + " executor action changed from " + a.content + " to " + c);
                            a.content = c;
                            g.hasUnsavedChanges = true;
                        } else {
                            p.sendMessage(PREFIX + "Cancelled");
                        }
                        editActionsExecutor(g, p, exec, back, id);
                    });
                } else if (e.isRightClick()) {
                    if (idx + 1 < exec.actions.size()) {
                        exec.actions.set(idx, exec.actions.get(idx + 1));
                        exec.actions.set(idx + 1, a);
                    } else {
                        exec.actions.set(idx, exec.actions.get(0));
                        exec.actions.set(0, a);
                    }
                    g.hasUnsavedChanges = true;
                    editActionsExecutor(g, p, exec, back, id);
                } else if (e.isLeftClick()) {
                    if (idx - 1 >= 0) {
                        exec.actions.set(idx, exec.actions.get(idx - 1));
                        exec.actions.set(idx - 1, a);
                    } else {
                        exec.actions.set(idx, exec.actions.get(exec.actions.size() - 1));
                        exec.actions.set(exec.actions.size() - 1, a);
                    }
                    g.hasUnsavedChanges = true;
                    editActionsExecutor(g, p, exec, back, id);
                }
            }));
            index++;
        }
        // Appends a new Action created by its no-argument constructor; unlike the other edits,
        // this handler does not set hasUnsavedChanges.
        holders.add(new ItemHolder(create(UMaterial.NETHER_STAR, "&a&l+"), e -> {
            exec.actions.add(new Action());
            editActionsExecutor(g, p, exec, back, id);
        }));
        new PagedGUI("&1Edit Actions").open(p, holders, 0);
    }
    /**
     * The EVERYTHING icon stores a null clickType, which is also how the current-value book shows
     * null. Every ClickType constant then gets its own icon.
     */
    public static void changeClickType(GUIHolder g, Player p, Action a, Runnable back) {
        List<ItemHolder> holder = new ArrayList<>();
        holder.add(new ItemHolder(BACK_ARROW, e -> back.run()));
        holder.add(new ItemHolder(create(UMaterial.BOOK, "&eCurrent: &7" + (a.clickType == null ? "EVERYTHING" : a.clickType)), null));
        holder.add(new ItemHolder(create(UMaterial.PAPER, "&e&lEVERYTHING"), e -> {
            a.clickType = null;
            g.hasUnsavedChanges = true;
            back.run();
        }));
        for (ClickType t : ClickType.values()) {
            holder.add(new ItemHolder(create(UMaterial.PAPER, "&a" + t), e -> {
                a.clickType = t;
                g.hasUnsavedChanges = true;
                back.run();
            }));
        }
        new PagedGUI("&1Change Action Click Type").open(p, holder, 0);
    }
    /**
     * One icon per ActionType constant after the back arrow and the current-value book; a choice
     * sets a.type, marks the GUI unsaved and runs back.
     */
    public static void changeActionType(GUIHolder g, Player p, Action a, Runnable back) {
        List<ItemHolder> holder = new ArrayList<>();
        holder.add(new ItemHolder(BACK_ARROW, e -> back.run()));
        holder.add(new ItemHolder(create(UMaterial.BOOK, "&eCurrent: &7" + a.type), null));
        for (ActionType t : ActionType.values()) {
            holder.add(new ItemHolder(create(UMaterial.PAPER, "&a" + t), e -> {
                a.type = t;
                g.hasUnsavedChanges = true;
                back.run();
            }));
        }
        new PagedGUI("&1Change Action Type").open(p, holder, 0);
    }
    /**
     * Only sends a message; it opens no menu and does not run back.
     */
    public static void editAnimations(Player p, GUIHolder g, Runnable back) {
        p.sendMessage(PREFIX + "GUIMakerRevolution version only!");
    }
    /**
     * Paged list over one slot's executor list. The loop reads a copy while the handlers edit
     * exec, the list shared with g.executors. pos is the executor's index at build time, and the
     * list is rebuilt after each change.
     */
    public static void editExecutors(GUIHolder g, String title, Player p, List<Executor> exec, Runnable back, int idx) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, e -> back.run()));
        int position = 0;
        for (Executor e : new ArrayList<>(exec)) {
            int executorId = e.id;
            int pos = position;
            holders.add(new ItemHolder(create(UMaterial.ENDER_PEARL, "&aID: " + executorId, append(e.toLore("&e"), Arrays.asList("&7 * Press Q on this to delete * ", "&7 * Left Click to Move this to Left * ", "&7 * Right Click to Move this to Right * ", "&7 * Shift + Left Click to Edit this * "))), ex -> {
                // The drop key deletes the executor; shift plus left click opens its editor, with
                // a callback that rebuilds this list.
                if (ex.getClick() == ClickType.DROP) {
                    exec.remove(e);
                    g.hasUnsavedChanges = true;
                    editExecutors(g, title, p, exec, back, idx);
                } else if (ex.isLeftClick() && ex.isShiftClick()) {
                    editExecutor(g, p, e, () -> editExecutors(g, title, p, exec, back, idx), idx, executorId);
                } else {
                    // Any other click lands here. Right and left clicks swap with the next or
                    // previous executor, wrapping at the ends as in the action list. The GUI is
                    // marked unsaved and the list is rebuilt even when neither side was clicked.
                    if (ex.isRightClick()) {
                        if (pos + 1 < exec.size()) {
                            exec.set(pos, exec.get(pos + 1));
                            exec.set(pos + 1, e);
                        } else {
                            exec.set(pos, exec.get(0));
                            exec.set(0, e);
                        }
                    } else if (ex.isLeftClick()) {
                        if (pos - 1 >= 0) {
                            exec.set(pos, exec.get(pos - 1));
                            exec.set(pos - 1, e);
                        } else {
                            exec.set(pos, exec.get(exec.size() - 1));
                            exec.set(exec.size() - 1, e);
                        }
                    }
                    g.hasUnsavedChanges = true;
                    editExecutors(g, title, p, exec, back, idx);
                }
            }));
            position++;
        }
        // Creates an Executor, adds it to the slot's list and opens its editor at once. Leaving
        // that editor returns to this list.
        holders.add(new ItemHolder(create(UMaterial.NETHER_STAR, "&a&l+"), $ -> {
            Executor created = new Executor();
            exec.add(created);
            g.hasUnsavedChanges = true;
            editExecutor(g, p, created, () -> {
                editExecutors(g, title, p, exec, back, idx);
            }, idx, created.id);
        }));
        new PagedGUI(title).open(p, holders, 0);
    }
    /**
     * Paged list of the GUI's commands, each shown with a leading slash. A right click removes
     * that command by value; a click on "+" asks for a new command in chat.
     */
    public static void editCommands(Player p, GUIHolder g, Runnable back) {
        List<ItemHolder> holders = new ArrayList<>();
        holders.add(new ItemHolder(BACK_ARROW, e -> back.run()));
        for (String c : g.commands) {
            holders.add(new ItemHolder(create(UMaterial.BOOK, "&a/" + c, "&7* Right Click to Remove *"), e -> {
                if (e.isRightClick()) {
                    // List.remove with a String removes only the first equal entry, so one of two
                    // identical commands stays.
                    g.commands.remove(c);
                    g.hasUnsavedChanges = true;
                    editCommands(p, g, back);
                }
            }));
        }
        holders.add(new ItemHolder(create(UMaterial.NETHER_STAR, "&a&l+"), $ -> {
            p.closeInventory();
            InputRequest.ask(p, "Type a new command for GUI '" + g.name + "'. Type 'cancel' to cancel this action.", con -> {
                if (!con.equals("cancel")) {
                    // The text is added as typed, without a duplicate check.
                    g.commands.add(con);
                    g.hasUnsavedChanges = true;
                    p.sendMessage(PREFIX + "'/" + con + "' command added to " + g.name);
                } else {
                    p.sendMessage(PREFIX + "Cancelled");
                }
                editCommands(p, g, back);
            });
        }));
        new PagedGUI("&1Edit Commands - " + g.name).open(p, holders, 0);
    }
    /**
     * Shows the GUI preview with a click callback. A null first argument runs back, and a left
     * click opens the executors of the clicked raw slot. The back callback given to that slot
     * editor returns to this preview.
     */
    public static void edit(Player p, GUIHolder g, Runnable back) {
        g.preview(p, (a, b) -> {
            if (a == null) {
                back.run();
            } else if (a.isLeftClick()) {
                editSlotExecutors(p, g, a.getRawSlot(), () -> edit(p, g, back));
            }
        });
    }
    
    /**
     * cloneForBuild supplies the edited inventory c to the callback. Its contents are read back
     * slot by slot into g.items and g.executors, then the GUI's inventory is rebuilt.
     */
    public static void invBuilder(Player p, GUIHolder g, boolean bottom, Runnable back) {
        g.cloneForBuild(bottom, c -> {
            // items is cleared so slots emptied by the player lose their content. executors is not
            // cleared, so a slot whose item carries no executor data keeps its earlier list.
            g.items.clear();
            Inventory inv = c.getInventory();
            for (int i = 0; i < inv.getSize(); i++) {
                ItemStack[] frames = null;
                ItemStack from = inv.getItem(i);
                if (from != null) {
                    // Animation frames and executors are read from data stored on the item under
                    // the keys "guiMakerAnimation" and "guiMakerExecutor".
                    frames = Util.parse(Util.getData(from, "guiMakerAnimation"));
                    List<Executor> exec = Util.parseExecutor(Util.getData(from, "guiMakerExecutor"));
                    // An item without animation data is stored as a single frame holding the item
                    // itself, so every non-empty slot ends up with at least one frame.
                    if (frames == null || frames.length == 0) {
                        frames = new ItemStack[] { from };
                    }
                    if (exec != null) {
                        g.executors.put(i, exec);
                    }
                    if (frames != null) {
                        g.items.put(i, frames);
                    }
                }
            }
            // recreateInventory runs after all slots are copied, so the live inventory is built
            // from the new items and executors.
            g.recreateInventory();
            g.hasUnsavedChanges = true;
            p.sendMessage(PREFIX + color("&e" + (bottom ? "Bottom": "Top") + " GUI Changed!"));
            back.run();
        }).open(p);
    }
    /**
     * Shortcut for the single-item overload with clickable set to true.
     */
    public static void addLore(ItemStack item) {
        addLore(item, true);
    }
    /**
     * Appends an info block after the marker loreStart, using the frames and executors passed in
     * rather than data on the item. removeLore runs first, so calling this again replaces the
     * block instead of adding a second one.
     */
    public static void addLore(ItemStack item, boolean clickable, ItemStack[] items, List<Executor> exec) {
        if (item == null) return;
        removeLore(item);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            lore.add(loreStart);
            // Frames are listed only when there are at least two. A null array or a single frame
            // shows "Not Animated".
            if (items != null && items.length > 1) {
                lore.add(color("&7"));
                lore.add(color("&7Frames: "));
                lore.addAll(Arrays.asList(describe(items, 2)));
                // When clickable, a blank line closes each section so the click hint at the end
                // stands apart.
                if (clickable) lore.add(color("&7"));
            } else {
                lore.add(color("&7"));
                lore.add(color("&7Frames: "));
                lore.add(color("&7&c  - Not Animated -  "));
                if (clickable) lore.add(color("&7"));
            }
            if (exec != null && !exec.isEmpty()) {
                lore.add(color("&7"));
                lore.add(color("&7Data: "));
                int id = 0;
                int rest = 0;
                // Only the first two executors are shown in full and the rest are counted: with
                // five, two blocks are shown and then "... and 3 more ...".
                for (Executor e : exec) {
                    if (id >= 2) {
                        rest++;
                        continue;
                    }
                    lore.addAll(e.toLore("&b"));
                    id++;
                }
                if (rest > 0) {
                    lore.add(color("&e  ... and " + rest + " more ..."));
                }
                if (clickable) lore.add(color("&7"));
            } else {
                lore.add(color("&7"));
                lore.add(color("&7Data: "));
                lore.add(color("&c  - No Data -  "));
                if (clickable) lore.add(color("&7"));
            }
            // This overload adds only the executor hint; the animation hint appears only in the
            // overload that reads the data from the item.
            if (clickable) lore.add(color("&7 * Left Click to Edit Executor * "));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    /**
     * Same block as the overload above, but frames and executors are parsed from the item's own
     * "guiMakerAnimation" and "guiMakerExecutor" data. It also adds a right-click animation hint
     * when clickable.
     */
    public static void addLore(ItemStack item, boolean clickable) {
        if (item == null) return;
        removeLore(item);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            lore.add(loreStart);
            ItemStack[] items = Util.parse(Util.getData(item, "guiMakerAnimation"));
            if (items != null && items.length > 1) {
                lore.add(color("&7"));
                lore.add(color("&7Frames: "));
                lore.addAll(Arrays.asList(describe(items, 2)));
                if (clickable) lore.add(color("&7"));
            } else {
                lore.add(color("&7"));
                lore.add(color("&7Frames: "));
                lore.add(color("&7&c  - Not Animated -  "));
                if (clickable) lore.add(color("&7"));
            }
            List<Executor> exec = Util.parseExecutor(Util.getData(item, "guiMakerExecutor"));
            if (exec != null && !exec.isEmpty()) {
                lore.add(color("&7"));
                lore.add(color("&7Data: "));
                int id = 0;
                int rest = 0;
                for (Executor e : exec) {
                    if (id >= 2) {
                        rest++;
                        continue;
                    }
                    lore.addAll(e.toLore("&b"));
                    id++;
                }
                if (rest > 0) {
                    lore.add(color("&e  ... and " + rest + " more ..."));
                }
                if (clickable) lore.add(color("&7"));
            } else {
                lore.add(color("&7"));
                lore.add(color("&7Data: "));
                lore.add(color("&c  - No Data -  "));
                if (clickable) lore.add(color("&7"));
            }
            if (clickable) lore.add(color("&7 * Right Click to Edit Animation * "));
            if (clickable) lore.add(color("&7 * Left Click to Edit Executor * "));
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    /**
     * Removes the marker line and every lore line after it. With three own lines followed by the
     * marker at index 3 and eight info lines, indexes 3 to 11 are removed and three lines remain.
     */
    public static void removeLore(ItemStack item) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            // No marker means no editor info block, so the lore is left untouched.
            int index = lore.indexOf(loreStart);
            if (index < 0 || index >= lore.size()) {
                return;
            }
            // Removing from the end down to index keeps the lower indexes stable while the list
            // shrinks.
            for (int i = lore.size()-1; i >= index; i--) {
                lore.remove(i);
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    /**
     * Marker line placed at the start of the info block; removeLore searches for it to find where
     * the block starts.
     */
    private static final String loreStart = "§7§m          §7 §eInfo §7§m          §7";
}
