/*
 * Checks plugin-wide jobs through console commands and scripted players: startup output and hooks,
 * the /gui subcommands, saving and loading, the periodic notice about unsaved GUIs, and the public
 * GUIMakerAPI registries. log() gives the console output as plain text for matching. kept() and
 * assertKept work as a pair: one builds a GUI with a non-default value in many saved fields, and
 * the other compares a loaded GUI with a fresh copy. Tests that add to the shared registries
 * remove their entries afterwards.
 */
package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import synolin.lite.guimaker.executors.Action;
import synolin.lite.guimaker.executors.ActionType;
import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.guis.GUIHolder;

/** Jobs of the plugin as a whole: enable, the /gui commands, saving and loading, the unsaved notice, the API. */
class PluginTest extends ServerTest {

    static List<String> log() {
        // Colour codes are stripped so assertions can compare plain text.
        return server.getConsoleSender().received.stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    @Test
    void enableWritesDefaultsHooksAndBuildsTheConfirmScreen() {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("guis").isDirectory());
        assertTrue(log().contains("[GUIMR] Hooked with Vault using Vault Economy Provider."));
        assertTrue(log().contains("[GUIMR] Hooked with Essentials"));
        assertTrue(log().contains("[GUIMR] Hooked with PlaceholderAPI"));
        assertTrue(log().stream().anyMatch(l -> l.matches("\\[GUIMR] Loaded \\d+ GUI\\(s\\) -> .*")));
        assertEquals("Are you sure?", ChatColor.stripColor(Confirmer.getDefaultTitle()));
        // The confirm screen has 27 slots, three rows, which makes room for its answer slots 11
        // and 15.
        assertEquals(27, Confirmer.instance.getInventory().getSize());
        assertNotNull(GUIMakerAPI.getEconomy("VAULT"));
        assertNotNull(GUIMakerAPI.getEconomy("ESSENTIALS"));
    }

    @Test
    void guiShowsItsVersionAndHelp() {
        run("gui", "gui help");
        assertTrue(log().contains("[GUIMR] GUIMakerRevolution v1.0 by ExampleAuthor. Use '/gui help' for help."));
        assertTrue(log().contains("/gui create - Create a GUI."));
    }

    @Test
    void createMakesAOneRowGuiAndRefusesTakenOrMissingNames() {
        // A missing name gets the usage line and a repeated name is refused. A player who creates
        // a GUI goes straight into its editor.
        run("gui create", "gui create made", "gui create made", "join Eve", "op Eve", "chat Eve /gui create fresh");
        assertTrue(log().contains("[GUIMR] Create a GUI. Usage: '/gui create <name>'."));
        assertTrue(log().contains("[GUIMR] A GUI with that name is already exist!"));
        assertEquals(9, GUIMakerAPI.getGUI("made").getInventorySize());
        assertEquals("GUI Editor - fresh", title("Eve"));
    }

    @Test
    void listGivesNamesToTheConsoleAndAPagedListToPlayers() {
        // The console gets a text list and the op player gets a paged view. A left click on an
        // entry opens the GUI and a right click opens its editor. A player with
        // guimaker.admin.notice is told who is editing.
        run("gui create listed", "gui list", "join Flo", "op Flo", "join Gus", "perm Gus guimaker.admin.notice", "chat Flo /gui list");
        assertTrue(log().stream().anyMatch(l -> l.startsWith("[GUIMR] GUI (") && l.contains("listed")));
        assertTrue(title("Flo").startsWith("GUI List (1/"));
        click("Flo", "listed");
        assertEquals("listed", title("Flo"));
        run("chat Flo /gui list");
        click("Flo", "listed", "RIGHT");
        assertEquals("GUI Editor - listed", title("Flo"));
        assertTrue(got("Gus", "Flo is editing 'listed' GUI."));
    }

    @Test
    void editRefusesTheConsoleAndUnknownNames() {
        // The console cannot edit, and an unknown or missing name gets a message. The player stays
        // in the Crafting view.
        run("gui edit made", "join Ida", "op Ida", "chat Ida /gui edit nothing", "chat Ida /gui edit");
        assertTrue(log().contains("[GUIMR] You must be a player to do this!"));
        assertTrue(got("Ida", "GUI not found!"));
        assertTrue(got("Ida", "Edit a GUI. Usage: '/gui edit <name>'."));
        assertEquals("Crafting", title("Ida"));
    }

    static GUIHolder kept() {
        GUIHolder g = new GUIHolder("kept", 9);
        // Slot 2 holds two frames: a named paper with a lore line, and a stack of 4 emeralds.
        g.items.put(2, new ItemStack[] {Util.create(UMaterial.PAPER, "&aNote", "line"), new ItemStack(Material.EMERALD, 4)});
        g.commands.add("kept");
        g.titles.addAll(Arrays.asList("T1", "T2"));
        g.titleRefreshRate = 20;
        g.usePlaceholder = true;
        g.cancelOnOpenFailed = false;
        Executor e = new Executor();
        Action a = new Action();
        a.type = ActionType.TEXT;
        a.content = "hi";
        a.clickType = ClickType.RIGHT;
        e.actions.add(a);
        e.prices.put(GUIMakerAPI.getEconomy("VAULT"), 5.0);
        e.requiredItems.add(new ItemStack(Material.EMERALD, 2));
        e.permission = "p";
        e.delay = 3000;
        e.closeOnClick = false;
        g.executors.put(2, Collections.singletonList(e));
        g.recreateInventory();
        return g;
    }

    static void assertKept(GUIHolder g) {
        GUIHolder k = kept();
        // Arrays compare by identity, so the frames are wrapped in lists to compare their items.
        assertEquals(Arrays.asList(k.items.get(2)), Arrays.asList(g.items.get(2)));
        assertEquals(k.commands, g.commands);
        assertEquals(k.titles, g.titles);
        assertEquals(20, g.titleRefreshRate);
        assertTrue(g.usePlaceholder);
        assertFalse(g.cancelOnOpenFailed);
        Executor e = g.executors.get(2).get(0);
        Action a = e.actions.get(0);
        assertEquals(Arrays.asList(ActionType.TEXT, "hi", ClickType.RIGHT), Arrays.asList(a.type, a.content, a.clickType));
        // Prices are keyed by economy objects, so the loaded key is checked by its name.
        assertEquals("VAULT", e.prices.keySet().iterator().next().name());
        assertEquals(5.0, e.prices.values().iterator().next());
        assertEquals(k.executors.get(2).get(0).requiredItems, e.requiredItems);
        assertEquals(Arrays.asList("p", 3000L, false), Arrays.asList(e.permission, e.delay, e.closeOnClick));
    }

    @Test
    void savedGuisComeBackOnReloadAndRestart() throws Exception {
        GUIMakerAPI.GUIS.add(kept());
        run("gui save kept", "gui save nothing");
        assertTrue(log().stream().anyMatch(l -> l.startsWith("[GUIMR] GUI saved at ") && l.endsWith("guis/kept.gui!")));
        assertTrue(log().contains("[GUIMR] GUI not found!"));
        run("gui reload");
        assertKept(GUIMakerAPI.getGUI("kept"));
        // After the save fails, the reload still returns this same holder, and its unsaved flag
        // stays set.
        GUIHolder stuck = new GUIHolder("stuck", 9); // a folder stands where its file goes
        stuck.hasUnsavedChanges = true;
        GUIMakerAPI.GUIS.add(stuck);
        assertTrue(data("guis/stuck.gui").mkdir());
        run("gui save stuck", "gui reload");
        assertTrue(log().contains("[GUIMR] Failed to save GUI!"));
        assertSame(stuck, GUIMakerAPI.getGUI("stuck"));
        assertTrue(stuck.hasUnsavedChanges);
        // The holder is removed so the restart below does not see it.
        GUIMakerAPI.GUIS.remove(stuck);
        // The command added here, before stopping, is expected back after start(). It is removed
        // so assertKept compares the rest unchanged.
        GUIMakerAPI.getGUI("kept").commands.add("more");
        server.stop();
        start();
        assertTrue(log().stream().anyMatch(l -> l.matches("\\[GUIMR] Loaded \\d+ GUI\\(s\\) -> .*kept.*")));
        assertTrue(GUIMakerAPI.getGUI("kept").commands.remove("more"));
        assertKept(GUIMakerAPI.getGUI("kept"));
    }

    @Test
    void adminsAreToldOfUnsavedGuisEveryTwoMinutes() {
        run("join Hal", "perm Hal guimaker.admin.notice", "join Ian", "gui create dirty");
        GUIMakerAPI.getGUI("dirty").hasUnsavedChanges = true;
        // 3600 ticks is 3 minutes at 20 ticks a second, long enough for a notice that comes every
        // two minutes (2400 ticks).
        for (int i = 0; i < 3600; i++) {
            server.tick();
        }
        await(() -> got("Hal", "unsaved GUIs"));
        assertTrue(player("Hal").received.stream().anyMatch(m -> m.contains("dirty") && m.contains("Do '/gui save <name>' to save it.")));
        assertFalse(got("Ian", "unsaved GUIs"));
    }

    @Test
    void apiServesGuisPlaceholdersAndEconomies() throws Exception {
        // The registered service fills {rank}, and the built-in placeholders fill %player_name%.
        PlaceholderService rank = (p, s) -> s.replace("{rank}", "Admin");
        GUIMakerAPI.PLACEHOLDERS.add(rank);
        run("join Ivy");
        Player ivy = player("Ivy");
        assertEquals("Ivy is Admin", GUIMakerAPI.placeholder(ivy, "%player_name% is {rank}"));
        ItemStack item = Util.create(UMaterial.PAPER, "{playername}", "{rank}");
        // The filled item has its name and lore replaced, while the source item keeps
        // {playername}.
        ItemStack replaced = GUIMakerAPI.replacePlaceholder(ivy, item);
        assertEquals("Ivy", replaced.getItemMeta().getDisplayName());
        assertEquals(Arrays.asList("Admin"), replaced.getItemMeta().getLore());
        assertEquals("{playername}", item.getItemMeta().getDisplayName());
        GUIMakerAPI.PLACEHOLDERS.remove(rank);
        EconomyService tokens = new EconomyService() {
            public String name() {
                return "TOKENS";
            }

            public String getCurrencyName() {
                return "tokens";
            }

            public double getBalance(Player p) {
                return 0;
            }

            public void withdraw(Player p, double amount) {
            }

            public void deposit(Player p, double amount) {
            }
        };
        // An added economy is found by its name, and an unknown name gives null.
        GUIMakerAPI.ECONOMIES.add(tokens);
        assertSame(tokens, GUIMakerAPI.getEconomy("TOKENS"));
        assertNull(GUIMakerAPI.getEconomy("NONE"));
        GUIMakerAPI.ECONOMIES.remove(tokens);
        GUIHolder g = new GUIHolder("api", 9);
        GUIMakerAPI.GUIS.add(g);
        assertSame(g, GUIMakerAPI.getGUI("api"));
        // Saving writes guis/api.gui, and loading that file gives back a GUI with the same name.
        GUIMakerAPI.save(g);
        assertEquals("api", GUIMakerAPI.load(data("guis/api.gui")).name);
    }
}
