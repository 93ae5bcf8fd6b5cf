import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The black market (right soft key, dialog 24); the SMS stand-in never delivers. */
public class BlackMarketTest extends GameTestSupport {
    @Before
    public void inPlay() throws Exception {
        if (game == null) {
            startPlay();
        }
        XMessage.closeDialog();
        XMessage.systemFocused = false;
        XMessage.setMenuTab((byte) 20);
        frame();
    }

    /** Sends the open offer, lets the stand-in fail, and checks the failure screen. */
    static void sendAndFail() throws Exception {
        press(FIRE);
        assertEquals(game.stateSending, game.smsState);
        frames(3);
        assertEquals(game.stateFailed, game.smsState);
        assertTrue(messageText().startsWith("发送失败"));
    }

    @Test
    public void moneyOfferFailsOffersRetryAndCancelGrantsNothing() throws Exception {
        int money = XMessage.money;
        press(RIGHT_SOFT);
        assertTrue(XMessage.dialogOpen);
        assertEquals(24, XMessage.dialogType);
        for (int i = 0; i < 4; i++) press(DOWN);
        press(FIRE);                       // row 4: 30000 gold, offer 11
        assertEquals(11, XMessage.offerIndex);
        assertEquals(game.statePrompt, game.smsState);
        assertTrue(messageText().endsWith("30000黄金"));
        sendAndFail();
        press(FIRE);                       // retry: sent again, fails again
        assertEquals(game.stateSending, game.smsState);
        frames(3);
        assertEquals(game.stateFailed, game.smsState);
        press(LEFT_SOFT);                  // the menu key is the offer's confirm, not the menu
        frames(3);
        assertEquals(20, XMessage.menuTab);
        press(RIGHT_SOFT);
        assertEquals(game.stateIdle, game.smsState);
        assertEquals(money, XMessage.money);
        assertEquals(24, XMessage.dialogType);
        press(RIGHT_SOFT);                 // leaving the black market lands on the open system tab
        assertFalse(XMessage.dialogOpen);
        assertEquals(6, XMessage.menuTab);
        assertTrue(XMessage.systemFocused);
    }

    @Test
    public void swordAndGemListsOpenTheirOffersAndNothingArrives() throws Exception {
        int swords = XMessage.swords.size();
        press(RIGHT_SOFT);
        press(FIRE);                       // row 0: the three preset swords, dialog 26
        assertEquals(26, XMessage.dialogType);
        press(RIGHT);
        press(FIRE);
        assertEquals(1, XMessage.offerIndex);
        assertEquals(24, XMessage.dialogType);
        sendAndFail();
        press(RIGHT_SOFT);
        assertEquals(swords, XMessage.swords.size());

        XMessage.itemBag.clear();
        XMessage.itemBag.add(30);
        XMessage.itemBag.add(31);
        XMessage.itemBag.add(32);
        press(DOWN);
        press(FIRE);                       // row 1: gems, dialog 25; a full bag refuses
        assertEquals(25, XMessage.dialogType);
        press(FIRE);
        assertEquals(3, XMessage.messageType);
        assertEquals(game.stateIdle, game.smsState);
        XMessage.itemBag.remove(32);
        press(RIGHT);
        press(FIRE);                       // entry 1: item 25, offer 4
        assertEquals(4, XMessage.offerIndex);
        sendAndFail();
        press(RIGHT_SOFT);
        assertEquals(-1, XMessage.itemBag.indexOf(25));
        press(FIRE);                       // cancelling at the prompt grants nothing either
        press(RIGHT_SOFT);
        assertEquals(game.stateIdle, game.smsState);
        assertEquals(-1, XMessage.itemBag.indexOf(25));
    }

    @Test
    public void unlockRowsOpenTheirOffersAndTheVillageRowIsRefusedInThePalace() throws Exception {
        int[] offers = {9, 10, 11, 12, 13};
        press(RIGHT_SOFT);
        for (int row = 2; row <= 6; row++) {
            press(DOWN);
            if (row == 2) press(DOWN);
            press(FIRE);
            assertEquals(offers[row - 2], XMessage.offerIndex);
            assertEquals(GameData.offerDescriptions[offers[row - 2]].substring(0, 4), messageText().substring(0, 4));
            press(RIGHT_SOFT);
        }
        assertEquals(5, GameData.swordBagCapacity);
        assertEquals(3, GameData.itemBagCapacity);
        assertEquals(1, XMessage.mapVariant);           // 2 once the village offer is paid

        byte mode = GameState.currentMap, sub = GameState.currentArea;
        GameState.currentMap = 25;
        GameState.currentArea = 2;
        press(FIRE);                       // row 6 cannot be used here
        GameState.currentMap = mode;
        GameState.currentArea = sub;
        assertEquals(25, XMessage.messageType);
        assertEquals(game.stateIdle, game.smsState);
    }
}
