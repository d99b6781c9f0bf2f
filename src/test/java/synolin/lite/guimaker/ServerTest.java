package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.File;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.bukkit.ChatColor;
import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/** Starts the stand-in server with the plugin, as its start does, and drives it line by line as its console does. */
abstract class ServerTest {
    /**
     * Static, so JUnit makes one directory for the whole class and it exists before start runs;
     * the server's files live in it.
     */
    @TempDir
    static Path dir;
    static Server server;
    static Console console;

    @BeforeAll
    static void start() throws Exception {
        server = new Server(dir.toFile());
        server.load();
        console = new Console(server);
        server.tick();
    }

    @AfterAll
    static void stop() {
        server.stop();
    }

    static File data(String path) {
        // For example, data("config.yml") is <dir>/plugins/GUIMakerLite/config.yml.
        return new File(dir.toFile(), "plugins/GUIMakerLite/" + path);
    }

    /** Runs console lines, one a tick. */
    static void run(String... lines) {
        for (String line : lines) {
            console.run(line);
            server.tick();
        }
    }

    /** Clicks the first slot of the player's open inventory whose item name starts with the text. */
    static void click(String name, String text, String... clickType) {
        Inventory top = player(name).getOpenInventory().getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack item = top.getItem(i);
            if (item != null && item.getItemMeta() != null && item.getItemMeta().getDisplayName() != null
                    && ChatColor.stripColor(item.getItemMeta().getDisplayName()).startsWith(text)) {
                // With no click type the line ends in a space, which Console's trim drops, and the
                // click is LEFT.
                run("click " + name + " " + i + " " + String.join(" ", clickType));
                return;
            }
        }
        // Names the open inventory so a failure shows where it looked.
        fail("no '" + text + "' in " + title(name));
    }

    static Player player(String name) {
        return server.getPlayer(name);
    }

    static String title(String name) {
        return ChatColor.stripColor(player(name).getOpenInventory().getTopInventory().getName());
    }

    /** Whether the player received a message holding the text, colours stripped. */
    static boolean got(String name, String text) {
        return player(name).received.stream().anyMatch(m -> ChatColor.stripColor(m).contains(text));
    }

    /** Ticks until the condition holds, waiting for the async work between ticks; fails after five seconds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // Checked before any tick, so a condition that already holds returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            server.tick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Thread.sleep has cleared the interrupt flag by now; it is rethrown unchecked
                // since await declares no exception.
                throw new IllegalStateException(e);
            }
        }
    }
}
