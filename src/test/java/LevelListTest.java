/*
 * Walks the level list twice. With no saved record it shows no lines and selecting loads nothing.
 * After saving mission number 3 it shows three lines, moves the cursor with wrap-around, and loads
 * the chosen mission.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** The level list, empty without saved progress, and loading the chosen mission. */
public class LevelListTest {
    @Test
    public void listsOneLinePerSavedMissionAndLoadsTheChosenOne() throws Exception {
        GameCanvas c = Phone.toMenu();
        c.stage.selectedItem = 1;
        Phone.press(Phone.KEY_5);
        assertEquals(2, c.stage.state);
        assertEquals("no record", 0, c.stage.levelCount);
        Phone.press(Phone.KEY_5);
        // Gives any load that might start a moment before checking that none did.
        Thread.sleep(300);
        assertFalse(c.pendingAction);
        assertEquals("nothing loads", 11, c.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, c.stage.state);

        // Saving mission number 3 gives a list of three lines.
        c.stage.records.saveMisNo(3);
        Phone.press(Phone.KEY_5);
        assertEquals(3, c.stage.levelCount);
        Phone.press(Phone.KEY_2);
        assertEquals("up wraps to the last line", 2, c.stage.selectedLevel);
        Phone.press(Phone.KEY_8);
        assertEquals(0, c.stage.selectedLevel);
        Phone.press(Phone.KEY_8);
        assertEquals(1, c.stage.selectedLevel);
        Phone.press(Phone.KEY_5);
        Phone.waitState(13, 30000);
        assertEquals(2, c.level);
        assertEquals(2, c.world.levelType);
        assertNotNull("the mission card", c.loadingImage);
    }
}
