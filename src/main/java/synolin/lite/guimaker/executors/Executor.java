/*
 * Runs a configurable click response for a GUI slot, checking permission, per-player cooldown,
 * balances and required items before charging the player and running its actions. dispatch is the
 * entry point: it sets the event's cancellation, optionally asks for confirmation, then hands off
 * to dispatchAnyway. dispatchAnyway closes the inventory and schedules dispatchSynchronously on
 * the server task scheduler, reporting its boolean result to the caller's indicator. The cooldowns
 * map is shared across calls and players and is both read and pruned by getCooldown. toLore
 * renders the same settings as coloured item lore.
 */
package synolin.lite.guimaker.executors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

import synolin.lite.guimaker.Confirmer;
import synolin.lite.guimaker.EconomyService;
import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.guis.GUIHolder;

public class Executor {

	/**
	 * Shared counter for all executors; each constructor call takes the current value and advances
	 * it, so the first executor gets 0.
	 */
	private static int globalId = 0;
	public int id;
	public Executor() {
		id = globalId ++;
	}
	/**
	 * Maps a player's UUID to the time in milliseconds of their last successful dispatch, compared
	 * against delay.
	 */
	public Map<UUID, Long> cooldowns = new ConcurrentHashMap<>();
	public boolean requiresConfirmation;
	public final Map<EconomyService, Double> prices = new HashMap<>();
	public final Set<ItemStack> requiredItems = new HashSet<>();
	public boolean takeRequiredItems = true;
	public String permission;
	public String permissionMessage;
	public String economyMessage;
	public String itemMessage;
	public String delayMessage;
	public String confirmMessage;
	public boolean closeOnClick = true;
	public boolean cancelInteraction = true;
	public long delay;
	public final List<Action> actions = new ArrayList<>();
	public final List<Executor> onSuccess = new ArrayList<>();
	public final List<Executor> onFailed = new ArrayList<>();
	
	/**
	 * To colored lore
	 * 
	 * @param color color
	 * @return colored lore
	 */
	public List<String> toLore(String color) {
		ArrayList<String> lore = new ArrayList<>();
		lore.add(color + "Global ID: " + id);
		if (!prices.isEmpty()) {
			lore.add(color + "Price:");
			for (Entry<EconomyService, Double> d : prices.entrySet()) {
				lore.add(color + "    ■ " + d.getKey().name() + ": " + d.getValue());
			}
		}
		if (!requiredItems.isEmpty()) {
			lore.add(color + "Required Items: ");
			// The required items are copied into an array because Util.describe takes an array
			// rather than a set.
			for (String s : Util.describe(requiredItems.toArray(new ItemStack[requiredItems.size()]), 5)) {
				lore.add(color + s);
			}
		}
		if (permission != null) {
			lore.add(color + "Permission: " + permission);
		}
		if (permissionMessage != null) {
			// These getters are reached only when the field is non-null, so they print the field
			// itself rather than the default.
			lore.add(color + "Permission Message: " + getPermissionMessage());
		}
		if (economyMessage != null) {
			lore.add(color + "Economy Message: " + getEconomyMessage());
		}
		if (itemMessage != null) {
			lore.add(color + "Item Message: " + getItemMessage());
		}
		if (delayMessage != null) {
			lore.add(color + "Delay Message: " + getDelayMessage());
		}
		if (confirmMessage != null) {
			lore.add(color + "Confirm Message: " + confirmMessage);
		}
		for (Action a : actions) {
			// Each action appends its own lines, indented one level deeper than the executor's
			// lines.
			a.toLore(lore, color +"    ");
		}
		if (!onSuccess.isEmpty()) {
			lore.add(color + "On Success: " + onSuccess.size() + " executors");
		}
		if (!onFailed.isEmpty()) {
			lore.add(color + "On Failed: " + onFailed.size() + " executors");
		}
		if (takeRequiredItems) {
			lore.add(color + "\ufffd? Take Required Items");
		}
		if (closeOnClick) {
			lore.add(color + "\ufffd? Close On Click");
		}
		if (cancelInteraction) {
			lore.add(color + "\ufffd? Cancel Interaction");
		}
		if (requiresConfirmation) {
			lore.add(color + "\ufffd? Requires Confirmation");
		}
		Util.replaceColor(lore);
		return lore;
	}
	
	/**
	 * Dispatch a click event
	 * 
	 * @param e click event
	 * @param p clicker
	 * @param back inventory
	 * @param indicator is successfully executed?
	 */
	public void dispatch(InventoryClickEvent e, Player p, GUIHolder back, Consumer<Boolean> indicator) {
		// The event's cancellation is set before any confirmation or check, so it applies whether
		// or not the executor later succeeds.
		e.setCancelled(cancelInteraction);
		if (requiresConfirmation) {
			// On either answer the previous GUI is reopened; only a positive answer goes on to run
			// the executor.
			Confirmer.confirm(p, c -> {
				if (c) {
					back.open(p);
					dispatchAnyway(e, back, p, true, indicator);
				} else {
					back.open(p);
				}
			}, confirmMessage);
		} else {
			dispatchAnyway(e, back, p, true, indicator);
		}
	}
	
	/**
	 * To standard lore
	 * 
	 * @return standard lore
	 */
	public List<String> toLore() {
		return toLore("&7");
	}
	
	/**
	 * Get permission message
	 * 
	 * @return permission message
	 */
	public String getPermissionMessage() {
		if (permissionMessage != null) {
			return permissionMessage;
		}
		return GUIMakerAPI.getDefaultPermissionMessage();
	}
	
	/**
	 * Get economy message
	 * 
	 * @return economy message
	 */
	public String getEconomyMessage() {
		if (economyMessage != null) {
			return economyMessage;
		}
		return GUIMakerAPI.getDefaultEconomyMessage();
	}

	/**
	 * Get item message
	 * @return item message
	 */
	public String getItemMessage() {
		if (itemMessage != null) {
			return itemMessage;
		}
		return GUIMakerAPI.getDefaultItemMessage();
	}

	/**
	 * Get delay message
	 * 
	 * @return delay message
	 */
	public String getDelayMessage() {
		if (delayMessage != null) {
			return delayMessage;
		}
		return GUIMakerAPI.getDefaultDelayMessage();
	}

	/**
	 * Get confirm message
	 * 
	 * @return confirm message
	 */
	public String getConfirmTitle() {
		// Unlike the other message getters, the fallback here comes from Confirmer rather than
		// GUIMakerAPI.
		if (confirmMessage == null) {
			return Confirmer.getDefaultTitle();
		}
		return confirmMessage;
	}

	/**
	 * Get cooldown
	 * 
	 * @param p player
	 * @return cooldown
	 */
	public Long getCooldown(Player p) {
		// Expired entries for every player are removed before the lookup, e.g. with delay 5000 an
		// entry stamped at 1000 is dropped once the clock passes 6000.
		for (Entry<UUID, Long> l : cooldowns.entrySet()) {
			Long x = l.getValue();
			if (x != null && System.currentTimeMillis() - x > delay) {
				cooldowns.remove(l.getKey());
			}
		}
		// Returns null when the player has no cooldown still in force.
		return cooldowns.get(p.getUniqueId());
	}

	/**
	 * Dispatch a click event synchronously
	 * 
	 * @param e     click event
	 * @param p     clicker
	 * @param g     inventory
	 * @return is successfully executed?
	 */
	public boolean dispatchSynchronously(InventoryClickEvent e, GUIHolder g, Player p, boolean sendMessage) {
		try {
			if (permission != null && !p.hasPermission(permission)) {
				String msg = Util.color(getPermissionMessage());
				// A message equal to "none" after colouring suppresses it, as does sendMessage
				// being false.
				if (msg != null && sendMessage && !msg.equals("none")) {
					p.sendMessage(GUIMakerAPI.placeholder(p, msg.replace("{permission}", permission)));
				}
				return false;
			}
			// With delay 0 or less no cooldown is checked, though a timestamp is still recorded on
			// success.
			if (delay > 0) {
				Long del = getCooldown(p);
				if (del != null && System.currentTimeMillis() - del <= delay) {
					String msg = Util.color(getDelayMessage());
					if (msg != null && sendMessage && !msg.equals("none")) {
						// The remaining time is delay minus elapsed; with delay 5000 and 2000 ms
						// elapsed, 3000 ms is passed to Util.time.
						p.sendMessage(GUIMakerAPI.placeholder(p, msg.replace("{time}", Util.time(delay - (System.currentTimeMillis() - del)))));
					}
					return false;
				}
			}
			for (Entry<EconomyService, Double> d : prices.entrySet()) {
				double balance = d.getKey().getBalance(p);
				double required = d.getValue();
				// The first service the player cannot afford stops the dispatch; with balance 30
				// and price 100, {required} becomes 70.0, {cost} 100.0 and {balance} 30.0.
				if (balance < required) {
					String msg = Util.color(getEconomyMessage());
					if (msg != null && sendMessage && !msg.equals("none")) {
						p.sendMessage(GUIMakerAPI.placeholder(p, msg.replace("{currency}", d.getKey().getCurrencyName())
								.replace("{required}", (required - balance) + "")
								.replace("{cost}", required + "")
								.replace("{balance}", balance + "")
								));
					}
					return false;
				}
			}
			for (ItemStack i : requiredItems) {
				if (!g.hasItem(p, i)) {
					String msg = Util.color(getItemMessage());
					if (msg != null && sendMessage && !msg.equals("none")) {
						p.sendMessage(GUIMakerAPI.placeholder(p, msg.replace("{amount}", i.getAmount() + "")
								.replace("{item}", Util.capitalizeMaterial(i.getType()))));
					}
					return false;
				}
			}
			// Items and money are taken only after every check has passed, so a failed check
			// leaves the player's items and balances untouched.
			if (takeRequiredItems) {
				for (ItemStack i : requiredItems) {
					g.removeItem(p, i);
				}
			}
			for (Entry<EconomyService, Double> d : prices.entrySet()) {
				d.getKey().withdraw(p, d.getValue());
			}
			
			// The cooldown starts before the actions run, so it is recorded even if an action then
			// fails.
			cooldowns.put(p.getUniqueId(), System.currentTimeMillis());
			for (Action a : actions) {
				// An action with no click type, or a dispatch without an event, runs for any
				// click; otherwise it runs only when the click type matches.
				if (a.clickType != null && e != null && a.clickType != e.getClick()) {
					continue;
				}
				a.dispatch(p);
			}
			
			return true;
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		}
	}

	/**
	 * Dispatch a click event anyway (ignore some conditions)
	 * @param c click event
	 * @param g inventory
	 * @param p clicker
	 * @param sendMessage send message?
	 * @param indicator is successfully executed?
	 */
	public void dispatchAnyway(InventoryClickEvent c, GUIHolder g, Player p, boolean sendMessage, Consumer<Boolean> indicator) {
		if (closeOnClick) {
			// The inventory is closed at once, before the checks, so it closes even when the
			// dispatch later fails.
			p.closeInventory();
		}
		// The checks and actions are scheduled with runTask on the plugin's scheduler instead of
		// running inside this call, and the indicator receives their result when that task runs.
		new BukkitRunnable() {
			@Override
			public void run() {
				indicator.accept(dispatchSynchronously(c, g, p, sendMessage));
			}
		}.runTask(GUIMakerAPI.getPlugin());
	}
}
