/*
 * Checks that Unit.configure, run repeatedly on one unit for every colour and fifteen weapon
 * types, rolls a scale and socket count within colour bounds and derives price, damage and name
 * from GameData tables.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Unit.configure: a sword's rolls by colour (white, green, purple), as the shop, smith and drops make them. */
public class UnitTest {
    @Test
    public void configureRollsScaleHolesPriceDamageAndNameByColour() throws Exception {
        GameTestSupport.newCanvas();
        int[] low = {100, 150, 200}, high = {150, 250, 400}, priceFactor = {1, 2, 4};
        Unit u = new Unit();                       // one unit reconfigured: nothing may stay over
        for (int color = 0; color < 3; color++) {
            boolean[] holes = new boolean[4];
            for (int n = 0; n < 60; n++) {
                byte type = (byte) (n % 15);
                // A leftover socket value is planted before each call, so the slots assertion
                // proves configure resets every slot to -1.
                u.slots[1] = 4;
                u.configure(type, (byte) color);
                assertTrue(u.scale + "", u.scale >= low[color] && u.scale <= high[color]);
                assertTrue(u.socketCount + "", u.socketCount == color || u.socketCount == color + 1);
                holes[u.socketCount] = true;
                assertArrayEquals(new byte[] {-1, -1, -1}, u.slots);
                assertEquals(GameData.weaponPrice[type] * priceFactor[color], u.price);
                // Damage is the table value times scale percent, truncated: a base of 10 at scale
                // 155 gives 15.
                assertEquals(GameData.weaponMinDamage[type] * u.scale / 100, u.minDamage);
                assertEquals(GameData.weaponMaxDamage[type] * u.scale / 100, u.maxDamage);
                // Names are stored three per type, so type 2 in colour 1 reads entry 7.
                assertEquals(GameData.weaponNames[type * 3 + color], u.name);
            }
            // Each colour's sixty rolls must produce both allowed socket counts.
            assertTrue(holes[color] && holes[color + 1]);
        }
    }
}
