/*
 * Checks four text helpers directly, without opening any GUI. Chat.centers pads lines by their
 * pixel width, and Chat.words wraps a sentence to fit the chat box. Marquee scrolls coloured text
 * through a window of fixed width, and Paginator cuts a list into pages. Each test compares the
 * helper's output with values worked out by hand.
 */
package synolin.lite.guimaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.bukkit.ChatColor;
import org.junit.jupiter.api.Test;

class ChatMarqueePaginatorTest {

    @Test
    void centersLinesByPixelWidth() {
        // Sixty-one gray struck-through spaces make up the rule printed around editor questions.
        // The expected result shows the & codes turned into § codes behind nine spaces of padding,
        // and the trailing colour code is kept.
        String spaces = String.join("", Collections.nCopies(61, " "));
        assertEquals(Arrays.asList("         §7§m" + spaces + "§7"),
                Chat.centers(Arrays.asList("&7&m" + spaces + "&7"), null));
        // An 'i' is much narrower than a 'W', so the line of ten i's is shorter in pixels and
        // needs more padding. Its first letter therefore starts further right.
        List<String> lines = Chat.centers(Arrays.asList("iiiiiiiiii", "WWWWWWWWWW"), null);
        assertTrue(lines.get(0).indexOf('i') > lines.get(1).indexOf('W'));
    }

    @Test
    void wordsWrapWithinChatBox() {
        // only 6 px letters, so a line is 6 px per letter and 4 px per space
        String question = String.join(" ", Collections.nCopies(4, "Choose a new name or answer no"));
        // Each copy of the phrase has 24 letters and 6 spaces, which is 24*6 + 6*4 = 168 px. Four
        // copies joined by 3 more spaces come to 96*6 + 27*4 = 684 px, well over the 320 px limit,
        // so words has to split the text.
        List<String> lines = Chat.words(question);
        assertTrue(lines.size() > 1);
        for (String line : lines) {
            // A line's space count is the length it loses when its spaces are removed. From that
            // count, the line's width is rebuilt with the 6 px and 4 px rule.
            int spaces = line.length() - line.replace(" ", "").length();
            assertTrue(6 * (line.length() - spaces) + 4 * spaces <= 320, line);
        }
        // Joining the lines with one space each must give back the input exactly. So each break
        // takes the place of one space, and no word is cut, dropped or repeated.
        assertEquals(question, String.join(" ", lines));
    }

    @Test
    void marqueeRunsOneFullCycleKeepingColours() {
        // "Hello World" has 11 visible characters, and the window is 5 wide. Frame k shows
        // characters k to k+4, wrapping round to the start. For example, frame 5 is " Worl" and
        // frame 9 is "ld" followed by "Hel".
        Marquee marquee = new Marquee("§aHello §bWorld", 5);
        List<String> frames = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            frames.add(marquee.next());
            // stripColor removes the § codes, so only the visible window width is counted.
            assertEquals(5, ChatColor.stripColor(frames.get(i)).length());
        }
        // There are 11 different frames, one for each starting character. The twelfth call repeats
        // frame 0, so the cycle is exactly as long as the visible text.
        assertEquals(11, new HashSet<>(frames).size());
        assertEquals("§aHello", frames.get(0));
        // Each visible run carries the colour code in force at its first character. Here the space
        // is still §a and "Worl" takes §b. In frame 9 the code switches back to §a after the wrap.
        assertEquals("§a §bWorl", frames.get(5));
        assertEquals("§bld§aHel", frames.get(9));
        assertEquals(frames.get(0), marquee.next());
    }

    @Test
    void pagesAtTheirEdges() {
        List<Integer> items = new ArrayList<>();
        for (int i = 0; i < 57; i++) {
            items.add(i);
        }
        // With 57 items at 28 per page, pages 0 and 1 hold 28 items each and page 2 holds only
        // item 56, so there are 3 pages. Page numbers start at 0. A page outside 0..2 gives an
        // empty list, and an empty source gives 0 pages.
        Paginator<Integer> pager = new Paginator<>(items, 28);
        assertEquals(3, pager.totalPage());
        assertEquals(Arrays.asList(56), pager.paginate(2));
        assertTrue(pager.paginate(3).isEmpty());
        assertTrue(pager.paginate(-1).isEmpty());
        assertFalse(pager.isValidPage(3));
        assertFalse(pager.isValidPage(-1));
        assertEquals(0, new Paginator<>(new ArrayList<>(), 28).totalPage());
    }
}
