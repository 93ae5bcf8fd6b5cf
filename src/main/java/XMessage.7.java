import java.util.Vector;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

public class XMessage extends GameBase implements CommandListener, PlayerListener {
    public static byte previousState;
    public static byte subState;
    public static boolean enabledFlag;
    public static Image[] uiImages;
    public static Image gameOverImage;
    public static Vector entries;
    public static Image[] buttonIcons;
    public static Image[] ballImages;
    public static Image skillIcons;
    public static Image arrowImage2;
    public static Image shadowImage;
    public static Image backgroundImage2;
    public static byte menuMode;
    public static boolean hasSave;
    public static final int[] cheatKeys;
    public static int cheatIndex;
    public static int consumed;
    public static short bonusCount;
    public static short bonusMax;
    public static int money;
    public static short currentHp;
    public static short maxHp;
    public static short attack;
    public static short clipHeight;
    public static short level;
    public static ItemBag itemBag;
    public static int[] bonusCardIds;
    public static int[] equippedIds;
    public static byte dialogKind;
    public static int currentIndex;
    public static int activeSlot;
    public static byte sceneAction;
    public static byte menuFlag;
    public static boolean exitFlag;
    public static int menuRow;
    public static int counter;
    static {
        XMessage.previousState = -1;
        XMessage.subState = 0;
        XMessage.enabledFlag = true;
        XMessage.uiImages = new Image[16];
        XMessage.gameOverImage = null;
        XMessage.entries = new Vector();
        XMessage.buttonIcons = new Image[7];
        XMessage.ballImages = new Image[5];
        XMessage.menuMode = 0;
        XMessage.hasSave = false;
        cheatKeys = new int[] { 1, 1, 2, 2, 4, 8, 4, 8, 16384, 32768 };
        XMessage.cheatIndex = 0;
        XMessage.consumed = 0;
        XMessage.bonusCount = 0;
        XMessage.bonusMax = 0;
        XMessage.money = 100000;
        XMessage.currentHp = 0;
        XMessage.maxHp = 0;
        XMessage.attack = 0;
        XMessage.clipHeight = 0;
        XMessage.level = 1;
    }
    
    public final void drawHud(final Graphics graphics) {
        // The HUD is skipped entirely while any overlay is open.
        if (GameState.overlayState != 0) {
            return;
        }
        if (XMessage.sceneAction != 0) {
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            graphics.drawImage(XMessage.uiImages[7], 0, 0, 20);
            // Bars are scaled to 57 px through a per-mille step. For example, gauge 30 of 60 gives
            // 30000/60 = 500, 500*57/1000 = 28 px. gaugeMax, maxHp and getExpForNextLevel() must
            // be nonzero here, or the division throws ArithmeticException.
            drawImageRegion(graphics, XMessage.shadowImage, 34, 14, 0, 0, GameState.currentScene.gaugeValue * 1000 / GameState.currentScene.gaugeMax * 57 / 1000, 6);
            drawImageRegion(graphics, XMessage.shadowImage, 34, 24, 0, 6, XMessage.currentHp * 1000 / XMessage.maxHp * 57 / 1000, 6);
            final int n = getExpForNextLevel();
            drawImageRegion(graphics, XMessage.shadowImage, 34, 34, 0, 12, XMessage.consumed * 1000 / n * 57 / 1000, 6);
            drawUpperText(graphics, 32, 4, "lv");
            drawSmallString(graphics, 53, 5, String.valueOf(XMessage.level), 1, 0);
            graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
            // Anchor 40 is BOTTOM|RIGHT, so this image hugs the lower right corner.
            graphics.drawImage(XMessage.backgroundImage2, Screen.screenWidth, Screen.screenHeight, 40);
            // Skill slots with their cooldown overlays and key labels
            for (int i = 0; i < 4; ++i) {
                // The clip is reset on every pass because the cooldown arc narrows it to a 22x22
                // slot.
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                final int n4 = Screen.screenWidth - 23 * (i + 1);
                final int n5 = Screen.screenHeight - 22;
                graphics.setColor(13539906);
                if (i == 3) {
                    drawImageRegion(graphics, XMessage.skillIcons, n4 + 1, n5 - 1, 0, 0, 22, 22);
                }
                else if (i == 2) {
                    drawImageRegion(graphics, XMessage.skillIcons, n4 + 1, n5 - 1, 22, 0, 22, 22);
                }
                else if (i == 1) {
                    if (GameData.skillLevels[2] > 0) {
                        drawImageRegion(graphics, XMessage.skillIcons, n4 + 1, n5 - 1, 44, 0, 22, 22);
                    }
                }
                else if (i == 0 && GameData.skillLevels[3] > 0) {
                    drawImageRegion(graphics, XMessage.skillIcons, n4 + 1, n5 - 1, 66, 0, 22, 22);
                }
                // Slot i shows skill 3 - i, so the rightmost slot (i = 0) is skill 3. In
                // bonusCardIds, -1 means ready and any other value counts elapsed ticks.
                if (GameData.skillLevels[3 - i] > 0) {
                    if (XMessage.bonusCardIds[3 - i] != -1) {
                        // The cooldown advances once per HUD draw, and only while dialogKind is 20
                        // and exitFlag is clear. Once the count passes the skill's cooldown, the
                        // slot returns to -1.
                        if (XMessage.dialogKind == 20 && !XMessage.exitFlag) {
                            ++XMessage.bonusCardIds[3 - i];
                        }
                        if (XMessage.bonusCardIds[3 - i] > GameData.skillCooldowns[3 - i]) {
                            XMessage.bonusCardIds[3 - i] = -1;
                        }
                        else {
                            // Cooldown overlay sweep in degrees. For example, 5 elapsed of 20
                            // leaves 360 - 90 = 270 degrees, drawn counter-clockwise from the top
                            // (90).
                            final int n6 = 360 - 360 * XMessage.bonusCardIds[3 - i] / GameData.skillCooldowns[3 - i];
                            graphics.setColor(0);
                            graphics.setClip(n4 + 1, n5 + 1, 22, 22);
                            graphics.fillArc(n4 - 4, n5 - 4, 32, 32, 90, n6);
                        }
                    }
                }
                if (i == 3) {
                    drawSmallString(graphics, n4 + 15, n5 + 15, "1", 1, 0);
                }
                else if (i == 2) {
                    drawSmallString(graphics, n4 + 15, n5 + 15, "3", 1, 0);
                }
                else if (i == 1) {
                    drawSmallString(graphics, n4 + 15, n5 + 15, "7", 1, 0);
                }
                else {
                    if (i != 0) {
                        continue;
                    }
                    drawSmallString(graphics, n4 + 15, n5 + 15, "9", 1, 0);
                }
            }
            // Equipped item slots with their remaining counts
            for (int j = 0; j < 2; ++j) {
                graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
                final int n7 = Screen.screenWidth - 92 - 17 * (j + 1) - 1;
                final int n8 = Screen.screenHeight - 17;
                graphics.setColor(13539906);
                // -1 marks an empty item slot. Item icons start at id 30, one 16 px column per id.
                if (XMessage.equippedIds[1 - j] != -1) {
                    drawImageRegion(graphics, XMessage.buttonIcons[5], n7, n8, (XMessage.equippedIds[1 - j] - 30) * 16, 0, 16, 16);
                }
                drawIconStrip(graphics, 85 - j, 1, n7 + 7, n8 + 6);
                final int d;
                // The count is shown only while the bag still holds the equipped item.
                if ((d = XMessage.itemBag.indexOf(XMessage.equippedIds[1 - j])) != -1) {
                    drawSmallString(graphics, n7 + 1, n8 + 1, String.valueOf(XMessage.itemBag.getCount(d)), 1, 0);
                }
            }
        }
    }
    
    // Draws a bar track and a thumb sized by visible/total, positioned by offset
    public static void drawGauge(final Graphics graphics, final int n, final int n2, final int n3, int n4, final int n5, int n6, final int n7) {
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(8997198);
        graphics.fillRect(n, n2, n3, n4);
        graphics.setColor(14001480);
        // The thumb moves inside a 1 px border, so the usable height is the height minus 2. A
        // total of 0 or less is forced to 1 to keep the divisions defined.
        n4 -= 2;
        if (n6 <= 0) {
            n6 = 1;
        }
        int n8;
        if ((n8 = n5 * n4 / n6) > n4) {
            n8 = n4;
        }
        int n10 = 0;
        int n11 = 0;
        if (n5 < n6) {
            // The per-offset step is in 10-bit fixed point. The truncated remainder n11 is added
            // only at the final offset, so the thumb then touches the bottom. For example, inner
            // 50, visible 5, total 20 gives a 12 px thumb and a step of 2594. At offset 15 that is
            // 37 + 1 = 38, and 38 + 12 = 50.
            n10 = (n4 - n8 << 10) / (n6 - n5);
            n11 = n4 - n8 - ((n10 * (n6 - n5)) >> 10);
        }
        if (n7 + n5 < n6) {
            n11 = 0;
        }
        graphics.fillRect(n + 1, n2 + 1 + ((n10 * n7) >> 10) + n11, n3 - 2, n8);
    }
    
    public static void drawText(final Graphics graphics, final String s, final int n, final int n2) {
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        GameBase.renderText(graphics, s, n, n2, 0, true);
    }
    
    public static void drawDigits(final Graphics graphics, final int n, final int n2, int n3, final int n4) {
        final int n5 = n2 - 13;
        final int length = String.valueOf(n3).length();
        // This is the x of the rightmost digit cell: centre - 7 + 7*(length - 1), with a 14 px
        // advance per digit.
        int n6 = (n << 1) - 14 + 14 * (length - 1) >> 1;
        // Digits are drawn right to left from the digit sprite strip
        for (int i = length - 1; i >= 0; --i) {
            final int n7;
            // For a negative value every remainder is negative, so no digit cells are drawn,
            // though the width still counts the sign.
            if ((n7 = n3 % 10) >= 0) {
                graphics.setClip(n6, n5, 13, 13);
                // Column n7 selects the digit and row n4 selects the strip variant, each cell 13
                // px.
                graphics.drawImage(XMessage.uiImages[10], n6 - n7 * 13, n5 - n4 * 13, 20);
            }
            n6 -= 14;
            n3 /= 10;
        }
    }
    
    public static void drawSmallString(final Graphics graphics, final int n, final int n2, final String s, final int n3, final int n4) {
        final int length = s.length();
        int startX;
        // Alignment: -1 right-aligns the string ending at n, 0 centres it on n, and anything else
        // left-aligns it at n. For example, centring "123" on 100 puts the glyphs at 104, 96 and
        // 88.
        if (n3 == -1) {
            startX = n - 8;
        }
        else if (n3 == 0) {
            startX = (n << 1) - 8 + 8 * (length - 1) >> 1;
        }
        else {
            startX = n + 8 * (length - 1);
        }
        int n5;
        for (int i = length - 1; i >= 0; --i, startX -= 8) {
            final char char1;
            if ((char1 = s.charAt(i)) == '/') {
                n5 = 10;
            }
            else if (char1 == '*') {
                n5 = 11;
            }
            else if (char1 == '+') {
                n5 = 12;
            }
            else if (char1 == '-') {
                n5 = 13;
            }
            else if (char1 == ' ') {
                // A space draws nothing but still takes its 8 px advance.
                n5 = -1;
            }
            else {
                n5 = char1 - 48;
            }
            if (n5 >= 0) {
                graphics.setClip(startX, n2, 7, 7);
                // The glyph strip holds digits 0-9, then '/', '*', '+', '-' in columns 10-13. Row
                // n4 picks the variant, 7 px each.
                graphics.drawImage(XMessage.uiImages[2], startX - n5 * 7, n2 - n4 * 7, 20);
            }
        }
    }
    
    public static void drawUpperText(final Graphics graphics, final int n, final int n2, final String s) {
        final int length = s.length();
        final String upperCase = s.toUpperCase();
        int n3 = 0;
        int n4 = n;
        while (true) {
            final int n5 = n3;
            if (n5 >= length) {
                break;
            }
            final char char1;
            // Only the letters A-Z map to strip columns, 8 px each, after upper-casing.
            final int n6 = (char1 = upperCase.charAt(n5)) - 65;
            graphics.setClip(n4, n2, 8, 8);
            graphics.drawImage(XMessage.uiImages[3], n4 - n6 * 8, n2, 20);
            n4 += 8;
            n3 = n5 + 1;
        }
    }
    
    public static void loadGameOver() {
        try {
            XMessage.gameOverImage = ImageLoader.loadImage(new StringBuffer().append("gameover").append(Screen.imageSuffix).toString(), Screen.imageLoadFlag, 0, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void unloadGameOver() {
        XMessage.gameOverImage = null;
    }
    
    public static void handleGameOverInput() {
        if (GameBase.anyKeyPressed()) {
            setNextScene((byte)2);
        }
    }
    
    public static void drawGameOver(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (XMessage.gameOverImage != null) {
            // The image is centred. Without it, the menu text is drawn centred in its place.
            graphics.drawImage(XMessage.gameOverImage, Screen.screenWidth - XMessage.gameOverImage.getWidth() >> 1, Screen.screenHeight - XMessage.gameOverImage.getHeight() >> 1, 20);
            XMessage.gameOverImage.getHeight();
        }
        else {
            final String s = GameData.menuTexts[87];
            MathUtil.drawOutlinedString(graphics, s, Screen.screenWidth >> 1, Screen.screenHeight - MathUtil.fontHeight >> 1, 17, 16711680, 16777215, 0);
        }
        drawSoftKeys(graphics, -1, 1, false);
    }
    
    public static void showTitleText() {
        final String s = GameData.menuTexts[85];
        MathUtil.wrapText(s, null, Screen.screenWidth - 10);
    }
    
    public static void handleTitleInput() {
        if (GameBase.anyKeyPressed()) {
            setNextScene((byte)2);
        }
    }
    
    public static void drawTextLines(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
        graphics.setColor(16777215);
        int n = Screen.screenHeight - MathUtil.lines.length * (MathUtil.fontHeight + MathUtil.lineGap) >> 1;
        for (int i = 0; i < MathUtil.lines.length; ++i) {
            int n2 = n;
            graphics.drawString(MathUtil.lines[i], Screen.screenWidth >> 1, n2, 17);
            n += MathUtil.fontHeight + MathUtil.lineGap;
        }
        drawSoftKeys(graphics, -1, 1, false);
    }
    
    public static void showMessages(final String s, final String s2) {
        XMessage.menuFlag = 0;
        // The second text switches the dialog to menuFlag 1. Both texts wrap to 190 px less the
        // margin.
        if (s2 != null) {
            XMessage.menuFlag = 1;
        }
        if (s != null) {
            MathUtil.wrapText(s, null, 190 - MathUtil.marginWidth);
        }
        if (s2 != null) {
            MathUtil.wrapText(s2, null, 190 - MathUtil.marginWidth);
        }
        updateCounter();
    }
    
    public static void showMenuMessage() {
        XMessage.menuFlag = 7;
        updateCounter();
    }
    
    public static void showBagMessage() {
        XMessage.menuFlag = 14;
        updateCounter();
    }
    
    public static void updateCounter() {
        // exitFlag is set on every call. Only the menuFlag 20 branch can clear it again.
        XMessage.exitFlag = true;
        if (XMessage.menuFlag == 2) {
            final int b;
            // Item ids up to 29 give counter 1, ids 30-37 give counter 2, and any other id gives
            // 0.
            if ((b = XMessage.itemBag.getItemId(XMessage.currentIndex)) <= 29) {
                XMessage.counter = 1;
            }
            else if (b >= 30 && b <= 37) {
                XMessage.counter = 2;
            }
            else {
                XMessage.counter = 0;
            }
        }
        else if (XMessage.menuFlag == 4) {
            XMessage.counter = 1;
        }
        else if (XMessage.menuFlag == 7) {
            XMessage.counter = 2;
        }
        else if (XMessage.menuFlag == 14) {
            XMessage.counter = 1;
        }
        else if (XMessage.menuFlag == 20) {
            // counter becomes 0 only when a bonus point is left, the skill is at level 8 or below,
            // and the player's level reaches the unlock level for its next step. Otherwise counter
            // keeps its value and exitFlag is cleared.
            if (XMessage.bonusCount > 0 && GameData.skillLevels[XMessage.activeSlot] <= 8 && GameData.skillUnlockLevels[XMessage.activeSlot][GameData.skillLevels[XMessage.activeSlot]] <= XMessage.level) {
                XMessage.counter = 0;
            }
            else {
                XMessage.exitFlag = false;
            }
        }
    }
    
    public static void resetCounter() {
        XMessage.counter = 0;
        XMessage.menuRow = 0;
        XMessage.exitFlag = false;
    }
}
