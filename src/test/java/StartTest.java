/*
 * Checks start-up from a fresh MIDlet: the first screen in state 111, the music choice made by the
 * soft keys, the intro in state 8, and the title in state 10. Key 5 on the title leads through
 * state 9 into the menu in state 11. The second test checks that the right soft key leaves music
 * off with no player made.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Starting the game. The first screen's music choice, the intro, the title and the menu. */
public class StartTest {
    @Test
    public void musicOnPlaysTheIntroThenTheTitleThenTheSparkIntoTheMenu() throws Exception {
        GameCanvas c = Phone.start();
        assertEquals(111, c.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(8, c.state);
        assertTrue(GameUtils.musicOn);
        assertEquals("sound1", GameUtils.currentMusic);
        assertNotNull("the intro track's player is made", GameUtils.player);
        // the intro lasts 61 frames, then the title takes over with the looping track
        Thread.sleep(3000);
        // Still in state 8 after 3 seconds, so the intro outlasts that wait; waitState then allows
        // up to 5 seconds more.
        assertEquals(8, c.state);
        Phone.waitState(10, 5000);
        Phone.waitFor("the title track's player", new Phone.Condition() {
            public boolean holds() {
                return "1".equals(GameUtils.currentMusic) && GameUtils.player != null;
            }
        }, 3000);
        assertNull("the intro's pictures are let go", c.menuImages);
        Phone.waitFor("the game scene built by the loader", new Phone.Condition() {
            public boolean holds() {
                return Phone.canvas.world != null;
            }
        }, 10000);
        // The loader leaves the scene idle in state -2, the same value the play tests expect after
        // leaving a mission.
        assertEquals(-2, c.world.state);
        Phone.press(Phone.KEY_5);
        // Key 5 on the title sets state 9 at once; the menu follows later in state 11, with
        // introAnimation cleared.
        assertEquals(9, c.state);
        Phone.waitState(11, 5000);
        assertEquals(0, c.stage.state);
        assertNull(c.introAnimation);
    }

    @Test
    public void musicOffLeavesThePlayerUnmade() throws Exception {
        GameCanvas c = Phone.toMenu(Phone.RIGHT_SOFT);
        assertFalse(GameUtils.musicOn);
        // With music off, soundOff is 1; the sound screen in MenuTest sets it to 0 when music is
        // turned on.
        assertEquals(1, c.stage.soundOff);
        assertNull(GameUtils.player);
    }
}
