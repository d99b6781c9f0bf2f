/*
 * Collects one line of chat as the answer to a question for each player. ask stores a callback for
 * the player and shows the question between two divider lines. The next chat message from that
 * player is handed to the callback and cancelled. Leaving the server drops any pending request.
 */
package synolin.lite.guimaker;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class InputRequest implements Listener {

  /**
   * Concurrent map, since the chat event that reads it fires off the main thread.
   */
  public static Map<Player, Consumer<String>> INPUT = new ConcurrentHashMap<>();

  private static final List<String> line = Chat.centers(Arrays.asList("&7&m                                                             &7"), null);

  private static final String fullLine = "         §7§m                                                             §7";

  public static void main(String[] args) {
    System.out.println(line);
  }

  /**
   * A new request replaces any earlier one still pending for the same player. The question is
   * split into words and centred by Chat, then sent line by line in yellow.
   */
  public static void ask(Player p, String question, Consumer<String> con) {
    INPUT.put(p, con);
    p.sendMessage(fullLine);
    for (String s : Chat.centers(Chat.words(question), null)) {
      p.sendMessage(ChatColor.YELLOW + s);
    }
    p.sendMessage(fullLine);
  }

  /**
   * Runs at the lowest priority, so it sees the message before other listeners. Removing the entry
   * makes each request answer exactly one message. The consumer runs on the async chat thread. If
   * it throws, setCancelled is skipped and the message is still sent to chat.
   */
  @EventHandler(priority = EventPriority.LOWEST)
  public void chat(AsyncPlayerChatEvent e) {
    try {
      Consumer<String> get = INPUT.remove(e.getPlayer());
      if (get == null) return;
      get.accept(e.getMessage());
      e.setCancelled(true);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @EventHandler(priority = EventPriority.HIGHEST)
  public void quit(PlayerQuitEvent e) {
    try {
      INPUT.remove(e.getPlayer());
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
