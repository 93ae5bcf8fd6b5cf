import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts a MIDlet on MicroEmulator's headless device (RMS in memory), and steps the
 * canvas one frame at a time the way GameCanvas.run does, painting into a 240x320 image.
 */
public class GameTestSupport {
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = 53, KEY_0 = 48;
    public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54;

    /** A GameMidlet that leaves the canvas to the test instead of starting its thread. */
    public static class HostMidlet extends GameMidlet {
        public void startApp() {
        }
    }

    public static XMessage game;
    public static Image screen;
    private static Method latchFrame, latchKeys;

    /** Starts the named MIDlet class on the emulator and waits until startApp has run. */
    public static void startHost(String midletClass) throws Exception {
        final EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent display = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fonts; }
            public java.io.InputStream getResourceAsStream(String name) {
                return GameTestSupport.class.getResourceAsStream(name);
            }
            public boolean platformRequest(String url) { return false; }
        };
        Common emulator = new Common(context);
        emulator.initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory",
                "--appclassloader", "system", "--resizableDevice", "240", "320", midletClass})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    /** A canvas made as GameMidlet makes it, on a host that runs no frame loop. */
    public static XMessage newCanvas() throws Exception {
        if (GameCanvas.midlet == null) {
            startHost(HostMidlet.class.getName());
            for (int i = 0; i < 100 && org.microemu.MIDletBridge.getCurrentMIDlet() == null; i++) {
                Thread.sleep(20);
            }
        }
        game = new XMessage((GameMidlet) org.microemu.MIDletBridge.getCurrentMIDlet());
        game.initGame();
        screen = Image.createImage(240, 320);
        latchFrame = GameCanvas.class.getDeclaredMethod("latchFrame", new Class[0]);
        latchKeys = GameCanvas.class.getDeclaredMethod("latchKeys", new Class[0]);
        latchFrame.setAccessible(true);
        latchKeys.setAccessible(true);
        return game;
    }

    /** One pass of the GameCanvas.run loop body: latch input, update, close the key snapshot, paint. */
    public static void frame() throws Exception {
        ++GameCanvas.frameCount;
        latchFrame.invoke(null, new Object[0]);
        game.update();
        latchKeys.invoke(null, new Object[0]);
        Graphics g = screen.getGraphics();
        game.paint(g);
    }

    public static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    /** Presses and releases a key around one frame, so the next update reads it as newly pressed. */
    public static void press(int keyCode) throws Exception {
        game.keyPressed(keyCode);
        game.keyReleased(keyCode);
        frame();
    }

    /** Runs frames until the state now running is the given one, failing after the limit. */
    public static void runUntilState(int state, int limit) throws Exception {
        for (int i = 0; i < limit && XMessage.currentState != state; i++) {
            frame();
        }
        if (XMessage.currentState != state) {
            throw new AssertionError("state " + XMessage.currentState + ", expected " + state);
        }
    }

    /** The pixel of the last painted frame at (x, y), as 0xRRGGBB. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * A media Player that plays nothing and records the names of the calls made on it (and on its
     * VolumeControl); getState reports PREFETCHED until start and STARTED after it. Put it into
     * XMessage.players to watch the music (the headless host has no audio line to play on).
     */
    public static javax.microedition.media.Player recordingPlayer(final java.util.List calls) {
        java.lang.reflect.InvocationHandler recorder = new java.lang.reflect.InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                calls.add(m.getName());
                if (m.getName().equals("getState")) {
                    return new Integer(calls.lastIndexOf("start") > calls.lastIndexOf("stop")
                            ? javax.microedition.media.Player.STARTED
                            : javax.microedition.media.Player.PREFETCHED);
                }
                if (m.getName().equals("getControl")) {
                    return java.lang.reflect.Proxy.newProxyInstance(GameTestSupport.class.getClassLoader(),
                            new Class[] {javax.microedition.media.control.VolumeControl.class}, this);
                }
                Class type = m.getReturnType();
                return type == int.class ? new Integer(0) : type == long.class ? (Object) new Long(0)
                        : type == boolean.class ? Boolean.FALSE : null;
            }
        };
        return (javax.microedition.media.Player) java.lang.reflect.Proxy.newProxyInstance(
                GameTestSupport.class.getClassLoader(),
                new Class[] {javax.microedition.media.Player.class}, recorder);
    }

    /**
     * Boots to the title menu (state 2): the splash from its start, the sound prompt answered with
     * the left soft key, then the loading. Makes the canvas first when there is none yet; an
     * existing one is restarted from the splash.
     */
    public static void toTitle() throws Exception {
        if (game == null) {
            newCanvas();
        }
        XMessage.requestState((byte) 0);
        frame(); // enters the splash, which sets splashState back to 0
        for (int i = 0; i < 200 && XMessage.splashState != 1; i++) {
            frame();
        }
        if (XMessage.splashState != 1) {
            throw new AssertionError("no sound prompt, splashState " + XMessage.splashState);
        }
        press(LEFT_SOFT);
        runUntilState(2, 200);
    }

    /** Boots to the title (sound prompt answered) and starts a new game behind the anti-emulator check, up to play (state 8). */
    public static void startPlay() throws Exception {
        if (game == null) {
            toTitle();
        }
        XMessage.hasSave = false;
        XMessage.requestState((byte) 7);
        runUntilState(8, 300);
        frames(30);
    }

    /** The scroll message's wrapped lines, joined. */
    public static String messageText() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; XMessage.lines != null && i < XMessage.lines.length; i++) {
            b.append(XMessage.lines[i]);
        }
        return b.toString();
    }
}
