/*
 * Builds the chest menus for editing a GUI holder's animated title frames. editTitle shows a
 * summary of the frames, the refresh rate and a link to the frame list. editTitles lists every
 * frame in a paged menu, where clicks reorder, delete, edit or add frames in h.titles and mark the
 * holder as having unsaved changes. Handlers reopen the menu they came from after a chat reply or
 * change, so the view is rebuilt from the current list. checkMarquee expands a
 * '$marquee:<size>:<text>' reply into a run of scrolling frames.
 */
package synolin.lite.guimaker.editor;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

import synolin.lite.guimaker.Confirmer;
import synolin.lite.guimaker.InputRequest;
import synolin.lite.guimaker.Marquee;
import synolin.lite.guimaker.UMaterial;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.guis.GUIHolder;
import synolin.lite.guimaker.guis.PagedGUI;
import synolin.lite.guimaker.guis.PluginInventory;

public class TitleEditor {
	public static void editTitle(Player p, GUIHolder h, Runnable back) {
		PluginInventory inv = new PluginInventory(9, "&1Edit Title Animation - "+h.name);
		// frames
		List<String> titles = new ArrayList<>();
		// Only the first 15 frames go into the chest's lore; with 20 frames, 15 are listed and
		// rest becomes 5 for the summary line.
		int max = 0;
		int rest = 0;
		for (String s : h.titles) {
			if (max >= 15) {
				rest++;
				continue;
			}
			titles.add("&8"+s);
			max++;
		}
		if (rest > 0) {
			titles.add("&e&o ... and "+rest+" more ...");
		}
		inv.put(1, Util.create(UMaterial.CHEST, "&aTitles:", titles));
		// refresh rate
		inv.put(3, Util.create(UMaterial.CLOCK,"&aEdit Refresh Rate","&7Current: &b"+h.titleRefreshRate+(h.titleRefreshRate==0? " &c[DISABLED]" : " &8("+(h.titleRefreshRate/20.0)+" seconds)")), e -> {
			p.closeInventory();
			// A non-numeric reply still sets the unsaved flag but keeps the old rate, because
			// parseLong throws before the assignment.
			InputRequest.ask(p, "Change refresh rate in ticks (20 ticks = 1 second). Current ticks: "+h.titleRefreshRate+". Type 'cancel' to cancel this action. Use '0' to disable this.", con ->{
				if (!con.equals("cancel")) {
					h.hasUnsavedChanges = true;
					try {
						h.titleRefreshRate = Long.parseLong(con);
						p.sendMessage(Util.PREFIX + h.name + " title inventory refresh rate changed to "+con);
						h.updateRefreshRate();
					} catch (NumberFormatException nfe) {
						p.sendMessage(Util.PREFIX + Util.color("&cInput a number! Not a text!"));
					}
				} else {
					p.sendMessage(Util.PREFIX + "Cancelled");
				}
				editTitle(p,h, back);
			});
		});
		// edit title
		inv.put(5, Util.create(UMaterial.BOOK, "&aEdit Title Frames"), e -> {
			editTitles(p, h, () -> editTitle(p,h, back));
		});
		// back
		inv.put(7, Util.BACK_ARROW, e -> back.run());
		p.openInventory(inv.getInventory());
	}
	/**
	 * Returns null for plain text. For '$marquee:5:Hello' it drops the 9-character prefix, reads
	 * width 5 and calls next once per visible character, giving 5 frames. A missing second colon,
	 * a non-numeric width or empty text also gives null, since the exception is caught.
	 */
	public static List<String> checkMarquee(String text) {
		text = Util.color(text);
		if (text.startsWith("$marquee:")) {
			text = text.substring(9);
			int size = 0;
			try {
				String[] parts = text.split(":", 2);
				size = Integer.parseInt(parts[0]);
				text = parts[1];
				if (text.isEmpty()) return null;
			} catch (Exception e) {
				return null;
			}
			List<String> marquee = new ArrayList<>();
			Marquee marq = new Marquee(text, size);
			for (int i = 0; i < ChatColor.stripColor(text).length(); i++) {
				marquee.add(marq.next());
			}
			return marquee;
		}
		return null;
	}
	public static void editTitles(Player p, GUIHolder h, Runnable back) {
		h.recreateInventory(); // the GUI opens with the frames as they are now
		List<PagedGUI.ItemHolder> holders = new ArrayList<>();
		holders.add(new PagedGUI.ItemHolder(Util.BACK_ARROW, e -> back.run()));
		if (h.titles.size() > 0) {
			holders.add(new PagedGUI.ItemHolder(Util.create(UMaterial.LAVA_BUCKET,"&c&lCLEAR TITLES","&7Remove all titles."), e -> {
				Confirmer.confirm(p, confirmed -> {
					if (confirmed) {
						h.titles.clear();
						h.hasUnsavedChanges = true;
					}
					editTitles(p,h,back);
				});
			}));
		}
		int index = 0;
		// Loops over a copy and captures idx per frame, so each handler acts on the position the
		// frame had when this menu was built.
		for (String c : new ArrayList<>(h.titles)) {
			int idx = index;
			holders.add(new PagedGUI.ItemHolder(Util.create(UMaterial.PAPER, "&8"+c, "&3 * Left / Right Click to Move this * ", "&3 * Shift + Right Click to Delete this * ", "&3 * Shift + Left Click to Edit this * "), ex ->{
				if (ex.isShiftClick()) {
					if (ex.isRightClick()) {
						h.titles.remove(idx);
						h.hasUnsavedChanges = true;
						editTitles(p,h,back);
					} else if (ex.isLeftClick()) {
						p.closeInventory();
						InputRequest.ask(p, "Change title text. Current: '"+c.replace("&", "&&")+"'. Type 'cancel' to cancel this action.", con ->{
							con = con.replace("&nbsp", " ");
							if (!con.equals("cancel")) {
								h.hasUnsavedChanges = true;
								List<String> mar = checkMarquee(con);
								if (mar == null) {
									h.titles.set(idx, con);
									p.sendMessage(Util.PREFIX + "Title text changed from '"+c+"' to '"+con+"'.");
								} else {
									// A marquee replaces the single edited frame with all of its
									// generated frames at the same position.
									h.titles.remove(idx);
									h.titles.addAll(idx, mar);
									p.sendMessage(Util.PREFIX + "Changed to marquee: '"+con+"'");
								}
							} else {
								p.sendMessage(Util.PREFIX + "Cancelled.");
							}
							editTitles(p,h,back);
						});
					}
				} else {
					if (ex.isRightClick()) {
						// Right click swaps with the next frame and left click with the previous
						// one, wrapping at the ends; with frames A,B,C, right-clicking C swaps it
						// with index 0, giving C,B,A.
						if (idx+1 < h.titles.size()) {
							h.titles.set(idx, h.titles.get(idx+1));
							h.titles.set(idx+1, c);
						} else {
							h.titles.set(idx, h.titles.get(0));
							h.titles.set(0, c);
						}
					} else if (ex.isLeftClick()) {
						if (idx-1 >= 0) {
							h.titles.set(idx, h.titles.get(idx-1));
							h.titles.set(idx-1, c);
						} else {
							h.titles.set(idx, h.titles.get(h.titles.size()-1));
							h.titles.set(h.titles.size()-1, c);
						}
					}
					h.hasUnsavedChanges = true;
					editTitles(p,h,back);
				}
			}));
			index++;
		}
		holders.add(new PagedGUI.ItemHolder(Util.create(UMaterial.NETHER_STAR,"&a&l+"), e -> {
			// The unsaved flag is set on click, even if the player then types 'cancel'.
			h.hasUnsavedChanges = true;
			p.closeInventory();
			InputRequest.ask(p, "Add new title to title animation frames. Type 'cancel' to cancel this action.", con -> {
				con = con.replace("&nbsp", " ");
				if (!con.equals("cancel")) {
					List<String> mar = checkMarquee(con);
					if (mar == null) {
						h.titles.add(con);
						p.sendMessage(Util.PREFIX + "Added title text '"+con+"'.");
					} else {
						h.titles.addAll(mar);
						p.sendMessage(Util.PREFIX + "Added marquee '"+con+"'.");
					}
				} else {
					p.sendMessage(Util.PREFIX + "Cancelled.");
				}
				editTitles(p,h,back);
			});
		}));
		new PagedGUI("&1Edit Title Animation - "+h.name).open(p, holders, 0);
	}
}
