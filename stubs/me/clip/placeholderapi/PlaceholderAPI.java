/* Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): it knows the placeholder %player_name%. */
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text == null ? null : text.replace("%player_name%", player.getName());
    }
}
