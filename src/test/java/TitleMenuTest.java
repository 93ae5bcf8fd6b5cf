/*
 * Drives the title through GameTestSupport to check cursor wrapping, confirming a text entry
 * through commandAction, and the cheat sequence. A recognised cheat is detected only by what it
 * prints to System.out, so standard output is captured during the key presses.
 */
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Assert;
import org.junit.Test;

/** The title menu's six entries cycle with left/right; the cheat key sequence is recognised. */
public class TitleMenuTest {

    @Test
    public void leftAndRightCycleTheSixEntries() throws Exception {
        GameTestSupport.toTitle();
        Assert.assertEquals(0, XMessage.menuCursor);
        // After i presses the cursor is i mod 6, so the sixth press returns it to 0.
        for (int i = 1; i <= 6; i++) {
            GameTestSupport.press(GameTestSupport.RIGHT);
            Assert.assertEquals(i % 6, XMessage.menuCursor);
        }
        GameTestSupport.press(GameTestSupport.LEFT);
        Assert.assertEquals("left wraps from the first entry to the last", 5, XMessage.menuCursor);
        GameTestSupport.press(GameTestSupport.LEFT);
        Assert.assertEquals(4, XMessage.menuCursor);
        Assert.assertEquals("still on the title page", 0, XMessage.menuPage);
    }

    @Test
    public void aTextEntryIsCheckedAsANumberOnlyInANumberMode() throws Exception {
        GameTestSupport.toTitle();
        // An e-mail-mode field is confirmed with an OK command built from dialogButtons[0]; the
        // text must stay as typed.
        GameTestSupport.game.showTextInput(GameData.uiLabels[65], "a@b.cn", 20, TextField.EMAILADDR);
        GameTestSupport.game.commandAction(new Command(GameData.dialogButtons[0], Command.OK, 1), null);
        Assert.assertEquals("an e-mail entry is kept", "a@b.cn", GameTestSupport.game.inputText);
    }

    @Test
    public void cheatSequenceIsRecognisedAndAWrongKeyRestartsIt() throws Exception {
        GameTestSupport.toTitle();
        int up = GameTestSupport.UP, down = GameTestSupport.DOWN;
        int left = GameTestSupport.LEFT, right = GameTestSupport.RIGHT;
        // 42 and 35 are the key codes for '*' and '#'.
        int[] cheat = {up, up, down, down, left, right, left, right, 42, 35};
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured with auto-flush, so the printed text can be read right after each
        // press.
        System.setOut(new PrintStream(printed, true));
        try {
            for (int i = 0; i < 5; i++) {
                GameTestSupport.press(cheat[i]);
            }
            // KEY_0 follows five correct keys; the index must drop to 0 and nothing may be
            // printed.
            GameTestSupport.press(GameTestSupport.KEY_0);
            Assert.assertEquals("a wrong key restarts the sequence", 0, XMessage.cheatIndex);
            Assert.assertEquals("", printed.toString());
            for (int i = 0; i < cheat.length; i++) {
                GameTestSupport.press(cheat[i]);
            }
        } finally {
            // Standard output is restored in finally, so a failing assertion cannot leave it
            // redirected.
            System.setOut(out);
        }
        Assert.assertTrue(printed.toString().startsWith("cheat"));
        Assert.assertEquals("ready for the next time", 0, XMessage.cheatIndex);
    }
}
