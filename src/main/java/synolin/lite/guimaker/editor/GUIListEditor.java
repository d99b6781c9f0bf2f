/*
 * Shows each registered GUI as a chest item in a paged menu, where left click previews it and
 * right click opens the editor with a callback that reopens this list.
 */
package synolin.lite.guimaker.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.entity.Player;

import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.UMaterial;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.guis.GUIHolder;
import synolin.lite.guimaker.guis.PagedGUI;

public class GUIListEditor {
	public static void open(Player p) {
		PagedGUI gui = new PagedGUI("&1GUI List (%s/%s)");
		List<PagedGUI.ItemHolder> holders = new ArrayList<>();
		// Loops over a copy of the GUI list, so changes made to the list during the loop do not
		// break it.
		for (GUIHolder g : new ArrayList<>(GUIMakerAPI.GUIS)) {
			holders.add(new PagedGUI.ItemHolder(
					Util.create(UMaterial.CHEST, "&a"+g.name,
							Util.append(Arrays.asList("&7Left Click to Preview",
									"&7Right Click to Edit","&dCommands: "), new ArrayList(g.commands))),
					e -> {
						// Right click is checked before left click, so a click reporting both goes
						// to the editor.
						if (e.isRightClick()) {
							GUIEditor.broadcastEdit(p, g);
							GUIEditor.open(p, g, () -> open(p));
						} else if (e.isLeftClick()) {
							g.preview(p);
						}
					}));
		}
		gui.open(p, holders, 0);
	}
}
