/*
 * Defines the kinds of action a GUI item can run for a player; each constant overrides execute to
 * treat the content string as a console command, message, player command, chat line, GUI name or
 * BungeeCord plugin message, while NOTHING keeps the empty default.
 */
package synolin.lite.guimaker.executors;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import synolin.lite.guimaker.Chat;
import synolin.lite.guimaker.GUIMakerAPI;
import synolin.lite.guimaker.Util;
import synolin.lite.guimaker.guis.GUIHolder;

public enum ActionType {
	NOTHING,
	CONSOLE {
		@Override
		public void execute(Player p, String content) {
			Bukkit.dispatchCommand(Bukkit.getConsoleSender(), content);
		}
	},
	TEXT {
		@Override
		public void execute(Player p, String content) {
			// Text after the eight-character "$center:" prefix is split into words and sent as
			// centred lines; any other content is sent as one coloured message.
			if (content.startsWith("$center:")) {
				for (String s : Chat.centers(Chat.words(content.substring(8)),null)) {
					p.sendMessage(Util.color(s));
				}
			} else p.sendMessage(Util.color(content));
		}
	},
	COMMAND {
		@Override
		public void execute(Player p, String content) {
			p.performCommand(content);
		}
	},
	CHAT {
		@Override
		public void execute(Player p, String content) {
			p.chat(content);
		}
	},
	AS_OP_COMMAND {
		@Override
		public void execute(Player p, String content) {
			// A player who is already op runs the command directly, so their op status is left as
			// it was.
			if (p.isOp()) {
				p.performCommand(content);
			} else {
				try {
					p.setOp(true);
					p.performCommand(content);
				} catch (Throwable t) {
					t.printStackTrace();
				} finally {
					// Runs even when the command throws, so the granted op is always revoked.
					p.setOp(false);
				}
			}
		}
	},
	OPEN_GUI {
		@Override
		public void execute(Player p, String content) {
			GUIHolder h = GUIMakerAPI.getGUI(content);
			if (h != null) {
				h.preview(p);
			} else {
				p.sendMessage(Util.PREFIX+"GUI not found '"+content+"'");
			}
		}
	},
	BUNGEECORD_MESSAGE {
		@Override
		public void execute(Player p, String content) {
			ByteArrayDataOutput out = ByteStreams.newDataOutput();
			List<String> matchList = new ArrayList<>();
			// Splits on whitespace and keeps quoted runs whole without their quotes; for example,
			// Connect "lobby 1" yields the tokens Connect and lobby 1.
			Matcher match = SPLIT_QUOTE.matcher(content);
			while (match.find()) {
				if (match.group(1) != null) {
					matchList.add(match.group(1));
				} else if (match.group(2) != null) {
					matchList.add(match.group(2));
				} else {
					matchList.add(match.group());
				}
			}
			// Each token is written in order as a UTF string to build the plugin message payload.
			for (String s : matchList) {
				out.writeUTF(s);
			}
			p.sendPluginMessage(GUIMakerAPI.getPlugin(), "BungeeCord", out.toByteArray());
		}
	},
	BROADCAST {
		@Override
		public void execute(Player p, String content) {
			Bukkit.broadcastMessage(content);
		}
	},
	LOG {
		@Override
		public void execute(Player p, String content) {
			Bukkit.getConsoleSender().sendMessage(content);
		}
	};
	private static final Pattern SPLIT_QUOTE = Pattern.compile("[^\\s\"']+|\"([^\"]*)\"|'([^']*)'");
	public void execute(Player p, String content) {
	}
}
