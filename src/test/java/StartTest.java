/*
 * Steps the start-up sequence frame by frame, checking logo images, pixel colours at (2,2), how
 * each soft key answers the prompt, the loading bar pixel, and the music calls. It then starts the
 * real midlet host and polls the static state from this thread, using one deadline for both of its
 * waits. The a_ and b_ prefixes fix the order under NAME_ASCENDING.
 */
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Assert;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * GameMidlet starts XMessage; logos on white, the sound prompt, the loading bar, then the
 * title menu with its music. The stepped test runs first: the threaded one takes the JVM over.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {

    /**
     * Steps until the splash state shows the prompt. There is no frame limit, so it loops forever
     * if the prompt is never reached.
     */
    private static void toPrompt() throws Exception {
        while (XMessage.currentState != 0 || XMessage.splashState != 1) {
            GameTestSupport.frame();
        }
    }

    @Test
    public void a_logosPromptLoadingBarAndMenuMusic() throws Exception {
        GameTestSupport.newCanvas();
        GameTestSupport.frame();
        // The image is held by reference; assertNotSame later proves that uiImages[0] was replaced
        // by a new object.
        Image cmcc = XMessage.uiImages[0];
        Assert.assertNotNull(cmcc);
        Assert.assertEquals(0xFFFFFF, GameTestSupport.pixel(2, 2));
        // After 1 + 20 + 20 + 9 = 50 frames the logos still show, and the next frame moves
        // splashState to 1.
        GameTestSupport.frames(20);
        Image sp = XMessage.uiImages[0];
        Assert.assertNotSame("sp.png follows cmcc.png", cmcc, sp);
        GameTestSupport.frames(20);
        Assert.assertNotSame("cp.png follows sp.png", sp, XMessage.uiImages[0]);
        GameTestSupport.frames(9);
        Assert.assertEquals("logos last 5 s", 0, XMessage.splashState);
        GameTestSupport.frame();
        Assert.assertEquals(1, XMessage.splashState);
        Assert.assertEquals("the prompt is on black", 0, GameTestSupport.pixel(2, 2));
        GameTestSupport.press(GameTestSupport.FIRE);
        // FIRE at the prompt leaves requestedState at 0, so the game does not move on.
        Assert.assertEquals("only a soft key answers", 0, XMessage.requestedState);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertEquals("否: volume 0", 0, XMessage.volume);
        GameTestSupport.runUntilState(1, 2);

        // Goes back to the splash to answer the prompt the other way, with a volume that is
        // already on.
        XMessage.requestState((byte) 0);
        toPrompt();
        XMessage.volume = 30;
        GameTestSupport.press(GameTestSupport.LEFT_SOFT);
        Assert.assertEquals("是 keeps a volume that is on", 30, XMessage.volume);
        GameTestSupport.runUntilState(1, 2);
        // Waits until loadStep reaches 40, then samples (170,172), which must be white inside the
        // loading bar.
        while (XMessage.loadStep < 40) {
            GameTestSupport.frame();
        }
        Assert.assertEquals("the loading bar", 0xFFFFFF, GameTestSupport.pixel(110 + 60, 172));
        List calls = new ArrayList();
        // The recording player is installed before the title is reached, so the title menu's own
        // start call is captured.
        XMessage.players[0] = GameTestSupport.recordingPlayer(calls);
        GameTestSupport.runUntilState(2, 5);
        Assert.assertTrue("menu music starts", calls.contains("start"));
        Assert.assertTrue("and loops", XMessage.loopMusic);
    }

    @Test
    public void b_gameMidletRunsItOnItsOwnThread() throws Exception {
        XMessage.requestState((byte) 0);
        GameTestSupport.startHost("GameMidlet");
        // One 9-second deadline covers both polling loops below.
        long end = System.currentTimeMillis() + 9000;
        boolean logos = false;
        while (XMessage.currentState != 0 || XMessage.splashState != 1 || !logos) {
            // The logos flag must be seen as true before the loop can end, so a prompt state left
            // over from the earlier test cannot satisfy it on its own.
            logos |= XMessage.currentState == 0 && XMessage.splashState == 0;
            Assert.assertTrue("no sound prompt", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        XMessage game = XMessage.instance;
        Assert.assertSame(game, Display.getDisplay(GameCanvas.midlet).getCurrent());
        // The volume is set to 0 before answering yes, which must then turn it on at 50.
        XMessage.volume = 0;
        game.keyPressed(GameTestSupport.LEFT_SOFT);
        game.keyReleased(GameTestSupport.LEFT_SOFT);
        boolean loading = false;
        while (XMessage.currentState != 2) {
            // Records that state 1, loading, was passed through on the way to the title.
            loading |= XMessage.currentState == 1;
            Assert.assertTrue("no title menu", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        Assert.assertTrue(loading);
        Assert.assertEquals("是 from mute: volume 50", 50, XMessage.volume);
        Assert.assertTrue("menu music loops", XMessage.loopMusic);
    }
}
