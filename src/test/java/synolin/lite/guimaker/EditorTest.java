package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import synolin.lite.guimaker.guis.GUIHolder;

/** The in-game editor, driven by a player's clicks and chat answers. */
class EditorTest extends ServerTest {

    static GUIHolder edit(String gui, String admin) {
        run("gui create " + gui, "join " + admin, "op " + admin, "chat " + admin + " /gui edit " + gui);
        assertEquals("GUI Editor - " + gui, title(admin));
        return GUIMakerAPI.getGUI(gui);
    }

    @Test
    void executorsButtonGivesASlotAnExecutorThatRunsAfterReload() {
        edit("hello", "Alex");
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
        click("Alex", "Content:", "SHIFT_LEFT");
        click("Alex", "TEXT");
        click("Alex", "Content:", "MIDDLE");
        run("chat Alex Hello {playername}");
        click("Alex", "GO BACK");
        click("Alex", "GO BACK");
        click("Alex", "GO BACK");
        run("close Alex");
        await(() -> title("Alex").equals("GUI Editor - hello"));
        click("Alex", "SAVE UNSAVED CHANGES");
        assertTrue(got("Alex", "guis/hello.gui!"));
        run("gui reload", "chat Alex /hello", "click Alex 0");
        await(() -> got("Alex", "Hello Alex"));
    }

    @Test
    void deletedGuiStaysGoneAfterReload() {
        edit("gone", "Bea");
        run("gui save gone");
        assertTrue(data("guis/gone.gui").exists());
        click("Bea", "DELETE");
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
        await(() -> {
            run("chat Cy /anim");
            return title("Cy").equals("A");
        });
        for (int i = 1; i < 20; i++) {
            server.tick();
        }
        run("chat Cy /anim"); // 20 ticks after the first
        assertEquals("B", title("Cy"));
    }
}
