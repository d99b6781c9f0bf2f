/*
 * Wraps text into chat lines at most 320 pixels wide and centres lines with leading spaces. Both
 * words and centers measure text with width, which translates '&' codes, gives colour and format
 * codes no width and adds a pixel per character while bold is on.
 */
package synolin.lite.guimaker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/** Wraps and centers chat text by its pixel width in Minecraft's default font. */
public final class Chat {
    private static final int CHAT_WIDTH = 320;

    private Chat() {
    }

    public static List<String> words(String text) {
        List<String> lines = new ArrayList<>();
        String line = null;
        for (String word : text.split(" ")) {
            if (line == null) {
                line = word;
            } else if (width(line + " " + word) > CHAT_WIDTH) {
                lines.add(line);
                line = word;
            } else {
                line += " " + word;
            }
        }
        // The last line is always added, so empty text gives one empty line.
        lines.add(line);
        return lines;
    }

    public static List<String> centers(List<String> lines, Object unused) {
        List<String> centered = new ArrayList<>();
        for (String line : lines) {
            StringBuilder sb = new StringBuilder();
            // A space is 4 px wide, so a 120 px line gets (320 - 120) / 2 / 4 = 25 spaces; a line
            // over 320 px gets none because the count is negative.
            for (int i = (CHAT_WIDTH - width(line)) / 2 / 4; i > 0; i--) {
                sb.append(' ');
            }
            centered.add(sb.append(ChatColor.translateAlternateColorCodes('&', line)).toString());
        }
        return centered;
    }

    private static int width(String text) {
        String s = ChatColor.translateAlternateColorCodes('&', text);
        int width = 0;
        boolean bold = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == ChatColor.COLOR_CHAR && i + 1 < s.length()) {
                char code = Character.toLowerCase(s.charAt(++i));
                if (code == 'l') {
                    bold = true;
                } else if ("0123456789abcdefr".indexOf(code) >= 0) {
                    bold = false;
                }
            } else {
                width += charWidth(c) + (bold ? 1 : 0);
            }
        }
        return width;
    }

    private static int charWidth(char c) {
        // Characters not listed count 6 px, so "Hi!" measures 6 + 2 + 2 = 10.
        if ("!,.:;i|".indexOf(c) >= 0) return 2;
        if ("'l`".indexOf(c) >= 0) return 3;
        if (" It[]".indexOf(c) >= 0) return 4;
        if ("\"()*<>fk{}".indexOf(c) >= 0) return 5;
        if ("@~".indexOf(c) >= 0) return 7;
        return 6;
    }
}
