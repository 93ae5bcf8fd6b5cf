/*
 * Writes three small map files into the class-path folder before any test and deletes them after
 * all tests. Each test starts a new game from the title, places the player with
 * GameState.changeMap, and drives it with key holds and frame steps. The tests check the map,
 * area, chapter and play state (isPlaying) that result. The first four changeMap arguments are
 * map, area and tile position; the last picks an event to run on arrival, or -1 for none.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Talking and map events. The maps are written into the test class path, where
 * ImageLoader finds them, under areas no other test uses, and deleted afterwards: map25_9 is a
 * start (a wall west of tile (10,28), an exit east of it to map 14), map14_9 holds an actor that
 * talks, an exit to map 12 and the events, map14_8 ends the game on entry (event 0) or once its
 * monster is gone (event 1).
 */
public class TalkEventTest {
    /**
     * Writes a map in this order: an empty UTF header, width and height bytes, and w*h zero bytes.
     * Then come the wall layer, the placement count with 9 shorts per placement, the exit count
     * with raw exit bytes, and one text line. Last are the event count and each event's bytes,
     * preceded by its length as a short.
     */
    private static void map(String name, int w, int h, int[] walls, short[][] placements, byte[][] exits,
            byte[][] events) throws Exception {
        // The folder comes from GameTestSupport's code source, so the files land on the class path
        // that the loader reads.
        File dir = new File(GameTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, name)));
        out.writeUTF("");
        out.writeByte(w);
        out.writeByte(h);
        out.write(new byte[w * h]);
        byte[] wall = new byte[w * h];
        // Walls are given as x,y pairs and stored at y*w + x. For example, (9,28) on a 12-wide map
        // sets wall[345].
        for (int i = 0; i < walls.length; i += 2) {
            wall[walls[i + 1] * w + walls[i]] = 1;
        }
        out.write(wall);
        out.writeByte(placements.length);
        for (int i = 0; i < placements.length; i++) {
            for (int j = 0; j < 9; j++) {
                out.writeShort(placements[i][j]);
            }
        }
        out.writeByte(exits.length);
        for (int i = 0; i < exits.length; i++) {
            out.write(exits[i]);
        }
        // There is one text line per map, so each event that says text 0 shows this line.
        out.writeByte(1);
        out.writeUTF("hello there");
        out.writeByte(events.length);
        for (int i = 0; i < events.length; i++) {
            out.writeShort(events[i].length);
            out.write(events[i]);
        }
        out.close();
    }

    /**
     * Both start and removeMaps use this list, so every file written is also deleted.
     */
    private static final String[] MAPS = {"map25_9.dat", "map14_9.dat", "map14_8.dat"};

    @BeforeClass
    public static void start() throws Exception {
        // With the start tile (10,28) used below, the single wall (9,28) is the tile that LEFT
        // walks into.
        map(MAPS[0], 12, 30, new int[] {9, 28}, new short[0][],
                new byte[][] {{11, 28, 1, 1, 14, 9, 2, 2, 2, -1}}, new byte[0][]);
        // Actor 0 talks (event 0) one tile east of tile (2,2), actor 1 (event 3, one line) east of
        // tile (2,5); column 6 is an exit to map 12.
        map(MAPS[1], 8, 8, new int[0], new short[][] {{-1, 0, 3, 0, 4, 0, 0, 48, 32},
                    {-1, 3, 3, 0, 4, 0, 0, 48, 80}},
                new byte[][] {{6, 0, 1, 8, 12, 9, 1, 1, 4, -1}}, new byte[][] {
                    // say (left, speaker 7, text 0); caption 0; actor 0 function 4 (shop);
                    // say (speaker 8); offer 11; map 14 area 8 with its event 0
                    {1, 0, 7, 0, 2, 0, 4, 0, 4, 1, 0, 8, 0, 3, 11, 10, 14, 8, 3, 3, 0, 0, 0},
                    {8, 2, 9, 3, 1, 0, 7, 0, 0},
                    {8, 0, 1, 0, 7, 0, 0},
                    {1, 0, 7, 0, 0}});
        // event 0: the player's function 6; event 1: actor 0's function 10 until it has run
        map(MAPS[2], 8, 8, new int[0], new short[][] {{-1, -1, 30, 0, 4, 0, 0, 96, 96}},
                new byte[0][], new byte[][] {{4, -1, 6, 0}, {5, 0, 10, 0}});
        // Reaches the title once, so newGame only has to request states.
        GameTestSupport.toTitle();
    }

    @AfterClass
    public static void removeMaps() throws Exception {
        for (int i = 0; i < MAPS.length; i++) {
            new File(new File(GameTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI()),
                    MAPS[i]).delete();
        }
    }

    /** A new game from the title, behind the emulator check. */
    private static void newGame() throws Exception {
        // Requests the title only when the game is not already on it, then waits at most 5 steps
        // for it.
        if (XMessage.currentState != 2) {
            XMessage.requestState((byte) 2);
            GameTestSupport.runUntilState(2, 5);
        }
        // A new game is requested as state 7. Reaching state 8 may take up to 300 steps, and 12
        // more frames pass before the test sends keys.
        XMessage.hasSave = false;
        GameCanvas.chapter = 0; // a new game keeps the chapter an earlier test set
        XMessage.requestState((byte) 7);
        GameTestSupport.runUntilState(8, 300);
        GameTestSupport.frames(12);
    }

    /**
     * Presses the key on every frame for the given count and releases it once at the end, so
     * movement advances one frame per press.
     */
    private static void hold(int key, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            GameTestSupport.game.keyPressed(key);
            GameTestSupport.frame();
        }
        GameTestSupport.game.keyReleased(key);
    }

    /** Whether light text (anti-aliased white) shows on the dark box in rows y0..y1. */
    private static boolean textInRows(int y0, int y1) {
        // Scans x from 8 to 119 in rows y0 up to but not including y1. A red channel above 0xC0
        // counts as light text on the dark box.
        for (int y = y0; y < y1; y++) {
            for (int x = 8; x < 120; x++) {
                if (GameTestSupport.pixel(x, y) >> 16 > 0xC0) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void talkingRunsTheEventThroughShopOfferAndMapToTheEnding() throws Exception {
        newGame();
        GameState.changeMap(25, 9, 10, 28, 2, 0, false, -1);
        // Takes up to 10 RIGHT steps and stops as soon as the exit east of the start changes the
        // map.
        for (int i = 0; i < 10 && GameState.currentMap == 25; i++) {
            hold(GameTestSupport.RIGHT, 1);
        }
        Assert.assertEquals(14, GameState.currentMap);
        Assert.assertEquals(9, GameState.currentArea);
        GameTestSupport.frames(12);

        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frame();
        Assert.assertFalse(GameState.isPlaying());
        // The box top sits three lines, each of font height plus gap, and 12 more pixels above the
        // bottom of the play area. For example, with offset 0, height 208, font 12 and gap 2, that
        // gives 208 - 42 - 12 = 154.
        int boxY = Screen.topOffset + Screen.areaHeight - (UiHelper.fontHeight + UiHelper.lineGap) * 3 - 12;
        Assert.assertTrue("dialogue text", textInRows(boxY + 7, boxY + 6 + UiHelper.fontHeight));
        Assert.assertEquals("speaker's portrait", 7, XMessage.lastHeadIndex);

        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frames(2);
        Assert.assertTrue("chapter caption", XMessage.captionShowing);
        // Steps up to 40 frames past the caption until the event's shop step opens a dialog.
        for (int i = 0; i < 40 && !XMessage.dialogOpen; i++) {
            GameTestSupport.frame();
        }
        Assert.assertEquals("shop", 14, XMessage.dialogType);
        GameTestSupport.frames(2);
        // The portrait is still speaker 7, which proves the speaker-8 line waits until the shop
        // closes.
        Assert.assertEquals("the next line waits for the shop", 7, XMessage.lastHeadIndex);
        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        Assert.assertFalse(XMessage.dialogOpen);
        GameTestSupport.frame();
        Assert.assertEquals("then shows", 8, XMessage.lastHeadIndex);
        GameTestSupport.press(GameTestSupport.FIRE);
        Assert.assertEquals("offer", 0, GameTestSupport.game.smsState);
        Assert.assertEquals(11, XMessage.offerIndex);

        GameTestSupport.press(GameTestSupport.RIGHT_SOFT);
        // Declining the offer lets the event go on to map 14 area 8. There, entry event 0 ends the
        // game (state 10), and FIRE then leads back to the title.
        GameTestSupport.runUntilState(10, 5);
        Assert.assertEquals(8, GameState.currentArea);
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.runUntilState(2, 3);
    }

    @Test
    public void wallsBlockAndTheChapterPicksTheExitsArea() throws Exception {
        newGame();
        GameState.changeMap(25, 9, 10, 28, 2, 0, false, -1);
        hold(GameTestSupport.LEFT, 4);
        // Four frames of LEFT leave x at the start column, 10 × 16 pixels, because the wall at
        // (9,28) blocks the move.
        Assert.assertEquals(10 * 16, GameState.player.posX);

        // Event 1 sets chapter 2, then ends at "unless chapter 3" before its dialogue.
        GameState.changeMap(14, 9, 5, 2, 2, 0, false, 1);
        GameTestSupport.frame();
        Assert.assertEquals(2, GameCanvas.chapter);
        Assert.assertTrue(GameState.isPlaying());
        // With chapter 2 set, the exit in column 6 leads to area 3 of map 12, so the area depends
        // on the chapter.
        hold(GameTestSupport.RIGHT, 5);
        Assert.assertEquals(12, GameState.currentMap);
        Assert.assertEquals(3, GameState.currentArea);
    }

    @Test
    public void fireTalksOnlyInTownStanceToTheActorInFront() throws Exception {
        newGame();
        GameState.changeMap(14, 9, 2, 2, 0, 0, false, -1);
        GameTestSupport.frames(2);
        GameTestSupport.press(GameTestSupport.FIRE); // facing up, away from the actor
        GameTestSupport.frame();
        Assert.assertTrue(GameState.isPlaying());

        // Facing right puts actor 0, placed at pixel (48,32), that is tile (3,2) with 16-pixel
        // tiles, in front of the player at (2,2).
        GameState.player.direction = Actor.DIR_RIGHT;
        GameState.player.setAction(9, true); // combat stance: FIRE attacks
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frame();
        Assert.assertTrue(GameState.isPlaying());

        // Action 0 is town stance, the only one of the three tries in which FIRE starts a talk.
        GameState.player.setAction(0, true);
        GameTestSupport.press(GameTestSupport.FIRE);
        GameTestSupport.frame();
        Assert.assertFalse(GameState.isPlaying());
    }

    @Test
    public void theFireThatClosesALineDoesNotTalkAgain() throws Exception {
        newGame();
        GameState.changeMap(14, 9, 2, 5, 0, 0, false, -1);
        GameTestSupport.frames(2);
        GameState.player.direction = Actor.DIR_RIGHT;
        // Two rounds: if the closing FIRE started a new talk, the isPlaying assertion after it
        // would fail.
        for (int talk = 0; talk < 2; talk++) {
            GameTestSupport.press(GameTestSupport.FIRE);
            GameTestSupport.frame();
            Assert.assertFalse("talks", GameState.isPlaying());
            GameTestSupport.press(GameTestSupport.FIRE);
            GameTestSupport.frame();
            Assert.assertTrue("the closing FIRE ends the talk", GameState.isPlaying());
        }
    }

    @Test
    public void keyZeroSkipsAnIntroEventToHome() throws Exception {
        newGame();
        // Event 2 runs on arrival and holds the player in a scene until the skip key is pressed.
        GameState.changeMap(14, 9, 2, 2, 2, 0, false, 2);
        GameTestSupport.frame();
        Assert.assertFalse(GameState.isPlaying());
        GameTestSupport.press(GameTestSupport.KEY_0);
        // KEY_0 jumps straight to map 11 area 2 without playing the event through.
        Assert.assertEquals(11, GameState.currentMap);
        Assert.assertEquals(2, GameState.currentArea);
    }

    @Test
    public void theEndingWaitsForTheLastMonsterWhilePlayGoesOn() throws Exception {
        newGame();
        // Event 1 of map14_8 waits while its monster lives, so play continues in state 8.
        GameState.changeMap(14, 8, 1, 1, 4, 0, false, 1);
        GameTestSupport.frames(3);
        Assert.assertTrue(GameState.isPlaying());
        Assert.assertEquals(8, XMessage.currentState);
        // Sets hp to 0 on every live unit of type 30 in slots 1 to 47, matching the placed
        // monster. The game's own update must then notice that the monster is gone.
        for (int i = 1; i < 48; i++) {
            if (GameState.units[i].alive && GameState.units[i].type == 30) {
                GameState.units[i].hp = 0;
            }
        }
        GameTestSupport.runUntilState(10, 5);
    }
}
