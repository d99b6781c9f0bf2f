/*
 * Fills in PlaceholderAPI placeholders in text for a given player, serving as the plugin's
 * PlaceholderService.
 */
package synolin.lite.guimaker.hooks;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

import synolin.lite.guimaker.PlaceholderService;

public class PlaceholderAPIHook implements PlaceholderService
{

    @Override
    public String replace(Player player, String text)
    {
        return PlaceholderAPI.setPlaceholders(player, text);
    }
}
