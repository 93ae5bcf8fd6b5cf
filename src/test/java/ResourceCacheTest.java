/*
 * Loads the actor sprites once, through GameState.loadActors with a single Actor, and keeps sprite
 * 0, built from hero.ani. The first test covers ResourceCache: an image given to put survives
 * release, a file-loaded image is fetched anew after release, putting null returns the name to
 * file loading, and an unknown name gives null. The second test counts Actor.update ticks through
 * a looping and a one-shot animation.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The image cache and the .ani playback every actor rests on, on the hero's sprite (hero.ani). */
public class ResourceCacheTest {
    static ResourceCache hero;

    @BeforeClass
    public static void loadSprites() throws Exception {
        GameTestSupport.newCanvas();
        GameState.loadActors(GameData.animationFiles, new Actor[] {new Actor()});
        hero = GameState.sprites[0];
    }

    @Test
    public void putPinsAgainstReleaseNullUnpinsAndAMissingFileGivesNull() throws Exception {
        Image mine = Image.createImage(4, 4);
        ResourceCache.put("s5", mine);             // hero.ani draws from "hero" and "s5"
        // Loading fills the cache with the images hero.ani draws from.
        hero.load();
        Image body = ResourceCache.get("hero");
        assertNotNull(body);
        hero.release();
        assertSame(mine, ResourceCache.get("s5"));
        // After release, "hero" is loaded again as a new image, while the "s5" image given to put
        // is kept.
        assertNotSame(body, ResourceCache.get("hero"));
        ResourceCache.put("s5", null);
        Image file = ResourceCache.get("s5");
        // Putting null unpins the name, so get now loads "s5" from its file.
        assertNotSame(mine, file);
        hero.release();
        assertNotSame(file, ResourceCache.get("s5"));
        assertNull(ResourceCache.get("nosuch"));
    }

    @Test
    public void aLoopingAnimationWrapsAndAOneShotHoldsItsLastStep() throws Exception {
        Actor a = new Actor();
        a.sprite = hero;
        a.setDirection(Actor.DIR_UP);
        a.setAction(6, true);                      // anim 6 loops: 2 steps of 2 ticks
        for (int i = 0; i < 4; i++) {
            // Four updates are two steps of two ticks, one full loop: the animation wraps to step
            // 0 and reports done.
            a.update();
        }
        assertTrue(a.animationDone);
        assertEquals(0, a.stateStep);
        a.setAction(15, true);                     // anim 15 plays once: 4 steps of 2 ticks
        for (int i = 0; i < 7; i++) {
            // Seven of the eight ticks have passed, so the last step has not finished yet.
            a.update();
        }
        assertFalse(a.animationDone);
        for (int i = 0; i < 5; i++) {
            a.update();
        }
        // After twelve ticks the one-shot animation stays on its last step, 3.
        assertTrue(a.animationDone);
        assertEquals(3, a.stateStep);
    }
}
