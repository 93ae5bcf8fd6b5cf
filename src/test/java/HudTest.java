import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The HUD in play. The shipped pictures are 1x1 blanks, so the HUD's strips are swapped
 * for opaque ones whose cells have distinct colours: a pixel on screen then tells which cell
 * (digit, icon) or how much of a bar the HUD drew there.
 */
public class HudTest {
    static final int BAR = 0xFF0000, ICON = 0x00FF00;

    /** cells cells of w x h, cell k filled with base + k. */
    static Image strip(int w, int h, int cells, int base) {
        Image img = Image.createImage(w * cells, h);
        Graphics g = img.getGraphics();
        for (int k = 0; k < cells; k++) {
            g.setColor(base + k);
            g.fillRect(k * w, 0, w, h);
        }
        return img;
    }

    static int barLength(int y) {
        int n = 0;
        while (GameTestSupport.pixel(34 + n, y) == BAR) {
            n++;
        }
        return n;
    }

    @Test
    public void hudShowsBarsLevelSkillCooldownAndQuickSlots() throws Exception {
        GameTestSupport.startPlay();
        GameState.changeMap(25, 1, 10, 10, 2, 0, true, -1); // a combat map puts the HUD up
        XMessage.hudBarImage = strip(57, 18, 1, BAR);
        XMessage.uiImages[2] = strip(7, 14, 14, 0x0000A0); // digit k drawn as colour 0xA0 + k
        XMessage.skillIcons = strip(22, 22, 4, ICON);
        XMessage.buttonIcons[5] = strip(16, 16, 14, 0x808000); // item 30 + k as 0x808000 + k
        GameTestSupport.frames(20);
        assertEquals(1, XMessage.combatArea);

        GameState.player.hp = GameState.player.maxHp / 2;
        XMessage.roleQi = XMessage.roleMaxQi;
        XMessage.experience = 0;
        XMessage.quickSlots[0] = 30;
        XMessage.quickSlots[1] = 34;
        GameTestSupport.frame();
        assertEquals(28, barLength(16)); // hp 1/2 of 57 px
        assertEquals(57, barLength(26)); // full qi
        assertEquals(0, barLength(36)); // no exp yet
        assertEquals(0xA1, GameTestSupport.pixel(53, 5)); // "lv 1"
        assertEquals(0x808000, GameTestSupport.pixel(113 + 8, 303 + 12)); // '*' holds item 30
        assertEquals(0xA3, GameTestSupport.pixel(114, 304)); // three of them in the bag
        assertEquals(0x808004, GameTestSupport.pixel(130 + 8, 303 + 12)); // '#' holds item 34
        assertEquals(0xA2, GameTestSupport.pixel(131, 304));
        assertEquals(ICON + 1, GameTestSupport.pixel(171 + 11, 297 + 11)); // key '3' slot: skill 1
        assertEquals(0, GameTestSupport.pixel(194 + 11, 297 + 11)); // key '7': skill 2 not learned

        int hp = GameState.player.hp;
        GameTestSupport.press(42); // '*' eats one item 30 (300 hp)
        GameTestSupport.frame();
        assertEquals(Math.min(GameState.player.maxHp, hp + 300), GameState.player.hp);
        assertEquals(0xA2, GameTestSupport.pixel(114, 304)); // two left
        XMessage.itemBag.remove(39);
        XMessage.itemBag.add(37);
        XMessage.quickSlots[1] = 37;
        XMessage.roleQi = 0;
        GameTestSupport.press(35); // '#' eats item 37: 3000 hp and 3000 qi
        assertEquals(GameState.player.maxHp, GameState.player.hp);
        assertEquals(XMessage.roleMaxQi, XMessage.roleQi);

        // key '1' starts skill 0; its slot (x 149..170) is swept black from the top, counter-clockwise
        GameTestSupport.press(49);
        assertEquals(33, GameState.player.state);
        GameTestSupport.frames(14);
        assertEquals(0, GameTestSupport.pixel(154, 312)); // left half still covered
        assertEquals(ICON, GameTestSupport.pixel(166, 312)); // right half uncovered again
        XMessage.addExp(XMessage.getExpForNextLevel());
        GameTestSupport.frames(20);
        assertEquals(ICON, GameTestSupport.pixel(154, 312)); // cooled down after 30 draws
        assertEquals(0xA2, GameTestSupport.pixel(53, 5)); // "lv 2"
        assertEquals(57, barLength(16)); // the level up healed fully
    }
}
