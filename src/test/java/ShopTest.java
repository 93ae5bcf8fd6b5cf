import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * The shop (dialogs 14-18) and the smith's sword trade, opened as a map event opens them:
 * actor function 4 (openShop) and 3 (openSmithy).
 */
public class ShopTest extends GameTestSupport {
    @Before
    public void inPlay() throws Exception {
        if (game == null) {
            startPlay();
        }
        XMessage.closeDialog();
        XMessage.resetItemSelection();
        XMessage.resetSwordSelection();
        XMessage.setMenuTab((byte) 20);
        frame();
    }

    @Test
    public void buyAndSellItemsForMoney() throws Exception {
        ItemBag bag = XMessage.itemBag;
        bag.clear();
        bag.add(39);
        bag.add(30);
        bag.add(34);
        XMessage.money = 1000;
        GameState.player.runFunction((byte) 4);
        frame();
        assertEquals(14, XMessage.dialogType);
        press(FIRE);                       // row 0: buy
        assertEquals(15, XMessage.dialogType);
        press(FIRE);                       // item 30, one already held
        assertEquals(17, XMessage.dialogType);
        assertEquals(98, XMessage.menuRowMax);
        press(LEFT);                       // the quantity wraps from 1 to the most
        assertEquals(98, XMessage.menuRow);
        press(RIGHT);
        press(RIGHT);
        press(FIRE);                       // two at twice the price of 40
        assertEquals(840, XMessage.money);
        assertEquals(3, bag.getItemCount(1));
        assertEquals(15, XMessage.dialogType);

        XMessage.money = 79;               // one costs 80
        press(FIRE);
        press(FIRE);
        assertEquals(21, XMessage.messageType);
        assertEquals(79, XMessage.money);
        assertEquals(3, bag.getItemCount(1));
        press(RIGHT_SOFT);
        press(RIGHT);
        press(FIRE);                       // item 31 needs a free slot: the bag is full
        assertEquals(3, XMessage.messageType);
        assertEquals(15, XMessage.dialogType);
        XMessage.messageType = 0;
        for (int i = 3; i < 99; i++) bag.add(30);
        press(LEFT);
        press(FIRE);                       // item 30 at 99: a full stack takes no more
        assertEquals(3, XMessage.messageType);
        assertEquals(15, XMessage.dialogType);
        for (int i = 3; i < 99; i++) bag.remove(30);

        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);                       // row 1: sell
        assertEquals(16, XMessage.dialogType);
        press(FIRE);                       // item 39 cannot be sold
        assertEquals(18, XMessage.messageType);
        press(RIGHT);
        press(FIRE);
        assertEquals(18, XMessage.dialogType);
        assertEquals(3, XMessage.menuRow);
        press(LEFT);
        press(FIRE);                       // two at the price of 40
        assertEquals(159, XMessage.money);
        assertEquals(1, bag.getItemCount(1));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertFalse(XMessage.dialogOpen);
    }

    @Test
    public void smithSellsSwordsAndForgesOneForMoney() throws Exception {
        Unit extra = new Unit();
        extra.configure((byte) 2, (byte) 0);
        XMessage.swords.addElement(extra);
        int n = XMessage.swords.size();
        XMessage.money = 0;
        GameState.player.runFunction((byte) 3);
        frame();
        assertEquals(7, XMessage.dialogType);
        press(DOWN);
        press(FIRE);                       // row 1: sell a sword
        assertEquals(12, XMessage.dialogType);
        press(FIRE);                       // the equipped one is not for sale
        assertEquals(17, XMessage.messageType);
        for (int i = 1; i < n; i++) press(RIGHT);
        press(FIRE);
        assertEquals(13, XMessage.dialogType);
        press(FIRE);
        assertEquals(extra.price, XMessage.money);
        assertEquals(n - 1, XMessage.swords.size());
        assertFalse(XMessage.swords.contains(extra));

        press(RIGHT_SOFT);
        press(UP);
        press(FIRE);                       // row 0: forge for 30000
        assertEquals(11, XMessage.dialogType);
        press(FIRE);                       // too little money: the gold offer, which fails
        assertEquals(21, XMessage.messageType);
        assertEquals(11, XMessage.offerIndex);
        press(RIGHT_SOFT);
        assertEquals(n - 1, XMessage.swords.size());
        assertNull(GameCanvas.loadRecord("FairyOfSword"));

        XMessage.money = 30000;
        press(FIRE);
        press(FIRE);
        assertEquals(n, XMessage.swords.size());
        assertEquals(0, XMessage.money);
        assertEquals(2, ((Unit) XMessage.swords.lastElement()).color);
        assertNotNull(GameCanvas.loadRecord("FairyOfSword")); // forging saves the game
        assertEquals(7, XMessage.dialogType);

        while (XMessage.swords.size() < GameData.swordBagCapacity) XMessage.swords.addElement(new Unit());
        XMessage.money = 30000;
        press(FIRE);
        press(FIRE);                       // no room for another sword
        assertEquals(16, XMessage.messageType);
        assertEquals(30000, XMessage.money);
        assertEquals(GameData.swordBagCapacity, XMessage.swords.size());
    }
}
