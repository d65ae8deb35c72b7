import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The four missions. Each is reached as a player reaches it, and its first stage is
 * played through: its enemies come, are beaten, and the stage count rises.
 */
public class MissionsTest {
    @Test
    public void mission1FromANewGameWithItsTutorial() throws Exception {
        GameCanvas c = Phone.toMenu();
        GameScene w = Phone.newGame();
        assertEquals(1, c.level);
        assertEquals(-1, w.state);
        assertNotNull("the tutorial overlays", w.overFrames);
        assertEquals("the mission text ends where its file ends", -1,
            GameUtils.readUtf16Resource("/mission/mission1.txt").indexOf('\u0000'));
        Phone.passTutorial();
        assertEquals(0, w.state);
        clearFirstStage(w, 1, 10);
    }

    @Test
    public void mission2FromTheLevelList() throws Exception {
        Phone.toMenu();
        GameScene w = Phone.fromLevelList(2);
        assertNotNull("the obstacle map", w.tileMap);
        assertNotNull(w.cannon);
        // what mission 2 does to its tile 27, on a pixel whose red is above 127
        int[] pixel = {0xFFC03070};
        GameUtils.setRgbKeepAlpha(Image.createRGBImage(pixel, 1, 1, true), 0x6F000000).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals("see-through, its colour kept", 0x6FC03070, pixel[0]);
        clearFirstStage(w, 2, 10);
    }

    @Test
    public void mission3FromTheLevelList() throws Exception {
        Phone.toMenu();
        GameScene w = Phone.fromLevelList(3);
        assertNull(w.tileMap);
        clearFirstStage(w, 3, 10);
    }

    @Test
    public void mission4FromTheLevelList() throws Exception {
        Phone.toMenu();
        GameScene w = Phone.fromLevelList(4);
        assertNotNull(w.tileMap);
        clearFirstStage(w, 4, 7);
    }

    static void clearFirstStage(final GameScene w, int type, int stages) throws Exception {
        assertEquals(type, w.levelType);
        assertEquals(stages, w.totalStages);
        assertEquals(1, w.currentStage);
        int beaten = Phone.fight("the second stage", new Phone.Condition() {
            public boolean holds() {
                return w.currentStage == 2;
            }
        }, 180000);
        assertFalse(w.gameOver);
        assertTrue("four enemies a stage, beaten: " + beaten, beaten >= w.maxSpawn);
    }
}
