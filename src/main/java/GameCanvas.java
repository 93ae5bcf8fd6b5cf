/*
 * Base canvas for a MIDP game. Its run() loop runs at a fixed rate: it latches input, calls the
 * subclass's update, repaints, then waits out the frame delay, until stopLoop ends the loop and
 * shutdown runs. Key events arrive on the system thread, are mapped to bit masks and are collected
 * in static fields under the class lock. Once per frame those masks roll over, so update sees
 * stable pressed and held sets. It also offers drawing helpers (transformed image regions through
 * Nokia DirectGraphics, colour-tagged text, panels, a loading screen) and saves or loads a single
 * byte record per RecordStore.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas
        extends Canvas
        implements Runnable {
    public static MIDlet midlet = null;
    /**
     * When false, the two soft keys swap roles in the select, cancel, leftSoftPressed and
     * rightSoftPressed checks.
     */
    public static boolean softKeyNormal = true; // 左右软键是否正常
    public static String text = "";
    public static String playerName = "紫枫";
    //在程序中可以把Graphics g对象转换成DirectGraphics,这样就可以利用
    //DirectGraphics里面提供的一些扩展功能函数来完成一些以前不能完成的操作,
    //比如:设置图片以及各种形变.
    public static DirectGraphics directGraphics;
    public static boolean paused = false; //游戏是否暂停
    private static int[] keyBuffer = new int[2]; //key状态缓冲
    private static int lastKeyCode;
    /**
     * Each keyPressed overwrites this rather than OR-ing into it, so only the mask of the last key
     * pressed within a frame reaches prevKeys.
     */
    private static int pressedMask; // 本帧新按下的键
    /**
     * A key that goes down and up between two latches still shows here until getLatchedKeys rolls
     * it over.
     */
    private static int heldBits; // 本帧内按下过的键（含仍按住的键）
    private static int heldKeys; // 当前按住的键
    private static boolean stateLatched; // 本帧是否已锁存按键状态
    private static int latchedKeys; // 本帧锁存的按键状态
    /**
     * Read by wasKeyPressed and isAnyKeyPressed; latchFrame sets it before update runs, so it
     * stays fixed for the whole update.
     */
    private static int prevKeys; // 上一帧新按下的键
    /**
     * latchFrame resets both coordinates to -1 at the start of every frame.
     */
    private static int pointerX = -1;
    private static int pointerY = -1;
    public static int frameRate = 10;//游戏刷新率
    /**
     * Milliseconds per frame by integer division: 1000 / 10 = 100, and a rate of 3 gives 333;
     * setFrameRate keeps it in step with frameRate.
     */
    private static long frameDelay = 1000 / GameCanvas.frameRate;
    private static boolean running = true;
    /**
     * Taken at the top of each frame; the sleep loop measures the delay from it, so the frame's
     * own work counts toward the delay.
     */
    private static long frameTime = 0;
    /**
     * Whole seconds (frameTime / 1000) of the second that framesThisSecond is counting.
     */
    private static long lastSecond = 0;
    public static int framesThisSecond = 1;
    public static int frameCount = 0;
    /**
     * Scratch state used by drawColoredText.
     */
    private static int savedColor = 0;
    private static int textColor = 0;
    public static int chapter = 0;
    /**
     * Needs to be loaded before lookupArea runs, with one row for each chapter value.
     */
    public static byte[][] areaTable = null;

    public GameCanvas(MIDlet midlet) {
        GameCanvas.midlet = midlet;
    }

    /**
     * Clearing input on both show and hide stops a key that was down while the canvas was hidden,
     * and whose release it never received, from still reading as held.
     */
    public void showNotify() {
        paused = false;
        resetInput();
    }

    public void hideNotify() {
        paused = true;
        resetInput();
    }

    /**
     * Fixed codes for digits, '*', '#', -11 and the soft keys are checked first; only a code that
     * none of them matches falls back to getGameAction. Keys '2', '4', '6', '8' and '5' also set
     * the bit their game action sets, so they work as directions and fire too: 65 = 64 | 1, the UP
     * bit; 260 = 256 | 4, LEFT; 1032 = 1024 | 8, RIGHT; 4098 = 4096 | 2, DOWN; '5' adds 0x100000,
     * the FIRE bit. Unknown codes give 0.
     */
    private int mapKey(int keyCode) {
        int keyMapped = 0;//基本状态
        boolean hasMapped = false;
        switch (keyCode) {
            case -11:
                keyMapped |= 0x200000;
                hasMapped = true;
                break;

            case 48: // '0'
                keyMapped |= 16;
                hasMapped = true;
                break;

            case 49: // '1'
                keyMapped |= 32;
                hasMapped = true;
                break;

            case 50: // '2'
                keyMapped |= 65;
                hasMapped = true;
                break;

            case 51: // '3'
                keyMapped |= 128;
                hasMapped = true;
                break;

            case 52: // '4'
                keyMapped |= 260;
                hasMapped = true;
                break;

            case 53: // '5'
                keyMapped |= 0x100000|0x200;
                hasMapped = true;
                break;

            case 54: // '6'
                keyMapped |= 1032;
                hasMapped = true;
                break;

            case 55: // '7'
                keyMapped |= 2048;
                hasMapped = true;
                break;

            case 56: // '8'
                keyMapped |= 4098;
                hasMapped = true;
                break;

            case 57: // '9'
                keyMapped |= 8192;
                hasMapped = true;
                break;

            case 35: // '#'
                keyMapped |= 32768;
                hasMapped = true;
                break;

            case 42: // '*'
                keyMapped |= 16384;
                hasMapped = true;
                break;

            default:
                // When the soft key code is ±21 or ±22, its negation matches as well, so either
                // sign of that code sets the soft key bit.
                if (keyCode == Screen.leftSoftKey ||
                        (Screen.leftSoftKey == 21 || Screen.leftSoftKey == -21) &&
                                keyCode == -Screen.leftSoftKey) {
                    keyMapped |= 65536;
                    hasMapped = true;
                } else if (keyCode == Screen.rightSoftKey ||
                        (Screen.rightSoftKey == 22 || Screen.rightSoftKey == -22) &&
                                keyCode == -Screen.rightSoftKey) {
                    keyMapped |= 131072;
                    hasMapped = true;
                }
                break;
        }

        if (!hasMapped) {
            // getGameAction returns the MIDP action constants 1 UP, 6 DOWN, 8 FIRE, 5 RIGHT and 2
            // LEFT; any other action leaves the mask at 0.
            switch (getGameAction(keyCode)) {
                case 1: // '\001'
                    keyMapped |= 1;
                    break;

                case 6: // '\006'
                    keyMapped |= 2;
                    break;

                case 8: // '\b'
                    // Code -10 reported as FIRE is ignored and yields 0.
                    if (keyCode == -10) {
                        break;
                    } else {
                        keyMapped |= 1048576;
                    }
                    break;

                case 5: // '\005'
                    keyMapped |= 8;
                    break;

                case 2: // '\002'
                    keyMapped |= 4;
                    break;
            }
        }
        return keyMapped;
    }

    /**
     * Runs on the event thread, so the shared masks are changed under the class lock, the same
     * lock the synchronized static latch methods take.
     */
    protected void keyPressed(int code) {
        lastKeyCode = code;
        int keyMapped = mapKey(code);
        synchronized (GameCanvas.class) {
            heldKeys |= keyMapped;
            pressedMask = keyMapped;
            // heldBits takes everything held now, so a quick tap stays visible to the next latch
            // even if the key is released before it.
            heldBits |= heldKeys;
        }
    }

    protected void keyReleased(int code) {
        int keyMapped = mapKey(code);
        // XOR with 0xffffffff is a bitwise NOT, so only the released key's bits are cleared. Keys
        // that share a bit, such as '2' and up, clear that bit for each other.
        heldKeys &= keyMapped ^ 0xffffffff;
    }

    protected void keyRepeated(int code) {
    }

    /**
     * Called first in each frame. It moves the last press into prevKeys so wasKeyPressed answers
     * the same way for the whole update, clears the pending press, and unlatches so the next
     * getLatchedKeys takes a fresh snapshot.
     */
    static synchronized private void latchFrame() {
        lastKeyCode = 0;
        prevKeys = pressedMask;//上一帧内新按下的键
        pressedMask = 0;
        stateLatched = false;
        clearPointer();
    }


    /**
     * Runs after update so the held-state rollover happens once per frame even when update asked
     * for nothing; if update already latched, the cached value is reused.
     */
    static private void latchKeys() {
        getLatchedKeys();
    }

    public final static void resetInput() {
        prevKeys = 0;
        heldBits = 0;
        lastKeyCode = 0;
        pressedMask = 0;
        heldKeys = 0;
        stateLatched = false;
        latchedKeys = 0;
        keyBuffer[0] = 0;
        keyBuffer[1] = 0;
    }

    /**
     * The first call in a frame returns heldBits and resets it to the keys held now; later calls
     * in the same frame return that same value. Example: '0' tapped and released between frames
     * leaves 16 in heldBits; the first call returns 16 and heldBits becomes heldKeys, which is 0.
     */
    private final static synchronized int getLatchedKeys() {
        if (stateLatched)
            return latchedKeys;
        latchedKeys = heldBits;
        heldBits = heldKeys;
        stateLatched = true;
        return latchedKeys;
    }


    public static boolean isAnyKeyPressed() {
        if (prevKeys != 0) {
            return true;
        }
        return false;
    }

    /**
     * Tests against the frame's latched set, so a key released before the frame still counts for
     * that one frame.
     */
    public static boolean isKeyHeld(int keyMapped) {
        keyMapped = getLatchedKeys() & keyMapped;
        if (keyMapped != 0) {
            return true;
        }
        return false;
    }

    /**
     * Compares against the press latched at the start of the frame, so only the last key pressed
     * during the previous frame counts.
     */
    public static boolean wasKeyPressed(int keyMapped) {

        if ((prevKeys & keyMapped) != 0) {
            return true;
        }
        return false;
    }

    /**
     * With softKeyNormal the left soft key (65536) selects, otherwise the right one (131072); the
     * FIRE bit 1048576, which '5' also sets, selects either way.
     */
    public static boolean isSelectPressed() {
        if ((softKeyNormal && wasKeyPressed(65536)) ||
                (!softKeyNormal && wasKeyPressed(131072)))
            return true;
        if (wasKeyPressed(1048576))
            return true;
        return false;
    }

    /**
     * The opposite soft key cancels; bit 2097152 (0x200000) comes only from key code -11.
     */
    public static boolean isCancelPressed() {
        if ((softKeyNormal && wasKeyPressed(131072)) ||
                (!softKeyNormal && wasKeyPressed(65536)))
            return true;
        if (wasKeyPressed(2097152))
            return true;
        return false;
    }

    /**
     * The soft-key halves of isSelectPressed and isCancelPressed, without the fire and -11 keys.
     */
    public static boolean leftSoftPressed() {
        return softKeyNormal ? wasKeyPressed(65536) : wasKeyPressed(131072);
    }

    public static boolean rightSoftPressed() {
        return softKeyNormal ? wasKeyPressed(131072) : wasKeyPressed(65536);
    }

    /**
     * Only the press position is kept; release and drag events are just printed.
     */
    protected void pointerPressed(int x, int y) {
        System.out.println("Pressedx = " + x + ", y = " + y);
        pointerX = x;
        pointerY = y;
    }

    protected void pointerReleased(int x, int y) {
        System.out.println("Releasedx = " + x + ", y = " + y);
    }

    protected void pointerDragged(int x, int y) {
        System.out.println("Draggedx = " + x + ", y = " + y);
    }

    private final static void clearPointer() {
        pointerX = -1;
        pointerY = -1;
    }

    public static void stopLoop() {
        running = false;
    }

    /**
     * A frameRate of 0 makes the division throw ArithmeticException. Rates above 1000 give a delay
     * of 0, yet each frame still sleeps at least 1 ms in the do-while.
     */
    public static void setFrameRate(int frameRate) {
        GameCanvas.frameRate = frameRate;
        frameDelay = 1000 / GameCanvas.frameRate;
    }

    /**
     * Sets UiHelper.fontHeight, which drawLoading uses for its text offset.
     */
    public static void setTextSize(int size) {
        UiHelper.fontHeight = size;
    }

    /**
     * Each pass stamps the time, latches input, runs update, settles the held state and then
     * repaints; serviceRepaints blocks until paint has run, so each frame is drawn after its own
     * update.
     */
    public void run() {
        while (running) {
            long now = GameState.currentTimeMillis();
            frameTime = now;
            ++frameCount;

            latchFrame();
            update();
            latchKeys();
            repaint();
            serviceRepaints();
            // framesThisSecond counts frames in the current wall-clock second. It restarts at 1 when
            // the second changes, so it is not the previous second's total.
            if (lastSecond < frameTime / 1000) {
                lastSecond = frameTime/1000;
                framesThisSecond = 1;
            } else {
                framesThisSecond++;
            }

            // Sleeps 1 ms at a time until frameDelay has passed since frameTime. A frame that
            // already overran still sleeps once, because the check comes after the sleep. Example:
            // a 100 ms delay after 30 ms of work leaves about 70 naps of 1 ms.
            do {
                try {
                    Thread.currentThread();
                    Thread.sleep(1);
                } catch (Exception exception) {
                }
            }

            while (GameState.currentTimeMillis() - frameTime < frameDelay);
        }

        // Reached only after stopLoop clears running.
        shutdown();
        // shutdown has already run by the time notifyDestroyed ends the MIDlet.
        midlet.notifyDestroyed();
    }

    public abstract void shutdown();

    public abstract void update();

    public abstract void render(Graphics g);

    public boolean runScript(byte id) {

        return true;
    }

    /**
     * Sets the default font before every render, so each frame's render starts from it.
     */
    public void paint(Graphics g) {
        g.setFont(UiHelper.defaultFont);
        render(g);
    }

    /**
     * Draws a width by height region of img at xDest, yDest with a Sprite transform. With direct
     * graphics it turns the whole image instead, maps the region's x, y into the turned image's
     * coordinates and swaps width and height for quarter turns. It then clips to the target
     * rectangle and offsets the image so only the region shows. Sprite turns clockwise and
     * DirectGraphics counter-clockwise, so TRANS_ROT90 uses ROTATE_270 and TRANS_ROT270 uses
     * ROTATE_90.
     */
    public static void drawRotatedRegion(Graphics g, Image img, int x, int y,
                                         int width, int height, int rotate,
                                         int xDest, int yDest,
                                         int anchor) {
        if (!Screen.useDirectGraphics) {
            g.drawRegion(img, x, y, width, height, rotate, xDest, yDest,
                    anchor);
            return;
        }

        int transform = 0;
        // The shared static field is replaced on every call with a wrapper for the current g.
        directGraphics = DirectUtils.getDirectGraphics(g);
        int imgW = 0;
        int imgH = 0;
        imgW = img.getWidth();
        imgH = img.getHeight();
        transform = 0;
        switch (rotate) {
            case Sprite.TRANS_MIRROR_ROT90: //正反90度旋转
                transform = DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90;
                int temp = x;
                x = imgH - (y + height);
                y = imgW - (temp + width);
                // 交换WH
                int oldWidth = width;
                width = height;
                height = oldWidth;
                break;

            case Sprite.TRANS_ROT90: //顺90度旋转
                transform = DirectGraphics.ROTATE_270;
                temp = y;
                y = x;
                x = imgH - (temp + height);
                // 交换WH
                oldWidth = width;
                width = height;
                height = oldWidth;
                break;

            case Sprite.TRANS_ROT180: //180度旋转
                transform = DirectGraphics.ROTATE_180;
                // Example: in an image 100 wide, a region at x 10 with width 20 starts at 100 - 30
                // = 70 after a half turn.
                x = imgW - (x + width);
                y = imgH - (y + height);
                break;

            case Sprite.TRANS_ROT270: //270度旋转
                transform = DirectGraphics.ROTATE_90;
                temp = x;
                x = y;
                y = imgW - (temp + width);
                // 交换WH
                oldWidth = width;
                width = height;
                height = oldWidth;
                break;

            case Sprite.TRANS_MIRROR: //左右翻转
                transform = DirectGraphics.FLIP_HORIZONTAL;
                x = imgW - (x + width);
                break;

            case Sprite.TRANS_MIRROR_ROT180: //上下翻转
                transform = DirectGraphics.FLIP_VERTICAL;
                y = imgH - (y + height);
                break;

            case Sprite.TRANS_MIRROR_ROT270:
                transform = DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90;
                //交换XY
                temp = x;
                x = y;
                y = temp;
                // 交换WH
                oldWidth = width;
                width = height;
                height = oldWidth;
                break;

            case Sprite.TRANS_NONE:
            default:
                transform = 0;
        }

        // The clip treats xDest and yDest as the top-left corner whatever the anchor is. It
        // stays set after return, so later drawing must reset it.
        g.setClip(xDest, yDest, width, height);
        // Offsetting by the mapped x, y puts the region's corner at xDest, yDest inside the clip.
        directGraphics.drawImage(img, xDest - x, yDest - y, anchor, transform);
    }

    /**
     * Resets the clip to the full screen first, undoing any clip left by drawRotatedRegion. The
     * inner fill is inset 3 on the left and right, 5 at the top and 3 at the bottom: a 100 by 40
     * panel at 0,0 gets an inner area from 3,5 to 97,37.
     */
    public void drawPanel(Graphics g, int x, int y, int width, int height) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(0x907048);
        g.fillRect(x, y, width, height);
        g.setColor(0xd8c8a0);
        g.fillRect(x + 3, y + 5, width - 6, height - 8);
    }

    /**
     * The first pass draws the shadow one pixel down and right with draw false, so colour tags
     * cannot override the shadow colour; the second pass draws the text and applies its tags.
     */
    public void drawShadowText(Graphics g, String textStr, int x, int y,
                               int anchor) {
        int lightColor = 0x00b89868;
        int darkColor = 0x00583808;
        g.setColor(lightColor);
        drawColoredText(g, textStr, x + 1, y + 1, anchor, false);

        g.setColor(darkColor);
        drawColoredText(g, textStr, x, y, anchor, true);
    }

    public void drawPressPrompt(Graphics g) {
        // frameCount & 1 alternates between 0 and 1, moving the arrow down one pixel on every
        // other frame.
        UiHelper.drawArrow(g, Screen.width - 6,
                Screen.height - 3 + (frameCount & 0x1), 2, 0, 0xffffff);
    }

    public void drawPortrait(Graphics g, byte side, int y, byte speaker) {
    }


    // 支持 [C:RRGGBB] 与 [/C] 颜色标记
    public static void drawColoredText(Graphics g, String textStr, int x, int y,
                                       int anchor, boolean draw) {
        int lastIndex = 0, currentIndex = 0;
        // The colour on entry is the one that [/C] restores.
        savedColor = g.getColor();

        for (int i = 0; i < textStr.length(); i++) {
            char ch = 0;
            if ((ch = textStr.charAt(i)) == '[') {
                currentIndex = i;
                String sub = textStr.substring(lastIndex, currentIndex);
                g.drawString(sub, x, y, anchor);
                lastIndex = currentIndex + 1;
                x += g.getFont().stringWidth(sub) + 1;
                ch = textStr.charAt(++i);
                if (ch == 'C' && textStr.charAt(i + 1) == ':') {
                    i += 2;
                    int newColour = 0;
                    String clr = null;
                    try {
                        clr = textStr.substring(i, i + 6);
                        newColour = Integer.valueOf(clr, 16).intValue();
                        i += 6;
                    } catch (Exception e) {
                        newColour = 0;
                    }
                    if (draw) {
                        textColor = newColour;
                        g.setColor(textColor);
                    }
                    lastIndex = i + 1;
                } else if (ch == '/' && textStr.charAt(i + 1) == 'C') {
                    i += 2;
                    if (draw) {
                        g.setColor(savedColor);
                    }
                    lastIndex = i + 1;
                }
            }
        }

        // Draws whatever follows the last tag; nothing is drawn when the string ends on a tag.
        if (lastIndex < textStr.length()) {
            g.drawString(textStr.substring(lastIndex), x, y, anchor);
        }
    }

    /**
     * Each chapter's row of areaTable holds pairs (map id, area). The area of the first map id equal
     * to mapId is returned, or -1 if there is none. Only -128..127 can match.
     */
    public static byte lookupArea(int mapId) {
        byte[] row = areaTable[chapter];
        // Example: with row {3, 1, 7, 2}, mapId 7 returns 2.
        for (int i = 0; i < row.length; i += 2) {
            if (mapId == row[i])
                return row[i + 1];
        }
        return -1;
    }

    public abstract void initGame();

    public abstract void resumeGame();

    /**
     * Clears the whole screen to black. The text sits one line (fontHeight plus lineGap) above
     * centre and appears only while the fade type is FADE_BLACK.
     */
    public void drawLoading(Graphics graphics) {
        graphics.setClip(0, 0, Screen.width, Screen.height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, Screen.width, Screen.height);
        if (UiHelper.getFadeType() == UiHelper.FADE_BLACK) {
            graphics.setColor(0xffffff);
            graphics.drawString("载入中...", Screen.width >> 1,
                                (Screen.height >> 1) - (UiHelper.fontHeight + UiHelper.lineGap), Graphics
                                                                        .TOP |
                    Graphics.HCENTER);
        }
    }


//存档相关

    public static boolean saveRecord(byte[] data, String filename) {
        // Each store holds one record: the first save adds it, which gives record id 1 in a new
        // store, and later saves overwrite id 1. Null data returns false without opening the
        // store, and any RecordStore error returns false.
        RecordStore rms = null;
        if (data == null) {
            return false;
        }
        try {
            rms = RecordStore.openRecordStore(filename, true);
            if (rms.getNumRecords() == 0) {
                rms.addRecord(data, 0, data.length);
            } else {
                rms.setRecord(1, data, 0, data.length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs even after an error; if opening failed, rms is null, and the exception from the
            // close attempt is caught and printed here.
            try {
                rms.closeRecordStore();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Returns record 1 of the store, or null if the store does not exist or reading fails; this
     * method never creates the store.
     */
    public static byte[] loadRecord(String filename) {
        RecordStore rms = null;
        byte[] value = null;
        try {
            rms = RecordStore.openRecordStore(filename, false);
            value = rms.getRecord(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rms.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return value;
    }
}
