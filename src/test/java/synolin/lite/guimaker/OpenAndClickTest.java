/*
 * Builds GUIs directly in code, registers them in GUIMakerAPI.GUIS, and has scripted players open
 * them by command and click their slots. act and exec build actions and executors with one action.
 * gui makes a 9-slot GUI opened by its own name, and use and press open a GUI, click a slot and
 * wait for the outcome. conditions puts six executors on slots 0-5, each with one condition that
 * can fail and an onFailed executor that sends "no i". The tests cover command matching,
 * placeholders, config options, each action type, click filters, failing and passing conditions,
 * and the confirm screen.
 */
package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static synolin.lite.guimaker.executors.ActionType.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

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
import synolin.lite.guimaker.hooks.EssentialsHook;

/** Opening GUIs by their commands and clicking their slots: actions, conditions, confirmation. */
class OpenAndClickTest extends ServerTest {

    /**
     * Only the type and content are set. Every other field, such as clickType, keeps the Action
     * default.
     */
    static Action act(ActionType type, String content) {
        Action a = new Action();
        a.type = type;
        a.content = content;
        return a;
    }

    /**
     * The executor keeps its default fields and gets a single action.
     */
    static Executor exec(ActionType type, String content) {
        Executor x = new Executor();
        x.actions.add(act(type, content));
        return x;
    }

    /** A 9-slot GUI opened by /NAME, the i-th executor on slot i. */
    static GUIHolder gui(String name, Executor... slots) {
        GUIHolder g = new GUIHolder(name, 9);
        g.commands.add(name);
        for (int i = 0; i < slots.length; i++) {
            // Each slot gets a mutable list, so tests and the editor can add executors to it
            // later.
            g.executors.put(i, new ArrayList<>(Arrays.asList(slots[i])));
        }
        // The GUI is added straight to the registry. It exists only in memory until something
        // saves it.
        GUIMakerAPI.GUIS.add(g);
        return g;
    }

    /** Clicks a slot ("3" or "3 RIGHT"), ticks until done, then until the GUI takes clicks again. */
    static void press(String player, String slot, BooleanSupplier done) {
        run("click " + player + " " + slot);
        await(done);
        // The empty commands let the server run on after the outcome, so the next click is not
        // sent too early.
        run("", "", "", "", "");
    }

    static void use(String player, String gui, String slot, BooleanSupplier done) {
        run("chat " + player + " /" + gui);
        press(player, slot, done);
    }

    static long count(String player, String text) {
        // Colour codes are stripped before matching, so a coloured message still counts. count is
        // used to tell a repeat from a first message.
        return player(player).received.stream().filter(m -> ChatColor.stripColor(m).contains(text)).count();
    }

    static int emeralds(String player) {
        int n = 0;
        for (ItemStack i : player(player).getInventory().getContents()) {
            // Amounts are summed over every stack, since the emeralds may be split across slots.
            n += i != null && i.getType() == Material.EMERALD ? i.getAmount() : 0;
        }
        return n;
    }

    /** Slots 0-5: a permission, a cooldown, a VAULT price, an ESSENTIALS price, 2 emeralds taken, 2 kept. */
    static Executor[] conditions(String gui) {
        Executor[] x = new Executor[6];
        for (int i = 0; i < x.length; i++) {
            x[i] = exec(TEXT, "ok " + i);
            x[i].onFailed.add(exec(TEXT, "no " + i));
        }
        x[0].permission = "vip.buy";
        // The delay is 3,600,000 ms, which is one hour. After a first successful click, the next
        // one fails with a wait of just under an hour.
        x[1].delay = 3_600_000;
        x[2].prices.put(GUIMakerAPI.getEconomy("VAULT"), 20.0);
        x[3].prices.put(GUIMakerAPI.getEconomy("ESSENTIALS"), 40.1);
        x[4].requiredItems.add(new ItemStack(Material.EMERALD, 2));
        x[5].requiredItems.add(new ItemStack(Material.EMERALD, 2));
        // Slot 5 checks for two emeralds but does not take them.
        x[5].takeRequiredItems = false;
        gui(gui, x);
        return x;
    }

    @Test
    void opensOnItsWholeCommandFollowedByAnything() {
        // The extra command "shop buy" only matches when both of its words are typed. "/shop
        // other" and "/shop" leave the player's own Crafting view open, while "/shop buy now"
        // opens the GUI even with a trailing word.
        gui("store").commands.add("shop buy");
        run("join Dan");
        for (String typed : new String[] {"/shop other", "/shop"}) {
            run("chat Dan " + typed);
            assertEquals("Crafting", title("Dan"), typed);
        }
        run("chat Dan /shop buy now");
        assertEquals("store", title("Dan"));
    }

    @Test
    void placeholdersFillItemNamesForEachViewer() {
        GUIHolder g = gui("ph");
        // Both placeholder styles are filled using the player viewing the GUI. Each of the two
        // viewers sees their own name twice in the same slot.
        g.usePlaceholder = true;
        g.items.put(0, new ItemStack[] {Util.create(UMaterial.PAPER, "{playername} %player_name%")});
        g.recreateInventory();
        run("join Eve", "join Fay", "chat Eve /ph", "chat Fay /ph");
        for (String p : new String[] {"Eve", "Fay"}) {
            ItemStack item = player(p).getOpenInventory().getTopInventory().getItem(0);
            assertEquals(p + " " + p, item.getItemMeta().getDisplayName());
        }
    }

    @Test
    void configIgnoresArgumentsAndGuardsGuiPermission() throws Exception {
        Path config = data("config.yml").toPath();
        // The config bytes are saved here. The finally block writes them back and reloads, so
        // later tests see the original settings.
        byte[] saved = Files.readAllBytes(config);
        try {
            Files.write(config, new String(saved, StandardCharsets.UTF_8).replace("ignore-arguments: false", "ignore-arguments: true")
                    .replace("enable: false", "enable: true").getBytes(StandardCharsets.UTF_8));
            run("gui reload");
            // With arguments ignored, "/vip other" matches the command "vip buy". The GUI
            // permission check then refuses the player until guimaker.gui.lounge is granted.
            gui("lounge").commands.add("vip buy");
            run("join Ivy", "chat Ivy /vip other");
            assertEquals("Crafting", title("Ivy"));
            assertTrue(got("Ivy", "You need the permission guimaker.gui.lounge to open this GUI."));
            run("perm Ivy guimaker.gui.lounge", "chat Ivy /vip other");
            assertEquals("lounge", title("Ivy"));
        } finally {
            Files.write(config, saved);
            run("gui reload");
        }
    }

    @Test
    void eachActionTypeRuns() {
        Executor text = exec(TEXT, "plain {playername}");
        text.actions.add(act(TEXT, "$center:Hi"));
        Executor broadcastAndLog = exec(BROADCAST, "news");
        broadcastAndLog.actions.add(act(LOG, "logged"));
        // Slot i runs the i-th executor listed. The executor on slot 2 runs as op while the player
        // stays non-op. The COMMAND on slot 3 needs op, which is why op is granted first.
        gui("acts", exec(CONSOLE, "gui create made_{playername}"), text, exec(AS_OP_COMMAND, "gui create opmade"),
                exec(COMMAND, "gui"), exec(CHAT, "hello all"), exec(OPEN_GUI, "target"), exec(OPEN_GUI, "nowhere"),
                exec(BUNGEECORD_MESSAGE, "Connect \"lobby one\""), broadcastAndLog);
        gui("target");
        run("join Ann", "join Bo");
        use("Ann", "acts", "0", () -> GUIMakerAPI.getGUI("made_Ann") != null);
        // The $center: prefix sends Hi padded with leading spaces only.
        use("Ann", "acts", "1", () -> got("Ann", "plain Ann") && player("Ann").received.stream().anyMatch(m -> m.matches(" +Hi")));
        use("Ann", "acts", "2", () -> GUIMakerAPI.getGUI("opmade") != null);
        assertFalse(player("Ann").isOp());
        run("op Ann");
        use("Ann", "acts", "3", () -> got("Ann", "GUIMakerRevolution v"));
        use("Ann", "acts", "4", () -> got("Bo", "<Ann> hello all"));
        use("Ann", "acts", "5", () -> title("Ann").equals("target"));
        use("Ann", "acts", "6", () -> got("Ann", "GUI not found 'nowhere'"));
        // The plugin message is split into words, with the quoted part kept as one argument:
        // Connect and "lobby one".
        use("Ann", "acts", "7", () -> player("Ann").pluginMessages.contains(Arrays.asList("Connect", "lobby one")));
        // BROADCAST reaches both players, and LOG reaches the console.
        use("Ann", "acts", "8", () -> got("Ann", "news") && got("Bo", "news") && server.getConsoleSender().received.contains("logged"));
    }

    @Test
    void clickTypeFiltersActionsInteractionAndInventoryMovementAndCloseOnClickClosesTheView() {
        Executor stay = exec(TEXT, "any click");
        stay.closeOnClick = false;
        stay.cancelInteraction = false;
        Action right = act(TEXT, "right click");
        right.clickType = ClickType.RIGHT;
        stay.actions.add(right);
        GUIHolder g = gui("filt", stay, exec(TEXT, "closing"));
        g.getInventory().setItem(0, new ItemStack(Material.PAPER));
        run("join Hal", "chat Hal /filt");
        CountDownLatch eventOver = new CountDownLatch(1); // the GUI's own thread takes the click after its event is over
        // The task given to joinThread waits on the latch. press's first check opens the latch, so
        // the GUI thread cannot handle the click until the click event has returned.
        g.joinThread(() -> assertDoesNotThrow(() -> eventOver.await()));
        press("Hal", "0", () -> {
            eventOver.countDown();
            return got("Hal", "any click");
        });
        assertFalse(got("Hal", "right click"));
        assertEquals("filt", title("Hal"));
        // Because interaction is not cancelled, the paper in slot 0 ends up on the cursor.
        assertEquals(new ItemStack(Material.PAPER), player("Hal").getItemOnCursor()); // the interaction is not cancelled
        press("Hal", "0 RIGHT", () -> got("Hal", "right click"));
        run("give Hal EMERALD", "click Hal 9", "click Hal 9 SHIFT_LEFT"); // the own slot's item is taken, a shift-click not
        g.allowPlayerInventoryMovement = false;
        // With movement off, this click on slot 9 would put the emerald back. It stays on the
        // cursor, so the click was cancelled.
        run("click Hal 9");
        assertEquals(new ItemStack(Material.EMERALD), player("Hal").getItemOnCursor());
        // The second executor keeps closeOnClick at its default. Its click closes the GUI and
        // returns the player to the Crafting view.
        press("Hal", "1", () -> got("Hal", "closing"));
        assertEquals("Crafting", title("Hal"));
    }

    @Test
    void failedConditionsStopActionsWithFilledMessageOrNone() {
        Executor[] x = conditions("cond");
        // The player has 15, which is too little for both prices.
        run("join Gil", "balance Gil 15");
        Set<Thread> threads = ConcurrentHashMap.newKeySet();
        x[3].prices.clear();
        // This economy wraps the one for ESSENTIALS and records every thread that reads a balance.
        x[3].prices.put(new EssentialsHook() {
            public double getBalance(Player p) {
                threads.add(Thread.currentThread());
                return super.getBalance(p);
            }
        }, 40.1);
        // A first click on slot 1 passes and starts the hour cooldown, so the loop's later click
        // on slot 1 fails.
        use("Gil", "cond", "1", () -> got("Gil", "ok 1"));
        // The shortfalls are 20.0 - 15.0 = 5.0 and 40.1 - 15.0 = 25.1.
        String[] messages = {"You need the permission vip.buy to do this.", "Please wait 59 minutes",
                "This costs 20.0 Dollars. You have 15.0, you need 5.0 more.",
                "This costs 40.1 Dollars. You have 15.0, you need 25.1 more.", "You need 2 x Emerald to do this."};
        for (int i = 0; i < messages.length; i++) {
            String no = "no " + i;
            use("Gil", "cond", "" + i, () -> got("Gil", no));
            assertTrue(got("Gil", messages[i]), messages[i]);
        }
        // The only "ok" message is the one that started the cooldown.
        assertEquals(1, count("Gil", "ok "));
        assertEquals(Collections.singleton(GUIMakerAPI.bukkitThread), threads); // checked on the main thread
        int received = player("Gil").received.size();
        // A message of none suppresses the failure text. The onFailed "no i" lines still arrive,
        // so five clicks add exactly five messages.
        x[0].permissionMessage = x[1].delayMessage = x[2].economyMessage = x[3].economyMessage = x[4].itemMessage = "none";
        for (int i = 0; i < messages.length; i++) {
            String no = "no " + i;
            // Each "no i" was already received once, so the wait is for a second copy.
            use("Gil", "cond", "" + i, () -> count("Gil", no) == 2);
        }
        assertEquals(received + messages.length, player("Gil").received.size());
    }

    @Test
    void passedConditionsTakePriceAndRequiredItemsUnlessKept() {
        conditions("paid");
        // The player starts with the permission, a balance of 25 and 3 emeralds.
        run("join Kim", "perm Kim vip.buy", "balance Kim 25", "give Kim EMERALD 3");
        use("Kim", "paid", "0", () -> got("Kim", "ok 0"));
        use("Kim", "paid", "2", () -> got("Kim", "ok 2"));
        // The VAULT price of 20 leaves 25 - 20 = 5.0.
        assertEquals(5.0, GUIMakerAPI.getEconomy("VAULT").getBalance(player("Kim")));
        run("balance Kim 40.1");
        use("Kim", "paid", "3", () -> got("Kim", "ok 3"));
        assertEquals(0.0, GUIMakerAPI.getEconomy("ESSENTIALS").getBalance(player("Kim")));
        use("Kim", "paid", "4", () -> got("Kim", "ok 4"));
        // Slot 4 takes 2 of the 3 emeralds. After one more is given, slot 5 checks for 2 and keeps
        // them.
        assertEquals(1, emeralds("Kim"));
        run("give Kim EMERALD 1");
        use("Kim", "paid", "5", () -> got("Kim", "ok 5"));
        assertEquals(2, emeralds("Kim"));
    }

    @Test
    void confirmationNoGoesBackAndYesRuns() {
        Executor buy = exec(TEXT, "bought");
        // The click opens a confirm screen titled with the executor's confirm message. Slot 15
        // returns to the GUI without running anything, and slot 11 runs the actions.
        buy.requiresConfirmation = true;
        buy.confirmMessage = "Buy it?";
        gui("conf", buy);
        run("join Lea", "chat Lea /conf");
        press("Lea", "0", () -> title("Lea").equals("Buy it?"));
        press("Lea", "15", () -> title("Lea").equals("conf"));
        press("Lea", "0", () -> title("Lea").equals("Buy it?"));
        press("Lea", "11", () -> got("Lea", "bought"));
        assertEquals(1, count("Lea", "bought"));
        int[] answers = {0};
        // The confirm screen is opened directly with a callback that counts answers. Two quick
        // clicks on slot 11 call it only once.
        Confirmer.confirm(player("Lea"), yes -> answers[0]++);
        run("click Lea 11", "click Lea 11");
        assertEquals(1, answers[0]);
    }
}
