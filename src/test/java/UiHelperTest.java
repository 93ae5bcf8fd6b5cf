/*
 * Calls UiHelper's static methods directly; the canvas supplies only the default font, and
 * playerName supplies the name token. Wrapping is checked for width breaks, '|' breaks, the [N/]
 * name and [C:...] colour tags; randomInRange for its bounds; and the fade type for when wipes
 * end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** UiHelper rules the dialogs and menus rest on: wrapping, the random range, the fade machine. */
public class UiHelperTest {
    @Test
    public void wrapTextBreaksAtWidthAndBarNamesThePlayerAndCarriesColour() throws Exception {
        GameTestSupport.newCanvas();
        Font f = UiHelper.defaultFont;
        // The width is exactly three characters, so "abcdefg" breaks into abc, def and g, and '|'
        // forces a break before h.
        int w = f.stringWidth("abc");
        assertArrayEquals(new String[] {"abc", "def", "g", "h"}, UiHelper.wrapText("abcdefg|h", f, w));
        GameCanvas.playerName = "XYZ";             // the name's letters count toward the width
        // [N/] is replaced by "XYZ" before measuring, so "aXYZb" wraps into aXY and Zb.
        assertArrayEquals(new String[] {"aXY", "Zb"}, UiHelper.wrapText("a[N/]b", f, w));
        // The colour tags take no width. A tag still open at a break is closed at the line end and
        // reopened on the next line.
        assertArrayEquals(new String[] {"[C:FF0000]abc[/C]", "[C:FF0000]d[/C]ef", "g"},
                UiHelper.wrapText("[C:FF0000]abcd[/C]efg", f, w));
    }

    @Test
    public void randomInRangeExcludesTheUpperBound() throws Exception {
        boolean[] seen = new boolean[2];
        // 200 draws must stay within 0 and 1 and must hit both values.
        for (int i = 0; i < 200; i++) {
            int v = UiHelper.randomInRange(0, 2);
            assertTrue(v == 0 || v == 1);
            seen[v] = true;
        }
        assertTrue(seen[0] && seen[1]);
        // Equal bounds return that bound.
        assertEquals(7, UiHelper.randomInRange(7, 7));
    }

    @Test
    public void wipesEndByThemselvesAfterElevenSteps() throws Exception {
        byte[][] wipes = {{UiHelper.FADE_WIPE_LEFT, UiHelper.FADE_BLACK},
                {UiHelper.FADE_WIPE_RIGHT, UiHelper.FADE_IDLE}};
        for (int k = 0; k < wipes.length; k++) {
            UiHelper.setFadeType(wipes[k][0]);
            // Ten steps keep the wipe type and the eleventh ends it: a left wipe becomes black and
            // a right wipe becomes idle. The twelfth step shows the result stays.
            for (int i = 0; i < 10; i++) {
                UiHelper.stepFade();
            }
            assertEquals(wipes[k][0], UiHelper.getFadeType());
            UiHelper.stepFade();
            UiHelper.stepFade();                   // black holds, idle stays
            assertEquals(wipes[k][1], UiHelper.getFadeType());
        }
    }
}
