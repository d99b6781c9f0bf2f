/*
 * Substitutes fixed brace tokens in a string with the given player's display name, name, world,
 * health, game mode, food, experience and level, then passes the result through Util.color.
 */
package synolin.lite.guimaker;

import org.bukkit.entity.Player;

public class InternalPlaceholder implements PlaceholderService {
    @Override
    public String replace(Player p, String s) {
        // Null text is returned as null without reading the player.
        if (s != null) {
            s = s.replace("{playerdisplayname}", p.getDisplayName() + "")
                    .replace("{playername}", p.getName())
                    .replace("{playerworldname}", p.getWorld().getName())
                    .replace("{playerhealth}", p.getHealth() + "")
                    .replace("{playergamemode}", Util.capitalizeFully(p.getGameMode().name()))
                    .replace("{playerfoodlevel}", p.getFoodLevel() + "")
                    .replace("{playerexp}", p.getExp() + "")
                    .replace("{playerexptolevel}", p.getExpToLevel() + "")
                    .replace("{playerlevel}", p.getLevel() + "");
            s = Util.color(s);
        }
        return s;
    }
}
