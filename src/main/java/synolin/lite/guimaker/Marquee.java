/*
 * Splits coloured text into visible characters, each paired with the colour and format codes in
 * force. Each call to next returns size characters read from a wrapping cursor, writes codes only
 * where they change, then moves the cursor one character.
 */
package synolin.lite.guimaker;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

/** Scrolls a coloured text through a window of fixed width, one character per frame. */
public class Marquee {
    private final StringBuilder chars = new StringBuilder();
    private final List<String> codes = new ArrayList<>();
    private final int size;
    private int pos;

    public Marquee(String text, int size) {
        this.size = size;
        String current = "";
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ChatColor.COLOR_CHAR && i + 1 < text.length()) {
                char code = text.charAt(++i);
                String s = "" + c + code;
                // A colour or reset starts a new prefix; other format codes are appended to the
                // current one.
                current = "0123456789abcdefr".indexOf(Character.toLowerCase(code)) >= 0 ? s : current + s;
            } else {
                chars.append(c);
                codes.add(current);
            }
        }
    }

    public String next() {
        StringBuilder frame = new StringBuilder();
        String written = "";
        for (int i = 0; i < size; i++) {
            // Text without visible characters makes this modulo throw ArithmeticException.
            int at = (pos + i) % chars.length();
            if (!codes.get(at).equals(written)) {
                written = codes.get(at);
                // An empty prefix is written as a reset so the previous colour does not carry
                // over.
                frame.append(written.isEmpty() ? ChatColor.COLOR_CHAR + "r" : written);
            }
            frame.append(chars.charAt(at));
        }
        pos = (pos + 1) % chars.length();
        return frame.toString();
    }
}
