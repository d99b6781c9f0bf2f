/*
 * Lets a player pick one constant of any enum type from a paged inventory menu, then passes the
 * clicked constant to the callback.
 */
package synolin.lite.guimaker.editor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

import synolin.lite.guimaker.Describable;
import synolin.lite.guimaker.UMaterial;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.guis.PagedGUI;

public class EnumSelector {
	public static <T extends Enum<T>> void select(Player p, Class<T> cl, UMaterial icon, Consumer<T> e) {
		List<PagedGUI.ItemHolder> holder = new ArrayList<>();
		for (T n : cl.getEnumConstants()) {
			// Describable constants also show their describe() text on the item, while others show
			// only their toString() name.
			if (n instanceof Describable) {
				holder.add(new PagedGUI.ItemHolder(Util.create(icon, n.toString(), ((Describable) n).describe()),
						ex -> {
							e.accept(n);
						}));
			} else {
				holder.add(new PagedGUI.ItemHolder(Util.create(icon, n.toString()), ex -> {
					e.accept(n);
				}));
			}
		}
		// The menu is titled with the enum's simple class name and opens at page index 0.
		new PagedGUI("&1" + cl.getSimpleName()).open(p, holder, 0);
	}
}
