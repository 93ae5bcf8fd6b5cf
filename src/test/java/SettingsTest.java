/*
 * Reaches the settings page from the title with two RIGHT presses and FIRE. It then checks volume
 * clamping, reads the volume bars back from screen pixels, and records the music player's start
 * and stop calls as the volume crosses 0. It also writes the options with saveOptions, scrambles
 * them in memory, and restarts the splash state to prove they are read back from the record.
 */
import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

/** Settings, volume 0..100 in steps of 10 drawn as bars; options kept in RMS "FOSOption". */
public class SettingsTest {
    /**
     * Filled bars are compared against this exact RGB value, so any change in the bar colour
     * breaks barFilled.
     */
    private static final int GREEN = 0x00F000;

    private static void toSettings() throws Exception {
        GameTestSupport.toTitle();
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.RIGHT);
        // The pixel is sampled before FIRE, so the later assertNotEquals can tell that the
        // settings page actually painted over the title.
        int title = GameTestSupport.pixel(4, 160);
        GameTestSupport.press(GameTestSupport.FIRE);
        Assert.assertEquals(2, XMessage.menuPage);
        Assert.assertNotEquals("the page's frame covers the title", title, GameTestSupport.pixel(4, 160));
    }

    /** Repaints over the last frame, as the device does; bar i (0..9) of the volume is filled when its middle is green. */
    private static boolean barFilled(int i) throws Exception {
        GameTestSupport.game.paint(GameTestSupport.screen.getGraphics());
        // Sample point for bar i: x starts 36 left of 120 and moves 7 per bar, plus 2; y starts at
        // 160, rises 2 per bar, plus 1. Bar 0 is sampled at (86,161) and bar 9 at (149,143).
        return GameTestSupport.pixel(120 - 36 + 7 * i + 2, 160 - 2 * i + 1) == GREEN;
    }

    @Test
    public void volumeStepsByTenWithinItsRangeAndShowsAsBars() throws Exception {
        toSettings();
        // Ten steps of 10 reach the cap from any start at or above 0, so the assertion only holds
        // if RIGHT stops at 100.
        for (int i = 0; i < 10; i++) {
            GameTestSupport.press(GameTestSupport.RIGHT);
        }
        Assert.assertEquals("at most 100", 100, XMessage.volume);
        Assert.assertTrue(barFilled(9));
        // Eleven LEFT presses are one more than 100 needs, so the volume must stop at 0 rather
        // than go negative.
        for (int i = 0; i < 11; i++) {
            GameTestSupport.press(GameTestSupport.LEFT);
        }
        Assert.assertEquals("at least 0", 0, XMessage.volume);
        Assert.assertFalse(barFilled(0));
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.RIGHT);
        Assert.assertEquals(30, XMessage.volume);
        // One bar per 10 of volume: 30 fills bars 0 to 2 and leaves bar 3 empty.
        Assert.assertTrue(barFilled(0) && barFilled(2));
        Assert.assertFalse(barFilled(3));
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertEquals("back to the title", 0, XMessage.menuPage);
    }

    @Test
    public void volumeZeroStopsTheMenuMusicAndRaisingItResumes() throws Exception {
        toSettings();
        List calls = new ArrayList();
        // The recording player replaces slot 0, so the calls list collects "start" and "stop" in
        // the order the game makes them.
        XMessage.players[0] = GameTestSupport.recordingPlayer(calls);
        XMessage.playSound(0, true);
        for (int i = 0; i < 10; i++) {
            GameTestSupport.press(GameTestSupport.LEFT);
        }
        Assert.assertEquals(0, XMessage.volume);
        // Comparing last positions lets an earlier start be ignored; only the latest call decides
        // whether the music is stopped.
        Assert.assertTrue("music stopped at 0", calls.lastIndexOf("stop") > calls.lastIndexOf("start"));
        GameTestSupport.press(GameTestSupport.RIGHT);
        Assert.assertTrue("music back at 10", calls.lastIndexOf("start") > calls.lastIndexOf("stop"));
    }

    @Test
    public void optionsAreKeptInFOSOptionAndReadAtStart() throws Exception {
        toSettings();
        XMessage.volume = 50;
        // Starting from 50, the two RIGHT presses make 70, the value expected after the reload, so
        // the volume change goes through the page's own key handling.
        GameTestSupport.press(GameTestSupport.RIGHT);
        GameTestSupport.press(GameTestSupport.RIGHT);
        XMessage.mapVariant = 2;
        XMessage.autoSave = true;
        GameData.itemBagCapacity = 20;
        XMessage.hasBonusB = true;
        XMessage.smsCount = 3;
        XMessage.saveOptions();
        XMessage.volume = 0;
        XMessage.mapVariant = 1;
        XMessage.autoSave = false;
        GameData.itemBagCapacity = 7;
        XMessage.hasBonusB = false;
        // Every option now differs from what was written, so the values asserted below can only
        // have come from the stored record.
        XMessage.smsCount = 0;

        XMessage.requestState((byte) 0); // the next start reads the record in the splash
        GameTestSupport.frame();
        Assert.assertEquals(70, XMessage.volume);
        Assert.assertEquals(2, XMessage.mapVariant);
        Assert.assertTrue(XMessage.autoSave);
        Assert.assertEquals(20, GameData.itemBagCapacity);
        // The capacity read from the record must reach the bag itself, not only GameData.
        Assert.assertEquals(20, XMessage.itemBag.getCapacity());
        Assert.assertTrue(XMessage.hasBonusB);
        Assert.assertEquals(3, XMessage.smsCount);
    }
}
