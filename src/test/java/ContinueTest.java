/*
 * Checks the title's continue entry. With no record, and then with one too short to read, it is
 * refused with toast 23 and the title stays on page 0. After a save made in play, it loads the
 * saved money, map and swords.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {
    /**
     * Selects the entry right of the first and fires it, then lets three frames pass so the
     * refusal toast gets painted.
     */
    private static void chooseContinue() throws Exception {
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frames(3);
    }

    private static void assertRefused() {
        assertEquals(23, XMessage.messageType);
        assertTrue(XMessage.messageTimer > 0); // the toast is painted
        assertEquals(2, XMessage.currentState);
        assertEquals(0, XMessage.menuPage);
    }

    @Test
    public void continueLoadsTheSavedRecordAndWithoutOneShowsToast23() throws Exception {
        GameTestSupport.toTitle();
        chooseContinue();
        assertRefused();

        // A record too short to read is refused the same way.
        GameCanvas.saveRecord(new byte[] {0, 3, 0}, "FairyOfSword");
        // LEFT moves the cursor back first, so the RIGHT in chooseContinue lands on the same entry
        // again.
        GameTestSupport.press(GameTestSupport.LEFT);
        chooseContinue();
        assertRefused();

        GameTestSupport.startPlay();
        XMessage.money = 777;
        XMessage.saveGame();
        // Money is changed after saving, so 777 after loading can only have come from the record.
        XMessage.money = 1;
        XMessage.requestState((byte) 2);
        GameTestSupport.runUntilState(2, 5);
        chooseContinue();
        GameTestSupport.runUntilState(7, 5);
        assertTrue(XMessage.hasSave);
        GameTestSupport.runUntilState(8, 300);
        assertEquals(777, XMessage.money);
        assertEquals(25, GameState.currentMap);
        assertEquals(2, XMessage.swords.size());
    }
}
