import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet in MicroEmulator's headless host, afresh for each test, and
 * plays it through GameCanvas's key handlers as a player would, reading the screen state to decide.
 */
public class Phone {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY_1 = 49, KEY_2 = 50, KEY_3 = 51, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56,
        KEY_9 = 57;

    static GameCanvas canvas;
    static mainMidlet midlet;

    interface Condition {
        boolean holds();
    }

    /**
     * Starts the MIDlet afresh and leaves it on the first screen (state 111); a MIDlet still
     * running is first quit.
     */
    static GameCanvas start() throws Exception {
        if (canvas != null && !canvas.exiting) {
            midlet.quit();
            Thread.sleep(300);
        }
        canvas = null;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "mainMidlet"});
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m instanceof mainMidlet && ((mainMidlet) m).canvas != null;
            }
        }, 10000);
        midlet = (mainMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        return canvas;
    }

    /** Starts the MIDlet with music off, opens the title and then the main menu. */
    static GameCanvas toMenu() throws Exception {
        return toMenu(RIGHT_SOFT);
    }

    /** The same, with the music choice made by the given soft key. */
    static GameCanvas toMenu(int musicKey) throws Exception {
        start();
        press(musicKey);
        waitState(10, 10000);
        waitFor("the game scene", new Condition() {
            public boolean holds() {
                return canvas.world != null;
            }
        }, 10000);
        press(KEY_5);
        waitState(11, 5000);
        return canvas;
    }

    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(40);
        canvas.keyReleased(key);
        Thread.sleep(60);
    }

    static void waitState(final int state, long ms) throws Exception {
        waitFor("canvas state " + state, new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        }, ms);
    }

    static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Main menu entry 0: a new game, loaded up to the mission card and then into play. */
    static GameScene newGame() throws Exception {
        canvas.stage.selectedItem = 0;
        press(KEY_5);
        return enterMission();
    }

    /** Saves progress up to the mission and loads it from the level list. */
    static GameScene fromLevelList(int mission) throws Exception {
        canvas.stage.records.saveMisNo(mission);
        canvas.stage.selectedItem = 1;
        press(KEY_5);
        while (canvas.stage.selectedLevel != mission - 1) {
            press(KEY_8);
        }
        press(KEY_5);
        return enterMission();
    }

    /** From the loading screen: waits for the mission card and starts play. */
    static GameScene enterMission() throws Exception {
        waitState(13, 30000);
        press(KEY_5);
        waitState(12, 2000);
        return canvas.world;
    }

    /** Plays the tutorial of mission 1 until the scene is in play. */
    static void passTutorial() throws Exception {
        final GameScene w = canvas.world;
        long end = System.currentTimeMillis() + 20000;
        while (w.state == -1) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("tutorial stuck at step " + w.hitFlashTimer);
            }
            if (w.bonusShown && w.hitFlashTimer >= 20 && w.hitFlashTimer <= 23) {
                press(KEY_5);
            } else if (w.bonusShown && w.hitFlashTimer == 34) {
                press(KEY_9);
            }
            Thread.sleep(30);
        }
    }

    // the key that walks towards larger x is 6 (dirRight), towards smaller x 4 (dirLeft)
    static int towards(int fromX, int toX) {
        return toX > fromX ? KEY_6 : KEY_4;
    }

    static int held;

    /** Walks up to the nearest enemy and stays by it until the condition holds. */
    static void walkUntil(String what, Condition done) throws Exception {
        GameScene w = canvas.world;
        long end = System.currentTimeMillis() + 90000;
        try {
            while (!done.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(45);
                Enemy nearest = null;
                for (int i = 0; i < w.actors.size(); i++) {
                    Enemy e = (Enemy) w.actors.elementAt(i);
                    if (nearest == null || Math.abs(e.x - w.player.x) < Math.abs(nearest.x - w.player.x)) {
                        nearest = e;
                    }
                }
                if (w.state == 0 && nearest != null && Math.abs(nearest.x - w.player.x) > 30) {
                    hold(towards(w.player.x, nearest.x));
                } else {
                    release();
                }
            }
        } finally {
            release();
        }
    }

    /** Walks on with a double tap, so the hero runs. */
    static void hold(int key) throws Exception {
        if (held != key) {
            release();
            canvas.keyPressed(key);
            Thread.sleep(100);
            canvas.keyReleased(key);
            Thread.sleep(100);
            canvas.keyPressed(key);
            held = key;
        }
    }

    static void release() {
        if (held != 0) {
            canvas.keyReleased(held);
            held = 0;
        }
    }

    static boolean beaten(Enemy e) {
        return e.state == GameConstants.stateOrb || e.state == GameConstants.stateDying;
    }

    static boolean chainReady(Hero h) {
        int s = h.state;
        return s == GameConstants.stateStand || s == GameConstants.stateWalk || s == GameConstants.stateRun
            || (s == GameConstants.stateAttackOne && h.stateTimer >= 3 && h.stateTimer <= 5)
            || (s == GameConstants.stateAttackTwo && h.stateTimer >= 3)
            || ((s == GameConstants.stateAttackThree || s == GameConstants.stateHeavyAttack) && h.stateTimer >= 4);
    }

    /**
     * Plays as a player would until the condition holds: walks on when no enemy is about, walks up
     * to the nearest enemy and runs the attack chain on it, zaps flying enemies (kind 9) with the
     * special strike from afar, and jumps over what blocks the way. Returns how many enemies it
     * saw beaten.
     */
    static int fight(String what, Condition done, long ms) throws Exception {
        GameScene w = canvas.world;
        long end = System.currentTimeMillis() + ms;
        int lastX = 0, lastWorld = 0, stuck = 0;
        Enemy target = null, nearest;
        java.util.Vector seen = new java.util.Vector();
        try {
            while (!done.holds()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out playing for " + what + ": stage " + w.currentStage
                        + ", " + w.actors.size() + " enemies, health " + w.player.health);
                }
                Thread.sleep(45);
                for (int i = 0; i < w.actors.size(); i++) {
                    Object e = w.actors.elementAt(i);
                    if (beaten((Enemy) e) && !seen.contains(e)) {
                        seen.addElement(e);
                    }
                }
                if (canvas.state != 12 || w.state != 0 || w.tileFlag) {
                    release();
                    continue;
                }
                Hero h = w.player;
                nearest = null;
                // the hero keeps to one enemy until it is beaten, unless a flying one comes close
                if (target != null && (!w.actors.contains(target) || beaten(target))) {
                    target = null;
                }
                for (int i = 0; i < w.actors.size(); i++) {
                    Enemy e = (Enemy) w.actors.elementAt(i);
                    if (!beaten(e) && (target == null && (e.kind == 9 || nearest == null
                        || Math.abs(e.x - h.x) < Math.abs(nearest.x - h.x))
                        || e.kind == 9 && Math.abs(e.x - h.x) < 100)) {
                        nearest = e;
                    }
                }
                if (nearest != null) {
                    target = nearest;
                }
                if (target == null) {
                    hold(KEY_6);
                } else {
                    int d = Math.abs(target.x - h.x);
                    // a flying enemy is out of reach of the chain; the special strike's line
                    // rises 2 in 3 from 16 pixels ahead of the hero, 35 up, and crosses the
                    // enemy's 40 pixels of height within this range
                    boolean flyer = target.kind == 9;
                    boolean special = flyer;
                    int near = flyer ? (h.y - 35 - target.y) * 3 / 2 + 20 : 0;
                    int far = flyer ? Math.min((h.y + 5 - target.y) * 3 / 2 + 12, 230) : 40;
                    int face = towards(h.x, target.x);
                    boolean facing = (target.x < h.x) == (h.lastTarget == GameConstants.dirLeft);
                    if (d > far && (stuck < 5 || w.tileMap != null && h.hitTile(w.tileMap))) {
                        hold(face);
                    } else if (d < near && flyer) {
                        hold(towards(target.x, h.x));
                    } else if (h.state == GameConstants.stateStand && !facing) {
                        release();
                        canvas.keyPressed(face);
                        Thread.sleep(100);
                        canvas.keyReleased(face);
                    } else if (h.state == GameConstants.stateStand || chainReady(h) && !special) {
                        release();
                        canvas.keyPressed(face);
                        canvas.keyPressed(special ? KEY_9 : KEY_5);
                        canvas.keyReleased(face);
                        stuck = 0;
                    } else {
                        release();
                    }
                }
                // a held walk that moves neither the hero nor the world is blocked: jump over
                if (held != 0 && h.x == lastX && w.worldX == lastWorld
                    && (h.state == GameConstants.stateWalk || h.state == GameConstants.stateRun)) {
                    if (++stuck > 4 && (target == null || w.tileMap != null && h.hitTile(w.tileMap))) {
                        int jump = held == KEY_6 ? KEY_3 : KEY_1;
                        canvas.keyPressed(jump);
                        canvas.keyReleased(jump);
                        stuck = 0;
                    }
                } else if (held != 0 && h.x != lastX) {
                    stuck = 0;
                }
                lastX = h.x;
                lastWorld = w.worldX;
            }
        } finally {
            release();
        }
        return seen.size();
    }
}
