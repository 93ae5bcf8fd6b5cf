import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Moving and fighting, on maps 15/5 and 21/5 (no file: empty 32 x 32) and 21/6 (written below). */
public class MoveFightTest {
    static Actor player;

    /** A new game behind the emulator check, then (map, area) at tile (x, 10) facing right. */
    static void enter(int map, int area, int x) throws Exception {
        GameTestSupport.startPlay();
        player = GameState.player;
        GameState.changeMap(map, area, x, 10, Actor.DIR_RIGHT, 0, true, -1);
        GameTestSupport.frames(20); // the reveal wipe ends
    }

    static Monster monster(int aiType, int template, int dx) {
        return (Monster) GameState.spawn(aiType, -1, 30, 0, 6, 14, template, player.posX + dx, player.posY);
    }

    static Monster find(int type) {
        for (int i = 1; i < 48; i++) {
            if (GameState.units[i].alive && GameState.units[i].type == type) {
                return (Monster) GameState.units[i];
            }
        }
        return null;
    }

    static void clearUnits() {
        for (int i = 1; i < 48; i++) {
            GameState.units[i].despawn();
        }
    }

    static int walk(int key, int frames) throws Exception {
        int x = player.posX;
        GameTestSupport.game.keyPressed(key);
        GameTestSupport.frames(frames);
        GameTestSupport.game.keyReleased(key);
        return player.posX - x;
    }

    /** Runs past the regeneration beat (every 50th frame), so the next frames leave hp and qi alone. */
    static void offBeat() throws Exception {
        while (GameCanvas.frameCount % 50 > 40) {
            GameTestSupport.frame();
        }
    }

    @Test
    public void walkByMapTypeThenComboKillsLevelsUpAndTheMonsterStrikesBack() throws Exception {
        enter(15, 5, 10); // a town map: walk (state 6) at 4 px a frame
        assertEquals(20, walk(GameTestSupport.RIGHT, 5));
        assertEquals(6, player.state);
        GameTestSupport.frames(2); // the key still reads as held in the frame after release
        assertEquals(3, player.state);
        GameState.changeMap(21, 5, 10, 10, Actor.DIR_LEFT, 0, true, -1); // combat: state 12, 3 px
        GameTestSupport.frames(20);
        assertEquals(-15, walk(GameTestSupport.LEFT, 5));
        assertEquals(12, player.state);
        GameTestSupport.frames(2);
        assertEquals(9, player.state);

        player.setDirection(Actor.DIR_RIGHT);
        monster(0, 0, 20);
        XMessage.experience = XMessage.getExpForNextLevel() - 1;
        player.hp = 100;
        boolean number = false, label = false;
        GameTestSupport.game.keyPressed(GameTestSupport.FIRE); // held: 15, 18, 21, 15, ...
        for (int i = 0; i < 100 && XMessage.level == 1; i++) {
            GameTestSupport.frame();
            number |= find(-2) != null;
            label |= find(-4) != null;
        }
        GameTestSupport.game.keyReleased(GameTestSupport.FIRE);
        assertNull(find(30)); // killed and gone
        assertTrue(number && label); // damage numbers, then the level-up label
        assertEquals(2, XMessage.level);
        assertEquals(0, XMessage.experience); // the surplus is lost
        assertEquals(5, XMessage.attributePoints);
        assertEquals(1, XMessage.skillPoints);
        assertEquals(player.maxHp, player.hp);

        XMessage.dodge = 0; // no evading: a fresh monster closes in, strikes, knocks back
        monster(0, 0, 40);
        for (int i = 0; i < 100 && player.state != 30; i++) {
            GameTestSupport.frame();
        }
        assertNotNull(find(-3));
        int lost = player.maxHp - player.hp;
        assertTrue("lost " + lost, lost >= 10 && lost <= 14); // template 0 hits for 12 +- 2
    }

    @Test
    public void skillKeysCostQiCoolDownRefuseWhenShortAndHitStandingMonsters() throws Exception {
        enter(21, 5, 10);
        GameData.skillLevels[2] = GameData.skillLevels[3] = 1; // skills 2 and 3 learned as well
        XMessage.recalcStats();
        int[] keys = {49, 51, 55, 57}; // '1', '3', '7', '9'
        for (int k = 0; k < 4; k++) {
            Monster m = monster(-1, 0, 20); // standing still
            offBeat();
            XMessage.roleQi = XMessage.roleMaxQi;
            GameTestSupport.press(keys[k]);
            assertEquals(33 + 3 * k, player.state);
            assertEquals(XMessage.roleMaxQi - GameData.skillQiCosts[k][GameData.effectiveSkillLevels[k]], XMessage.roleQi);
            for (int i = 0; i < 60 && player.state != 9; i++) {
                GameTestSupport.frame();
            }
            assertTrue("skill " + k, m.hp < m.maxHp);
            assertEquals(15, m.state); // knocked down
            if (k == 0) { // '1' again while it cools down: nothing happens
                offBeat();
                int qi = XMessage.roleQi;
                GameTestSupport.press(keys[0]);
                assertEquals(9, player.state);
                assertEquals(qi, XMessage.roleQi);
            }
            clearUnits();
        }
        GameTestSupport.frames(GameData.skillCooldowns[1]); // '3' ready again, qi short by one
        offBeat();
        XMessage.roleQi = (short) (GameData.skillQiCosts[1][GameData.effectiveSkillLevels[1]] - 1);
        GameTestSupport.press(keys[1]);
        assertEquals(9, player.state);
        assertEquals(19, XMessage.messageType); // toast 19: 气数不足
        assertEquals(1, XMessage.messageTimer);
    }

    @Test
    public void hitRulesParryCritLifeStealBonusExpEvadeAndRegeneration() throws Exception {
        enter(21, 5, 10);
        player.setAction(15, true); // the first swing
        Monster m = monster(-1, 0, 20);
        XMessage.accuracy = -1000; // every roll is parried: a miss label, no damage
        XMessage.attackUnit(m, 15);
        assertEquals(m.maxHp, m.hp);
        assertNotNull(find(-8));
        Unit sword = (Unit) XMessage.swords.elementAt(0);
        sword.critPercent = 100; // "100% 几率 2.0 倍斩": every hit is critical, at twice the damage
        sword.critMultiplier = 20;
        XMessage.recalcStats();
        XMessage.accuracy = 1000;
        XMessage.lifeStealPercent = 50; // half the damage heals the player
        player.hp = 10;
        XMessage.attackUnit(m, 15);
        int d = m.maxHp - m.hp;
        assertTrue("damage " + d, d >= 2 * XMessage.attackMin && d <= 2 * XMessage.attackMax);
        assertEquals(d, find(-2).state);
        assertTrue(find(-2).critical);
        assertEquals(10 + d / 2, player.hp);
        XMessage.expBonusPercent = 50;
        XMessage.experience = 0;
        m = monster(-1, 2, 20); // template 2: 80 exp
        m.hp = 1;
        XMessage.attackUnit(m, 15);
        assertEquals(120, XMessage.experience);

        clearUnits();
        GameData.dodgeCapPercent = 100; // the monster's strike is evaded
        XMessage.dodge = 1000;
        XMessage.resolveMonsterAttack(m);
        assertEquals(15, player.state);
        assertNotNull(find(-8));
        GameData.dodgeCapPercent = 70;

        clearUnits();
        player.setAction(9, true);
        player.hp = 100;
        XMessage.roleQi = 10;
        while (GameCanvas.frameCount % 50 != 49) {
            GameTestSupport.frame();
        }
        assertEquals(100, player.hp);
        GameTestSupport.frame(); // the 50th frame: 10 hp (skill 4 at level 1) and 1 qi
        assertEquals(110, player.hp);
        assertEquals(11, XMessage.roleQi);
    }

    @Test
    public void lootComesFromComboKillsAndIsPickedUpUntilTheBagsAreFull() throws Exception {
        enter(21, 5, 10);
        XMessage.accuracy = 1000;
        boolean gold = false, item = false, sword = false;
        for (int i = 0; i < 400 && !(gold && item && sword); i++) {
            clearUnits();
            monster(-1, 0, 20).hp = 1;
            int money = XMessage.money;
            player.setAction(15, true);
            XMessage.attackUnit(find(30), 15);
            if (XMessage.money != money) {
                gold = true;
                assertEquals(0, XMessage.messageType); // toast: got N gold
                assertEquals(XMessage.money - money, XMessage.messageParam);
            }
            item |= find(-6) != null && find(-6).state == 30; // template 0 drops item 30
            sword |= find(-7) != null && find(-7).state == 0; // and sword type 0
        }
        assertTrue(gold && item && sword);
        clearUnits();
        XMessage.dropRateBonus = 100; // a combo kill now always drops a sword; a skill kill drops nothing
        monster(-1, 0, 20).hp = 1;
        player.setAction(33, true);
        XMessage.attackUnit(find(30), 33);
        assertNull(find(-7));

        player.setAction(9, true);
        ItemBag bag = XMessage.itemBag;
        int count = bag.getItemCount(bag.indexOf(30));
        GameState.spawn(-1, -1, -6, 30, 0, 0, 0, player.posX, player.posY);
        GameTestSupport.frame();
        assertEquals(count + 1, bag.getItemCount(bag.indexOf(30)));
        assertEquals(1, XMessage.messageType);
        GameState.spawn(-1, -1, -6, 0, 0, 0, 0, player.posX, player.posY); // a fourth kind: no room
        GameTestSupport.frame();
        assertEquals(3, XMessage.messageType); // 包裹已满, and it stays
        assertNotNull(find(-6));
        clearUnits();
        int swords = XMessage.swords.size();
        GameState.spawn(-1, -1, -7, 3, 0, 0, 0, player.posX, player.posY);
        GameTestSupport.frame();
        assertEquals(swords + 1, XMessage.swords.size());
        assertEquals(2, XMessage.messageType); // got + the name of sword type 3
        assertEquals(3, XMessage.messageParam / 3);
        while (XMessage.addSword((byte) 1) != -1) {
        }
        GameState.spawn(-1, -1, -7, 3, 0, 0, 0, player.posX, player.posY);
        GameTestSupport.frame();
        assertEquals(4, XMessage.messageType); // 剑袋已满
        assertNotNull(find(-7));
    }

    @Test
    public void engineRulesWallsActorsMapEdgeFullSlotsAndHpClamp() throws Exception {
        File dir = new File(GameTestSupport.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "map21_6.dat")));
        out.writeUTF(""); // no tileset, 8 x 12 tiles, a wall on tile (5,10), nothing else
        out.writeByte(8);
        out.writeByte(12);
        out.write(new byte[96]);
        byte[] walls = new byte[96];
        walls[10 * 8 + 5] = 1;
        out.write(walls);
        out.write(new byte[4]);
        out.close();
        enter(21, 6, 2);
        walk(GameTestSupport.RIGHT, 20);
        assertEquals(5 * 16 - 1, player.posX); // stopped by the wall
        assertTrue((player.flags & 0x100) != 0);
        walk(GameTestSupport.LEFT, 40);
        assertEquals(0, player.posX); // and by the map edge
        assertTrue((player.flags & 0x4000) != 0);

        player.setDirection(Actor.DIR_RIGHT);
        Monster m = monster(-1, 0, 40);
        walk(GameTestSupport.RIGHT, 20);
        assertFalse(player.isTouching(m, 1)); // stopped one pixel short of the solid monster
        assertTrue((player.flags & 0x4000) != 0);
        player.posX++;
        assertTrue(player.isTouching(m, 1));

        while (GameState.spawn(-1, -1, -8, 0, 0, -32752, 0, 0, 0) != null) {
        }
        for (int i = 1; i < 48; i++) {
            assertTrue(GameState.units[i].alive); // null only once all 47 slots are taken
        }
        player.addHp(100000);
        assertEquals(player.maxHp, player.hp);
        player.addHp(-100000);
        assertEquals(0, player.hp);
    }
}
