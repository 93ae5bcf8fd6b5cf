/*
 * Checks the per-frame key latching of GameCanvas on a fresh canvas left on the splash screen.
 * wasKeyPressed is true only in the update right after a press, while isKeyHeld stays true as long
 * as the key is down. A press and release that both happen between frames still reads as held for
 * one frame. The second test checks how softKeyNormal maps the two soft keys to select and cancel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GameCanvas key rules every menu and the play state read, run on the splash (which ignores keys). */
public class KeyInputTest {
    /**
     * Bit masks taken by GameCanvas's key queries, not key codes.
     */
    static final int UP_BIT = 1, FIRE_BIT = 0x100000;

    @Test
    public void aPressCountsForOneUpdateAndATapInsideAFrameStillReadsAsHeld() throws Exception {
        XMessage game = GameTestSupport.newCanvas();
        GameTestSupport.frames(2);
        game.keyPressed(GameTestSupport.UP);
        GameTestSupport.frame();
        assertTrue(GameCanvas.wasKeyPressed(UP_BIT) && GameCanvas.isKeyHeld(UP_BIT));
        GameTestSupport.frame();
        assertFalse(GameCanvas.wasKeyPressed(UP_BIT));
        assertTrue(GameCanvas.isKeyHeld(UP_BIT));
        game.keyReleased(GameTestSupport.UP);
        // The first frame still sees UP as down from before the release; only the second clears
        // it.
        GameTestSupport.frames(2);                 // it was down during the first of them
        assertFalse(GameCanvas.isKeyHeld(UP_BIT));

        // press sends both down and up before any frame runs, yet the held bit is already set.
        GameTestSupport.press(GameTestSupport.FIRE);   // down and up before the frame
        assertTrue(GameCanvas.isKeyHeld(FIRE_BIT));
        GameTestSupport.frame();
        assertFalse(GameCanvas.isKeyHeld(FIRE_BIT) || GameCanvas.wasKeyPressed(FIRE_BIT));
        // splashState still 0 shows that none of these keys moved the splash on.
        assertEquals(0, XMessage.splashState);
    }

    @Test
    public void swappedSoftKeysSwapSelectAndCancelWhileFireAlwaysSelects() throws Exception {
        GameTestSupport.newCanvas();
        GameTestSupport.frames(2);
        for (int swapped = 0; swapped < 2; swapped++) {
            // false swaps which soft key means select and which means cancel; the left and right
            // readings themselves do not change.
            GameCanvas.softKeyNormal = swapped == 0;
            GameTestSupport.press(GameTestSupport.LEFT_SOFT);
            assertEquals(swapped == 0 ? "select left" : "cancel right", reading());
            GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
            assertEquals(swapped == 0 ? "cancel right" : "select left", reading());
            GameTestSupport.press(GameTestSupport.FIRE);
            assertEquals("select", reading());
        }
        // The field is static and shared with later tests, so the normal mapping is put back.
        GameCanvas.softKeyNormal = true;
    }

    /**
     * Joins the names of every query true right now; for example, left soft under the normal
     * mapping reads "select left".
     */
    static String reading() {
        return ((GameCanvas.isSelectPressed() ? "select " : "") + (GameCanvas.isCancelPressed() ? "cancel " : "")
                + (GameCanvas.leftSoftPressed() ? "left " : "") + (GameCanvas.rightSoftPressed() ? "right" : "")).trim();
    }
}
