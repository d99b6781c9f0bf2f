/*
 * Contract for filling one player's values into a text string.
 */
package synolin.lite.guimaker;

import org.bukkit.entity.Player;

public interface PlaceholderService {
    String replace(Player player, String s);
}
