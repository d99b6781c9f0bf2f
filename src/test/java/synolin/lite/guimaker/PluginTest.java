package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

import synolin.lite.guimaker.guis.GUIHolder;

/** Jobs of the plugin as a whole: enable, commands, lists, saving, the unsaved notice, the API. */
class PluginTest extends ServerTest {

    static List<String> log() {
        return server.getConsoleSender().received.stream().map(ChatColor::stripColor).collect(Collectors.toList());
    }

    @Test
    void enableWritesDefaultsHooksAndLoadsGuis() throws Exception {
        assertTrue(data("config.yml").isFile());
        assertTrue(data("guis").isDirectory());
        assertTrue(log().contains("[GUIMR] Hooked with Vault using Vault Economy Provider."));
        assertTrue(log().contains("[GUIMR] Hooked with Essentials"));
        assertTrue(log().contains("[GUIMR] Hooked with PlaceholderAPI"));
        assertTrue(log().contains("[GUIMR] Loaded 0 GUI(s) -> "));
        assertEquals("Are you sure?", ChatColor.stripColor(Confirmer.getDefaultTitle()));
        assertEquals(27, Confirmer.instance.getInventory().getSize());
        assertNotNull(GUIMakerAPI.getEconomy("VAULT"));
        assertNotNull(GUIMakerAPI.getEconomy("ESSENTIALS"));
        // every guis/*.gui is loaded on the next start
        GUIMakerAPI.save(new GUIHolder("loaded", 9));
        server.stop();
        start();
        assertTrue(log().contains("[GUIMR] Loaded 1 GUI(s) -> loaded"));
        assertNotNull(GUIMakerAPI.getGUI("loaded"));
    }
}
