/*
 * Checks that new game from the title is refused on the emulator with toast 27 while the state
 * stays at 2. The test then reaches play through startBehindTheCheck, which requests state 7
 * directly and waits for state 8. assertStartingWorld checks the map, position, money, level,
 * swords, bag, skills, hp and qi. The test then alters the world, leaves to the title through the
 * menu and starts again, so every value has to be reset by the new game rather than carried over.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void newGameIsRefusedOnTheEmulatorAndBehindTheCheckStartsTheStartingWorld() throws Exception {
        GameTestSupport.toTitle();
        GameTestSupport.frames(3);
        GameTestSupport.press(GameTestSupport.FIRE); // cursor 0: new game
        GameTestSupport.frames(3);
        assertEquals(27, XMessage.messageType);
        assertTrue(XMessage.messageTimer > 0); // the toast is painted
        assertEquals(2, XMessage.currentState);

        startBehindTheCheck();
        assertStartingWorld();

        // A played game, left through the system tab (row 4), then a second new game.
        XMessage.swords.addElement(XMessage.swords.elementAt(0));
        XMessage.strength = 15;
        XMessage.money = 999;
        XMessage.itemBag.remove(39);
        XMessage.quickSlots[0] = 30;
        GameData.skillLevels[3] = 2;
        GameCanvas.chapter = 4;
        GameTestSupport.frames(20);
        // Opens the menu and walks to the entry that leaves play; runUntilState then waits up to
        // 50 frames for the title.
        int[] keys = {GameTestSupport.LEFT_SOFT, GameTestSupport.LEFT, GameTestSupport.DOWN, GameTestSupport.DOWN,
                GameTestSupport.DOWN, GameTestSupport.DOWN, GameTestSupport.DOWN, GameTestSupport.FIRE};
        for (int i = 0; i < keys.length; i++) {
            GameTestSupport.press(keys[i]);
        }
        GameTestSupport.runUntilState(2, 50);
        startBehindTheCheck();
        assertStartingWorld();
        assertEquals(10, XMessage.strength);
        assertEquals(-1, XMessage.quickSlots[0]);
        assertEquals(0, GameCanvas.chapter);
    }

    private static void startBehindTheCheck() throws Exception {
        // With hasSave cleared, state 7 is requested directly, skipping the refused title entry.
        // The test waits up to 5 frames for state 7 and up to 300 frames for play, state 8.
        XMessage.hasSave = false;
        XMessage.requestState((byte) 7);
        GameTestSupport.runUntilState(7, 5);
        GameTestSupport.runUntilState(8, 300);
        GameTestSupport.frames(3);
    }

    private static void assertStartingWorld() {
        assertEquals(25, GameState.currentMap);
        assertEquals(1, GameState.currentArea);
        // Positions are kept in pixels; dividing by the tile size gives tile (10, 28).
        assertEquals(10, GameState.player.posX / Screen.tileSize);
        assertEquals(28, GameState.player.posY / Screen.tileSize);
        assertEquals(100, XMessage.money);
        assertEquals(1, XMessage.level);
        assertEquals(2, XMessage.swords.size());
        ItemBag bag = XMessage.itemBag;
        assertEquals(3, bag.size());
        assertEquals(1, bag.getItemCount(bag.indexOf(39)));
        assertEquals(3, bag.getItemCount(bag.indexOf(30)));
        assertEquals(2, bag.getItemCount(bag.indexOf(34)));
        // Only skills 0, 1 and 4 start at level 1; every other skill starts at 0.
        for (int i = 0; i < 8; i++) {
            assertEquals("skill " + i, (i == 0 || i == 1 || i == 4) ? 1 : 0, GameData.skillLevels[i]);
        }
        assertEquals(GameState.player.maxHp, GameState.player.hp);
        assertEquals(XMessage.roleMaxQi, XMessage.roleQi);
    }
}
