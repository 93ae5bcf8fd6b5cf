/*
 * Runs the world one tick at a time and draws it. Each tick preUpdate first advances the running
 * event script, then animates live actors and runs their AI while no script holds play; postUpdate
 * then moves them, removes the dead, checks map exits and FIRE-to-talk, and follows the camera.
 * paint draws tiles, then actors sorted by depth, then the speech box and the fade. changeMap
 * reloads the map and respawns its placements into the shared units slots. loadActors must run
 * before any map is loaded, because spawn reads sprites and units.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The world: the 48 actor slots (slot 0 is the player), the current map, its events, the
 * camera and the per-tick update and paint of everything in it.
 *
 * Map file "map<map>_<area>.dat" (big-endian; a missing file gives an empty 32 x 32 map):
 * UTF tileset image ("" none); byte width, height (tiles); width*height bytes tile index
 * (-1 none); width*height bytes wall (non-zero blocks); byte n, n x 9 shorts placement (the
 * spawn arguments: aiType, scriptId, type, state, dir, flags, templateId, x, y in pixels);
 * byte n, n x 10 bytes exit (x, y, w, h in tiles, map, area, tileX, tileY, dir, event; the
 * area comes from GameCanvas.lookupArea, the exit's own area if that gives -1);
 * byte n, n x UTF text; byte n, n x (short length, event code).
 *
 * Event code, one byte per argument. An actor argument is a placement index, -1 the player.
 * 0 end | 1 say side speaker text (wait for FIRE) | 2 caption id (until runScript(id))
 * | 3 offer n | 4 call actor function | 5 call actor function every tick until flag 0x20 or
 * the actor is gone (play goes on meanwhile) | 6 player activate | 7 command actor c
 * | 8 chapter c (sets GameCanvas.chapter) | 9 end unless the chapter is c
 * | 10 map map area tileX tileY dir event | 11 spawn aiType scriptId type state dir
 * flags(2 bytes) templateId tileX tileY | 12 wait ticks
 */
public class GameState {
    /**
     * Always units[0]; set by loadActors.
     */
    public static Actor player;
    /**
     * Every loop here walks indices 0 to 47, so the array handed to loadActors must hold at least
     * 48 actors.
     */
    public static Actor[] units;
    /**
     * Indexed by actor type; an entry is null when its .ani file is missing or fails to parse.
     */
    public static ResourceCache[] sprites;
    public static byte currentMap;
    public static byte currentArea;
    public static byte entryAction;
    /**
     * tileX, tileY and direction give the player's arrival tile and facing; placePlayer reads
     * them.
     */
    public static byte tileX;
    public static byte tileY;
    public static byte direction;
    /**
     * Extra pixel offset for the arrival point; placePlayer applies it once and then zeroes it.
     */
    public static byte offsetX;
    public static byte offsetY;
    /**
     * 1 while a script holds play, 0 otherwise; op 5 drops it to 0 so play goes on while it
     * repeats.
     */
    public static int eventState;
    public static boolean autoScroll;
    /**
     * When set, followCamera keeps the view inside the map.
     */
    public static boolean clipToView;

    private static GameCanvas canvas;
    private static byte[] layerTable;
    private static int camX;
    private static int camY;
    /**
     * Horizontal shake amplitude in pixels; it drops by 2 each tick, and shakeFlip alternates its
     * sign.
     */
    private static int shake;
    private static boolean shakeFlip;
    /**
     * While set, actors whose isFreezable() is true neither animate nor move.
     */
    private static boolean frozen;
    /**
     * Slot whose code is running now; spawn skips it, so an actor that despawns itself inside its
     * own call cannot have its slot handed out in the same call.
     */
    private static int runningSlot = -1;
    /**
     * True if a script was running at the start of the tick, so the FIRE press that ends a speech
     * does not also start a talk.
     */
    private static boolean eventRan;
    /**
     * Exits fire only when the player's tile index changes.
     */
    private static int lastTile;

    private static Image tileImage;
    private static int mapW;
    private static int mapH;
    private static byte[] tiles;
    private static byte[] walls;
    private static short[][] placements;
    private static byte[][] exits;
    private static String[] texts;
    private static byte[][] events;
    /**
     * mapActors[i] is the actor spawned for placement i, or null if no slot was free; event actor
     * arguments index into it.
     */
    private static Actor[] mapActors = new Actor[0];

    private static byte[] event;
    private static int pc;
    private static int waitTimer;
    private static String[] sayLines;
    private static int sayPage;
    /**
     * Scratch array for sorting actors by draw order each frame.
     */
    private static Actor[] order = new Actor[48];

    public static void attach(GameCanvas c) {
        canvas = c;
    }

    public static void setLayerTable(byte[] table) {
        layerTable = table;
    }

    /**
     * A parse failure leaves that type's sprite null, so actors of that type spawn without one.
     * All slots start dead.
     */
    public static void loadActors(String[] aniFiles, Actor[] slots) {
        sprites = new ResourceCache[aniFiles.length];
        for (int i = 0; i < aniFiles.length; i++) {
            byte[] data = ImageLoader.loadBytes(aniFiles[i], Screen.packedResources);
            if (data != null) {
                try {
                    sprites[i] = new ResourceCache();
                    sprites[i].load(new DataInputStream(new ByteArrayInputStream(data)));
                    sprites[i].init();
                } catch (Exception e) {
                    sprites[i] = null;
                }
            }
        }
        units = slots;
        player = units[0];
        for (int i = 0; i < units.length; i++) {
            units[i].alive = false;
        }
    }

    /**
     * An x or y of -1 keeps that coordinate; full also clears motion, AI and animation progress
     * but keeps the current state.
     */
    public static void resetActor(Actor a, int x, int y, boolean full) {
        if (x != -1) {
            a.posX = x;
        }
        if (y != -1) {
            a.posY = y;
        }
        if (full) {
            a.speed = 0;
            a.targetIndex = -2;
            a.aiPhase = 0;
            a.aiTimer = 0;
            a.stateStep = 0;
            a.stateTimer = 0;
            a.animationDone = false;
        }
    }

    /**
     * The empty 32 x 32 defaults go in first, so a missing file still gives a usable map; a parse
     * error stops reading and keeps whatever was assigned up to that point.
     */
    public static void loadMap(int mapId, int areaId) {
        currentMap = (byte) mapId;
        currentArea = (byte) areaId;
        tileImage = null;
        mapW = 32;
        mapH = 32;
        tiles = new byte[mapW * mapH];
        walls = new byte[mapW * mapH];
        placements = new short[0][];
        exits = new byte[0][];
        texts = new String[0];
        events = new byte[0][];
        byte[] data = ImageLoader.loadBytes("map" + mapId + "_" + areaId + ".dat", Screen.packedResources);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            String tileset = in.readUTF();
            if (tileset.length() > 0) {
                tileImage = ImageLoader.load(tileset, Screen.packedResources, 0, 0);
            }
            // Width and height are signed bytes, so a map is at most 127 tiles on a side; the
            // counts below are limited to 127 the same way.
            mapW = in.readByte();
            mapH = in.readByte();
            tiles = new byte[mapW * mapH];
            walls = new byte[mapW * mapH];
            in.readFully(tiles);
            in.readFully(walls);
            placements = new short[in.readByte()][9];
            for (int i = 0; i < placements.length; i++) {
                for (int j = 0; j < 9; j++) {
                    placements[i][j] = in.readShort();
                }
            }
            exits = new byte[in.readByte()][10];
            for (int i = 0; i < exits.length; i++) {
                in.readFully(exits[i]);
            }
            texts = new String[in.readByte()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = in.readUTF();
            }
            events = new byte[in.readByte()][];
            for (int i = 0; i < events.length; i++) {
                events[i] = new byte[in.readShort()];
                in.readFully(events[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Placements spawn in file order so that mapActors[i] matches placement i; any running script
     * and speech are cleared.
     */
    public static void initMap() {
        for (int i = 1; i < 48; i++) {
            units[i].despawn();
        }
        mapActors = new Actor[placements.length];
        for (int i = 0; i < placements.length; i++) {
            short[] p = placements[i];
            mapActors[i] = spawn(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8]);
        }
        event = null;
        sayLines = null;
        eventState = 0;
        frozen = false;
        shake = 0;
    }

    /**
     * Example: tileX 3, tileSize 16, offsetX 4 gives posX 52. Setting lastTile to the arrival tile
     * keeps an exit under the arrival point from firing at once.
     */
    public static void placePlayer(int entryState, boolean snapCamera) {
        player.alive = true;
        player.visible = true;
        player.posX = tileX * Screen.tileSize + offsetX;
        player.posY = tileY * Screen.tileSize + offsetY;
        offsetX = 0;
        offsetY = 0;
        player.direction = direction;
        player.speed = 0;
        player.setAction(entryState, true);
        lastTile = tileAt(player.posX, player.posY);
        if (snapCamera) {
            followCamera();
        }
        XMessage.instance.loadSceneImages();
    }

    /**
     * The arrival data is stored first because placePlayer reads it; the event starts last so that
     * its id indexes the new map's event table.
     */
    public static void changeMap(int mapId, int areaId, int tileX, int tileY, int dir, int entryState,
            boolean fade, int eventId) {
        GameState.tileX = (byte) tileX;
        GameState.tileY = (byte) tileY;
        direction = (byte) dir;
        entryAction = (byte) entryState;
        releaseResources();
        loadMap(mapId, areaId);
        initMap();
        placePlayer(entryState, true);
        if (eventId >= 0) {
            startEvent(eventId);
        }
        if (fade) {
            UiHelper.setFadeType(UiHelper.FADE_WIPE_RIGHT);
        }
    }

    /**
     * Takes the first dead slot from 1 upward, skipping the running slot, and returns null when
     * none is free. Bounds start at plus or minus 8 and are then replaced by the sprite's bbox;
     * reset() runs before the state is forced.
     */
    public static Actor spawn(int aiType, int scriptId, int type, int state, int dir, int flags,
            int templateId, int x, int y) {
        for (int i = 1; i < 48; i++) {
            Actor a = units[i];
            if (a.alive || i == runningSlot) {
                continue;
            }
            a.alive = true;
            a.visible = true;
            a.aiType = (byte) aiType;
            a.scriptId = scriptId;
            a.type = type;
            a.flags = flags;
            a.templateId = (byte) templateId;
            a.posX = x;
            a.posY = y;
            a.direction = dir;
            a.speed = 0;
            a.moveRest = 0;
            a.targetIndex = -2;
            a.aiPhase = 0;
            a.aiTimer = 0;
            a.depth = 0;
            a.hp = 0;
            a.maxHp = 0;
            a.sprite = type >= 0 ? sprites[type] : null;
            a.bounds[0] = -8;
            a.bounds[1] = -8;
            a.bounds[2] = 8;
            a.bounds[3] = 8;
            if (a.sprite != null) {
                System.arraycopy(a.sprite.bbox, 0, a.bounds, 0, 4);
                a.sprite.load();
            }
            a.reset();
            a.setAction(state, true);
            return a;
        }
        return null;
    }

    /**
     * The player is never despawned this way.
     */
    public static void removeUnit(Actor a) {
        if (a != player) {
            a.despawn();
        }
    }

    // restart replaces the running shake; otherwise the stronger one is kept.
    public static void shakeScreen(int amount, boolean restart) {
        // Example: shake 6 running, shakeScreen(4, false) keeps 6, shakeScreen(4, true) sets 4.
        if (restart || amount > shake) {
            shake = amount;
        }
    }

    public static void setFreeze(boolean on) {
        frozen = on;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    public static boolean isPlaying() {
        return eventState == 0;
    }

    public static boolean isBusy() {
        // True while any fade is in progress.
        return UiHelper.getFadeType() != UiHelper.FADE_IDLE;
    }

    public static int cameraX() {
        // World x at the screen origin: subtracting the left margin lets actors draw at posX minus
        // this value, and the shake term alternates each tick.
        return camX - Screen.leftMargin + (shakeFlip ? shake : -shake);
    }

    public static int cameraY() {
        return camY - Screen.topOffset;
    }

    /**
     * The script steps first so that AI this tick already sees whether play is held. The player
     * (slot 0) never runs updateAi, and actors with a negative aiType have no AI.
     */
    public static void preUpdate() {
        eventRan = event != null;
        stepEvent();
        for (int i = 0; i < 48; i++) {
            Actor a = units[i];
            if (!a.alive || frozen && a.isFreezable()) {
                continue;
            }
            runningSlot = i;
            a.update();
            if (isPlaying() && i != 0 && a.aiType >= 0) {
                a.updateAi(a.aiType);
            }
        }
        runningSlot = -1;
        UiHelper.stepFade();
    }

    /**
     * Movement runs after every actor has updated, then deaths, then exits, then talking, and the
     * camera follows last.
     */
    public static void postUpdate() {
        for (int i = 0; i < 48; i++) {
            if (units[i].alive && !(frozen && units[i].isFreezable())) {
                move(units[i]);
            }
        }
        for (int i = 1; i < 48; i++) {
            Actor a = units[i];
            // Only actors with a maxHp count as killable; death sets 0x40 and clears bit 2, which
            // takes the actor out of solid-actor blocking in move.
            if (a.alive && a.maxHp > 0 && a.hp <= 0) {
                a.flags |= 0x40;
                a.flags &= ~2;
                removeUnit(a);
            }
        }
        if (isPlaying()) {
            int tile = tileAt(player.posX, player.posY);
            // Exits are checked only on the tick the player enters a new tile; the return skips
            // the rest of postUpdate because changeMap has already placed the player and the
            // camera.
            if (tile != lastTile) {
                lastTile = tile;
                int tx = tile % mapW;
                int ty = tile / mapW;
                for (int i = 0; i < exits.length; i++) {
                    byte[] e = exits[i];
                    if (tx >= e[0] && tx < e[0] + e[2] && ty >= e[1] && ty < e[1] + e[3]) {
                        byte area = GameCanvas.lookupArea(e[4]);
                        changeMap(e[4], area != -1 ? area : e[5], e[6], e[7], e[8], 0, true, e[9]);
                        return;
                    }
                }
            }
            // FIRE outside combat talks to the actor just in front of the player, unless it ended
            // an event this frame.
            if (event == null && !eventRan && GameCanvas.wasKeyPressed(0x100000)
                    && (player.state == 0 || player.state == 3 || player.state == 6)) {
                int d = player.direction;
                // The probe point lies 16 px ahead of the player. Example: a player at (100, 50)
                // facing right probes (116, 50) and finds actors with x 104 to 128 and y 38 to 62.
                int fx = player.posX + (d == Actor.DIR_RIGHT ? 16 : d == Actor.DIR_LEFT ? -16 : 0);
                int fy = player.posY + (d == Actor.DIR_DOWN ? 16 : d == Actor.DIR_UP ? -16 : 0);
                for (int i = 1; i < 48; i++) {
                    Actor a = units[i];
                    if (a.alive && a.scriptId >= 0 && Math.abs(a.posX - fx) <= 12
                            && Math.abs(a.posY - fy) <= 12) {
                        startEvent(a.scriptId);
                        break;
                    }
                }
            }
        }
        followCamera();
        shakeFlip = !shakeFlip;
        if (shake > 0) {
            shake = Math.max(0, shake - 2);
        }
    }

    /**
     * Everything is clipped to the play area, and the full-screen clip is put back at the end.
     */
    public static void paint(Graphics g) {
        int vx = Screen.leftMargin;
        int vy = Screen.topOffset;
        g.setClip(vx, vy, Screen.areaWidth, Screen.areaHeight);
        g.setColor(0);
        g.fillRect(vx, vy, Screen.areaWidth, Screen.areaHeight);
        int cx = cameraX();
        int cy = cameraY();
        int ts = Screen.tileSize;
        if (tileImage != null) {
            int cols = tileImage.getWidth() / ts;
            // Rows and columns start at the first tile that is visible and stop at the map edge or
            // the bottom or right of the view.
            for (int ty = Math.max(0, (cy + vy) / ts); ty < mapH && ty * ts - cy < vy + Screen.areaHeight; ty++) {
                for (int tx = Math.max(0, (cx + vx) / ts); tx < mapW && tx * ts - cx < vx + Screen.areaWidth; tx++) {
                    int t = tiles[ty * mapW + tx];
                    if (t >= 0) {
                        // A tile index picks a cell in the tileset read row by row. Example: with
                        // 8 columns, tile 10 is column 2, row 1.
                        g.drawRegion(tileImage, t % cols * ts, t / cols * ts, ts, ts, 0,
                                tx * ts - cx, ty * ts - cy, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        // Draw order: ON_TOP (0x8000) last, then by posY + depth.
        int n = 0;
        for (int i = 0; i < 48; i++) {
            Actor a = units[i];
            if (!a.alive || !a.visible) {
                continue;
            }
            // An insertion sort on drawKey; equal keys stay in slot order because only strictly
            // larger keys are moved up.
            int j = n++;
            while (j > 0 && drawKey(order[j - 1]) > drawKey(a)) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = a;
        }
        for (int i = 0; i < n; i++) {
            order[i].paint(g);
        }
        for (int i = 0; i < n; i++) {
            order[i].paintOverlay(g);
        }
        if (sayLines != null) {
            int lineH = UiHelper.fontHeight + UiHelper.lineGap;
            // The box holds three wrapped lines plus 12 px of padding.
            int boxH = lineH * 3 + 12;
            int boxY = vy + Screen.areaHeight - boxH;
            canvas.drawPanel(g, vx, boxY, Screen.areaWidth, boxH);
            // The portrait takes the side and speaker bytes of the op 1 being shown.
            canvas.drawPortrait(g, event[pc + 1], boxY, event[pc + 2]);
            for (int i = 0; i < 3 && sayPage + i < sayLines.length; i++) {
                canvas.drawShadowText(g, sayLines[sayPage + i], vx + 8, boxY + 6 + i * lineH,
                        Graphics.TOP | Graphics.LEFT);
            }
            canvas.drawPressPrompt(g);
        }
        UiHelper.paintFade(g);
        if (UiHelper.getFadeType() == UiHelper.FADE_BLACK) {
            canvas.drawLoading(g);
        }
        g.setClip(0, 0, Screen.width, Screen.height);
    }

    /**
     * Clears the tileset, the script state and slots 1 to 47, keeps the player, then asks for
     * garbage collection.
     */
    public static void releaseResources() {
        tileImage = null;
        event = null;
        sayLines = null;
        eventState = 0;
        frozen = false;
        shake = 0;
        for (int i = 1; i < 48; i++) {
            units[i].despawn();
        }
        System.gc();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    private static int drawKey(Actor a) {
        // ON_TOP adds 1 << 20, placing those actors after every actor whose posY + depth is below
        // that value.
        return ((a.flags & 0x8000) != 0 ? 1 << 20 : 0) + a.posY + a.depth;
    }

    private static int tileAt(int x, int y) {
        // Row-major tile index. Example: tileSize 16, mapW 20, point (40, 35) gives 2 * 20 + 2 =
        // 42.
        return y / Screen.tileSize * mapW + x / Screen.tileSize;
    }

    private static void followCamera() {
        // Centers the view on the player's feet.
        camX = player.posX - Screen.areaWidth / 2;
        camY = player.posY - Screen.areaHeight / 2;
        if (clipToView) {
            // Clamps to 0 through map size minus view size; a map smaller than the view ends at 0.
            camX = Math.max(0, Math.min(camX, mapW * Screen.tileSize - Screen.areaWidth));
            camY = Math.max(0, Math.min(camY, mapH * Screen.tileSize - Screen.areaHeight));
        }
    }

    // Moves one pixel at a time; walls (flag 4) set 0x100, the map edge and solid actors 0x4000.
    private static void move(Actor a) {
        // Both block flags are cleared first, so they report only this tick's move.
        a.flags &= ~0x4100;
        // Example: moveRest 128 and speed 384 give total 512, so 2 px with 0 left over. A speed of
        // -384 gives total -384, px -2 and remainder 128; a negative px then reverses the step
        // direction.
        int total = a.moveRest + a.speed;
        int px = total >> 8;
        a.moveRest = total & 255;
        int d = a.direction;
        int sx = d == Actor.DIR_RIGHT ? 1 : d == Actor.DIR_LEFT ? -1 : 0;
        int sy = d == Actor.DIR_DOWN ? 1 : d == Actor.DIR_UP ? -1 : 0;
        if (px < 0) {
            px = -px;
            sx = -sx;
            sy = -sy;
        }
        for (; px > 0; px--) {
            int x = a.posX + sx;
            int y = a.posY + sy;
            if (x < 0 || y < 0 || x >= mapW * Screen.tileSize || y >= mapH * Screen.tileSize) {
                a.flags |= 0x4000;
                return;
            }
            // Walls stop only actors that carry flag 4.
            if ((a.flags & 4) != 0 && walls[tileAt(x, y)] != 0) {
                a.flags |= 0x100;
                return;
            }
            // Solid actors have bit 2 set and bit 0x10 clear. Actors already overlapping are
            // skipped so they can separate; each other one is tested by trying the step and
            // undoing it.
            if ((a.flags & 0x12) == 2) {
                for (int i = 0; i < 48; i++) {
                    Actor o = units[i];
                    if (o == a || !o.alive || (o.flags & 0x12) != 2 || a.isTouching(o, 1)) {
                        continue;
                    }
                    a.posX = x;
                    a.posY = y;
                    boolean hit = a.isTouching(o, 1);
                    a.posX -= sx;
                    a.posY -= sy;
                    if (hit) {
                        a.flags |= 0x4000;
                        return;
                    }
                }
            }
            a.posX = x;
            a.posY = y;
        }
    }

    /**
     * Ids beyond the map's event table are ignored, and the running script stays as it was.
     */
    private static void startEvent(int id) {
        if (id < events.length) {
            event = events[id];
            pc = 0;
            waitTimer = 0;
            sayLines = null;
        }
    }

    private static Actor actorArg(int i) {
        // A negative argument means the player; any other value indexes mapActors.
        return event[pc + i] < 0 ? player : mapActors[event[pc + i]];
    }

    // The caller's slot is not handed out while it runs: functions 7 and 8 change the map and
    // then despawn themselves.
    private static void callFunction(Actor a, byte function) {
        for (int i = 0; i < 48; i++) {
            if (units[i] == a) {
                runningSlot = i;
            }
        }
        a.runFunction(function);
        runningSlot = -1;
    }

    /**
     * Runs ops until one has to wait; a return leaves pc on the waiting op so it is retried next
     * tick.
     */
    private static void stepEvent() {
        while (event != null) {
            eventState = 1;
            byte[] e = event;
            switch (e[pc]) {
            case 1:
                if (sayLines == null) {
                    // The text is wrapped once, on the op's first tick; later ticks only page
                    // through it.
                    sayLines = UiHelper.wrapText(texts[e[pc + 3]], null, Screen.areaWidth - 16);
                    sayPage = 0;
                    return;
                }
                if (!GameCanvas.wasKeyPressed(0x100000)) {
                    return;
                }
                // Pages hold 3 lines. Example: 7 lines show pages starting at 0, 3 and 6, and the
                // third FIRE ends the op.
                sayPage += 3;
                if (sayPage < sayLines.length) {
                    return;
                }
                sayLines = null;
                pc += 4;
                break;
            case 2:
                // The op holds while runScript returns false.
                if (!canvas.runScript(e[pc + 1])) {
                    return;
                }
                pc += 2;
                break;
            case 3:
                // Opens the offer and yields for the rest of this tick.
                XMessage.instance.open(e[pc + 1]);
                pc += 2;
                return;
            case 4:
                callFunction(actorArg(1), e[pc + 2]);
                pc += 3;
                // A function that opens a dialog (dialogOpen) holds the event until it is closed.
                if (event != e || XMessage.dialogOpen) {
                    return;
                }
                break;
            case 5:
                Actor a = actorArg(1);
                callFunction(a, e[pc + 2]);
                // The function changed the map or started another script, so this one no longer
                // runs.
                if (event != e) {
                    return;
                }
                // Without flag 0x20 on a live actor, pc stays put and the function is called again
                // next tick.
                if ((a.flags & 0x20) == 0 && a.alive) {
                    eventState = 0;
                    return;
                }
                a.flags &= ~0x20;
                pc += 3;
                break;
            case 6:
                player.activate();
                pc += 1;
                break;
            case 7:
                actorArg(1).handleCommand(e[pc + 2]);
                pc += 3;
                break;
            case 8:
                GameCanvas.chapter = e[pc + 1];
                pc += 2;
                break;
            case 9:
                if (GameCanvas.chapter != e[pc + 1]) {
                    // A chapter mismatch ends the whole script.
                    event = null;
                    break;
                }
                pc += 2;
                break;
            case 10:
                // changeMap has replaced or cleared the script, so nothing more runs this tick.
                changeMap(e[pc + 1], e[pc + 2], e[pc + 3], e[pc + 4], e[pc + 5], 0, true, e[pc + 6]);
                return;
            case 11:
                // The flags are two bytes, high byte first; example 0x01, 0x06 gives 0x0106. Tile
                // coordinates become pixels.
                spawn(e[pc + 1], e[pc + 2], e[pc + 3], e[pc + 4], e[pc + 5],
                        (short) ((e[pc + 6] << 8) | (e[pc + 7] & 255)), e[pc + 8],
                        e[pc + 9] * Screen.tileSize, e[pc + 10] * Screen.tileSize);
                pc += 11;
                break;
            case 12:
                // Example: with 2 the op holds for 2 ticks and moves on during the third.
                if (++waitTimer <= e[pc + 1]) {
                    return;
                }
                waitTimer = 0;
                pc += 2;
                break;
            default:
                // Op 0 and any unknown op end the script.
                event = null;
            }
        }
        // Reached only once no script remains.
        eventState = 0;
    }
}
