import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the one XMessage canvas on the first start and runs its frame loop on a thread.
 */
public class GameMidlet extends MIDlet {
    private XMessage canvas;

    public void startApp() {
        if (canvas == null) {
            canvas = new XMessage(this);
            canvas.initGame();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
            canvas.resumeGame();
        }
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
    }
}
