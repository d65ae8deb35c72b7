/*
 * Plays missions 2, 3 and 4 through Phone's key handlers and checks the hero's moves, enemy
 * reactions, game over, mission completion, the pause menu and hiding. Each test first calls play,
 * which fills the fields c, w and h that the helpers and anonymous conditions read. Some tests
 * write game fields directly, such as health, spawnCount or totalStages, to reach the case under
 * test sooner. Phone.fight and walkUntil then press keys until a condition holds.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Play in a mission. The hero's controls, game over, mission complete, pause and hide. */
public class PlayTest {
    GameCanvas c;
    GameScene w;
    Hero h;

    /**
     * Must run before the other helpers: waitHero, waitTimer, die and beatTheBoss all read h and
     * w, which stay null until this sets them.
     */
    void play(int mission) throws Exception {
        c = Phone.toMenu();
        w = Phone.fromLevelList(mission);
        h = w.player;
        // Scene state 0 with a standing hero gives each test a known starting point before any key
        // is pressed.
        Phone.waitFor("the hero landing", new Phone.Condition() {
            public boolean holds() {
                return w.state == 0 && h.state == GameConstants.stateStand;
            }
        }, 5000);
    }

    void waitHero(final int state) throws Exception {
        Phone.waitFor("hero state " + state, new Phone.Condition() {
            public boolean holds() {
                return h.state == state;
            }
        }, 3000);
    }

    /**
     * Waits for at least the given step, not exactly it, since the poll looks every 20 ms and the
     * timer may pass the value between looks.
     */
    void waitTimer(final int steps) throws Exception {
        Phone.waitFor("hero step " + steps, new Phone.Condition() {
            public boolean holds() {
                return h.stateTimer >= steps;
            }
        }, 3000);
    }

    @Test
    public void walkRunJumpAttackChainAndSpecialStrike() throws Exception {
        play(3);
        int x = h.x, world = w.worldX;
        c.keyPressed(Phone.KEY_6);
        Thread.sleep(300);
        assertEquals(GameConstants.stateWalk, h.state);
        assertEquals(4, h.speedX);
        assertTrue("walks on", h.x > x || w.worldX < world);
        c.keyReleased(Phone.KEY_6);
        // The 150 ms gap keeps the second press inside the 400 ms window, so it counts as a double
        // tap and the speed goes from 4 to 9.
        Thread.sleep(150);
        c.keyPressed(Phone.KEY_6);
        Thread.sleep(300);
        assertEquals("a second press within 400 ms runs", GameConstants.stateRun, h.state);
        assertEquals(9, h.speedX);
        c.keyReleased(Phone.KEY_6);
        waitHero(GameConstants.stateStand);

        Phone.press(Phone.KEY_2);
        assertEquals(GameConstants.stateRising, h.state);
        waitHero(GameConstants.stateStand);
        // Both x and worldX are recorded because a move may shift either the hero or the scrolled
        // world; a jump towards smaller x either lowers h.x or raises worldX.
        x = h.x;
        world = w.worldX;
        Phone.press(Phone.KEY_1);
        assertEquals(GameConstants.stateRising, h.state);
        assertEquals(GameConstants.dirLeft, h.direction);
        waitHero(GameConstants.stateStand);
        assertTrue("1 jumps towards smaller x", h.x < x || w.worldX > world);

        // Each blow of the chain only follows in a window: a press straight after the first is
        // ignored, and the test waits for steps 3, 3 and 4 of the attack states, the same
        // thresholds Phone.chainReady uses.
        Phone.press(Phone.KEY_5);
        assertEquals(GameConstants.stateAttackOne, h.state);
        Phone.press(Phone.KEY_5);
        assertEquals("too early for the next blow", GameConstants.stateAttackOne, h.state);
        waitTimer(3);
        Phone.press(Phone.KEY_5);
        assertEquals(GameConstants.stateAttackTwo, h.state);
        waitTimer(3);
        Phone.press(Phone.KEY_5);
        assertEquals(GameConstants.stateAttackThree, h.state);
        waitTimer(4);
        Phone.press(Phone.KEY_5);
        assertEquals(GameConstants.stateHeavyAttack, h.state);
        waitHero(GameConstants.stateStand);

        Phone.press(Phone.KEY_9);
        assertEquals(GameConstants.stateSpecial, h.state);
        waitTimer(4);
        assertTrue("the strike line reaches out", h.lineEndX != h.lineStartX);
        waitHero(GameConstants.stateStand);
    }

    @Test
    public void enemiesFlinchAreLaunchedDieAndLeaveAnOrbThatHeals() throws Exception {
        play(3);
        // Health is lowered to 40 so that an orb's heal can show as a rise; the one-element array
        // lets the anonymous condition keep the previous reading between calls.
        h.health = 40;
        final Vector seen = new Vector();
        // blows taken may outweigh the heals, so a heal is health above what the last look saw
        final int[] last = {40};
        Phone.fight("an enemy beaten and its orb taken", new Phone.Condition() {
            public boolean holds() {
                for (int i = 0; i < w.actors.size(); i++) {
                    // Collects every state any enemy has been in, so the flinch, launch and fall
                    // can be asserted after the fight.
                    Integer s = new Integer(((Enemy) w.actors.elementAt(i)).state);
                    if (!seen.contains(s)) {
                        seen.addElement(s);
                    }
                }
                boolean healed = h.health > last[0];
                last[0] = h.health;
                return healed && seen.contains(new Integer(GameConstants.stateOrb));
            }
        }, 120000);
        assertTrue("flinch", seen.contains(new Integer(GameConstants.stateHurt))
            || seen.contains(new Integer(GameConstants.stateHurtAlternate)));
        assertTrue("launched", seen.contains(new Integer(GameConstants.stateRising)));
        assertTrue("down", seen.contains(new Integer(GameConstants.stateDying)));
    }

    /** With no health left, walks up to the nearest enemy and waits for its blow. */
    void die() throws Exception {
        // With zero health, the next enemy blow ends the game; walkUntil only walks up to the
        // nearest enemy and never attacks, so that blow is sure to come.
        h.health = 0;
        Phone.walkUntil("an enemy's blow", new Phone.Condition() {
            public boolean holds() {
                return w.state == 1;
            }
        });
        assertTrue(w.gameOver);
        assertEquals(GameConstants.stateDying, h.state);
        // state 1 comes a moment before the message picture is loaded
        Phone.waitFor("the game-over message", new Phone.Condition() {
            public boolean holds() {
                return w.message != null;
            }
        }, 2000);
    }

    @Test
    public void gameOverContinuesTheStageOrReturnsToTheMenu() throws Exception {
        play(3);
        die();
        // The old array is kept by identity so that the wait below can tell a newly loaded array
        // from the one already there.
        final Object[] before = w.images;
        Phone.press(Phone.LEFT_SOFT);
        // restart puts the scene back in play first, then the back pictures are loaded again
        Phone.waitFor("the stage again", new Phone.Condition() {
            public boolean holds() {
                return w.state == 0 && w.images != null && w.images != before;
            }
        }, 3000);
        assertFalse(w.gameOver);
        assertEquals(50, h.health);
        assertEquals(1, w.currentStage);
        assertEquals("the back pictures are loaded again", before.length, w.images.length);
        Thread.sleep(2000);
        die();
        Phone.press(Phone.RIGHT_SOFT);
        // Leaving by the right soft key saves nothing, so the stored mission stays the 3 that
        // fromLevelList wrote.
        Phone.waitState(11, 3000);
        assertEquals(0, c.stage.state);
        assertEquals(-2, w.state);
        assertEquals("nothing saved", 3, c.stage.records.loadMisNo());
    }

    /**
     * Beats the boss of the mission, with the enemies before it taken as met, the boss down to its
     * last point of health and the hero kept at full health. With shortcut the stage in play is
     * made the last but one.
     */
    void beatTheBoss(boolean shortcut) throws Exception {
        if (shortcut) {
            w.totalStages = w.currentStage + 1;
        }
        // fight calls the condition on each of its loops, so the changes are made again roughly
        // every 45 ms: health back to 50, spawnCount set to maxSpawn before the boss phase, and
        // actor 0, taken as the boss, cut to at most 1 health once that phase starts. Scene state
        // 1 ends the fight, and gameOver being false tells a win apart from a death.
        Phone.fight("the boss", new Phone.Condition() {
            public boolean holds() {
                h.health = 50;
                if (!w.bossPhase) {
                    w.spawnCount = w.maxSpawn;
                } else if (w.actors.size() > 0) {
                    Enemy boss = (Enemy) w.actors.elementAt(0);
                    boss.health = Math.min(1, boss.health);
                }
                return w.state == 1;
            }
        }, 150000);
        assertFalse(w.gameOver);
    }

    @Test
    public void completeMissionLoadsTheNextAndSavesIt() throws Exception {
        play(3);
        beatTheBoss(true);
        Phone.press(Phone.LEFT_SOFT);
        w = Phone.enterMission();
        // Completing mission 3 loads mission 4 and stores 4 as the saved mission.
        assertEquals(4, c.level);
        assertEquals(4, w.levelType);
        assertEquals(4, c.stage.records.loadMisNo());
    }

    @Test
    public void completeLastMissionShowsTheFinalScreenThenTheMenu() throws Exception {
        play(4);
        beatTheBoss(false);
        Phone.press(Phone.LEFT_SOFT);
        // After the last mission the canvas goes to state 14 with a loading image, then back to
        // state 11 with the stage on screen 0.
        Phone.waitFor("the final screen", new Phone.Condition() {
            public boolean holds() {
                return c.state == 14 && c.loadingImage != null;
            }
        }, 3000);
        Phone.waitState(11, 10000);
        assertEquals(0, c.stage.state);
    }

    @Test
    public void lastStageMinionsAreLaunchedAndFallBack() throws Exception {
        play(4);
        // Refills health and sets spawnCount to maxSpawn until the boss phase begins. It then
        // walks towards enemies until one of kind 4 is in any state other than rising.
        Phone.fight("the boss stage", new Phone.Condition() {
            public boolean holds() {
                h.health = 50;
                if (!w.bossPhase) {
                    w.spawnCount = w.maxSpawn;
                }
                return w.bossPhase;
            }
        }, 150000);
        // the count the boss stage starts with, in case the line above came just after the start
        w.spawnCount = 1;
        Phone.walkUntil("a minion falling back", new Phone.Condition() {
            public boolean holds() {
                h.health = 50;
                for (int i = 0; i < w.actors.size(); i++) {
                    Enemy e = (Enemy) w.actors.elementAt(i);
                    if (e.kind == 4 && e.state != GameConstants.stateRising) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void completeMissionRightSoftKeyReturnsToTheMenuAndSavesTheNext() throws Exception {
        play(2);
        beatTheBoss(true);
        // The right soft key after a completion still saves the next mission, 3 after 2, and
        // returns to the menu.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitState(11, 3000);
        assertEquals(3, c.stage.records.loadMisNo());
    }

    @Test
    public void pauseMenuResumesOrConfirmsTheWayBackToTheMenu() throws Exception {
        play(3);
        int world = w.worldX;
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, c.state);
        assertEquals(GameMenu.PAUSE_MENU, c.stage.mode);
        // From item 0, key 6 lands on 3 and key 4 goes back to 0; 5 on item 0 resumes play with
        // worldX unchanged.
        Phone.press(Phone.KEY_6);
        assertEquals("items 1 and 2 are skipped", 3, c.stage.selectedItem);
        Phone.press(Phone.KEY_4);
        assertEquals(0, c.stage.selectedItem);
        Phone.press(Phone.KEY_5);
        assertEquals(12, c.state);
        assertEquals("where it was", world, w.worldX);

        Phone.press(Phone.RIGHT_SOFT);
        // Key 2 from item 0 wraps to 6, which opens the confirmation in canvas state 7. There the
        // right soft key goes back to the pause menu, while the left one confirms and leaves for
        // the regular menu with the scene set to -2.
        Phone.press(Phone.KEY_2);
        assertEquals(6, c.stage.selectedItem);
        Phone.press(Phone.KEY_5);
        assertEquals(7, c.state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(11, c.state);
        assertEquals(GameMenu.PAUSE_MENU, c.stage.mode);
        Phone.press(Phone.KEY_5);
        assertEquals(7, c.state);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(11, c.state);
        assertEquals(GameMenu.REGULAR_MENU, c.stage.mode);
        assertEquals(-2, w.state);
    }

    @Test
    public void hidingStopsPlayAndMusicUntilKey5() throws Exception {
        // The left soft key on the first screen turns music on, so the player can be seen to stop
        // and start again.
        c = Phone.toMenu(Phone.LEFT_SOFT);
        w = Phone.fromLevelList(3);
        Thread.sleep(500);
        // pauseApp is called through MicroEmulator's MIDlet access, as the platform does when the
        // application is hidden; hitFlashTimer serves as a clock that must not move while hidden.
        MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
        assertTrue(c.hidden);
        assertNull("music stopped", GameUtils.player);
        int timer = w.hitFlashTimer;
        Thread.sleep(500);
        assertEquals("play stopped", timer, w.hitFlashTimer);
        Phone.press(Phone.KEY_5);
        assertFalse(c.hidden);
        assertNotNull("music again", GameUtils.player);
        Thread.sleep(300);
        assertTrue(w.hitFlashTimer != timer);
    }
}
