import javax.microedition.lcdui.Graphics;

/**
 * Engine base of every actor in GameState.units: position, movement, animation playback on the
 * shared sprite, the built-in monster AI (aiType 0), and the hooks Monster overrides.
 * Positions are world pixels at the actor's feet; speeds are 8.8 fixed-point pixels per tick.
 */
public class Actor {
    public static final int DIR_UP = 0;
    public static final int DIR_RIGHT = 2;
    public static final int DIR_DOWN = 4;
    public static final int DIR_LEFT = 6;
    public static int WALK_SPEED = 4 << 8;
    public static int FIGHT_SPEED = 3 << 8;

    public boolean alive;
    public boolean visible;
    public int type;
    public int state;
    public int stateStep;
    public int stateTimer;
    public boolean animationDone;
    public int posX;
    public int posY;
    public int direction;
    public int speed;
    public int flags;
    public byte templateId;
    public int depth;
    public int[] bounds = {-8, -8, 8, 8};
    public int hp;
    public int maxHp;
    public int expReward;
    public byte aiType = -1;
    public int aiPhase;
    public int aiTimer;
    public int targetIndex = -2;
    public int scriptId = -1;
    public ResourceCache sprite;
    int moveRest; // sub-pixel remainder of the movement, in 1/256 px

    public void setAction(int state, boolean force) {
        if (state == this.state && !force) {
            return;
        }
        this.state = state;
        stateStep = 0;
        stateTimer = 0;
        animationDone = false;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    // Knockback: moves away from the facing.
    public void pushBack(int speed) {
        this.speed = -speed;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }

    public void setAiPhase(int phase) {
        aiPhase = phase;
        aiTimer = 0;
        targetIndex = -2;
        speed = 0;
    }

    // -1 charges: face the player now and walk straight on until blocked (flags 0x100/0x4000).
    public void setTargetIndex(int index) {
        targetIndex = index;
        if (index == -1) {
            faceTo(GameState.player);
            speed = WALK_SPEED;
        }
    }

    void faceTo(Actor o) {
        int dx = o.posX - posX;
        int dy = o.posY - posY;
        if (Math.abs(dx) >= Math.abs(dy)) {
            direction = dx < 0 ? DIR_LEFT : DIR_RIGHT;
        } else {
            direction = dy < 0 ? DIR_UP : DIR_DOWN;
        }
    }

    // True if the bounds scaled by scale overlap o's bounds.
    public boolean isTouching(Actor o, int scale) {
        return posX + bounds[0] * scale < o.posX + o.bounds[2]
                && o.posX + o.bounds[0] < posX + bounds[2] * scale
                && posY + bounds[1] * scale < o.posY + o.bounds[3]
                && o.posY + o.bounds[1] < posY + bounds[3] * scale;
    }

    public boolean isInArea(Actor o, int left, int up, int right, int down) {
        return o.posX >= posX - left && o.posX <= posX + right
                && o.posY >= posY - up && o.posY <= posY + down;
    }

    public void addHp(int delta) {
        hp += delta;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp < 0) {
            hp = 0;
        }
    }

    // Animation to show: directional sprites hold up, side and down views per state.
    int animIndex() {
        if (!sprite.isDirectional()) {
            return state;
        }
        return state + (direction == DIR_UP ? 0 : direction == DIR_DOWN ? 2 : 1);
    }

    public void update() {
        if (sprite == null || state < 0) {
            return;
        }
        int anim = animIndex();
        if (animationDone && !sprite.loops(anim)) {
            return;
        }
        if (++stateTimer >= sprite.stepDuration(anim, stateStep)) {
            stateTimer = 0;
            if (++stateStep >= sprite.stepCount(anim)) {
                animationDone = true;
                stateStep = sprite.loops(anim) ? 0 : stateStep - 1;
            }
        }
    }

    public void paint(Graphics g) {
        if (sprite == null || state < 0) {
            return;
        }
        sprite.drawStep(g, animIndex(), stateStep, posX - GameState.cameraX(),
                posY - GameState.cameraY(), direction == DIR_LEFT, false);
    }

    public void paintOverlay(Graphics g) {
    }

    /**
     * aiType 0: 0 idle until the player comes near (not while flag 0x80 is set), 1 chase and
     * attack in reach, 2 attacking, 5/6/7 hurt (knocked back 1/2/3 px per tick at first).
     */
    public void updateAi(byte aiType) {
        if (aiType != 0) {
            return;
        }
        Actor player = GameState.player;
        int dx = Math.abs(player.posX - posX);
        int dy = Math.abs(player.posY - posY);
        switch (aiPhase) {
        case 0:
            if ((flags & 0x80) == 0 && dx + dy < 120) {
                setAiPhase(1);
            }
            break;
        case 1:
            faceTo(player);
            if (dx < 28 && dy < 20) {
                speed = 0;
                if (aiTimer > 10) {
                    handleCommand(3);
                    setAiPhase(2);
                    return;
                }
                handleCommand(0);
            } else {
                handleCommand(1);
                speed = FIGHT_SPEED >> 1;
            }
            break;
        case 2:
            if (animationDone) {
                handleCommand(0);
                setAiPhase(1);
                return;
            }
            break;
        default:
            if (aiTimer == 0) {
                faceTo(player);
            }
            speed = aiTimer < 3 ? -((aiPhase - 4) << 8) : 0;
            if (animationDone) {
                handleCommand(0);
                setAiPhase(1);
                return;
            }
        }
        aiTimer++;
    }

    // Despawn: type, state, position and bounds stay for the rest of the tick.
    public void despawn() {
        alive = false;
        speed = 0;
        targetIndex = -2;
    }

    public void reset() {
    }

    public void runFunction(byte function) {
    }

    public void activate() {
    }

    public void handleCommand(int command) {
    }

    public boolean isFreezable() {
        return false;
    }
}
