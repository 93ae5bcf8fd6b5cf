/*
 * Drives the in-game menu by key presses: the attribute panel with confirm dialog 19, the item,
 * sword, skill, task, map and system tabs, and the smith's inlay dialog. The setup reuses one play
 * session but closes dialogs, clears selections and focus flags and parks the menu on tab 20, the
 * closed menu. Offers needing a purchase are declined, so they change nothing.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The in-game menu on the left soft key, its seven tabs and their dialogs. */
public class GameMenuTest extends GameTestSupport {
    /**
     * Play restarts only when there is no canvas or play (8) is not running, as after the system
     * test exits to the title.
     */
    @Before
    public void inPlay() throws Exception {
        if (game == null || XMessage.currentState != 8) {
            startPlay();
        }
        XMessage.closeDialog();
        XMessage.resetItemSelection();
        XMessage.resetSwordSelection();
        XMessage.attributeMode = XMessage.skillFocused = XMessage.systemFocused = false;
        XMessage.systemCur = 0;
        XMessage.setMenuTab((byte) 20);
        frame();
    }

    @Test
    public void menuOpensSpendsAttributePointsThroughDialog19AndPagesTheTabs() throws Exception {
        // recalcStats settles maxHp for the current strength first, so the later check measures
        // only the two points spent.
        XMessage.attributePoints = 5;
        XMessage.strength = 10;
        XMessage.recalcStats();
        int maxHp = GameState.player.maxHp;
        press(LEFT_SOFT);
        assertEquals(0, XMessage.menuTab);
        // DOWN enters the attribute rows. Each RIGHT moves one point into strength, so two presses
        // give 12 and leave 3 of 5.
        press(DOWN);                       // into the attribute rows, strength first
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        assertTrue(XMessage.dialogOpen);
        assertEquals(19, XMessage.dialogType);
        press(FIRE);
        frame();
        assertEquals(12, XMessage.strength);
        assertEquals(3, XMessage.attributePoints);
        assertEquals(maxHp + 40, GameState.player.maxHp); // 20 life per strength point
        assertFalse(XMessage.attributeMode);
        // Tabs wrap both ways: six RIGHT presses reach 6, a seventh returns to 0, and LEFT from 0
        // goes back to 6.
        for (int tab = 1; tab <= 6; tab++) {
            press(RIGHT);
            assertEquals(tab, XMessage.menuTab);
        }
        press(RIGHT);
        assertEquals(0, XMessage.menuTab);
        press(LEFT);
        assertEquals(6, XMessage.menuTab);
        press(RIGHT_SOFT);
        assertEquals(20, XMessage.menuTab);
    }

    @Test
    public void cancelRefundsThePointsAndLoweringStopsAtTheOpeningValue() throws Exception {
        // With two points, LEFT at the opening value is ignored and the third RIGHT finds none
        // left, so strength ends at str + 2.
        XMessage.attributePoints = 2;
        int str = XMessage.strength;
        press(LEFT_SOFT);
        press(DOWN);
        press(LEFT);                       // nothing spent yet: cannot go below the start
        assertEquals(str, XMessage.strength);
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);                      // no points left
        assertEquals(str + 2, XMessage.strength);
        assertEquals(0, XMessage.attributePoints);
        press(FIRE);
        press(RIGHT_SOFT);                 // dialog 19 cancelled: the panel stays open
        assertTrue(XMessage.attributeMode);
        // The second right soft key leaves the panel and refunds: strength and points return to
        // their values when it opened.
        press(RIGHT_SOFT);
        assertEquals(str, XMessage.strength);
        assertEquals(2, XMessage.attributePoints);
        assertFalse(XMessage.attributeMode);
    }

    @Test
    public void itemsCombineFiveGemsUseAPotionAndDropAQuantity() throws Exception {
        ItemBag bag = XMessage.itemBag;
        bag.clear();
        // Seven of item 0 plus potion 30. maxHp is raised so healing 300 from 10 can show as 310.
        for (int i = 0; i < 7; i++) bag.add(0);
        bag.add(30);
        GameState.player.maxHp = 1000;
        GameState.player.hp = 10;
        XMessage.setMenuTab((byte) 1);
        frame();
        press(DOWN);                       // focus on slot 0, the gems
        press(FIRE);
        assertEquals(2, XMessage.dialogType);
        press(FIRE);                       // row 0: combine five into id 6
        // Combining takes five of the seven, leaving 2 in slot 0, and puts the new id 6 in slot 2,
        // after the potion in slot 1.
        assertEquals(2, bag.getItemCount(0));
        assertEquals(6, bag.getItemId(2));
        press(FIRE);
        press(FIRE);                       // two left: too few, nothing changes
        assertEquals(7, XMessage.messageType);
        assertEquals(2, bag.getItemCount(0));
        press(DOWN);
        press(FIRE);                       // row 1: drop, quantity starts at the stack
        assertEquals(3, XMessage.dialogType);
        // The drop dialog's quantity starts at the stack size, 2. LEFT lowers it to 1, so one gem
        // goes and one stays.
        assertEquals(2, XMessage.menuRow);
        press(LEFT);
        press(FIRE);
        assertEquals(1, bag.getItemCount(0));
        press(RIGHT);
        press(FIRE);
        press(FIRE);                       // the potion: use restores 300 life
        assertEquals(310, GameState.player.hp);
        assertEquals(-1, bag.indexOf(30));

        // Five gems, the potion and item 34 fill the three item slots, so the combined gem has no
        // room; message 3 appears and the five remain.
        bag.clear();                       // a full bag keeps the five gems
        for (int i = 0; i < 5; i++) bag.add(0);
        bag.add(30);
        bag.add(34);
        press(LEFT);
        press(FIRE);
        press(FIRE);
        assertEquals(3, XMessage.messageType);
        assertEquals(5, bag.getItemCount(0));
    }

    @Test
    public void swordsEquipDropAndInlayAGemAtTheSmith() throws Exception {
        // A second sword is appended so that equipping has one to move to the front and dropping
        // has one it may remove.
        Unit second = new Unit();
        second.configure((byte) 3, (byte) 0);
        XMessage.swords.addElement(second);
        int n = XMessage.swords.size();
        XMessage.setMenuTab((byte) 2);
        frame();
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);                       // the equipped sword cannot be dropped
        assertEquals(12, XMessage.messageType);
        assertEquals(n, XMessage.swords.size());
        press(RIGHT_SOFT);
        for (int i = 1; i < n; i++) press(RIGHT);
        press(FIRE);
        press(FIRE);                       // row 0: equip, the sword moves to the front
        assertSame(second, XMessage.swords.elementAt(0));
        assertEquals(second.minDamage, XMessage.attackMinBonus);
        // The sword now at index 1 is remembered so that its removal can be checked after the
        // drop.
        Object dropped = XMessage.swords.elementAt(1);
        press(RIGHT);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        press(FIRE);                       // row 1 then the quantity dialog: dropped
        assertEquals(n - 1, XMessage.swords.size());
        assertFalse(XMessage.swords.contains(dropped));
        press(RIGHT_SOFT);                 // leave the list and the menu
        press(RIGHT_SOFT);

        // Inlaying is done at the smith, whom a map event opens (function 3).
        Unit sword = (Unit) XMessage.swords.elementAt(0);
        // One empty socket (-1) and a single item-0 gem leave one choice each; money 40 is under
        // the price of 50.
        sword.socketCount = 1;
        sword.slots[0] = -1;
        XMessage.itemBag.clear();
        XMessage.itemBag.add(0);           // +10 strength gem, price 50
        XMessage.money = 40;
        GameState.player.runFunction((byte) 3);
        frame();
        press(DOWN);
        press(DOWN);
        press(FIRE);                       // row 2: inlay, pick the gem then the sword
        press(FIRE);
        press(FIRE);
        assertEquals(10, XMessage.dialogType);
        press(FIRE);                       // too little money
        assertEquals(21, XMessage.messageType);
        assertEquals(-1, sword.slots[0]);
        XMessage.money = 100;
        int maxHp = GameState.player.maxHp;
        // With 100, the socket takes gem id 0, 50 is charged, the gem leaves the bag and maxHp
        // gains 200.
        press(FIRE);
        assertEquals(0, sword.slots[0]);
        assertEquals(50, XMessage.money);
        assertEquals(-1, XMessage.itemBag.indexOf(0));
        assertEquals(maxHp + 200, GameState.player.maxHp);
    }

    @Test
    public void skillRaiseNeedsAPointAndTheLevelAndSlot2NeedsTheOffer() throws Exception {
        // Raising a rank needs both a point and the level: at level 1 no dialog opens, at level 2
        // dialog 20 opens and spends the point.
        XMessage.level = 1;
        XMessage.skillPoints = 1;
        XMessage.setMenuTab((byte) 3);
        frame();
        press(DOWN);
        press(FIRE);                       // skill 0 rank 1 -> 2 needs level 2
        assertFalse(XMessage.dialogOpen);
        XMessage.level = 2;
        press(FIRE);
        assertEquals(20, XMessage.dialogType);
        press(FIRE);
        assertEquals(2, GameData.skillLevels[0]);
        assertEquals(0, XMessage.skillPoints);
        XMessage.level = 3;
        press(FIRE);                       // no point left
        assertFalse(XMessage.dialogOpen);

        // Even at level 12 with a point, slot 2 opens offer 16 instead, and declining leaves rank
        // 0 and the point unspent.
        XMessage.level = 12;
        XMessage.skillPoints = 1;
        press(RIGHT);
        press(RIGHT);
        press(FIRE);
        press(FIRE);                       // slot 2 is sold by offer 16
        assertEquals(16, XMessage.offerIndex);
        press(RIGHT_SOFT);
        assertEquals(0, GameData.skillLevels[2]);
        assertEquals(1, XMessage.skillPoints);
    }

    @Test
    public void tasksShowTheQuestAndMapNamesThePlace() throws Exception {
        XMessage.setMenuTab((byte) 3);
        frame();
        press(RIGHT);
        assertEquals(4, XMessage.menuTab);
        assertTrue(messageText().startsWith(GameData.questTexts[0][1].substring(0, 4)));
        press(RIGHT);
        assertEquals(5, XMessage.menuTab);
        boolean white = false;             // the place name is drawn in white (grey when smoothed) under the title
        // A pixel counts when red, green and blue are equal and above 0x80, within rows 43 to 55
        // below originY.
        for (int x = 90; x < 150; x++)
            for (int y = XMessage.originY + 43; y < XMessage.originY + 56; y++)
                white |= pixel(x, y) == (pixel(x, y) & 0xFF) * 0x010101 && (pixel(x, y) & 0xFF) > 0x80;
        assertTrue(white);
    }

    @Test
    public void systemSaveIsSoldSoundHelpAndExitToTheTitle() throws Exception {
        XMessage.setMenuTab((byte) 6);
        frame();
        press(DOWN);
        assertTrue(XMessage.systemFocused);
        press(DOWN);
        press(FIRE);                       // save without the save offer: offer 15
        assertEquals(15, XMessage.offerIndex);
        press(RIGHT_SOFT);
        assertNull(GameCanvas.loadRecord("FairyOfSword"));
        press(DOWN);
        press(FIRE);
        assertEquals(23, XMessage.dialogType);
        // In sound dialog 23, LEFT lowers the volume by 10.
        int volume = XMessage.volume;
        press(LEFT);
        assertEquals(volume - 10, XMessage.volume);
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals(22, XMessage.dialogType);
        // Help, dialog 22, is checked only by the length of its wrapped text.
        assertTrue(messageText().length() > 100);
        press(RIGHT_SOFT);
        // Three UP presses climb from the help row back to row 0.
        press(UP);
        press(UP);
        press(UP);
        press(FIRE);                       // row 0: the black market, whose row 6 returns to the village
        assertEquals(24, XMessage.dialogType);
        for (int i = 0; i < 6; i++) press(DOWN);
        press(FIRE);
        assertEquals(13, XMessage.offerIndex);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);                 // leaving the black market reopens the system list
        assertEquals(6, XMessage.menuTab);
        // From row 0, four DOWN presses reach the exit row, which leads to the title in state 2.
        for (int i = 0; i < 4; i++) press(DOWN);
        press(FIRE);
        runUntilState(2, 5);
    }
}
