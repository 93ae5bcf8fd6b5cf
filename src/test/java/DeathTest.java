/*
 * Checks the death path. A fatal hit puts the player in state 48, the revive offer 14 is declined,
 * and a left wipe fades to black. State 9 then paints game-over text on row 160 and waits, and any
 * key returns to the title (state 2).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeathTest {
    @Test
    public void deathWipesToBlackShowsGameOverAndAnyKeyReturnsToTheTitle() throws Exception {
        GameTestSupport.startPlay();

        GameState.player.hp = 5;
        XMessage.hurtPlayer(0); // a hit from monster 0 deals 10 to 14
        assertEquals(48, GameState.player.state);
        GameTestSupport.frames(12);
        assertEquals(14, XMessage.offerIndex); // the revive offer, declined
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        boolean wiped = false;
        // The fade's length in frames is not fixed, so the loop polls until black, noting whether
        // the left wipe appeared on the way.
        for (int i = 0; i < 200 && UiHelper.getFadeType() != UiHelper.FADE_BLACK; i++) {
            GameTestSupport.frame();
            wiped |= UiHelper.getFadeType() == UiHelper.FADE_WIPE_LEFT;
        }
        assertTrue(wiped);
        assertEquals(UiHelper.FADE_BLACK, UiHelper.getFadeType());
        assertEquals(0, GameTestSupport.pixel(3, 100));

        GameTestSupport.runUntilState(9, 5);
        GameTestSupport.frames(3);
        assertEquals(0, GameTestSupport.pixel(3, 100));
        boolean label = false;
        for (int x = 0; x < 240; x++) {
            label |= GameTestSupport.pixel(x, 160) != 0;
        }
        assertTrue("the game-over text", label);
        GameTestSupport.frames(20);
        assertEquals(9, XMessage.currentState); // waits for a key
        GameTestSupport.press(GameTestSupport.KEY_0);
        GameTestSupport.runUntilState(2, 3);
    }
}
