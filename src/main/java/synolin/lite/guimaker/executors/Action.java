/*
 * Holds one serializable click action: its content text, an action type and an optional click
 * type. dispatch fills placeholders in the content for the player and runs the type through a
 * Bukkit task on the server thread. toLore appends a readable description to the caller's lore
 * list and returns it.
 */
package synolin.lite.guimaker.executors;

import java.io.Serializable;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.lite.guimaker.GUIMakerAPI;

public class Action implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content = "";
	public ActionType type = ActionType.NOTHING;
	public ClickType clickType;
	public void dispatch(Player p) {
		if (type != null) {
			new BukkitRunnable() {
				@Override
				public void run() {
					type.execute(p, GUIMakerAPI.placeholder(p, content));
				}
			}.runTask(GUIMakerAPI.getPlugin());
		}
	}
	public List<String> toLore(List<String> lore, String prefix) {
		lore.add(prefix + "Content: \""+content+"\"");
		lore.add(prefix + "Action Type: "+type);
		if (clickType != null) lore.add(prefix + "Click Type: "+clickType);
		return lore;
	}
}
