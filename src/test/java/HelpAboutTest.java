/*
 * Drives the title menu with GameTestSupport key presses and reads the result from XMessage's
 * menuPage, scrollLine and moreBelow fields. The help test checks that the help page scrolls one
 * line per DOWN, stops at its end, steps back with UP, ignores FIRE and closes on right soft, and
 * that the about page does not scroll. The exit test needs the MIDlet gone afterwards, so method
 * order is fixed by name.
 */
import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Help and About show scrolling texts; Exit ends the MIDlet (so that test runs last). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HelpAboutTest {

    /**
     * Returns to the title, steps the cursor right entry times and fires; the extra frame lets the
     * chosen page open before the caller asserts on it.
     */
    private static void select(int entry) throws Exception {
        GameTestSupport.toTitle();
        for (int i = 0; i < entry; i++) {
            GameTestSupport.press(GameTestSupport.RIGHT);
        }
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frame();
    }

    @Test
    public void a_helpScrollsToItsEndAndBackAboutFitsAndCancelReturns() throws Exception {
        select(3);
        Assert.assertEquals(1, XMessage.menuPage);
        Assert.assertTrue("help is longer than the screen", XMessage.moreBelow);
        int end = 0;
        // Each DOWN must raise scrollLine by exactly one until moreBelow clears, so end finishes
        // as the last line that can reach the top.
        while (XMessage.moreBelow) {
            GameTestSupport.press(GameTestSupport.DOWN);
            Assert.assertEquals(++end, XMessage.scrollLine);
        }
        GameTestSupport.press(GameTestSupport.DOWN);
        Assert.assertEquals("stops at the last line", end, XMessage.scrollLine);
        GameTestSupport.press(GameTestSupport.UP);
        Assert.assertEquals(end - 1, XMessage.scrollLine);
        GameTestSupport.press(GameTestSupport.FIRE);
        Assert.assertEquals("fire does not leave", 1, XMessage.menuPage);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertEquals(0, XMessage.menuPage);

        // One step right from where cancelling help leaves the cursor, then fire, opens about.
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frame();
        Assert.assertEquals("about", 3, XMessage.menuPage);
        Assert.assertEquals(0, XMessage.scrollLine);
        GameTestSupport.press(GameTestSupport.DOWN);
        Assert.assertEquals("about fits: no scrolling", 0, XMessage.scrollLine);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertEquals(0, XMessage.menuPage);
    }

    @Test
    public void b_exitEndsTheMidlet() throws Exception {
        select(5);
        // The loop runs on its own thread so join can give up after 3 s instead of hanging the
        // test if exit does not end it.
        Thread loop = new Thread(GameTestSupport.game); // the frame loop GameMidlet starts
        loop.start();
        loop.join(3000);
        Assert.assertFalse("the frame loop ends", loop.isAlive());
        Assert.assertNotSame("the MIDlet is destroyed", GameCanvas.midlet,
                org.microemu.MIDletBridge.getCurrentMIDlet());
        // Exit leaves slot 0 of the sound players null.
        Assert.assertNull("sounds released", XMessage.players[0]);
    }
}
