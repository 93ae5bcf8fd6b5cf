import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * One sprite read from an .ani file, plus the static image cache its parts are drawn from.
 * .ani (big-endian): byte flags (bit 0 = directional: 3 animations per state, up/side/down);
 * short bbox left, top, right, bottom; byte imageCount, imageCount x UTF cache key (file
 * key + ".png"); short frameCount, per frame byte partCount, per part byte image, short sx, sy,
 * w, h, dx, dy (offset from the anchor), byte trans (0 none, 1 mirror x, 2 mirror y);
 * short animCount, per animation byte loop, byte stepCount, per step short frame, byte ticks.
 */
public class ResourceCache {
    private static Hashtable images = new Hashtable();
    private static Hashtable pinned = new Hashtable();

    boolean directional;
    int[] bbox = new int[4];
    String[] keys;
    short[][] frames; // 8 values per part: image, sx, sy, w, h, dx, dy, trans
    boolean[] loop;
    short[][] stepFrames;
    byte[][] stepTicks;
    private int anim = -1;
    private int step;
    private int timer;

    // A non-null image is pinned: release() keeps it and get() never reloads it. null removes.
    public static void put(String key, Image img) {
        if (img == null) {
            images.remove(key);
            pinned.remove(key);
        } else {
            images.put(key, img);
            pinned.put(key, key);
        }
    }

    public static Image get(String key) {
        Image img = (Image) images.get(key);
        if (img == null) {
            img = ImageLoader.load(key + ".png", Screen.packedResources, 0, 0);
            if (img != null) {
                images.put(key, img);
            }
        }
        return img;
    }

    public void load(DataInputStream in) throws IOException {
        directional = (in.readByte() & 1) != 0;
        for (int i = 0; i < 4; i++) {
            bbox[i] = in.readShort();
        }
        keys = new String[in.readByte()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = in.readUTF();
        }
        frames = new short[in.readShort()][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new short[in.readByte() * 8];
            for (int j = 0; j < frames[i].length; j += 8) {
                frames[i][j] = in.readByte();
                for (int k = 1; k < 7; k++) {
                    frames[i][j + k] = in.readShort();
                }
                frames[i][j + 7] = in.readByte();
            }
        }
        int count = in.readShort();
        loop = new boolean[count];
        stepFrames = new short[count][];
        stepTicks = new byte[count][];
        for (int i = 0; i < count; i++) {
            loop[i] = in.readByte() != 0;
            stepFrames[i] = new short[in.readByte()];
            stepTicks[i] = new byte[stepFrames[i].length];
            for (int j = 0; j < stepFrames[i].length; j++) {
                stepFrames[i][j] = in.readShort();
                stepTicks[i][j] = in.readByte();
            }
        }
    }

    public void init() {
        reset();
    }

    public void reset() {
        anim = -1;
        step = 0;
        timer = 0;
    }

    public void start() {
        load();
        reset();
    }

    public void stop() {
        release();
    }

    public void load() {
        for (int i = 0; i < keys.length; i++) {
            get(keys[i]);
        }
    }

    public void release() {
        for (int i = 0; i < keys.length; i++) {
            if (!pinned.containsKey(keys[i])) {
                images.remove(keys[i]);
            }
        }
    }

    public boolean isDirectional() {
        return directional;
    }

    public boolean loops(int anim) {
        return loop[anim];
    }

    public int stepCount(int anim) {
        return stepFrames[anim].length;
    }

    public int stepDuration(int anim, int step) {
        return stepTicks[anim][step];
    }

    public void drawStep(Graphics g, int anim, int step, int x, int y, boolean flipX, boolean flipY) {
        drawFrame(g, stepFrames[anim][step], x, y, flipX, flipY);
    }

    // Draws frame number frame anchored at (x, y); the clip is restored afterwards.
    public void drawFrame(Graphics g, int frame, int x, int y, boolean flipX, boolean flipY) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        short[] p = frames[frame];
        for (int j = 0; j < p.length; j += 8) {
            Image img = get(keys[p[j]]);
            if (img == null) {
                continue;
            }
            boolean mirrorX = (p[j + 7] == 1) != flipX;
            boolean mirrorY = (p[j + 7] == 2) != flipY;
            int trans = mirrorX ? (mirrorY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR)
                    : (mirrorY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE);
            GameCanvas.drawRotatedRegion(g, img, p[j + 1], p[j + 2], p[j + 3], p[j + 4], trans,
                    flipX ? x - p[j + 5] - p[j + 3] : x + p[j + 5],
                    flipY ? y - p[j + 6] - p[j + 4] : y + p[j + 6],
                    Graphics.TOP | Graphics.LEFT);
            g.setClip(cx, cy, cw, ch);
        }
    }

    // Draws the current step of anim from this sprite's own cursor and advances it (looping).
    public void paint(Graphics g, int anim, int x, int y, boolean flipX, boolean flipY) {
        if (anim != this.anim) {
            this.anim = anim;
            step = 0;
            timer = 0;
        }
        drawStep(g, anim, step, x, y, flipX, flipY);
        if (++timer >= stepTicks[anim][step]) {
            timer = 0;
            step = (step + 1) % stepFrames[anim].length;
        }
    }
}
