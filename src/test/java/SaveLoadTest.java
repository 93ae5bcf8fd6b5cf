/*
 * Saves a played game through the in-game menu, changes the game again, then quits to the title
 * and continues. It asserts that every saved value comes back and that every change made after the
 * save is gone. The options are checked once more after a restart to the title. All input goes
 * through GameTestSupport key presses and frame steps, so the menu row counts in the key lists
 * decide which entry is chosen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SaveLoadTest {
    /**
     * Sends one press per key, in array order. The saving and quitting paths depend on exact row
     * positions, so a changed menu layout changes which entry FIRE picks.
     */
    private static void menuKeys(int[] keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            GameTestSupport.press(keys[i]);
        }
    }

    @Test
    public void whatIsSavedComesBackOnContinue() throws Exception {
        GameTestSupport.startPlay();

        // A played game: everything the record holds differs from a new game.
        XMessage.level = 3;
        XMessage.strength = 12;
        XMessage.agi = 11;
        XMessage.mag = 14;
        XMessage.money = 4321;
        XMessage.experience = 77;
        XMessage.skillPoints = 2;
        XMessage.attributePoints = 4;
        XMessage.roleQi = 20;
        GameState.player.hp = 99;
        // The sword is kept by reference so that its derived fields (scale, socketCount, name,
        // minDamage) can be compared with the reloaded copy without hard-coding their values.
        Unit sword = new Unit();
        sword.configure((byte) 5, (byte) 1);
        sword.slots[0] = 7;
        XMessage.swords.addElement(sword);
        GameData.skillLevels[2] = 3;
        GameCanvas.chapter = 1;
        GameState.player.posX = 12 * Screen.tileSize + 5;
        GameState.player.posY = 26 * Screen.tileSize + 3;
        GameState.player.setDirection((byte) 6);
        XMessage.quickSlots[0] = 30;
        XMessage.quickSlots[1] = 34;
        XMessage.itemBag.add(30);
        XMessage.itemBag.remove(39);
        XMessage.autoSave = true;
        XMessage.volume = 70;
        XMessage.hasBonusB = true;
        // The snapshot is taken after index 2 is set to 3, so the later assertArrayEquals proves
        // that the whole array was restored, not only that one entry.
        byte[] flags = (byte[]) GameData.skillLevels.clone();

        // In-game menu, system tab (left from tab 0), open the list, row 1 saves.
        menuKeys(new int[] {GameTestSupport.LEFT_SOFT, GameTestSupport.LEFT, GameTestSupport.DOWN,
                GameTestSupport.DOWN, GameTestSupport.FIRE});
        assertEquals(20, XMessage.messageType); // saved
        // Playing on after the save, then leaving to the title (row 4) and continuing.
        XMessage.money = 5;
        XMessage.itemBag.add(30);
        XMessage.swords.removeElementAt(1);
        GameData.skillLevels[2] = 0;
        XMessage.quickSlots[1] = -1;
        GameState.player.posX += 40;
        GameState.player.setDirection((byte) 2);
        menuKeys(new int[] {GameTestSupport.LEFT_SOFT, GameTestSupport.LEFT, GameTestSupport.DOWN,
                GameTestSupport.DOWN, GameTestSupport.DOWN, GameTestSupport.DOWN, GameTestSupport.DOWN,
                GameTestSupport.FIRE});
        // Waits up to 50 steps for state 2, the title, before moving the cursor one entry right to
        // Continue.
        GameTestSupport.runUntilState(2, 50);
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.FIRE); // Continue
        // State 8 is reached only once the saved game has loaded, so up to 300 steps are allowed.
        GameTestSupport.runUntilState(8, 300);
        GameTestSupport.frames(2);

        assertEquals(3, XMessage.level);
        assertEquals(12, XMessage.strength);
        assertEquals(11, XMessage.agi);
        assertEquals(14, XMessage.mag);
        assertEquals(4321, XMessage.money);
        assertEquals(77, XMessage.experience);
        assertEquals(2, XMessage.skillPoints);
        assertEquals(4, XMessage.attributePoints);
        assertEquals(20, XMessage.roleQi);
        assertEquals(99, GameState.player.hp);
        // The starting swords plus the one added before saving make 3, so the new sword is the
        // last element, at index 2.
        assertEquals(3, XMessage.swords.size());
        Unit back = (Unit) XMessage.swords.elementAt(2);
        assertEquals(5, back.typeId);
        assertEquals(1, back.color);
        assertEquals(sword.scale, back.scale);
        assertEquals(sword.socketCount, back.socketCount);
        assertEquals(7, back.slots[0]);
        assertEquals(sword.name, back.name);
        assertEquals(sword.minDamage, back.minDamage);
        assertArrayEquals(flags, GameData.skillLevels);
        assertEquals(1, GameCanvas.chapter);
        // This test never changes the map or the area; continuing must put the player back in them
        // together with the saved pixel position.
        assertEquals(25, GameState.currentMap);
        assertEquals(1, GameState.currentArea);
        assertEquals(12 * Screen.tileSize + 5, GameState.player.posX);
        assertEquals(26 * Screen.tileSize + 3, GameState.player.posY);
        assertEquals(6, GameState.player.getDirection());
        assertEquals(30, XMessage.quickSlots[0]);
        assertEquals(34, XMessage.quickSlots[1]);
        ItemBag items = XMessage.itemBag;
        // Only two kinds remain: item 39 was removed before saving. Item 30's count of 4 includes
        // the one added before saving but not the one added after it.
        assertEquals(2, items.size());
        assertEquals(4, items.getItemCount(items.indexOf(30)));
        assertEquals(2, items.getItemCount(items.indexOf(34)));

        // The options come back when the game starts again.
        XMessage.autoSave = false;
        XMessage.volume = 10;
        XMessage.hasBonusB = false;
        GameTestSupport.toTitle();
        assertEquals(true, XMessage.autoSave);
        assertEquals(70, XMessage.volume);
        assertEquals(true, XMessage.hasBonusB);
    }
}
