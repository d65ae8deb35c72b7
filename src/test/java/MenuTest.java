/*
 * Drives the main menu through Phone's key presses on a freshly started MIDlet, checking the
 * selected entry, the screen each entry opens and the music flags the sound screen sets. The
 * @Before method leaves every test on the menu. The open helper moves the selection to an entry,
 * confirms it, and asserts that the canvas stays in state 11 while the stage moves to the expected
 * screen. The right soft key is then expected to bring the stage back to screen 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu and the screens it opens, each left with the right soft key. */
public class MenuTest {
    GameCanvas c;

    @Before
    public void toMenu() throws Exception {
        c = Phone.toMenu();
    }

    @Test
    public void upAndDownMoveOverTheSevenEntriesWithWrapAround() throws Exception {
        assertEquals(0, c.stage.selectedItem);
        // Seven presses of 8 go through entries 1 to 6 and then wrap to 0, which i % 7 gives; the
        // following 2 wraps back from 0 to 6.
        for (int i = 1; i <= 7; i++) {
            Phone.press(Phone.KEY_8);
            assertEquals(i % 7, c.stage.selectedItem);
        }
        Phone.press(Phone.KEY_2);
        assertEquals(6, c.stage.selectedItem);
        // Keys 6 and 4 move like 8 and 2: from entry 6 one step down wraps to 0, and from 0 one
        // step up wraps to 6.
        Phone.press(Phone.KEY_6);
        assertEquals("6 steps down on the main menu", 0, c.stage.selectedItem);
        Phone.press(Phone.KEY_4);
        assertEquals("4 steps up", 6, c.stage.selectedItem);
    }

    @Test
    public void soundScreenTogglesTheMusicAndReturns() throws Exception {
        // The menu was reached with music off, so musicOn starts false on the sound screen.
        open(3, 4);
        assertFalse(GameUtils.musicOn);
        Phone.press(Phone.KEY_6);
        assertTrue(GameUtils.musicOn);
        assertEquals(0, c.stage.soundOff);
        assertEquals("1", GameUtils.currentMusic);
        assertNotNull("the player is made and started again", GameUtils.player);
        Phone.press(Phone.KEY_4);
        assertFalse(GameUtils.musicOn);
        assertNull("the player is stopped and closed", GameUtils.player);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, c.stage.state);
    }

    @Test
    public void helpAndScrollingCreditsReturnToTheMenu() throws Exception {
        open(4, 5);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, c.stage.state);
        // scrollOffset is read before and after a one-second wait, so the credits must advance by
        // at least 5 without any key.
        open(5, 6);
        assertTrue(c.stage.scrollOffset < 5);
        Thread.sleep(1000);
        assertTrue("credits scroll", c.stage.scrollOffset >= 5);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, c.stage.state);
        assertEquals(11, c.state);
    }

    void open(int entry, int screen) throws Exception {
        // Only key 8 is used, relying on the wrap-around to reach any entry; an entry outside 0 to
        // 6 would never match and the loop would not end.
        while (c.stage.selectedItem != entry) {
            Phone.press(Phone.KEY_8);
        }
        Phone.press(Phone.KEY_5);
        assertEquals(11, c.state);
        assertEquals(screen, c.stage.state);
    }
}
