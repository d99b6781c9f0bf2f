/*
 * Drives the in-game editor end to end. An op player opens a GUI's editor, clicks buttons picked
 * by their shown text, answers chat questions, and the test then checks the GUIHolder fields, the
 * saved files or the messages sent. edit() is the shared setup: it returns the live holder the
 * editor changes, so a test can check or seed the same object. The tests cover executors and their
 * actions, deletion, animated titles, renaming, commands, contents, toggles, settings, and how
 * chat answers are handled.
 */
package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import synolin.lite.guimaker.executors.Action;
import synolin.lite.guimaker.executors.ActionType;
import synolin.lite.guimaker.executors.Executor;
import synolin.lite.guimaker.guis.GUIHolder;

/** The in-game editor, driven by a player's clicks and chat answers. */
class EditorTest extends ServerTest {

    /**
     * The console creates the GUI and the joined op player types the edit command. The title check
     * confirms the editor is open before any click is sent.
     */
    static GUIHolder edit(String gui, String admin) {
        run("gui create " + gui, "join " + admin, "op " + admin, "chat " + admin + " /gui edit " + gui);
        assertEquals("GUI Editor - " + gui, title(admin));
        return GUIMakerAPI.getGUI(gui);
    }

    @Test
    void executorsButtonGivesASlotAnExecutorThatRunsAfterReload() {
        edit("hello", "Alex");
        // A new command is added through chat, so typing /hello opens the GUI later. The next
        // clicks pick slot 0 and wait for its executor editor to open.
        click("Alex", "Commands");
        click("Alex", "+");
        run("chat Alex hello");
        click("Alex", "GO BACK");
        click("Alex", "Executors");
        run("click Alex 0");
        await(() -> title("Alex").equals("Edit Executors - hello"));
        click("Alex", "+");
        click("Alex", "Edit Actions");
        click("Alex", "+");
        // A shift-left click on the action opens the type picker, where TEXT is chosen. A middle
        // click then asks for the content in chat.
        click("Alex", "Content:", "SHIFT_LEFT");
        click("Alex", "TEXT");
        click("Alex", "Content:", "MIDDLE");
        run("chat Alex Hello {playername}");
        // Eight more TEXT actions are added straight to the live list, giving slot 0 nine actions.
        // The saved file must keep them all and in this order.
        List<Action> actions = GUIMakerAPI.getGUI("hello").executors.get(0).get(0).actions;
        for (int i = 1; i <= 8; i++) {
            actions.add(OpenAndClickTest.act(ActionType.TEXT, "#" + i));
        }
        // left with ESC, not the back arrows: opening by its command runs the actions
        run("close Alex", "chat Alex /hello", "click Alex 0");
        // The {playername} placeholder must have been filled with the clicking player's name.
        await(() -> got("Alex", "Hello Alex"));
        run("chat Alex /gui edit hello");
        // The GUI is saved before the reload, because the reload rebuilds the GUI from its file.
        click("Alex", "SAVE UNSAVED CHANGES");
        assertTrue(got("Alex", "guis/hello.gui!"));
        run("gui reload", "chat Alex /hello", "click Alex 0");
        // The "#" actions run twice: once before saving and once after the reload. Joining those
        // messages must give the sequence #1..#8 twice, so the reload kept the order of the
        // actions.
        await(() -> OpenAndClickTest.count("Alex", "#8") == 2);
        assertEquals(String.join("", Collections.nCopies(2, "#1#2#3#4#5#6#7#8")),
                player("Alex").received.stream().filter(m -> m.startsWith("#")).collect(Collectors.joining()));
    }

    @Test
    void deletedGuiStaysGoneAfterReload() {
        edit("gone", "Bea");
        // The GUI is saved first so that a file exists. Deleting must then remove the file as
        // well; otherwise the reload would bring the GUI back.
        run("gui save gone");
        assertTrue(data("guis/gone.gui").exists());
        click("Bea", "DELETE");
        // Answering NO returns to the same editor without deleting anything.
        click("Bea", "NO");
        assertEquals("GUI Editor - gone", title("Bea"));
        click("Bea", "DELETE");
        click("Bea", "YES");
        assertTrue(got("Bea", "GUI Deleted!"));
        run("gui reload");
        assertNull(GUIMakerAPI.getGUI("gone"));
        assertFalse(data("guis/gone.gui").exists());
    }

    @Test
    void titleFramesAdvanceEveryRefreshRateTicks() {
        GUIHolder g = edit("anim", "Cy");
        // A command is added so that /anim opens the GUI itself rather than the editor.
        g.commands.add("anim");
        click("Cy", "GUI Settings");
        click("Cy", "Change Title");
        click("Cy", "Edit Refresh Rate");
        run("chat Cy 20");
        click("Cy", "Edit Title Frames");
        click("Cy", "+");
        run("chat Cy A");
        click("Cy", "+");
        run("chat Cy B");
        assertEquals(Arrays.asList("A", "B"), g.titles);
        // The GUI is reopened until the title reads A. This lines the test up with the start of a
        // frame.
        await(() -> {
            run("chat Cy /anim");
            return title("Cy").equals("A");
        });
        // With a refresh rate of 20 ticks and two frames, one full period after A the title has
        // moved to B.
        for (int i = 1; i < 20; i++) {
            server.tick();
        }
        run("chat Cy /anim"); // 20 ticks after the first
        assertEquals("B", title("Cy"));
    }

    @Test
    void editorRenamesEditsContentsTogglesPreviewsSavesAndGoesBack() {
        GUIHolder g = edit("ed", "Dee");
        // A second GUI is created so the rename answer hits a name that is already in use.
        run("gui create taken");
        click("Dee", "Rename");
        run("chat Dee taken");
        assertTrue(got("Dee", "GUI with that name is already exist!"));
        // the question comes centered between two struck-through rules
        List<String> asked = player("Dee").received;
        String rule = "         \u00a77\u00a7m" + String.join("", Collections.nCopies(61, " ")) + "\u00a77";
        // The question is the stretch of lines between the first rule and the last one. More than
        // one line means it was wrapped, and each line starts with §e and a space.
        List<String> question = asked.subList(asked.indexOf(rule) + 1, asked.lastIndexOf(rule));
        assertTrue(question.size() > 1 && question.stream().allMatch(l -> l.startsWith("\u00a7e ")));
        click("Dee", "Rename");
        run("chat Dee ed2");
        // The rename changes the same holder object in place.
        assertEquals("ed2", g.name);
        click("Dee", "Commands");
        click("Dee", "+");
        run("chat Dee open ed");
        click("Dee", "/open ed");
        assertEquals(1, g.commands.size()); // only a right click removes it
        click("Dee", "/open ed", "RIGHT");
        assertTrue(g.commands.isEmpty());
        click("Dee", "GO BACK");
        run("give Dee EMERALD 3");
        click("Dee", "Edit Top Contents");
        // These clicks move the three given emeralds into the GUI's first slot. Closing the view
        // saves the change to the contents.
        run("click Dee 9", "click Dee 0", "close Dee");
        assertTrue(got("Dee", "Top GUI Changed!"));
        assertEquals(new ItemStack(Material.EMERALD, 3), g.items.get(0)[0]);
        // The item in a slot is an array of frames, and a null entry must survive the text round
        // trip.
        ItemStack[] frames = {g.items.get(0)[0], null}; // kept as the item's text data while the contents are edited
        assertArrayEquals(frames, Util.parse(Util.parse(frames)));
        // Slots 28 to 33 are each clicked once. The assertion fixes the six flags that result:
        // five are off and the placeholder flag is on.
        for (int slot = 28; slot <= 33; slot++) {
            run("click Dee " + slot);
        }
        assertEquals(Arrays.asList(false, false, false, false, false, true), Arrays.asList(g.cancelOnCloseFailed, g.cancelOnOpenFailed,
                g.sendMessageOnCloseFailed, g.allowPlayerInventoryMovement, g.sendMessageOnOpenFailed, g.usePlaceholder));
        click("Dee", "PREVIEW");
        // PREVIEW opens the GUI itself, and its title is the new name.
        assertEquals("ed2", title("Dee"));
        run("chat Dee /gui edit ed2");
        click("Dee", "SAVE UNSAVED CHANGES");
        assertFalse(g.hasUnsavedChanges);
        click("Dee", "GO BACK");
        assertTrue(title("Dee").startsWith("GUI List"));
    }

    @Test
    void settingsChangeTypeSizeAndTitleFrames() {
        GUIHolder g = edit("set", "Eli");
        // A command is added so a second player can open this GUI while the admin stays in the
        // editor.
        g.commands.add("set");
        click("Eli", "GUI Settings");
        click("Eli", "Change Type");
        click("Eli", "Hopper Inventory");
        assertEquals(5, g.getInventorySize());
        click("Eli", "Change Size");
        // Choosing 0 rows is refused with a message, and the size then reads 54. Choosing 3 rows
        // afterwards gives 27.
        click("Eli", "0 Rows");
        assertTrue(got("Eli", "Failed to set size to 0!"));
        assertEquals(54, g.getInventorySize());
        click("Eli", "Change Size");
        click("Eli", "3 Rows");
        assertEquals(27, g.getInventorySize());
        click("Eli", "Change Title");
        click("Eli", "Edit Refresh Rate");
        // A non-number answer is refused. Answering cancel ends the question and leaves the
        // refresh rate at 0.
        run("chat Eli abc");
        assertTrue(got("Eli", "Input a number! Not a text!"));
        click("Eli", "Edit Refresh Rate");
        run("chat Eli cancel");
        assertTrue(got("Eli", "Cancelled"));
        assertEquals(0, g.titleRefreshRate);
        click("Eli", "Edit Title Frames");
        // The $marquee:5: entry expands into the 11 frames of a width-5 marquee. With "one" and
        // "two" this gives 13 titles, and index 2 is the marquee's first frame.
        for (String title : new String[] {"one", "two", "$marquee:5:&aHello &bWorld"}) {
            click("Eli", "+");
            run("chat Eli " + title);
        }
        assertEquals(13, g.titles.size());
        assertEquals("\u00a7aHello", g.titles.get(2));
        assertTrue(g.titles.stream().skip(2).allMatch(t -> ChatColor.stripColor(t).length() == 5));
        // The GUI is saved here so that the unsaved flag checked next can only come from the title
        // edit.
        run("gui save set");
        click("Eli", "one", "SHIFT_LEFT");
        // A shift-left click replaces the frame through chat. A player who opens the GUI now sees
        // the new first title at once.
        run("chat Eli uno", "join Fin", "chat Fin /set");
        assertEquals(Arrays.asList(true, "uno"), Arrays.asList(g.hasUnsavedChanges, title("Fin")));
        // A right click on uno moves it down one place, below two.
        click("Eli", "uno", "RIGHT");
        assertEquals(Arrays.asList("two", "uno"), g.titles.subList(0, 2));
        click("Eli", "two", "SHIFT_RIGHT");
        assertEquals("uno", g.titles.get(0));
        run("gui save set");
        // After a save, clearing the titles on its own must mark the GUI unsaved again.
        click("Eli", "CLEAR TITLES");
        click("Eli", "YES");
        assertTrue(g.titles.isEmpty() && g.hasUnsavedChanges);
    }

    @Test
    void executorsEditorBuildsExecutorsAndTheirParts() {
        GUIHolder g = edit("ex", "Fay");
        click("Fay", "Executors");
        run("click Fay 0");
        await(() -> title("Fay").equals("Edit Executors - ex"));
        click("Fay", "+");
        Executor e = g.executors.get(0).get(0);
        click("Fay", "Edit Actions");
        click("Fay", "+");
        click("Fay", "+");
        // A shift-left click on an action picks its type. A shift-right click picks its click
        // type, and choosing "Current: RIGHT" keeps RIGHT.
        click("Fay", "Content:", "SHIFT_LEFT");
        click("Fay", "CONSOLE");
        click("Fay", "Content:", "SHIFT_RIGHT");
        click("Fay", "RIGHT");
        click("Fay", "Content:", "SHIFT_RIGHT");
        click("Fay", "Current: RIGHT");
        click("Fay", "GO BACK");
        click("Fay", "Content:", "MIDDLE");
        run("chat Fay say hi");
        Action a = e.actions.get(0);
        assertEquals(Arrays.asList(ActionType.CONSOLE, ClickType.RIGHT, "say hi"), Arrays.asList(a.type, a.clickType, a.content));
        // A right click on an action moves it down one place. A drop removes it, leaving the
        // second action.
        click("Fay", "Content: say hi", "RIGHT");
        assertSame(a, e.actions.get(1));
        click("Fay", "Content: say hi", "DROP");
        assertEquals(1, e.actions.size());
        click("Fay", "GO BACK");
        run("give Fay EMERALD 2");
        click("Fay", "Edit Required Items");
        // These clicks carry the two given emeralds into the first slot. Closing the view stores
        // them as required items.
        run("click Fay 54", "click Fay 0", "close Fay");
        assertEquals(Collections.singleton(new ItemStack(Material.EMERALD, 2)), e.requiredItems);
        // The executor's text form must keep its required items when converted and read back.
        assertEquals(e.requiredItems, Util.parseExecutor(Util.parseExecutor(Arrays.asList(e))).get(0).requiredItems);
        click("Fay", "Edit Prices");
        click("Fay", "+");
        click("Fay", "VAULT");
        // A price that is not a number is refused. The second try with 5 is stored under the VAULT
        // economy.
        run("chat Fay abc");
        assertTrue(got("Fay", "Input a number! Not a text!"));
        click("Fay", "VAULT");
        run("chat Fay 5");
        click("Fay", "5.0 Dollars");
        assertEquals(5.0, e.prices.get(GUIMakerAPI.getEconomy("VAULT")));
        click("Fay", "5.0 Dollars", "RIGHT");
        assertEquals(Material.NETHER_STAR, player("Fay").getOpenInventory().getTopInventory().getItem(11).getType());
        click("Fay", "GO BACK");
        // A cooldown is stamped with the player's UUID and the current time. A right click on the
        // player's entry in the cooldown list clears it.
        e.cooldowns.put(player("Fay").getUniqueId(), System.currentTimeMillis());
        click("Fay", "Manage Player Cooldowns");
        click("Fay", "Fay", "RIGHT");
        assertTrue(e.cooldowns.isEmpty());
        click("Fay", "GO BACK");
        // The delay answer x is refused and 2 becomes 2000 ms. The item message answer default is
        // stored as null, while none is kept as the text none.
        String[][] answers = {{"Edit Permission", "vip"}, {"Edit Delay", "x"}, {"Edit Delay", "2"}, {"Edit Permission Message", "none"},
            {"Edit Economy Message", "&cPoor"}, {"Edit Item Message", "default"}, {"Edit Delay Message", "Wait {time}"},
            {"Edit Confirm Question Message", "Sure?"}};
        for (String[] answer : answers) {
            click("Fay", answer[0]);
            run("chat Fay " + answer[1]);
        }
        assertEquals(Arrays.asList("vip", 2000L, "none", "&cPoor", null, "Wait {time}", "Sure?"), Arrays.asList(e.permission, e.delay,
                e.permissionMessage, e.economyMessage, e.itemMessage, e.delayMessage, e.confirmMessage));
        assertTrue(got("Fay", "confirm question changed to Sure?"));
        // Each toggle is clicked once. The result leaves confirmation on and the other three off.
        for (String toggle : new String[] {"Requires Confirmation", "Take Required Items", "Close On Click", "Cancel Interaction"}) {
            click("Fay", toggle);
        }
        assertEquals(Arrays.asList(true, false, false, false), Arrays.asList(e.requiresConfirmation, e.takeRequiredItems, e.closeOnClick,
                e.cancelInteraction));
        click("Fay", "GO BACK");
        click("Fay", "+");
        click("Fay", "GO BACK");
        Executor second = g.executors.get(0).get(1);
        // A left click on the second executor's ID moves it in front of the first. A drop on the
        // first executor's ID then removes it.
        click("Fay", "ID: " + second.id);
        assertEquals(Arrays.asList(second, e), g.executors.get(0));
        click("Fay", "ID: " + e.id, "DROP");
        assertEquals(Arrays.asList(second), g.executors.get(0));
    }

    @Test
    void chatAnswersAreNotShownAndQuittingDropsTheQuestion() {
        GUIHolder g = edit("ask", "Gil");
        // A second player joins to watch the chat. The admin's answer to a question must change
        // the name and must not reach other players.
        run("join Hana");
        click("Gil", "Rename");
        run("chat Gil secret");
        assertEquals("secret", g.name);
        assertFalse(got("Hana", "secret"));
        click("Gil", "Rename");
        // Quitting drops the open question. The next message after rejoining is ordinary chat and
        // the name stays as it was.
        run("quit Gil", "join Gil", "chat Gil hello");
        assertTrue(got("Hana", "<Gil> hello"));
        assertEquals("secret", g.name);
    }
}
