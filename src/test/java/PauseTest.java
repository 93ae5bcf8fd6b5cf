/*
 * Swaps the current Displayable between the game and a plain Form to check what hiding the game
 * does. Hiding in play opens pause dialog 13, stops the music and freezes play. Hiding over an
 * open menu or dialog, or on the title, opens no pause dialog, and the title music stops and
 * starts again. A recording player put in XMessage.players[0] logs "start" and "stop" into calls,
 * and show waits on GameCanvas.paused to follow the switch. The last test, by name order, hands
 * control to GameMidlet's own thread and drives pauseApp and startApp through the emulator host.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Hiding the MIDlet in play opens the pause dialog (13) and pauses the music. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    /**
     * Static and never cleared, so it collects calls from every test; assertions look only at the
     * latest entries, never at counts.
     */
    private static List calls = new ArrayList();

    /** Shows another screen in place of the game (as a call does) or the game again, and waits. */
    private static void show(boolean game) throws Exception {
        Display display = Display.getDisplay(GameCanvas.midlet);
        // If the game is already current, no visibility change would follow, so neither the wait
        // nor the assert applies.
        if (game && display.getCurrent() == GameTestSupport.game) {
            return;
        }
        display.setCurrent(game ? (javax.microedition.lcdui.Displayable) GameTestSupport.game : new Form("call"));
        // Polls up to 200 times at 5 ms, about one second, for paused to become the opposite of
        // game.
        for (int i = 0; i < 200 && GameCanvas.paused == game; i++) {
            Thread.sleep(5);
        }
        Assert.assertEquals(!game, GameCanvas.paused);
    }

    private static void toPlay() throws Exception {
        GameTestSupport.startPlay();
        // Installed after startPlay so that the music calls from here on are recorded in calls.
        XMessage.players[0] = GameTestSupport.recordingPlayer(calls);
        show(true);
    }

    @Test
    public void hidingInPlayOpensThePauseDialogStopsTheMusicAndFreezesPlay() throws Exception {
        toPlay();
        XMessage.playSound(0, true);
        show(false);
        Assert.assertEquals(13, XMessage.menuTab);
        // The last stop must come after the last start.
        Assert.assertTrue("music stopped", calls.lastIndexOf("stop") > calls.lastIndexOf("start"));
        int x = GameState.player.posX;
        GameTestSupport.game.keyPressed(GameTestSupport.RIGHT);
        GameTestSupport.frames(5);
        GameTestSupport.game.keyReleased(GameTestSupport.RIGHT);
        Assert.assertEquals("nothing moves while hidden", x, GameState.player.posX);
        show(true);
        GameTestSupport.frame();
        // Showing the game again does not close the dialog on its own.
        Assert.assertEquals("the dialog waits for a key", 13, XMessage.menuTab);
        GameTestSupport.press(GameTestSupport.KEY_0);
        Assert.assertEquals(20, XMessage.menuTab);
    }

    @Test
    public void noPauseDialogOverAnOpenMenuOrDialogNorOutOfPlay() throws Exception {
        toPlay();
        GameTestSupport.press(GameTestSupport.LEFT_SOFT); // menu tab 0
        show(false);
        // With menu tab 0 open, hiding and showing leave it on tab 0 instead of opening 13.
        show(true);
        Assert.assertEquals(0, XMessage.menuTab);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertEquals(20, XMessage.menuTab);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT); // black market, dialog 24
        Assert.assertTrue(XMessage.dialogOpen);
        show(false);
        show(true);
        Assert.assertEquals(20, XMessage.menuTab);

        GameTestSupport.press(GameTestSupport.RIGHT_SOFT); // closes it onto the system tab
        for (int i = 0; i < 4; i++) {
            GameTestSupport.press(GameTestSupport.DOWN);
        }
        GameTestSupport.press(GameTestSupport.FIRE); // exit to the title
        GameTestSupport.runUntilState(2, 5);
        // On the title the menu music has started, so the last recorded call is start.
        Assert.assertEquals("menu music", "start", calls.get(calls.size() - 1));
        show(false);
        Assert.assertEquals("menu music paused", "stop", calls.get(calls.size() - 1));
        show(true);
        Assert.assertEquals("and back on the title menu", "start", calls.get(calls.size() - 1));
        Assert.assertFalse("no pause dialog out of play", XMessage.menuTab == 13);
    }

    /** Waits up to 9 s, while GameMidlet's own thread runs the frames, until the condition holds. */
    private static void await(String what, java.util.function.BooleanSupplier condition) throws Exception {
        // The assertion inside the loop fails the test once the 9 s deadline has passed.
        long end = System.currentTimeMillis() + 9000;
        while (!condition.getAsBoolean()) {
            Assert.assertTrue(what, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Runs last: GameMidlet's thread takes the JVM over. The host pauses and resumes the MIDlet itself. */
    @Test
    public void pauseAppAndStartAppOnTheTitleAndInPlay() throws Exception {
        // Puts the game back to state 0 before the host starts the MIDlet and its thread.
        XMessage.requestState((byte) 0);
        GameTestSupport.startHost("GameMidlet");
        final org.microemu.MIDletAccess host = org.microemu.MIDletBridge.getMIDletAccess(GameCanvas.midlet);
        // From here on the frames run on the MIDlet's own thread, so every check waits on the
        // state rather than stepping frames.
        await("sound prompt", () -> XMessage.currentState == 0 && XMessage.splashState == 1);
        final XMessage game = XMessage.instance;
        game.keyPressed(GameTestSupport.LEFT_SOFT);
        game.keyReleased(GameTestSupport.LEFT_SOFT);
        await("title", () -> XMessage.currentState == 2);
        // Called directly on the host, without changing the Displayable.
        host.pauseApp();
        Assert.assertTrue(GameCanvas.paused);
        host.startApp();
        Thread.sleep(300);
        Assert.assertFalse("the title runs on", GameCanvas.paused);

        XMessage.hasSave = false;
        XMessage.requestState((byte) 7);
        await("play", () -> XMessage.currentState == 8 && XMessage.menuTab == 20);
        host.pauseApp();
        Assert.assertEquals("the pause dialog", 13, XMessage.menuTab);
        host.startApp();
        Thread.sleep(300);
        Assert.assertFalse(GameCanvas.paused);
        game.keyPressed(GameTestSupport.KEY_0);
        game.keyReleased(GameTestSupport.KEY_0);
        await("a key returns to play", () -> XMessage.menuTab == 20);
    }
}
