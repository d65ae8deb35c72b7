/*
 * Runs one scrolling level in which a Hero fights Enemy actors. It builds tinted effect frames,
 * loads a hard-coded layout for each level type, advances the world every tick and draws it in
 * layers. The caller constructs the scene, then calls loadImages so that player exists, then
 * startLevel, then calls update and paint each frame; cleanup drops the level data and puts state
 * back to -2. update reads input through handleHit, spawns and updates Enemy actors, runs hit
 * tests in both directions and steps the particle effects. scrollWorld moves every world-anchored
 * layer and the visible index ranges that paint walks. state, hitFlashTimer and the cursor fields
 * are shared by all of these methods, and triggerGameOver and restart switch between a death and a
 * new attempt.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is reused across levels. The constructor builds effects that do not depend on the
 * level, startLevel replaces everything that does, and cleanup releases that level data again.
 */
public class GameScene {
    /**
     * Values 1 to 4 each select one hard-coded layout in startLevel. paint, update, scrollWorld
     * and triggerGameOver branch on the same value.
     */
    int levelType;
    /**
     * -2 after construction and after cleanup, -1 for the intro set by startLevel, 0 during play,
     * and 1 while message is shown after a death or after a boss is beaten. restart returns it to
     * 0.
     */
    int state;
    /**
     * Built by loadImages. startLevel, paint, update and handleHit all dereference it, so
     * loadImages must run before any of them.
     */
    Hero player = null;
    /**
     * Holds only Enemy objects, because update, paint and scrollWorld cast each element to Enemy.
     * While bossPhase is set, element 0 is read as the boss by paint and by the level 3 popup
     * code.
     */
    Vector actors;
    Vector pendingActors;
    /**
     * maxSpawn caps how many enemies spawn in one stage. spawnLimit caps how many exist at once:
     * startLevel sets it to 2, and it becomes 5 for the level 4 boss. spawnCount counts this
     * stage's spawns and drops again when an off-screen regular enemy is removed. tapCount holds
     * 0, 1 or 2 for the double-tap run in handleHit.
     */
    int maxSpawn = 4, spawnLimit, spawnCount, tapCount;
    /**
     * Time at which a one-tap press was released. A new press that reaches its second held tick
     * within 400 ms of this time becomes a run.
     */
    long lastTapTime;
    /**
     * touchHeld marks a direction as currently held. sparkActive makes paint call drawCombo.
     * gameOver makes paint fill the play area before it draws the actors.
     */
    boolean touchHeld, sparkActive, gameOver;

    /**
     * Five-slot trail of player positions, with the oldest position at index 0 and the newest at
     * 4. drawCombo compares slot l against the actor at index l.
     */
    int []hitXs={0,0,0,0,0}, hitYs={0,0,0,0,0};
    /**
     * worldX is the horizontal world offset and grows more negative as the level advances. scrollX
     * moves at half that rate for the tileGridC layer and the backdrop. groundY is a fixed 103
     * added to tileGridC y values, while worldY is added to tileGrid and tileGridB y values.
     */
    int worldX, scrollX, groundY, worldY, screenWidth, screenHeight;
    /**
     * Cursors into pillarX for level 3 that scrollWorld steps as the world moves.
     */
    int pillarIndex;
    int pillarIndexB;
    /**
     * World offsets at the previous drawCombo call. The difference from the current offsets shifts
     * the stored trail so that it stays on world positions.
     */
    int lastCamX, lastCamY;
    /**
     * firstVisible..lastVisibleBar is the inclusive range of bar indices that paint draws, and
     * lastVisibleEnemy..lastEnemy is the inclusive range into the enemy arrays. backScroll is the
     * level 2 strip offset, kept wrapped to the width of images[0x18].
     */
    int firstVisible, lastVisibleBar, lastVisibleEnemy, lastEnemy, backScroll;

    /**
     * currentStage is 1-based, and totalStages comes from config.height. scrollWorld keeps worldX
     * within [-spawnGapX, -startOffset): spawnGapX is stageStarts[currentStage - 1], and
     * startOffset is the previous stage end plus 50.
     */
    int currentStage, totalStages, startOffset, spawnGapX;
    /**
     * Each grid has three rows: row 0 holds a kind or image index, row 1 an x and row 2 a y. The
     * cursor searches stop at the first match, so they treat row 1 as sorted by increasing x.
     */
    int [][]tileGridB, tileGrid, tileGridC;
    /**
     * firstTile..enemyCursor is the inclusive range of tileGridC columns that paint draws.
     */
    int firstTile,enemyCursor;
    /**
     * Inclusive range of tileGrid columns that paint draws. It is not searched for level 4, where
     * startLevel leaves tileEnd at -2 so the loop is empty.
     */
    int tileCursor,tileEnd;
    /**
     * Inclusive range of tileGridB columns that paint draws. It is not searched or drawn for level
     * 1.
     */
    int tileCursorB, tileEndB;
    /**
     * tileFlag is set by scrollWorld while the scene scrolls on to the next stage; during that
     * time it blocks movement input and spawning. bossPhase enables the boss bar. bonusShown gates
     * the tutorial overlays and is set at tutorial step 20.
     */
    boolean tileFlag, bossPhase, bonusShown;

    /**
     * Parallel vectors in which index i holds the doubled frame array and the effect sets for
     * spawnTypes[i]. Index 2 is used for the boss, index 1 for the level 4 final-stage spawns, and
     * indices 0 and 1 for random spawns.
     */
    Vector actorFrames, actorEffects;
    /**
     * Kind numbers given to startLevel. They are read at indices 0 to 2 when enemies are created,
     * so at least three entries are expected.
     */
    int []spawnTypes;
    int []pillarImageIds;
    int []pillarX;
    int []pillarKinds;
    /**
     * Level images indexed by the grids, bar and enemy tables, and by fixed indices in paint.
     * triggerGameOver replaces some entries in place, and the last entry is the boss bar icon.
     */
    Image []images;
    /**
     * barKinds, barX and barY are parallel. Each entry is an image index with a world position
     * that paint draws at worldX + x and y + 54.
     */
    int []barKinds;
    int []barX;
    int []barY;
    /**
     * enemyKinds, enemyX and enemyY are parallel arrays of image indices and positions that paint
     * draws as static images. They are not the actors list.
     */
    int []enemyKinds;
    int []enemyX;
    int []enemyY;
    /**
     * Platform rows from config.exits, one {start, end, y} triple per row. The falling code lands
     * the player on them and handleHit compares the player against the current one.
     */
    int [][]tileRows;
    /**
     * Right-hand scroll bound for each stage, in world pixels. For example, level 2 uses 352, 704,
     * 1056 and onward, one stage every 352 pixels.
     */
    int []stageStarts;
    /**
     * dropFrames is passed to every takeHit and damage call. iconFrames goes to the constructor of
     * each regular Enemy. overFrames holds the five tutorial overlays. hudImages[0] and [1] are
     * the top-left icons and [2] is drawn between stages.
     */
    Image[] dropFrames, iconFrames, overFrames, hudImages;
    /**
     * Image loaded by name ("over", "pass" or "complete") and drawn rising while state is 1.
     */
    Image message;
    /**
     * hitFlashTimer is a per-tick counter that update wraps after 101. The tutorial uses it as its
     * step number, and after a death or a win it drives the rise of message. cameraOffset moves
     * one-to-one with worldX and turns tileRows ends into screen x.
     */
    int hitFlashTimer, meterColor, meterBack, cameraOffset;
    ParticleSystem effect;
    ParticleEmitter meter;
    ParticleEmitter[] bars;
    BurstSystem cannon;
    /**
     * bubble is built only for level 2. popup is built for level types 1 and 2 and whenever a
     * kind-13 set is present, in which case it replaces the earlier one.
     */
    FrameAnimation bubble, popup;
    /**
     * Four tinted splash animations and three tinted animations, built once in the constructor.
     * update picks among them at random with randomRange(0, length).
     */
    FrameAnimation[] bloodSplashes, hudButtons;
    /**
     * Built only for levels 2 and 4; it stays null otherwise, and handleHit, paint and scrollWorld
     * check for that.
     */
    TileMap tileMap;
    /**
     * config.entries, passed to the constructor of each boss Enemy.
     */
    Vector levelEvents;
    /**
     * config.objects. Element k is an int[][] of {imageIndex, dx, dy} parts that drawSprite draws
     * for composite kind k.
     */
    Vector actorSprites;
    /**
     * config.columns. Grid kinds below this value are composite sprites drawn through drawSprite,
     * and kinds at or above it are direct image indices.
     */
    int stageCount;
    // constructor: creates scene objects and pre-builds the tinted hit effect animations
    public GameScene(int screenWidth, int screenHeight, Image[] images, Image[] hud) {
        // -2 marks a scene that has no level loaded yet. cleanup returns to the same value.
        state = -2;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        hudImages = hud;

        // create 4 hit spark frame sets (tinted images)
        bloodSplashes = new FrameAnimation[4];
        // images[0] to [3] each give three frames with the same tint and a falling third argument
        // of 150, 50 and 0. The parameter array is read up to index 22, so it needs at least 23
        // entries.
        for (int i = 0; i < bloodSplashes.length; i++) {
            Image[] frames = {
                GameUtils.tintImage(images[i], 0xD00000, 150, 20),
                GameUtils.tintImage(images[i], 0xD00000, 50, 20),
                GameUtils.tintImage(images[i], 0xD00000, 0, 20)
            };
            // The constructor argument is 17 here, 20, 33 and 3 for hudButtons, and 17 again for
            // popup.
            bloodSplashes[i] = new FrameAnimation(17);
            bloodSplashes[i].setFrames(frames);
        }

        // create hit flash frame sequence
        dropFrames = new Image[]{
            GameUtils.tintImage(images[4], 0xD00000, 200, 20),
            GameUtils.tintImage(images[4], 0xD00000, 150, 20),
            GameUtils.tintImage(images[4], 0xD00000, 50, 20),
            GameUtils.tintImage(images[4], 0xD00000, 0, 20)
        };

        // create 2 hit particle renderers
        bars = new ParticleEmitter[2];
        // Both emitters share images 5 to 7. update drives them by actor index, through bars[idx]
        // or bars[idx / 4] on level 4.
        for (int i = 0; i < bars.length; i++) {
            bars[i] = new ParticleEmitter(4, 5, 0, 0, images[5], images[6], images[7], 0xC80000, 0, 0, 17);
        }

        // create 3 hit effect animations
        hudButtons = new FrameAnimation[3];
        // Each of the three sets lists its four source images from the highest index down, so
        // frames0 plays images 11, 10, 9, 8 in that order.
        Image[] frames0 = {
            GameUtils.tintImage(images[11], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[10], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[9], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[8], 0x3102C9, 0, 0)
        };
        hudButtons[0] = new FrameAnimation(20);
        hudButtons[0].setFrames(frames0);
        Image[] frames1 = {
            GameUtils.tintImage(images[15], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[14], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[13], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[12], 0x3102C9, 0, 0)
        };
        hudButtons[1] = new FrameAnimation(33);
        hudButtons[1].setFrames(frames1);
        Image[] frames2 = {
            GameUtils.tintImage(images[19], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[18], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[17], 0x3102C9, 0, 0),
            GameUtils.tintImage(images[16], 0x3102C9, 0, 0)
        };
        hudButtons[2] = new FrameAnimation(3);
        hudButtons[2].setFrames(frames2);

        // store raw icon frames
        iconFrames = new Image[]{images[20], images[21], images[22]};
    }

    // build the player with its sprites plus transformed copies, and its effect images
    public void loadImages(Image[] sprites) {
        // The result has twice as many slots: slot i keeps sprites[i] and slot i + n holds a
        // transformed copy of sprites[i]. For example, with 40 sprites, slot 45 is the copy of
        // sprite 5.
        Image[] palettes = new Image[sprites.length * 2];
        for (int i = 0; i < sprites.length; i++) {
            palettes[i] = sprites[i];
        }
        // Every copy goes through replaceMarkerColor, except the copy of sprite 0x22, which goes
        // through trimRightColumn instead.
        for (int i = sprites.length; i < sprites.length * 2; i++) {
            // frame 34 uses a different transform than the others
            if (i - sprites.length == 0x22) {
                palettes[i] = GameUtils.trimRightColumn(sprites[i - sprites.length], 2);
            } else {
                palettes[i] = GameUtils.replaceMarkerColor(sprites[i - sprites.length], 0, 2);
            }
        }

        // clear alpha channel on two specific sprites
        palettes[0x22] = GameUtils.adjustAlpha(sprites[0x22], 0, 0, 0);
        // Index 0x49 is read back from palettes, so this must come after the copy loop. Reading
        // sprites[0x22] and palettes[0x49] needs sprites.length of at least 37, so that 2n > 73.
        palettes[0x49] = GameUtils.adjustAlpha(palettes[0x49], 0, 0, 0);

        // generate 4 scale levels for effect image
        Image effectImg = GameUtils.loadImage("fighteEffect");
        // The four effect sizes are the original image, trimRightColumn with 2, with 1, and with 2
        // followed by 1. Each becomes a variant set with the same colour argument.
        Image scaled2 = GameUtils.trimRightColumn(effectImg, 2);
        Image scaled1 = GameUtils.trimRightColumn(effectImg, 1);
        Image scaled2b = GameUtils.trimRightColumn(scaled2, 1);
        Image[][] scales = {
            GameUtils.createVariants(effectImg, 0x1818DE),
            GameUtils.createVariants(scaled2, 0x1818DE),
            GameUtils.createVariants(scaled1, 0x1818DE),
            GameUtils.createVariants(scaled2b, 0x1818DE)
        };
        // The Hero receives the doubled frame array and the four effect sets. startLevel then
        // supplies level-specific images through player.setup.
        player = new Hero(palettes, scales, screenWidth, screenHeight);
    }

    // start a new level: load config, create enemies, set up particle effects, initialize game state
    public void startLevel(StageConfig config, Image[] levelImages, int[] spawns,
                           Vector actorFrameSets, Image[] playerImages, Image[] effectImages) {
        // config.type and levelType carry the same value. The code below tests both, and they must
        // agree for popup, effect and cannon to match the layout.
        levelType = config.type;
        // Reset on every level because the level 4 boss entry raises it to 5.
        spawnLimit = 2;
        totalStages = config.height;
        gameOver = false;
        bossPhase = false;
        // Kinds below this value in the grids are drawn as composite sprites.
        stageCount = config.columns;

        if (levelType == 2) {
            // level 2 layout
            barKinds = new int[]{21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22, 23, 21, 22, 23, 21, 22, 23, 21, 21, 22, 23, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 22};
            // Level 2 bars mostly sit 32 pixels apart, which is why lastVisibleBar later starts at
            // screenWidth / 32.
            barX = new int[]{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 445, 456, 488, 634, 645, 677, 709, 741, 773, 805, 837, 869, 901, 933, 965, 997, 1029, 1061, 1093, 1125, 1157, 1189, 1221, 1253, 1285, 1317, 1349, 1775, 1786, 1818, 1960, 1971, 2003, 2068, 2079, 2111, 2143, 2200, 2211, 2243, 2275, 2307, 2339, 2371, 2403, 2435, 2467, 2499, 2531, 2563, 2595, 2627, 2659, 2691, 2723};
            barY = new int[]{161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166, 164, 161, 166, 164, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166, 164, 161, 166, 164, 161, 166, 164, 161, 161, 166, 164, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 161, 166};
            enemyKinds = new int[]{25, 25, 26, 26, 20, 25, 26, 26, 26, 26, 26, 26, 25, 26, 26, 25, 26, 20, 26, 26, 25, 25, 20, 26, 26, 20, 25, 26, 25, 26, 25, 26, 25, 25, 26, 26, 25, 25, 20, 26};
            enemyX = new int[]{353, 370, 410, 418, 499, 546, 560, 566, 572, 578, 584, 601, 1402, 1418, 1435, 1446, 1452, 1518, 1607, 1613, 1624, 1664, 1698, 1847, 1896, 1916, 2154, 2183, 2731, 2793, 2833, 2873, 2982, 2998, 3015, 3191, 3208, 3259, 3352, 3477};
            enemyY = new int[]{176, 176, 158, 158, 163, 176, 158, 158, 158, 158, 158, 158, 176, 158, 158, 176, 158, 163, 158, 158, 176, 176, 163, 158, 158, 163, 176, 158, 176, 158, 176, 158, 176, 176, 158, 158, 176, 176, 163, 158};
        } else if (levelType == 1) {
            // level 1 layout
            barKinds = new int[40];
            barX = new int[40];
            barY = new int[40];
            // Forty identical bars placed 101 pixels apart, from x 0 to x 3939, all at y 181.
            for (int i = 0; i < 40; i++) {
                barKinds[i] = 18;
                barX[i] = i * 101;
                barY[i] = 181;
            }
            enemyKinds = new int[]{10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11, 10, 11};
            enemyX = new int[]{197, 214, 310, 327, 576, 593, 774, 791, 1155, 1172, 1471, 1488, 1812, 1829, 2195, 2212, 2579, 2596, 2979, 2996};
            enemyY = new int[]{97, 108, 101, 112, 97, 108, 101, 112, 97, 108, 101, 112, 97, 108, 101, 112, 97, 108, 101, 112};
            // One table array is reused: its rows first point at the enemy arrays for the "glass"
            // call, then at the bar arrays for the "map" call.
            int[][] table = new int[3][];
            table[0] = enemyKinds;
            table[1] = enemyX;
            table[2] = enemyY;
            MissionLoader.dumpTable(table, "glass");
            table[0] = barKinds;
            table[1] = barX;
            table[2] = barY;
            MissionLoader.dumpTable(table, "map");
        } else if (levelType == 3) {
            // level 3 layout
            barKinds = new int[58];
            barX = new int[58];
            barY = new int[58];
            // Bar i sits at 68i - 4, so the first is at -4 and the 58th at 3872.
            for (int i = 0; i < 58; i++) {
                barKinds[i] = 1;
                barX[i] = (i * 68) - 4;
                barY[i] = 183;
            }
            // All 47 level 3 enemy images use kind 0 at y 176; only their x values differ.
            enemyKinds = new int[47];
            enemyY = new int[47];
            for (int i = 0; i < 47; i++) {
                enemyKinds[i] = 0;
                enemyY[i] = 176;
            }
            enemyX = new int[]{68, 79, 158, 180, 248, 259, 485, 553, 564, 643, 711, 722, 858, 869, 948, 1027, 1231, 1367, 1378, 1446, 1525, 1536, 1547, 1705, 1784, 1784, 2010, 2021, 2089, 2190, 2258, 2326, 2473, 2541, 2620, 2756, 2846, 2936, 3004, 3015, 3184, 3252, 3320, 3421, 3432, 3500, 3601};
            // Pillar image ids, x values and kinds are parallel arrays of 17 entries that only
            // level 3 sets.
            pillarImageIds = new int[]{18, 18, 17, 18, 17, 18, 17, 16, 17, 16, 17, 18, 18, 16, 17, 16, 16};
            pillarX = new int[]{6, 56, 107, 252, 296, 362, 398, 422, 504, 632, 654, 737, 768, 959, 979, 998, 1099};
            pillarKinds = new int[]{35, 36, 34, 37, 30, 41, 34, 44, 40, 39, 50, 37, 38, 40, 48, 36, 31};
        } else if (levelType == 4) {
            // level 4 layout
            barKinds = new int[]{1, 1, 2, 3, 4, 1, 1, 1, 1, 1, 2, 3, 4, 1, 2, 3, 4, 1, 1, 1, 2, 4, 1, 1, 1, 1, 2, 3, 4, 1, 1, 1, 1, 1};
            barX = new int[]{0, 100, 200, 243, 275, 321, 421, 521, 621, 721, 821, 864, 896, 942, 1042, 1085, 1117, 1163, 1263, 1363, 1463, 1506, 1552, 1652, 1752, 1852, 1952, 1995, 2027, 2073, 2173, 2273, 2373, 2473};
            barY = new int[]{177, 177, 155, 159, 157, 177, 177, 177, 177, 177, 155, 159, 157, 177, 155, 159, 157, 177, 177, 177, 155, 157, 177, 177, 177, 177, 155, 159, 157, 177, 177, 177, 177, 177};
            enemyKinds = new int[]{7, 7, 0, 9, 0, 7, 8, 7, 7, 7, 8, 0, 9, 0, 7, 0, 0, 9, 0, 9, 0, 7, 7, 7, 8, 0, 8, 0, 8, 7, 7, 7, 9, 0, 9, 7, 9, 9, 0, 0, 0, 9, 9, 0, 0, 7, 7, 7, 7, 7, 7, 0, 0, 0, 0, 0, 7, 7, 9, 9, 0, 7, 7, 9, 0, 9, 0, 9, 9, 0, 0, 0, 9, 9, 9, 0, 0, 7, 7, 7, 7, 7, 8, 0, 0, 8, 0, 7, 8, 9, 0, 7, 7, 7, 7, 7, 9};
            enemyX = new int[]{0, 37, 47, 89, 116, 131, 168, 183, 220, 257, 294, 309, 324, 350, 365, 402, 417, 432, 459, 474, 501, 516, 553, 590, 627, 642, 657, 672, 687, 702, 739, 776, 813, 840, 855, 881, 918, 945, 972, 987, 1002, 1017, 1044, 1071, 1086, 1100, 1137, 1174, 1211, 1248, 1285, 1322, 1359, 1374, 1389, 1404, 1419, 1434, 1471, 1508, 1535, 1562, 1577, 1614, 1651, 1678, 1693, 1720, 1736, 1763, 1790, 1805, 1820, 1835, 1862, 1889, 1916, 1931, 1946, 1983, 2020, 2057, 2094, 2131, 2146, 2161, 2176, 2191, 2206, 2243, 2258, 2285, 2300, 2337, 2374, 2411, 2448, 2485};
            // Every level 4 enemy image starts at y -74. After the +49 shift below it is -25, and
            // paint draws it at -25 - 24 + 78 = 29, the top of the play area.
            enemyY = new int[enemyKinds.length];
            for (int i = 0; i < enemyKinds.length; i++) {
                enemyY[i] = -74;
            }
        }
        // Both y tables are shifted by 49 in place, after the layout is chosen. For example, a
        // level 1 bar at 181 becomes 230 and is drawn at 230 - 24 + 78 = 284.
        for (int i = 0; i < barY.length; i++) {
            barY[i] = barY[i] + 49;
        }
        for (int i = 0; i < enemyY.length; i++) {
            enemyY[i] = enemyY[i] + 49;
        }
        // One loader is shared by the help frames and by the per-kind effect files loaded below.
        ResourceLoader loader = new ResourceLoader();
        if (config.type == 1) {
            // type 1: load popup animation, particle effect and help frames
            Image img1 = GameUtils.tintImage(effectImages[2], 0x89E9, 50, 20);
            // img1 and img2 are reused in the frame list, so the eight frames hold only four
            // distinct images and the last tint is held for four frames.
            Image img2 = GameUtils.tintImage(effectImages[2], 0x89E9, 0, 20);
            Image[] overlayFrames = {
                GameUtils.tintImage(effectImages[2], 0x89E9, 200, 20),
                GameUtils.tintImage(effectImages[2], 0x89E9, 150, 20),
                img1, img1, img2, img2, img2, img2
            };
            popup = new FrameAnimation(17);
            popup.setFrames(overlayFrames);
            // The effect created here is what update starts when a kind 11 enemy lands a stunned
            // hit.
            effect = new ParticleSystem(2, 20, 10, 10, effectImages[0], effectImages[1], 0xFFFFFF, 0, 5);
            overFrames = new Image[5];
            // Loads five frames from "help.c" into overFrames. The tutorial shows them at steps 20
            // to 23 and 34.
            loader.loadImages(overFrames, "help.c", 0, 5);
        }

        if (config.type == 2) {
            // type 2: load popup animation, cannon and particle effect
            Image img1b = GameUtils.tintImage(effectImages[0], 0x89E9, 50, 20);
            Image img2b = GameUtils.tintImage(effectImages[0], 0x89E9, 0, 20);
            Image[] overlayFrames = {
                GameUtils.tintImage(effectImages[0], 0x89E9, 200, 20),
                GameUtils.tintImage(effectImages[0], 0x89E9, 150, 20),
                img1b, img1b, img2b, img2b, img2b, img2b
            };
            popup = new FrameAnimation(17);
            popup.setFrames(overlayFrames);
            // Only level type 2 creates a cannon. update and paint check it for null, and it is
            // started by kind 12's stateBossKnockdown hit.
            cannon = new BurstSystem(4, 20, 0, 0, effectImages[1], effectImages[2], effectImages[3], 0xFFFFFF, 0, 10, 17);
            effect = new ParticleSystem(2, 30, 10, 10, effectImages[4], effectImages[5], 0xFFFFFF, 0, 5);
        }
        // The boss constructor receives these event entries, and cleanup clears the vector.
        levelEvents = config.entries;
        spawnCount = 0;
        spawnTypes = spawns;
        actorEffects = new Vector();
        actorFrames = new Vector();

        // build enemy frames and effects for each enemy type
        for (int idx = 0; idx < actorFrameSets.size(); idx++) {
            Image[] base = null;
            // Frame set idx belongs to spawns[idx], so actorFrameSets and spawns must be the same
            // length and in the same order.
            base = (Image[]) actorFrameSets.elementAt(idx);
            // The same doubling as loadImages: slot f + n is a replaceMarkerColor copy of slot f.
            // Kind 14 skips the copies, so its upper half stays null.
            Image[] palettes = new Image[base.length * 2];
            for (int f = 0; f < base.length; f++) {
                palettes[f] = base[f];
            }
            if (spawns[idx] != 14) {
                for (int f = base.length; f < base.length * 2; f++) {
                    palettes[f] = GameUtils.replaceMarkerColor(base[f - base.length], 0, 2);
                }
            }
            // special color tweaks for enemy type 2
            if (spawns[idx] == 2) {
                // Frames 4 and 9 of a kind-2 enemy are recoloured because drawCombo draws exactly
                // those two frames at the player's trail.
                palettes[4] = GameUtils.recolorImage(palettes[4], 0xFF0000, 0xFF);
                palettes[9] = GameUtils.recolorImage(palettes[9], 0xFFFF00, 0xFF);
            }
            // Added at the same index as the effect sets below, so actorFrames and actorEffects
            // stay aligned with spawnTypes.
            actorFrames.addElement(palettes);

            if (spawnTypes[idx] == 9) {
                // type 9: 3 frames per effect set
                Image[] scaled050 = new Image[3];
                // Kind 9 loads three frames from a file named "e9.c" and builds two tinted sets
                // from them. Slots 2 and 3 stay null.
                loader.loadImages(scaled050, "e" + spawnTypes[idx] + ".c", 0, 3);
                Image[] scaled033 = new Image[3];
                for (int f = 0; f < 3; f++) {
                    scaled033[f] = GameUtils.trimRightColumn(scaled050[f], 2);
                }
                Image[][] effectScales = {
                    {GameUtils.tintImage(scaled050[0], 0x031BFD, 0, 0),
                     GameUtils.tintImage(scaled050[1], 0x031BFD, 0, 0),
                     GameUtils.tintImage(scaled050[2], 0x031BFD, 0, 0)},
                    {GameUtils.tintImage(scaled033[0], 0x1818DE, 0, 0),
                     GameUtils.tintImage(scaled033[1], 0x1818DE, 0, 0),
                     GameUtils.tintImage(scaled033[2], 0x1818DE, 0, 0)},
                    null, null
                };
                actorEffects.addElement(effectScales);
            } else if (spawnTypes[idx] == 4) {
                // type 4: 5 loaded frames
                Image[] scaled050 = new Image[5];
                // Kind 4 loads five frames. Frames 0 to 3 become two alpha-adjusted sets in
                // reverse order, and frame 4 supplies the shaded sets in slots 2 and 3.
                loader.loadImages(scaled050, "e" + spawnTypes[idx] + ".c", 0, 5);
                Image[] scaled033 = new Image[5];
                for (int f = 0; f < 5; f++) {
                    scaled033[f] = GameUtils.trimRightColumn(scaled050[f], 2);
                }
                Image[][] effectScales = {
                    {GameUtils.adjustAlpha(scaled050[3], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled050[2], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled050[1], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled050[0], 0, 0, 0)},
                    {GameUtils.adjustAlpha(scaled033[3], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled033[2], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled033[1], 0, 0, 0),
                     GameUtils.adjustAlpha(scaled033[0], 0, 0, 0)},
                    GameUtils.createShadedFrames(scaled050[4], 0),
                    GameUtils.createShadedFrames(scaled033[4], 0)
                };
                actorEffects.addElement(effectScales);
            } else if (spawnTypes[idx] == 13) {
                // type 13: 4 loaded frames, plus its popup animation
                Image[] scaled050 = new Image[4];
                // Kind 13 loads four frames whose reversed sets are alpha-adjusted with a colour
                // argument.
                loader.loadImages(scaled050, "e" + spawnTypes[idx] + ".c", 0, 4);
                Image[] scaled033 = new Image[4];
                for (int f = 0; f < 4; f++) {
                    scaled033[f] = GameUtils.trimRightColumn(scaled050[f], 2);
                }
                Image[][] effectScales = {
                    {GameUtils.adjustAlpha(scaled050[3], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled050[2], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled050[1], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled050[0], 0xBE0000, 0, 0)},
                    {GameUtils.adjustAlpha(scaled033[3], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled033[2], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled033[1], 0xBE0000, 0, 0),
                     GameUtils.adjustAlpha(scaled033[0], 0xBE0000, 0, 0)},
                    null, null
                };
                actorEffects.addElement(effectScales);
                popup = new FrameAnimation(17);
                // Kind 13's popup alternates its frames 22 and 23. update places it in
                // stateBossKnockdown and uses its bounds as the hit area while the enemy is
                // stunned.
                popup.setFrames(new Image[]{palettes[22], palettes[23]});
            } else {
                // standard: load effect image and create 2 or 4 effect sets
                Image effectImg = GameUtils.loadImage("e" + spawnTypes[idx] + "effect");
                // Each other kind loads an image named "e" + kind + "effect". The trimmed copy
                // gives the second set.
                Image scaled2 = GameUtils.trimRightColumn(effectImg, 2);
                // Kinds 2 and 12 get two orange-argument variant sets with null slots 2 and 3.
                // Kind 11 additionally wraps its frames 20 and 47 as single-image sets. Kind 3
                // uses a different colour, kind 5 uses shaded frames, and every other kind gets
                // four sizes like the player.
                if (spawnTypes[idx] == 2 || spawnTypes[idx] == 12) {
                    Image[][] effectScales = {
                        GameUtils.createVariants(effectImg, 0xFF9600),
                        GameUtils.createVariants(scaled2, 0xFF9600),
                        null, null
                    };
                    actorEffects.addElement(effectScales);
                } else if (spawnTypes[idx] == 11) {
                    Image[][] effectScales = {
                        GameUtils.createVariants(effectImg, 0xFF9600),
                        GameUtils.createVariants(scaled2, 0xFF9600),
                        {palettes[20]},
                        {palettes[47]}
                    };
                    actorEffects.addElement(effectScales);
                } else if (spawnTypes[idx] == 3) {
                    Image[][] effectScales = {
                        GameUtils.createVariants(effectImg, 0x53018C),
                        GameUtils.createVariants(scaled2, 0x53018C),
                        null, null
                    };
                    actorEffects.addElement(effectScales);
                } else if (spawnTypes[idx] == 5) {
                    Image[][] effectScales = {
                        GameUtils.createShadedFrames(effectImg, 0xE00000),
                        GameUtils.createShadedFrames(scaled2, 0xE00000),
                        null, null
                    };
                    actorEffects.addElement(effectScales);
                } else {
                    // 4 scale levels for regular enemies
                    Image scaled1 = GameUtils.trimRightColumn(effectImg, 1);
                    Image scaled2b = GameUtils.trimRightColumn(scaled2, 1);
                    Image[][] effectScales = {
                        GameUtils.createVariants(effectImg, 0x1818DE),
                        GameUtils.createVariants(scaled2, 0x1818DE),
                        GameUtils.createVariants(scaled1, 0x1818DE),
                        GameUtils.createVariants(scaled2b, 0x1818DE)
                    };
                    actorEffects.addElement(effectScales);
                }
            }
        }
        // The three grids, and levelImages, are kept by reference; triggerGameOver and
        // setRgbKeepAlpha later overwrite entries of images.
        tileGridB = config.spawns;
        tileGrid = config.layout;
        tileGridC = config.tileMap;
        images = levelImages;

        // Level 2 has ten stages, each ending 352 pixels further on. The first visible bar range
        // covers about one screen of 32-pixel bars; for example, a screen width of 240 gives
        // lastVisibleBar 7.
        if (levelType == 2) {
            // type 2: stage bounds, colors, meter and bubble animation
            stageStarts = new int[]{352, 704, 1056, 1408, 1760, 2112, 2464, 2816, 3168, 3520};
            meterColor = 0xA8FF;
            meterBack = 0xEAE9FF;
            meter = new ParticleEmitter(1, 2, 0, 0, effectImages[9], null, null, 0xFF00, 0, 0, 17);
            Image[] bubbleFrames = {
                GameUtils.adjustAlpha(effectImages[8], 0xFFFFFF, 150, 20),
                GameUtils.adjustAlpha(effectImages[8], 0xFFFFFF, 50, 20),
                GameUtils.adjustAlpha(effectImages[7], 0xFFFFFF, 0, 20),
                GameUtils.adjustAlpha(effectImages[6], 0xFFFFFF, 0, 20)
            };
            bubble = new FrameAnimation(33);
            bubble.setFrames(bubbleFrames);
            lastVisibleBar = screenWidth / 32;
            lastEnemy = 1;
        } else if (levelType == 1) {
            // type 1: stage bounds, colors and meter
            stageStarts = new int[]{352, 754, 924, 1308, 1760, 2112, 2464, 3168, 3520, 3872};
            meterColor = 0;
            meterBack = 0x6A59B3;
            // Level 1's emitter uses level images 1 to 3. paint renders it twice each frame, the
            // second time with useLanePool set.
            meter = new ParticleEmitter(2, 50, 0, 0, images[1], images[2], images[3], 0xFFFFFF, 0, 0, 17);
            lastVisibleBar = 2;
            lastEnemy = 1;
        } else if (levelType == 3) {
            // type 3: stage bounds and pillar cursors
            stageStarts = new int[]{352, 704, 1056, 1408, 1760, 2112, 2464, 2816, 3168, 3520};
            lastVisibleBar = 3;
            lastEnemy = 3;
            // Level 3 starts pillarIndex at the first pillar and pillarIndexB at the third.
            pillarIndex = 0;
            pillarIndexB = 2;
        } else if (levelType == 4) {
            // type 4: stage bounds
            stageStarts = new int[]{352, 704, 1056, 1408, 1760, 1936, 2196};
            lastVisibleBar = 2;
            lastEnemy = 8;
            // -2 is kept only if the scan below finds no tileGridC entry beyond the right edge.
            // tileEnd stays -2 because level 4 skips the tileGrid scan.
            enemyCursor = -2;
            tileEnd = -2;
        }
        // The visible ranges start at index 0. scrollWorld then widens them as the world scrolls.
        firstVisible = 0;
        lastVisibleEnemy = 0;
        currentStage = 1;
        startOffset = 0;
        // Stage 1 lets worldX run down to -stageStarts[0]; for level 2 that is -352.
        spawnGapX = stageStarts[currentStage - 1];
        hitFlashTimer = 0;
        tapCount = 0;
        touchHeld = false;
        sparkActive = false;
        state = -1;
        actors = new Vector();
        actorSprites = config.objects;
        // The three offsets start from the same config value. scrollWorld then moves worldX and
        // cameraOffset by each step and scrollX by half the step.
        worldX = config.speed;
        scrollX = config.speed;
        cameraOffset = config.speed;

        // -23 + 78 + 49 adds 104 to config.timeLimit. For example, 100 gives worldY 204.
        worldY = config.timeLimit - 23 + 78 + 49;
        groundY = 103;
        // firstTile becomes the first tileGridC column whose x lies past 10 pixels left of the
        // view. For example, with scrollX 0, that is the first column with x > -10.
        for (int idx = 0; idx < tileGridC[0].length; idx++) {
            if (tileGridC[1][idx] > (-scrollX) - 10) {
                firstTile = idx;
                break;
            }
        }
        // enemyCursor becomes the first column past the right edge. Because paint's loop is
        // inclusive, one column beyond the screen is drawn.
        for (int idx = firstTile; idx < tileGridC[0].length; idx++) {
            if (tileGridC[1][idx] > (-scrollX) + screenWidth) {
                enemyCursor = idx;
                break;
            }
        }
        // tileGrid cursors use an 80-pixel left margin and worldX, so this layer moves at full
        // speed, unlike tileGridC.
        if (levelType != 4) {
            for (int idx = 0; idx < tileGrid[0].length; idx++) {
                if (tileGrid[1][idx] > (-worldX) - 80) {
                    tileCursor = idx;
                    break;
                }
            }
            for (int idx = tileCursor; idx < tileGrid[0].length; idx++) {
                if (tileGrid[1][idx] > (-worldX) + screenWidth) {
                    tileEnd = idx;
                    break;
                }
            }
        }
        // Level 1 does not use tileGridB, so paint and scrollWorld skip it as well.
        if (levelType != 1) {
            for (int idx = 0; idx < tileGridB[0].length; idx++) {
                if (tileGridB[1][idx] > (-worldX) - 10) {
                    tileCursorB = idx;
                    break;
                }
            }
            for (int idx = tileCursorB; idx < tileGridB[0].length; idx++) {
                if (tileGridB[1][idx] > (-worldX) + screenWidth) {
                    tileEndB = idx;
                    break;
                }
            }
        }
        backScroll = 0;
        // The platform rows are in world coordinates; update and handleHit add cameraOffset to
        // them.
        tileRows = config.exits;
        // Runs on every level start, so loadImages must already have created player.
        player.setup(playerImages);
        if (levelType == 1) {
            player.setPosition(-20, 0);
        } else {
            player.setPosition(100, 100);
        }
        // Starting in stateFalling lets update drop the player onto the first tileRows row it
        // crosses.
        player.setState(GameConstants.stateFalling);
        // scrollWorld shifts reach with the world, and the falling code passes it as the first
        // value of the swept range.
        player.reach = 100;
        if (levelType == 2) {
            // recolor frame 27
            images[0x1B] = GameUtils.setRgbKeepAlpha(images[0x1B], 0x6F000000);
        }
        if (levelType == 2) {
            // build tile map
            int[][] tileData = GameUtils.fillRects(config.items, 2, 400, 10, 10);
            // Levels 2 and 4 build a one-image tile map: 400 by 2 tiles for level 2 and 300 by 2
            // for level 4. fillRects must return at least that many entries.
            Image[] mapImages = new Image[1];
            mapImages[0] = GameUtils.loadImage("map");
            try {
                tileMap = buildTileMap(mapImages, 400, 2, 10, 10, tileData);
            } catch (Exception e2) {
            }
            // The map starts at the world offset and is then moved by every scrollWorld step.
            tileMap.setPosition(worldX, 281);
        } else if (levelType == 4) {
            // build tile map
            int[][] tileData = GameUtils.fillRects(config.items, 2, 300, 10, 10);
            Image[] mapImages = new Image[1];
            mapImages[0] = GameUtils.loadImage("map");
            try {
                tileMap = buildTileMap(mapImages, 300, 2, 10, 10, tileData);
            } catch (Exception e3) {
            }
            tileMap.setPosition(worldX, 278);
        }
    }

    // build tile map grid from image array and tile data
    private TileMap buildTileMap(Image[] images, int width, int height,
                                  int tileW, int tileH, int[][] tileData) throws IOException {
        // Fills the map row by row, calling setTile with column j, row i and the value
        // tileData[i][j]. For example, tileData[1][5] goes to column 5 of row 1.
        TileMap map = new TileMap(width, height, images, tileW, tileH, screenWidth, screenHeight);
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                map.setTile(j, i, tileData[i][j]);
            }
        }
        return map;
    }

    // render the scene: background, terrain, enemies, player, effects, HUD overlays
    public void paint(Graphics g) {
        // draw background (level-specific)
        if (levelType == 2) {
            // The backdrop moves at half of scrollX, which already moves at half of worldX, and
            // two copies cover the wrap. For example, with scrollX -500 and width 240: 250 mod 240
            // gives 10, so copies are drawn at -10 and 230.
            int scroll = Math.abs(scrollX / 2) % screenWidth;
            g.drawImage(images[0x1C], -scroll, 29, 0);
            g.drawImage(images[0x1C], screenWidth - scroll, 29, 0);
        } else if (levelType == 1) {
            int scroll = Math.abs(scrollX / 2) % screenWidth;
            g.drawImage(images[4], -scroll, 29, 0);
            g.drawImage(images[4], screenWidth - scroll, 29, 0);
        } else if (levelType == 3) {
            int scroll = Math.abs((scrollX / 2)) % screenWidth;
            g.drawImage(images[19], -scroll, 29, 0);
            g.drawImage(images[19], screenWidth - scroll, 29, 0);
        } else if (levelType == 4) {
            // Level 4 has no backdrop image and fills the play area between the two 29-pixel bars
            // instead.
            g.setColor(0);
            g.fillRect(0, 29, screenWidth, screenHeight - 58);
        }

        // draw tiles (stage-specific objects)
        for (int i = firstTile; i <= enemyCursor; i++) {
            // tileGridC positions use scrollX and groundY, so this layer moves at half the speed
            // of the tileGrid layer drawn next.
            if (tileGridC[0][i] < stageCount) {
                drawSprite(g, tileGridC[0][i], tileGridC[1][i] + scrollX,
                    tileGridC[2][i] + groundY);
            } else {
                if (GameCanvas.musicOn) {
                    g.drawImage(images[tileGridC[0][i]],
                        tileGridC[1][i] + scrollX,
                        tileGridC[2][i] + groundY, 20);
                }
                if (GameCanvas.vibrationOn) {
                }
            }
        }

        // draw meter renderer (levels 1 and 2)
        if (levelType <= 2) {
            // Levels 1 and 2 render this emitter before the terrain foreground. Level 1 renders it
            // again after the static enemy images.
            meter.render(g);
        }

        // draw terrain foreground
        for (int k = tileCursor; k <= tileEnd; k++) {
            if (tileGrid[0][k] < stageCount) {
                // tileGrid positions use worldX and worldY, the same offsets as the bars, decor
                // enemies and tileGridB.
                drawSprite(g, tileGrid[0][k], tileGrid[1][k] + worldX,
                    tileGrid[2][k] + worldY);
            } else {
                if (GameCanvas.soundOn) {
                    g.drawImage(images[tileGrid[0][k]],
                        tileGrid[1][k] + worldX,
                        tileGrid[2][k] + worldY, 20);
                }
                if (GameCanvas.hintsOn) {
                }
            }
        }

        // draw stage decorative objects
        if (levelType != 1) {
            for (int m = tileCursorB; m <= tileEndB; m++) {
                // tileGridB entries are always drawn as single images, even when their value is
                // below stageCount.
                g.drawImage(images[tileGridB[0][m]],
                    tileGridB[1][m] + worldX,
                    tileGridB[2][m] + worldY, 20);
            }
        }

        // Y-sort and paint actors (enemies + player)
        Vector sorted = new Vector();
        // Actors are sorted by y with a bubble sort, player included, so smaller y draws first.
        // Every element must be an Fighter, and every one but the player an Enemy.
        for (int p = 0; p < actors.size(); p++) {
            // The actors are copied into a new vector, so sorting for draw order leaves the actors
            // vector's order unchanged, and update's bars and drawCombo depend on that order.
            sorted.addElement(actors.elementAt(p));
        }
        // The player is appended last, and a swap happens only on a strictly greater y. An enemy
        // at the same y as the player is therefore drawn before the player.
        sorted.addElement(player);
        for (int i = 0; i < sorted.size(); i++) {
            for (int j = 0; j < sorted.size() - i - 1; j++) {
                Actor obj1 = (Fighter) sorted.elementAt(j);
                Actor obj2 = (Fighter) sorted.elementAt(j + 1);
                if (obj1.y > obj2.y) {
                    sorted.setElementAt(obj2, j);
                    sorted.setElementAt(obj1, j + 1);
                }
            }
        }

        // The fill is drawn after the backdrop and terrain but before the actors, so after a death
        // only the actors and effects stay visible over it.
        if (gameOver) {
            g.setColor(200, 0, 0);
            g.fillRect(0, 29, screenWidth, screenHeight - 58);
        }

        for (int n = 0; n < sorted.size(); n++) {
            Fighter obj = (Fighter) sorted.elementAt(n);
            if (obj == player){
                player.paint(g);
            }
            else{
                ((Enemy) obj).render(g);
            }
        }

        // drawCombo both draws the trail and applies kind 2 damage. That damage therefore happens
        // during paint, not during update.
        if (sparkActive) {
            drawCombo(g);
        }

        // draw hit effects and particle effects
        for (int ii = 0; ii < bloodSplashes.length; ii++) {
            // Effects are drawn after all actors, so splashes and particles always appear on top
            // of them.
            bloodSplashes[ii].draw(g);
        }
        for (int ii = 0; ii < hudButtons.length; ii++) {
            hudButtons[ii].draw(g);
        }
        for (int ii = 0; ii < bars.length; ii++) {
            bars[ii].render(g);
        }
        if (cannon != null) {
            cannon.paint(g);
        }
        if (effect != null) {
            effect.paint(g);
        }

        // draw stage-specific popup effects (boss attacks)
        if (levelType == 2) {
            popup.draw(g);
            // popup.left is used here as the index of the frame repeated in the copies.
            if (popup.left > 0) {
                for (int i = 1; i < 15; i++) {
                    g.drawImage(popup.frames[popup.left],
                        popup.x - (i * 20), popup.y, popup.anchor);
                }
            }
        } else if (levelType == 1) {
            popup.draw(g);
            if (popup.left > 0) {
                for (int i = 1; i < 8; i++) {
                    // Level 1 repeats the popup seven times downward, 20 pixels apart, below the
                    // original.
                    g.drawImage(popup.frames[popup.left],
                        popup.x, popup.y + (i * 20), popup.anchor);
                }
            }
        } else if (levelType == 3 && bossPhase) {
            // Relies on element 0 being the boss while bossPhase is set. The popup position is
            // changed here, in paint, on every call.
            Enemy enemy = (Enemy) actors.elementAt(0);
            if (enemy.stunned) {
                if (enemy.savedDirection == GameConstants.dirLeft) {
                    popup.x -= 6;
                } else {
                    popup.x += 6;
                }
                // The vertical path repeats every 10 stunTimer ticks. Phase 0 moves by -6, +6,
                // +12, +18, +24 and phase 1 by +30, -30, -24, -18, -12, so both add up to 54 and
                // cancel out.
                int phase = (enemy.stunTimer / 5) % 2;
                int step = enemy.stunTimer % 5;
                if (phase == 0) {
                    if (step == 0) {
                        popup.y -= 6;
                    } else {
                        popup.y += 6 * step;
                    }
                } else if (step == 0) {
                    popup.y += 30;
                } else {
                    popup.y -= 36 - (6 * step);
                }
                popup.draw(g);
                // The animation is restarted at frame 2 whenever it has run out, so the popup
                // keeps showing while the boss is stunned.
                if (popup.left == 0) {
                    popup.left = 2;
                }
            }
        }

        // draw help overlay frames during the intro
        if (state == -1) {
            // Each overlay is tied to one tutorial step. Because steps 20 to 24 and 35 hold by
            // pulling the timer back, the matching overlay stays up while the step waits.
            if (bonusShown && hitFlashTimer == 20) {
                g.drawImage(overFrames[0], 0, 164, 20);
            } else if (bonusShown && hitFlashTimer == 21) {
                g.drawImage(overFrames[1], 0, 164, 20);
            } else if (bonusShown && hitFlashTimer == 22) {
                g.drawImage(overFrames[2], 0, 164, 20);
            } else if (bonusShown && hitFlashTimer == 23) {
                g.drawImage(overFrames[3], 0, 164, 20);
            } else if (bonusShown && hitFlashTimer == 34) {
                g.drawImage(overFrames[4], 0, 164, 20);
            }
        } else if (state == 0 && spawnCount >= maxSpawn && actors.size() == 0
                    && !tileFlag && currentStage < totalStages) {
            // The test matches scrollWorld's stage-advance condition, so hudImages[2] appears
            // exactly while the next scroll to the right bound would start a transition.
            g.drawImage(hudImages[2], 140, 154, 20);
        }

        // draw the bottom strip in the marked world ranges
        if (levelType == 2) {
            // The strip is drawn only in three world-x windows. For example, with worldX -400 and
            // width 240, -640 < -326 and -400 > -642 both hold.
            if ((worldX - screenWidth < -326 && worldX > -642)
                    || (worldX - screenWidth < -1357 && worldX > -2204)
                    || (worldX - screenWidth < -2730 && worldX > -4000)) {
                // Width / 23 + 2 copies cover the screen with 23-pixel-wide images, and backScroll
                // is the shared shift. For example, 240 / 23 + 2 gives 12 copies.
                for (int i = 0; i < (screenWidth / 23) + 2; i++) {
                    g.drawImage(images[0x18], backScroll
                        + (i * images[0x18].getWidth()),
                        (screenHeight - 5) - 29, 20);
                }
            }
        }

        // draw enemies
        int e = lastVisibleEnemy;
        // The decor enemy images are drawn between the two cursors that scrollWorld keeps, at y +
        // 54.
        while (e <= lastEnemy) {
            g.drawImage(images[enemyKinds[e]],
                worldX + enemyX[e],
                (enemyY[e] - 24) + 78, 20);
            e++;
        }

        // draw level 1 meter
        if (levelType == 1) {
            // The second pass is made with useLanePool set and then cleared again, so the first
            // pass and update run with it off.
            meter.useLanePool = true;
            meter.render(g);
            meter.useLanePool = false;
        }

        // draw bubble animation and the animated strip
        if (levelType == 2) {
            bubble.draw(g);
            if ((worldX - screenWidth < -326 && worldX > -642)
                || (worldX - screenWidth < -1357 && worldX > -2204)
                || (worldX - screenWidth < -2730 && worldX > -4000)) {
                for (int i = 0; i < (screenWidth / 23) + 2; i++) {
                    // hitFlashTimer mod 4 shifts the repeated image left by 0, 5, 10 or 15 pixels,
                    // which animates the strip every tick.
                    if (hitFlashTimer % 4 == 0) {
                        g.drawImage(images[0x1B],
                            i * images[0x1B].getWidth(),
                            (screenHeight - 29) - 13, 20);
                    } else if (hitFlashTimer % 4 == 1) {
                        g.drawImage(images[0x1B],
                            -5 + (i * images[0x1B].getWidth()),
                            (screenHeight - 29) - 13, 20);
                    } else if (hitFlashTimer % 4 == 2) {
                        g.drawImage(images[0x1B],
                            -10 + (i * images[0x1B].getWidth()),
                            (screenHeight - 29) - 13, 20);
                    } else if (hitFlashTimer % 4 == 3) {
                        g.drawImage(images[0x1B],
                            -15 + (i * images[0x1B].getWidth()),
                            (screenHeight - 29) - 13, 20);
                    }
                }
            }
        }
        int b = firstVisible;
        while (b <= lastVisibleBar) {
            if (GameCanvas.tutorialOn) {
                g.drawImage(images[barKinds[b]],
                    worldX + barX[b],
                    (barY[b] - 24) + 78, 20);
            }
            if (GameCanvas.fastMode) {
            }
            b++;
        }

        // draw game-over/level-complete overlay text
        if (state == 1) {
            g.setColor(0xFF9000);
            g.drawImage(message, 140, 234 - (hitFlashTimer * 2), 20);
            // update adds 1 to the timer each tick and this subtracts 1 once it passes 65. With
            // one paint per update, the message stops at 234 - 2 * 66 = 102.
            if (hitFlashTimer > 65) {
                hitFlashTimer--;
            }
        }

        // draw black top/bottom bars (HUD border)
        g.setColor(0, 0, 0);
        // Both 29-pixel bars are drawn after the world layers so that they hide anything drawn
        // past the play area.
        g.fillRect(0, screenHeight - 29, screenWidth, 29);
        g.fillRect(0, 0, screenWidth, 29);
        // This colour is later used for the player's health bar, unless the boss branch changes it
        // first.
        g.setColor(200, 200, 0);

        // draw boss health bar
        if (bossPhase) {
            // The last entry of images is drawn as the boss bar icon near the top right.
            g.drawImage(images[images.length - 1],
                screenWidth - 2, 19, 10);
            Enemy boss = (Enemy) actors.elementAt(0);
            g.setColor(250, 60, 0);
            // The bar is right-aligned at x 219 and at most 120 wide. For example, health 30 of 60
            // gives width 60, from x 159 to 219.
            g.fillRoundRect(219 - ((boss.health * 120) / boss.maxHealth),
                26, (boss.health * 120) / boss.maxHealth, 2, 5, 5);
        }

        // draw player health bar and HUD icons
        g.fillRect(50, 15, (player.health * 38) / 50, 5);
        g.drawImage(hudImages[0], 10, 5, 20);
        g.drawImage(hudImages[1], 40, 7, 20);

        // draw tile map
        if (tileMap != null) {
            g.setColor(0xFFF000);
            // The tile map is painted last, over the HUD bars.
            tileMap.paint(g);
        }
    }

    // handle direction input: determine walk or run from tap timing, then move the player
    public void handleHit(int direction) {
        // stateHurt skips the tap logic; with a real direction it goes straight to the movement
        // code, which is how update drives it at step 6.
        if (player.state != GameConstants.stateHurt) {
            // Any direction that is neither left nor right counts as a release. It finishes the
            // tap count and stops walking or running during play.
            if (direction != GameConstants.dirLeft && direction != GameConstants.dirRight) {
                // direction released: track tap completion
                if (touchHeld) {
                    // After a one-tap release the time is recorded and the count returns to 0. The
                    // next press restarts at 1 and can become 2 on a later held tick within 400 ms
                    // of this time.
                    if (tapCount == 1) {
                        tapCount = 0;
                        lastTapTime = System.currentTimeMillis();
                    } else if (tapCount == 2) {
                        tapCount = 0;
                        // After a run is released, the speed drops back to the walk speed of 4.
                        // lastTapTime is not updated, so a run cannot chain straight into another
                        // run.
                        player.setSpeed(4, 0);
                    }
                }
                touchHeld = false;
                if ((player.state == GameConstants.stateRun || player.state == GameConstants.stateWalk)
                    && state == 0) {
                    player.setState(GameConstants.stateStand);
                }
                return;
            }
            // direction held: a quick second tap runs
            touchHeld = true;
            // On the first held tick tapCount becomes 1. On a later held tick it becomes 2 if less
            // than 400 ms have passed since the last one-tap release. For example, a release at t
            // and a press at t + 200 walk for one tick and then run.
            if (tapCount == 0) {
                tapCount = 1;
            } else if (tapCount == 1
                && System.currentTimeMillis() - lastTapTime < 400L) {
                tapCount = 2;
            }
            // Only states stateStand, stateWalk, stateRun, stateRising and stateFalling accept a
            // direction, and none do while tileFlag is set.
            if (player.state != GameConstants.stateStand
                && player.state != GameConstants.stateWalk
                && player.state != GameConstants.stateRun
                && player.state != GameConstants.stateRising
                && player.state != GameConstants.stateFalling
                || tileFlag) {
                return;
            }
            // lastTarget is recorded for every accepted direction, before the airborne check
            // below.
            player.lastTarget = direction;
            // In stateRising and stateFalling the direction is recorded, but state and speed are left
            // alone.
            if (player.state != GameConstants.stateRising
                && player.state != GameConstants.stateFalling) {
                if (tapCount == 1) {
                    player.setState(GameConstants.stateWalk);
                    player.setSpeed(4, 0);
                } else if (tapCount == 2) {
                    player.setState(GameConstants.stateRun);
                    player.setSpeed(9, 0);
                }
            }
        } else if (direction == GameConstants.dirNone) {
            return;
        }

        // execute movement and check terrain collision
        int[] boundary = {0, 0};
        player.turn(direction);
        // When the player overlaps the tile map, only advance runs, so the boundary stays {0, 0}
        // and the world does not scroll.
        if (tileMap != null && player.hitTile(tileMap)) {
            player.advance(1, 0);
        } else {
            player.advance(1, 0);
            boundary = player.advanceTo(direction);
        }
        if (boundary[0] != 0 && boundary[1] == 0) {
            scrollWorld(boundary[0]);
        }

        // if not airborne, stop when leaving the current platform
        if (player.state != GameConstants.stateRising) {
            // velocity holds the current platform row {start, end, y}, and adding cameraOffset
            // turns its ends into screen x. Leaving that span idles the player, except in
            // stateRising.
            if (player.x > player.velocity[1] + cameraOffset
                || player.x < player.velocity[0] + cameraOffset) {
                // velocity is assigned by the tutorial setup and by each landing in update, so
                // this check compares against the last platform the player landed on.
                player.idle();
            }
        }
    }

    // update game state: handle input, move entities, check collisions, update effects
    public void update() {
        // increment hit flash timer with wraparound
        if (hitFlashTimer++ > 100) {
            // The check uses the value before the increment, so 101 passes through and the next
            // tick resets to 0. The rest of update sees values 0 to 101.
            hitFlashTimer = 0;
        }

        // process player input
        handleHit(player.direction);

        // The tutorial and update's other branches all run after handleHit has processed
        // player.direction for this tick.
        if (state == -1) {
            // intro state: level 1 plays a scripted tutorial
            if (levelType == 1) {
                // Level 1's intro is a tutorial keyed on hitFlashTimer. A step that decrements the
                // timer holds, because the next update adds 1 back, until the player reaches the
                // expected state. Steps 25 to 34 run freely, and step 35 holds until the player
                // enters stateSpecial. This first tick (0 -> 1) places the player and takes the last
                // tileRows entry as its platform.
                if (hitFlashTimer == 1) {
                    // The last tileRows entry becomes the platform handleHit checks against, so
                    // the scripted walk stays on it.
                    player.setState(GameConstants.stateWalk);
                    player.setPosition(5, 289);
                    player.velocity = tileRows[tileRows.length - 1];
                } else if (hitFlashTimer < 20) {
                    // Ticks 2 to 19 walk the player right through the normal input path, clearing
                    // the direction after each step.
                    handleHit(GameConstants.dirRight);
                    // Clearing the direction after the scripted step stops the next tick's
                    // handleHit(player.direction) from also moving the player.
                    player.direction = GameConstants.dirNone;
                } else if (hitFlashTimer == 20) {
                    player.setState(GameConstants.stateStand);
                    // bonusShown is set here and is not cleared anywhere in this class. Later
                    // steps use it only as a condition.
                    bonusShown = true;
                } else if (hitFlashTimer == 21) {
                    // Steps 21 to 23 wait for attack states stateAttackOne, stateAttackTwo and stateAttackThree to pass a
                    // given tick. Meanwhile paint shows overFrames[1] to [3], indexed by step -
                    // 20.
                    if (player.state == GameConstants.stateAttackOne && player.stateTimer > 2) {
                        bonusShown = true;
                    } else {
                        hitFlashTimer--;
                    }
                } else if (hitFlashTimer == 22) {
                    if (bonusShown) {
                        // Because bonusShown is already true, stateTimer is reduced on every tick
                        // spent at this step.
                        player.stateTimer--;
                    }
                    if (player.state == GameConstants.stateAttackTwo && player.stateTimer > 2) {
                        bonusShown = true;
                    } else {
                        hitFlashTimer--;
                    }
                } else if (hitFlashTimer == 23) {
                    if (bonusShown) {
                        player.stateTimer--;
                    }
                    if (player.state == GameConstants.stateAttackThree && player.stateTimer > 3) {
                        bonusShown = true;
                    } else {
                        hitFlashTimer--;
                    }
                } else if (hitFlashTimer == 24) {
                    if (bonusShown) {
                        player.stateTimer--;
                    }
                    if (player.state == GameConstants.stateStand) {
                        bonusShown = true;
                    } else {
                        hitFlashTimer--;
                    }
                } else if (hitFlashTimer == 35) {
                    // Step 35 always pulls the timer back, so the intro ends only by switching to
                    // state 0 once the player reaches stateSpecial.
                    hitFlashTimer--;
                    if (player.state == GameConstants.stateSpecial) {
                        state = 0;
                    }
                }
            } else if (hitFlashTimer > 0) {
                // Other levels leave the intro on the first tick, since startLevel reset the timer
                // to 0 and the increment above makes it 1.
                state = 0;
            }
        } else if (state == 0) {
            // gameplay state: advance world, spawn enemies, check collisions

            if (tileFlag) {
                // moving on to the next stage
                scrollWorld(-4);
                // Moving the player by the same -4 keeps it fixed in the world while the view
                // scrolls, until it is within 50 pixels of the left edge.
                player.move(-4, 0);
                if (player.x < 50) {
                    tileFlag = false;
                    GameCanvas.frameDelay = 90L;
                    // At the start of stage 5, levels 1 and 2 set a new area for the emitter and
                    // start it.
                    if (currentStage == 5) {
                        if (levelType == 2) {
                            meter.setArea(0, screenHeight / 3,
                                screenWidth, screenHeight / 3);
                            meter.start(10, 0, 1);
                        } else if (levelType == 1) {
                            meter.setArea(0, 0, screenWidth, screenHeight - 35);
                            meter.start(10, 0, 1);
                        }
                    }
                    spawnCount = 0;
                    // scrollWorld has already increased currentStage, so index currentStage - 2 is
                    // the stage just finished. For example, on level 2 stage 2 gets startOffset
                    // 402 and spawnGapX 704.
                    startOffset = stageStarts[currentStage - 2] + 50;
                    if (currentStage == totalStages) {
                        // The boss comes from frame set 2 and is created without iconFrames, using
                        // levelEvents instead.
                        bossPhase = true;
                        Image[] frames =
                            (Image[]) actorFrames.elementAt(2);
                        Image[][] effects =
                            (Image[][]) actorEffects
                                .elementAt(2);
                        Actor enemy = new Enemy(
                            frames, effects,
                            spawnTypes[2], screenWidth, levelEvents);
                        spawnCount++;
                        if (levelType == 4) {
                            // The level 4 boss is placed at world x 2410 and allows up to five
                            // actors. Bosses on other levels start just off the right edge.
                            enemy.setPosition(worldX + 2410, 240);
                            spawnLimit = 5;
                        } else {
                            enemy.setPosition(screenWidth + 100, 0);
                        }
                        actors.addElement(enemy);
                    }
                }
                // Returning here also skips player.nextState for every transition tick.
                return;
            } else {
                // check for enemy spawn
                if (actors.size() < spawnLimit && spawnCount < maxSpawn) {
                    // randomRange is used elsewhere with an array length as its upper bound, so
                    // the bound is exclusive and values run 0 to 19. Values 0 and 1 spawn, so
                    // about 2 ticks in 20 produce an enemy.
                    int spawnChance =
                        GameUtils.randomRange(0, 20);
                    if (spawnChance < 2) {
                        // On level 4's last stage every spawn is a charging spawnTypes[1] enemy at
                        // world x 2445. spawnCount is not increased for it.
                        if (currentStage == totalStages
                            && levelType == 4) {
                            Image[] frames =
                                (Image[]) actorFrames.elementAt(1);
                            Image[][] effects =
                                (Image[][]) actorEffects
                                    .elementAt(1);
                            Enemy enemy = new Enemy(
                                frames, iconFrames, effects,
                                spawnTypes[1], screenWidth);
                            enemy.setPosition(worldX + 2445, 214);
                            enemy.startCharge(7, 20, 40);
                            actors.addElement(enemy);
                        } else {
                            int spawnIndex = 0;
                            spawnIndex =
                                GameUtils.randomRange(0, 2);
                            // The trail is reset before the kind 2 enemy is created, so drawCombo
                            // starts from the player's current position.
                            if (spawnTypes[spawnIndex] == 2) {
                                // start the trail effect
                                startSpark();
                            }
                            Image[] frames =
                                (Image[]) actorFrames
                                    .elementAt(spawnIndex);
                            Image[][] effects =
                                (Image[][]) actorEffects
                                    .elementAt(spawnIndex);
                            Actor enemy = new Enemy(
                                frames, iconFrames, effects,
                                spawnTypes[spawnIndex], screenWidth);
                            spawnCount++;
                            // A chance value of 0 spawns on the left and 1 spawns on the right.
                            // Kind 9 uses a fixed x 50 pixels off-screen at y 163; other kinds get
                            // a random x 50 to 100 pixels out at y 144.
                            if (spawnChance == 0) {
                                if (spawnTypes[spawnIndex] == 9) {
                                    enemy.setPosition(-50, 163);
                                } else {
                                    enemy.setPosition(
                                        GameUtils.randomRange(
                                            (-100), -50), 144);
                                }
                            } else if (spawnTypes[spawnIndex] == 9) {
                                enemy.setPosition(
                                    screenWidth + 50, 163);
                            } else {
                                enemy.setPosition(
                                    GameUtils.randomRange(
                                        screenWidth + 50,
                                        screenWidth + 100), 144);
                            }
                            actors.addElement(enemy);
                        }
                    }
                }

                // update each enemy
                for (int idx = 0; idx < actors.size()
                       && player.state != GameConstants.stateDying; idx++) {
                    Enemy enemy2 =
                        (Enemy) actors.elementAt(idx);

                    // An enemy counts as in range when it is within 150 pixels of the screen. Kind
                    // 2 must also lie between startOffset and spawnGapX in world x, with y at most
                    // 284.
                    if (enemy2.x >= -150
                        && enemy2.x <= screenWidth + 150
                        && (enemy2.kind != 2 || enemy2.x - worldX >= startOffset
                          && enemy2.x - worldX <= spawnGapX
                          && enemy2.y <= 284)) {
                        // A finished enemy is removed and heals the player by 1. It keeps its
                        // place in spawnCount, so it still counts toward maxSpawn.
                        if (enemy2.finished) {
                            actors.removeElementAt(idx);
                            idx--;
                            player.heal(1);
                            continue;
                        }
                    } else if (enemy2.kind < 10) {
                        // remove off-screen enemies
                        actors.removeElementAt(idx);
                        // Only regular kinds below 10 are dropped when out of range. Their
                        // spawnCount is returned so that another enemy can spawn; bosses stay in
                        // the list even off-screen.
                        spawnCount--;
                        idx--;
                        continue;
                    }

                    // process enemy movement and state changes
                    enemy2.setup(player, tileMap, levelType,
                        cameraOffset, tileRows);

                    // A stunned enemy hurts on contact. Kind 13 uses its popup bounds, with the
                    // first two values raised by 4 and the last two lowered by 4.
                    if (enemy2.stunned) {
                        int[] hitBox;
                        if (enemy2.kind == 13) {
                            hitBox = popup.getBounds();
                            hitBox[0] += 4;
                            hitBox[1] += 4;
                            hitBox[2] -= 4;
                            hitBox[3] -= 4;
                        } else {
                            hitBox = enemy2.animation.getBounds();
                        }
                        if (!player.flashing
                            && player.collidesWith(hitBox)) {
                            // collision with stunned enemy
                            player.state = GameConstants.stateRising;
                            // The player is put in stateRising before takeHit, and 40 is passed
                            // where other hits pass the enemy's state.
                            player.takeHit(enemy2.damage, 40,
                                enemy2.lastTarget, dropFrames);
                            if (enemy2.kind == 11) {
                                effect.start(19);
                                effect.setTarget(
                                    player.x, player.y - 30,
                                    player.x, player.y - 30);
                            }
                            // On death the killer is kept as the only actor. restart later reads
                            // it as element 0 to restore the frames that prepareFrames saved.
                            if (player.state == GameConstants.stateDying) {
                                actors.removeAllElements();
                                actors.addElement(enemy2);
                                enemy2.prepareFrames();
                                triggerGameOver();
                                break;
                            }
                            // A contact hit skips this enemy's attack checks for the rest of the
                            // tick.
                            continue;
                        }
                    }

                    // States 40 to 45 are attack states. Damage lands only on one stateTimer value
                    // per kind, so an attack hits once per matching tick. Kind 4's state stateAttackOne
                    // matches twice, at 2 and at 4.
                    if (enemy2.state >= 40 && enemy2.state < 46) {
                        // enemy attacking: check hit timing and collision
                        if (!player.flashing) {
                            boolean hitMatch = false;
                            // Kind 1 hits at tick 5 and kind 12 at tick 3, in any attack state.
                            if ((enemy2.kind == 1 && enemy2.stateTimer == 5)
                                || (enemy2.kind == 12 && enemy2.stateTimer == 3)) {
                                hitMatch = true;
                            } else if (enemy2.kind == 3) {
                                if (enemy2.state == GameConstants.stateAttackOne
                                    && enemy2.stateTimer == 2) {
                                    hitMatch = true;
                                } else if (enemy2.state == GameConstants.stateAttackTwo
                                           && enemy2.stateTimer == 2) {
                                    hitMatch = true;
                                }
                            } else if (enemy2.kind == 11) {
                                if (enemy2.stateTimer == 3) {
                                    hitMatch = true;
                                }
                            } else if (enemy2.kind == 4) {
                                if (enemy2.state == GameConstants.stateAttackOne
                                    && (enemy2.stateTimer == 2
                                      || enemy2.stateTimer == 4)) {
                                    hitMatch = true;
                                } else if (enemy2.state == GameConstants.stateAttackTwo
                                           && enemy2.stateTimer == 2) {
                                    hitMatch = true;
                                }
                            } else if (enemy2.kind == 5) {
                                if (enemy2.stateTimer == 4) {
                                    hitMatch = true;
                                }
                            } else if (enemy2.kind == 13) {
                                if (enemy2.state == GameConstants.stateBossStrike
                                    && enemy2.stateTimer == 3) {
                                    hitMatch = true;
                                } else if (enemy2.state == GameConstants.stateBossKnockdown
                                           && enemy2.stateTimer == 10) {
                                    // Kind 13's state stateBossKnockdown places its popup at tick 10, 30
                                    // pixels to the side and 55 above the enemy. That popup then
                                    // serves as its stunned hit area.
                                    if (enemy2.lastTarget == GameConstants.dirLeft) {
                                        popup.reset(2, enemy2.x - 30,
                                            enemy2.y - 55);
                                    } else if (enemy2.lastTarget == GameConstants.dirRight) {
                                        popup.reset(2, enemy2.x + 30,
                                            enemy2.y - 55);
                                    }
                                }
                            }
                            // Every timing match still needs the player to overlap the enemy's
                            // current animation bounds.
                            if (hitMatch
                                && player.collidesWith(
                                    enemy2.animation.getBounds())) {
                                player.takeHit(enemy2.damage,
                                    enemy2.state,
                                    enemy2.lastTarget,
                                    dropFrames);
                                // Only kind 12's stateBossKnockdown hit starts the cannon, from the
                                // player's position; the sign of the second argument follows
                                // lastTarget.
                                if (enemy2.kind == 12
                                    && enemy2.state == GameConstants.stateBossKnockdown) {
                                    // The burst starts from the player's position at the moment of
                                    // the hit.
                                    cannon.setOrigin(player.x, player.y);
                                    if (enemy2.lastTarget == GameConstants.dirLeft) {
                                        cannon.start(10, 15, 2);
                                    } else {
                                        cannon.start(10, -15, 2);
                                    }
                                }
                                if (player.state == GameConstants.stateDying) {
                                    actors.removeAllElements();
                                    actors.addElement(enemy2);
                                    enemy2.prepareFrames();
                                    triggerGameOver();
                                    break;
                                }
                            }
                        }
                    } else {
                        if (enemy2.state == GameConstants.stateSpecial) {
                            // enemy in ability state: check hits varies by type
                            if (enemy2.kind == 12) {
                                // Kind 12's ability places the popup at tick 10, and paint for
                                // level 2 repeats it 14 more times, 20 pixels apart, leftwards.
                                // With lastTarget dirLeft it runs from x - 26 to x - 306;
                                // otherwise it runs from x + 316 to x + 36. The hit test below
                                // matches that: left of x - 20, or right of x + 20.
                                if (enemy2.stateTimer == 10) {
                                    if (enemy2.lastTarget == GameConstants.dirLeft) {
                                        popup.reset(8,
                                            enemy2.x - 26,
                                            enemy2.y - 40);
                                    } else if (enemy2.lastTarget == GameConstants.dirRight) {
                                        popup.reset(8, enemy2.x
                                            + 26 + 290,
                                            enemy2.y - 40);
                                    }
                                }
                                // From tick 11 on, the test runs every tick while the player is
                                // not flashing.
                                if (enemy2.stateTimer > 10
                                    && !player.flashing) {
                                    boolean hitRange = false;
                                    if (enemy2.lastTarget == GameConstants.dirLeft) {
                                        if (player.x < enemy2.x - 20) {
                                            hitRange = true;
                                        }
                                    } else if (player.x > enemy2.x + 20) {
                                        hitRange = true;
                                    }
                                    // The threshold works out to screenHeight - 89. For example,
                                    // at height 320 the player must be below y 231.
                                    if (hitRange
                                        && player.y > screenHeight - 80
                                            + 20 - 78 + 49) {
                                        player.takeHit(
                                            enemy2.damage, enemy2.state,
                                            enemy2.lastTarget,
                                            dropFrames);
                                        if (player.state == GameConstants.stateDying) {
                                            actors
                                                .removeAllElements();
                                            actors.addElement(enemy2);
                                            enemy2.prepareFrames();
                                            triggerGameOver();
                                            break;
                                        }
                                    }
                                }
                            } else if (enemy2.kind == 9) {
                                // Kind 9 places its popup on itself at tick 2. After that, any
                                // player within 20 pixels horizontally takes damage on each tick.
                                if (enemy2.stateTimer == 2) {
                                    popup.reset(8, enemy2.x,
                                        enemy2.y);
                                }
                                if (enemy2.stateTimer > 2
                                    && player.x > enemy2.x - 20
                                    && player.x < enemy2.x + 20) {
                                    player.takeHit(enemy2.damage,
                                        enemy2.state,
                                        enemy2.lastTarget,
                                        dropFrames);
                                    if (player.state == GameConstants.stateDying) {
                                        actors.removeAllElements();
                                        actors.addElement(enemy2);
                                        enemy2.prepareFrames();
                                        triggerGameOver();
                                        break;
                                    }
                                }
                            } else if (enemy2.kind == 5
                                       && enemy2.stateTimer >= 4
                                       && player.y > 243) {
                                // Kind 5's reach is a world x that marks the far end of its
                                // attack. The player is hit when between reach and the enemy,
                                // whichever side reach is on, and below y 243.
                                if (enemy2.reach < enemy2.x) {
                                    if (player.x > enemy2.reach
                                        && player.x < enemy2.x) {
                                        player.takeHit(
                                            enemy2.damage,
                                            enemy2.state,
                                            enemy2.lastTarget,
                                            dropFrames);
                                        if (player.state == GameConstants.stateDying) {
                                            actors.removeAllElements();
                                            actors.addElement(enemy2);
                                            enemy2.prepareFrames();
                                            triggerGameOver();
                                            break;
                                        }
                                    }
                                } else if (player.x > enemy2.x
                                       && player.x < enemy2.reach) {
                                    player.takeHit(enemy2.damage,
                                        enemy2.state,
                                        enemy2.lastTarget,
                                        dropFrames);
                                    if (player.state == GameConstants.stateDying) {
                                        actors.removeAllElements();
                                        actors.addElement(enemy2);
                                        enemy2.prepareFrames();
                                        triggerGameOver();
                                        break;
                                    }
                                }
                            }
                        } else if (enemy2.kind > 10
                                   && enemy2.state == GameConstants.stateDying) {
                            // boss defeat state: celebrate/win
                            if (enemy2.stateTimer == 1) {
                                // At tick 1 the boss bar is turned off. Kind 13 also becomes the
                                // only actor, as on a player death.
                                bossPhase = false;
                                if (enemy2.kind == 13) {
                                    actors.removeAllElements();
                                    actors.addElement(enemy2);
                                    enemy2.prepareFrames();
                                }
                            } else if (enemy2.stateTimer == 16) {
                                // At tick 16 the level ends: state 1 shows "pass" on level 4 and
                                // "complete" on other levels, and resetting the timer starts the
                                // message rise in paint.
                                state = 1;
                                if (levelType == 4) {
                                    message = GameUtils
                                        .loadImage("pass");
                                } else {
                                    message = GameUtils
                                        .loadImage("complete");
                                }
                                hitFlashTimer = 0;
                                if (enemy2.kind == 12) {
                                    effect.start(19);
                                    effect.setTarget(enemy2.x,
                                        enemy2.y - 40, enemy2.x,
                                        enemy2.y - 30);
                                }
                            }
                            // On every dying tick a random effect animation is started at the
                            // boss, but only if that animation is idle.
                            int popupType =
                                GameUtils.randomRange(0,
                                    hudButtons.length);
                            if (hudButtons[popupType].left <= 0) {
                                if (popupType == 0) {
                                    if (enemy2.lastTarget == GameConstants.dirRight) {
                                        hudButtons[popupType].anchor = 24;
                                    } else if (enemy2.lastTarget == GameConstants.dirLeft) {
                                        hudButtons[popupType].anchor = 20;
                                    }
                                }
                                hudButtons[popupType].reset(4,
                                    enemy2.x, enemy2.y - 40);
                            }
                        } else if (enemy2.kind == 9
                                   && enemy2.state == GameConstants.stateDying) {
                            // kind 9 defeat state
                            if (enemy2.stateTimer == 6) {
                                effect.start(19);
                                effect.setTarget(enemy2.x,
                                    enemy2.y - 20, enemy2.x,
                                    enemy2.y - 20);
                            }
                            if (hudButtons[2].left <= 0) {
                                hudButtons[2].reset(4, enemy2.x,
                                    enemy2.y - 20);
                            }
                            // The kind 9 effect follows the dying enemy every tick, even while it
                            // is still playing.
                            hudButtons[2].x = enemy2.x;
                            hudButtons[2].y = enemy2.y - 20;
                        }
                    }
                }

                // update player falling
                if (player.state == GameConstants.stateFalling) {
                    if (player.stateTimer > 1) {
                        // Each falling tick moves (stateTimer - 1) * 10 pixels, so the fall speeds
                        // up: 10 at tick 2, 20 at tick 3.
                        int playerNewY = player.y
                            + ((player.stateTimer - 1) * 10);
                        // The swept range goes from the previous point {reach, y} to the new point
                        // {x, newY}. intersectHorizontal tests it against each row.
                        int[] fallRange = {
                            player.reach, player.y, player.x,
                            playerNewY };
                        boolean collisionFound = false;
                        for (int row = 0; row < tileRows.length; row++) {
                            int startHeight =
                                tileRows[row][0] + cameraOffset;
                            int endHeight =
                                tileRows[row][1] + cameraOffset;
                            boolean onScreen = false;
                            // A row is tested if it straddles the left edge or starts inside the
                            // screen. Rows that start off the right edge are ignored.
                            if (startHeight <= 0 && endHeight > 0) {
                                onScreen = true;
                            } else if (startHeight > 0
                                       && startHeight < screenWidth) {
                                onScreen = true;
                            }
                            if (onScreen) {
                                // Row y values are changed to screen y by -24 + 78 + 49, an
                                // increase of 103.
                                int[] intersection =
                                    GameUtils
                                        .intersectHorizontal(
                                            fallRange,
                                            startHeight, endHeight,
                                            tileRows[row][2] - 24
                                                + 78 + 49);
                                if (intersection != null) {
                                    player.setPosition(
                                        intersection[0],
                                        intersection[1]);
                                    // Without horizontal air movement the landing stops the
                                    // player; otherwise the player continues into stateKnockedDown.
                                    if (player.homeX == 0) {
                                        player.direction = GameConstants.dirNone;
                                        player.setState(GameConstants.stateStand);
                                    } else {
                                        player.setState(GameConstants.stateKnockedDown);
                                    }
                                    // On level 2 a landing below y 283 starts a bubble 8 pixels
                                    // above the player.
                                    if (levelType == 2
                                        && intersection[1] > 283) {
                                        bubble
                                            .reset(
                                                4, player.x,
                                                player.y - 8);
                                    }
                                    player.velocity =
                                        tileRows[row];
                                    collisionFound = true;
                                    break;
                                }
                            }
                        }
                        // With no landing, the player simply drops to the new y for this tick.
                        if (!collisionFound) {
                            player.y = playerNewY;
                        }
                    }
                    // While homeX is set, the player keeps steering toward hitSide during the
                    // fall.
                    if (player.homeX != 0) {
                        handleHit(player.hitSide);
                    }
                } else if (player.state != GameConstants.stateRun) {
                    // On step 6 of stateHurt the player is moved once toward hitSide and the step
                    // counter is reduced.
                    if (player.state == GameConstants.stateHurt
                        && player.attackKind == 6) {
                        handleHit(player.hitSide);
                        player.reduceStep(6);
                    } else {
                        // States 40 to 43 hit only at stateTimer 2, so each attack damages each
                        // overlapping enemy once.
                        if (player.state >= 40 && player.state < 44) {
                            // player attacking melee enemies
                            if (player.stateTimer == 2) {
                                for (int eIndex = 0; eIndex < actors.size(); eIndex++) {
                                    Enemy enemy3 = (Enemy) actors
                                        .elementAt(eIndex);
                                    // Enemies in state stateOrb, bosses (kind above 10) at zero
                                    // health, and enemies no longer alive other than kind 13 are
                                    // skipped.
                                    if ((enemy3.state != GameConstants.stateOrb)
                                        && (enemy3.kind <= 10
                                            || enemy3.health > 0)
                                        && (enemy3.alive
                                            || enemy3.kind == 13)
                                        && enemy3
                                            .collidesWith(player.animation.getBounds())) {
                                        // Kinds below 6 splash and push the bars. A kind 4 that
                                        // still has health instead has a 1 in 2 chance of
                                        // onKilled.
                                        if (enemy3.kind < 6) {
                                            if (enemy3.kind == 4
                                                && enemy3.health > 0
                                                && GameUtils
                                                    .randomRange(
                                                        0, 2) == 0) {
                                                enemy3.onKilled(dropFrames);
                                            } else {
                                                enemy3
                                                    .takeDamage(player.damage,
                                                        player.state, null);
                                                bloodSplashes[GameUtils.randomRange(
                                                    0,
                                                    bloodSplashes.length)]
                                                    .reset(
                                                        3,
                                                        enemy3.x,
                                                        enemy3.y
                                                            - (enemy3.attackRange * 3 / 4));
                                                if (levelType == 4) {
                                                    // Level 4 allows up to five actors but only two bars
                                                    // exist, so indices 0 to 3 share bar 0 and index 4
                                                    // uses bar 1. Other levels index the bar by actor
                                                    // index directly.
                                                    bars[eIndex / 4]
                                                        .setEmitter(
                                                            enemy3.x,
                                                            enemy3.y
                                                                - 40);
                                                    // The sign of the second start argument follows the
                                                    // enemy's lastTarget.
                                                    if (enemy3.lastTarget == GameConstants.dirLeft) {
                                                        bars[eIndex / 4]
                                                            .start(6,
                                                                10, 1);
                                                    } else {
                                                        bars[eIndex / 4]
                                                            .start(6,
                                                                (-10),
                                                                1);
                                                    }
                                                } else {
                                                    bars[eIndex].setEmitter(
                                                        enemy3.x,
                                                        enemy3.y - 40);
                                                    if (enemy3.lastTarget == GameConstants.dirLeft) {
                                                        bars[eIndex]
                                                            .start(6, 10,
                                                                1);
                                                    } else {
                                                        bars[eIndex]
                                                            .start(6,
                                                                (-10),
                                                                1);
                                                    }
                                                }
                                            }
                                        } else if (enemy3.kind == 9) {
                                            // Kind 9 shows hudButtons[2] when it is idle, then
                                            // takes damage with dropFrames.
                                            if (hudButtons[2].left <= 0) {
                                                hudButtons[2]
                                                    .reset(4,
                                                        enemy3.x,
                                                        enemy3.y
                                                            - 20);
                                            }
                                            enemy3.takeDamage(
                                                player.damage,
                                                player.state,
                                                dropFrames);
                                        } else if (enemy3.kind == 13
                                                   && GameUtils
                                                       .randomRange(
                                                           0, 2) == 0) {
                                            enemy3.onKilled(dropFrames);
                                        } else {
                                            // Every other kind gets a random idle effect
                                            // animation. Animation 0 first has its anchor set from
                                            // lastTarget.
                                            int buttonIndex =
                                                GameUtils.randomRange(
                                                    0,
                                                    hudButtons.length);
                                            if (hudButtons[buttonIndex].left <= 0) {
                                                if (buttonIndex == 0) {
                                                    if (enemy3.lastTarget == GameConstants.dirRight) {
                                                        hudButtons[buttonIndex].anchor = 17;
                                                    } else if (enemy3.lastTarget == GameConstants.dirLeft) {
                                                        hudButtons[buttonIndex].anchor = 20;
                                                    }
                                                }
                                                hudButtons[buttonIndex]
                                                    .reset(
                                                        4,
                                                        enemy3.x,
                                                        enemy3.y - 40);
                                            }
                                            enemy3.takeDamage(player.damage,
                                                player.state,
                                                dropFrames);
                                        }
                                    }
                                }
                            }
                        } else if (player.state == GameConstants.stateSpecial) {
                            // player uses ability: attack multiple enemies
                            if (player.stateTimer > 1) {
                                // The line is recomputed from the player before each enemy is
                                // tested. Each hit then clips lineEnd, so later enemies in the
                                // loop are tested against the shorter line.
                                player.updateLinePositions();
                                for (int idx = 0; idx < actors
                                        .size(); idx++) {
                                    Enemy enemy2 = (Enemy) actors
                                        .elementAt(idx);
                                    if ((enemy2.state != GameConstants.stateOrb)
                                        && (enemy2.kind <= 10 || enemy2.health > 0)) {
                                        int[] lineBox = {
                                            player.lineStartX,
                                            player.lineEndX,
                                            player.lineDepth };
                                        // The enemy is treated as a vertical segment at its x,
                                        // from y - attackRange to y - reserved. intersectVertical
                                        // returns the crossing point, or null.
                                        int[] collisionPoint =
                                            GameUtils
                                                .intersectVertical(
                                                    lineBox,
                                                    enemy2.y
                                                        - enemy2.attackRange,
                                                    enemy2.y
                                                        - enemy2.reserved,
                                                    enemy2.x);
                                        if (collisionPoint != null) {
                                            if (enemy2.kind < 6) {
                                                if (enemy2.kind == 4
                                                    && enemy2.health > 0
                                                    && GameUtils.randomRange(
                                                        0, 2) == 0) {
                                                    enemy2.onKilled(dropFrames);
                                                    // Setting stateTimer to 8 or 7 on a hit changes the
                                                    // player's remaining special ticks.
                                                    player.stateTimer = 8;
                                                } else {
                                                    enemy2
                                                        .takeDamage(player.damage,
                                                            player.state, null);
                                                    bloodSplashes[GameUtils.randomRange(
                                                        0,
                                                        bloodSplashes.length)]
                                                        .reset(
                                                            3,
                                                            enemy2.x,
                                                            enemy2.y
                                                                - (enemy2.attackRange * 3 / 4));
                                                    if (levelType == 4) {
                                                        bars[idx / 4]
                                                            .setEmitter(
                                                                enemy2.x,
                                                                enemy2.y
                                                                    - 40);
                                                        if (enemy2.lastTarget == GameConstants.dirLeft) {
                                                            bars[idx / 4]
                                                                .start(6,
                                                                    10, 1);
                                                        } else {
                                                            bars[idx / 4]
                                                                .start(6,
                                                                    (-10),
                                                                    1);
                                                        }
                                                    } else {
                                                        bars[idx].setEmitter(
                                                            enemy2.x,
                                                            enemy2.y - 40);
                                                        if (enemy2.lastTarget == GameConstants.dirLeft) {
                                                            bars[idx]
                                                                .start(6, 10,
                                                                    1);
                                                        } else {
                                                            bars[idx]
                                                                .start(6,
                                                                    (-10),
                                                                    1);
                                                        }
                                                    }
                                                    player.stateTimer = 7;
                                                }
                                            } else if (enemy2.kind == 13
                                                   && GameUtils.randomRange(
                                                       0, 2) == 0) {
                                                enemy2.onKilled(dropFrames);
                                                player.stateTimer = 8;
                                            } else {
                                                int buttonIndex =
                                                    GameUtils.randomRange(
                                                        0,
                                                        hudButtons.length);
                                                if (hudButtons[buttonIndex].left <= 0) {
                                                    if (buttonIndex == 0) {
                                                        if (enemy2.lastTarget == GameConstants.dirRight) {
                                                            hudButtons[buttonIndex].anchor = 17;
                                                        } else if (enemy2.lastTarget == GameConstants.dirLeft) {
                                                            hudButtons[buttonIndex].anchor = 20;
                                                        }
                                                    }
                                                    hudButtons[buttonIndex]
                                                        .reset(
                                                            4,
                                                            enemy2.x,
                                                            enemy2.y - 40);
                                                }
                                                enemy2.takeDamage(player.damage,
                                                    player.state,
                                                    dropFrames);
                                                player.stateTimer = 7;
                                            }
                                            // Clipping the line to the hit point stops it at the
                                            // first enemy it meets.
                                            player.lineEndX =
                                                collisionPoint[0];
                                            player.lineEndY =
                                                collisionPoint[1];
                                            if (enemy2.kind == 12
                                                && enemy2.health <= 0) {
                                                // A kind 12 enemy with no health left also sets
                                                // stateTimer to 8.
                                                player.stateTimer = 8;
                                            }
                                        } else if (player.stateTimer == 8
                                                   && enemy2.kind == 12) {
                                            // For a missed kind 12 at tick 8, value 0 dodges, 1
                                            // switches to stateSpecial, and any other value does
                                            // nothing.
                                            int randomState =
                                                GameUtils
                                                    .randomRange(
                                                        0, 3);
                                            // The random value is 0, 1 or 2, so each outcome has a
                                            // 1 in 3 chance.
                                            if (randomState == 0) {
                                                enemy2
                                                    .setState(GameConstants.stateDodge);
                                            } else if (randomState == 1) {
                                                enemy2
                                                    .setState(GameConstants.stateSpecial);
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (player.state == GameConstants.stateKnockedDown
                                   && levelType == 2
                                   && player.y > 180
                                   && player.stateTimer == 1) {
                            // On level 2, when the player is knocked down below y 180, its first
                            // tick starts a bubble.
                            bubble.reset(4, player.x, player.y - 8);
                        }
                    }
                }
                // Enemy updates stop once the player is dying, so the killer keeps the frame that
                // prepareFrames saved.
                if (player.state != GameConstants.stateDying) {
                    int listIndex = 0;
                    while ((listIndex < actors.size())) {
                        Enemy enemy3 = (Enemy) actors
                            .elementAt(listIndex);
                        enemy3.update();
                        listIndex++;
                    }

                }
                    for (int b = 0; b < bars.length; b++) {
                        // A running bar follows the actor with the same index, if one still
                        // exists.
                        if (bars[b].running && actors.size() > b) {
                            Actor obj1 = (Enemy) actors
                                .elementAt(b);
                            bars[b].setEmitter(obj1.x, obj1.y - 40);
                        }
                    }
                    if (effect != null) {
                        effect.update();
                    }
                    if (meter != null) {
                        meter.update();
                    }
                    for (int b = 0; b < bars.length; b++) {
                        bars[b].update();
                    }
                    // The burst moves against the player's horizontal speed, with the direction
                    // chosen by the sign of spread.
                    if (cannon != null && cannon.active) {
                        cannon.update();
                        if (cannon.spread < 0) {
                            cannon.drift(player.speedX, 0);
                        } else {
                            cannon.drift((-player.speedX), 0);
                        }
                    }
            }
        } else if (state == 1) {
            // In state 1 only the effect keeps running; enemies and input hit tests are frozen.
            if (effect != null) {
                effect.update();
            }
        }
        // player.nextState runs on every update except the stage-transition return.
        player.nextState();
    }

    // draw tile sprite at screen coordinates
    public void drawSprite(Graphics g, int kind, int x, int y) {
        // actorSprites element kind is an array of {imageIndex, dx, dy} parts. Each part is drawn
        // at its offset from (x, y) with anchor 20, the Graphics TOP|LEFT value.
        int[][] parts =
            (int[][]) actorSprites.elementAt(kind);
        for (int i = 0; i < parts.length; i++) {
            g.drawImage(images[parts[i][0]],
                x + parts[i][1], y + parts[i][2], 20);
        }
    }

    /**
     * Returns the scene to state -2 and drops the level's tables, vectors, images and effects.
     * player and the constructor-built animations are kept for the next startLevel.
     */
    public void cleanup() {

        // reset state
        state = -2;

        // free large arrays
        tileGridB = null;
        // The three grids, tileRows and the layout arrays are all set again by startLevel, so a
        // new level must be started before paint or update is called.
        tileGrid = null;
        tileGridC = null;
        pillarImageIds = null;
        pillarX = null;
        pillarKinds = null;
        barKinds = null;
        barX = null;
        barY = null;
        enemyKinds = null;
        enemyX = null;
        enemyY = null;
        spawnTypes = null;
        tileRows = null;

        // clear collections
        GameUtils.clearVector(actors);
        GameUtils.clearVector(pendingActors);
        GameUtils.clearVector(actorFrames);
        GameUtils.clearVector(actorEffects);
        GameUtils.clearVector(actorSprites);
        GameUtils.clearVector(levelEvents);

        // nullify image references
        images = null;
        overFrames = null;
        message = null;
        tileMap = null;

        // release particle effects
        if (effect != null) {
            effect.release();
            effect = null;
        }
        if (meter != null) {
            meter.clear();
            meter = null;
        }
        if (cannon != null) {
            cannon.release();
            cannon = null;
        }

        // release animations
        if (bubble != null) {
            bubble.frames = null;
            bubble = null;
        }
        if (popup != null) {
            popup.frames = null;
            popup = null;
        }

        // clear cached player references
        if (player != null && player.effectPlayer != null) {
            // The three player references are cleared together, and only when effectPlayer is
            // non-null.
            player.effectPlayer = null;
            player.hitFrames = null;
            player.hitFramesMirror = null;
        }
        System.gc();
    }

    // trail of recent player positions; a kind 2 enemy attacks when the player stands still on it
    private void drawCombo(Graphics g) {
        // If the view has not moved, the trail just shifts: the oldest slot is dropped and the
        // player's position is pushed as slot 4.
        if (lastCamX == worldX && lastCamY == worldY) {
            for (int i = 0; i < 4; i++) {
                hitXs[i] = hitXs[i + 1];
                hitYs[i] = hitYs[i + 1];
            }
            hitXs[4] = player.x;
            hitYs[4] = player.y;
        } else {
            for (int j = 0; j < 5; j++) {
                // When the view moves, every slot is first shifted by the offset change so the
                // trail stays on the same world spots. The trail then shifts as in the branch
                // above.
                hitXs[j] += worldX - lastCamX;
                hitYs[j] += worldY - lastCamY;
            }
            for (int k = 0; k < 4; k++) {
                hitXs[k] = hitXs[k + 1];
                hitYs[k] = hitYs[k + 1];
            }
            hitXs[4] = player.x;
            hitYs[4] = player.y;
            lastCamX = worldX;
            lastCamY = worldY;
        }
        // The actor at index l is compared with trail slot l. Actor 0 checks the oldest slot, so
        // it matches when the player has stayed at one position across five calls.
        for (int l = 0; l < actors.size(); l++) {
            Enemy enemy = (Enemy) actors.elementAt(l);
            if (enemy.kind == 2
                && enemy.state == GameConstants.stateStand) {
                if (hitXs[l] == player.x
                    && hitYs[l] == player.y) {
                    enemy.phaseCounter++;
                    // After 10 matching calls the enemy attacks and damages the player, and the
                    // count starts over.
                    if (enemy.phaseCounter >= 10) {
                        enemy.setState(GameConstants.stateAttackOne);
                        player.takeHit(enemy.damage, enemy.state,
                            enemy.lastTarget, dropFrames);
                        enemy.phaseCounter = 0;
                        if (player.state == GameConstants.stateDying) {
                            actors.removeAllElements();
                            actors.addElement(enemy);
                            enemy.prepareFrames();
                            triggerGameOver();
                            return;
                        }
                    }
                    // Frames 9 and 4, recoloured in startLevel, alternate with the parity of
                    // hitFlashTimer. They are drawn 40 pixels above the trail slot.
                    if (hitFlashTimer % 2 == 0) {
                        g.drawImage(enemy.frames[9], hitXs[l],
                            hitYs[l] - 40, 17);
                    } else {
                        g.drawImage(enemy.frames[4], hitXs[l],
                            hitYs[l] - 40, 17);
                    }
                } else {
                    // Any mismatch resets the count, so the ten calls must come in a row.
                    enemy.phaseCounter = 0;
                    g.drawImage(enemy.frames[4], hitXs[l],
                        hitYs[l] - 40, 17);
                }
            }
        }
    }

    /**
     * Moves every world-anchored layer by i pixels; a negative i advances. worldX stays inside
     * [-spawnGapX, -startOffset). A step that would leave that range is undone. player.startSide
     * then records which bound stopped it: dirLeft at the start bound, dirRight at the end bound,
     * and dirNone after a normal scroll. In stage 1 of level 2 (startOffset 0, spawnGapX 352),
     * worldX can run from -1 down to -352.
     */
    public void scrollWorld(int i) {
        // The step is applied first and undone at the end unless the world actually scrolls. The
        // in-range branch returns before that undo.
        worldX += i;
        if (worldX >= -startOffset) {
            player.startSide = GameConstants.dirLeft;
            worldX -= i;
            return;
        }
        if (worldX >= -spawnGapX) {
            // The half step truncates toward zero. For example, a -3 step moves scrollX by only
            // -1.
            scrollX += i / 2;
            cameraOffset += i;
            if (tileMap != null) {
                tileMap.move(i, 0);
            }
            // reach, enemies, popup and effects are world-anchored, so they move by the full step
            // along with worldX.
            player.reach += i;
            if (levelType == 2) {
                bubble.move(i, 0);
                meter.scroll(i / 2);
            } else if (levelType == 1) {
                meter.scroll(i);
            }
            if (cannon != null) {
                cannon.shift(i, 0);
            }
            if (effect != null) {
                effect.move(i, 0);
            }
            if (popup != null) {
                popup.move(i, 0);
            }
            for (int idx = 0; idx < actors.size(); idx++) {
                Enemy enemy = (Enemy) actors.elementAt(idx);
                enemy.x += i;
            }
            player.startSide = GameConstants.dirNone;
            // A positive step moves the view back toward the level start, so each cursor moves
            // down by at most one index, or by one search for the grids.
            if (i > 0) {
                int imageWidth = 0;
                if (levelType == 2) {
                    backScroll += i;
                    // The strip offset wraps to stay below 0. For example, with a 23-pixel image,
                    // -3 + 5 = 2 becomes -(23 - 2) = -21.
                    if (backScroll > 0) {
                        backScroll = -(images[0x18].getWidth() - backScroll);
                    }
                }
                if (levelType == 3) {
                    // A pillar becomes the new first one once its right edge is back on screen.
                    if (pillarX[pillarIndex] + (scrollX / 2) + images[pillarImageIds[pillarIndex]].getWidth() >= 0
                        && pillarIndex > 0) {
                        pillarIndex--;
                    }
                    if (pillarX[pillarIndexB] + (scrollX / 2) >= screenWidth
                        && pillarIndexB > 0) {
                        pillarIndexB--;
                    }
                }
                // Each range end moves back by at most one index per step. This keeps up only
                // while a step is smaller than the gap between neighbouring entries.
                if (enemyX[lastVisibleEnemy] + worldX + images[enemyKinds[lastVisibleEnemy]].getWidth() >= 0
                    && lastVisibleEnemy > 0) {
                    lastVisibleEnemy--;
                }
                if (enemyX[lastEnemy] + worldX >= screenWidth && lastEnemy > 0) {
                    lastEnemy--;
                }
                if (barX[firstVisible] + worldX + images[barKinds[firstVisible]].getWidth() > 0
                    && firstVisible > 0) {
                    firstVisible--;
                }
                if (barX[lastVisibleBar] + worldX >= screenWidth && lastVisibleBar > 0) {
                    lastVisibleBar--;
                }

                for (int j = firstTile; j >= 0; j--) {
                    // Level 2 uses a fixed 80-pixel margin. Other levels use the width of the
                    // image whose index the column holds.
                    int l = 80;
                    if (levelType == 2) {
                        l = 80;
                    } else {
                        l = images[tileGridC[0][j]].getWidth();
                    }
                    if (tileGridC[1][j] <= (-scrollX) - l) {
                        // On level 1, a kind-20 column puts the first drawn column two entries
                        // earlier.
                        if (levelType == 1 && tileGridC[0][j] == 20) {
                            firstTile = j - 2;
                        } else {
                            firstTile = j;
                        }
                        break;
                    }
                }

                // The right end moves back to the last column that starts within the screen.
                for (int k = enemyCursor; k > 0; k--) {
                    if (tileGridC[1][k] <= (-scrollX) + screenWidth) {
                        enemyCursor = k;
                        break;
                    }
                }
                if (levelType != 4) {
                    for (int t = tileCursor; t >= 0; t--) {
                        int width = 80;
                        if (levelType == 2) {
                            width = 80;
                        } else {
                            width = images[tileGrid[0][t]].getWidth();
                        }
                        if (tileGrid[1][t] <= (-worldX) - width) {
                            tileCursor = t;
                            break;
                        }
                    }
                    for (int t = tileEnd; t > 0; t--) {
                        if (tileGrid[1][t] <= (-worldX) + screenWidth) {
                            tileEnd = t;
                            break;
                        }
                    }

                }
                if (levelType != 1) {
                    for (int t = tileCursorB; t >= 0; t--) {
                        imageWidth = images[tileGridB[0][t]].getWidth();
                        if (tileGridB[1][t] <= (-worldX) - imageWidth) {
                            tileCursorB = t;
                            break;
                        }
                    }
                    for (int t = tileEndB; t > 0; t--) {
                        if (tileGridB[1][t] <= (-worldX) + screenWidth) {
                            tileEndB = t;
                            break;
                        }
                    }
                }
            } else {
                if (levelType == 2) {
                    backScroll += i;
                    // Going forward, the strip offset wraps by adding one image width once it
                    // passes minus that width. For example, with 23 pixels, -25 becomes -2.
                    if (backScroll < -images[0x18].getWidth()) {
                        backScroll += images[0x18].getWidth();
                    }
                }

                if (levelType == 3) {
                    if (pillarX[pillarIndex] + (scrollX / 2) + images[pillarImageIds[pillarIndex]].getWidth() <= 0
                        && pillarIndex < pillarX.length - 1) {
                        pillarIndex++;
                    }
                    if (pillarX[pillarIndexB] + (scrollX / 2) < screenWidth
                        && pillarIndexB < pillarX.length - 1) {
                        pillarIndexB++;
                    }

                }
                // A negative step moves each range forward by at most one index, until the first
                // entry's right edge or the last entry's left edge crosses a screen edge.
                if (enemyX[lastVisibleEnemy] + worldX + images[enemyKinds[lastVisibleEnemy]].getWidth() <= 0
                    && lastVisibleEnemy < enemyX.length - 1) {
                    lastVisibleEnemy++;
                }
                if (enemyX[lastEnemy] + worldX < screenWidth && lastEnemy < enemyX.length - 1) {
                    lastEnemy++;
                }
                if (barX[firstVisible] + worldX + images[barKinds[firstVisible]].getWidth() <= 0
                    && firstVisible < barX.length - 1) {
                    firstVisible++;
                }
                if (barX[lastVisibleBar] + worldX < screenWidth && lastVisibleBar < barX.length - 1) {
                    lastVisibleBar++;
                }
                for (int t = firstTile; t < tileGridC[0].length; t++) {
                    int width = 80;
                    if (levelType == 2) {
                        width = 80;
                    } else {
                        width = images[tileGridC[0][t]].getWidth();
                    }
                    // firstTile becomes the first column whose right edge, given the margin, is
                    // still on screen.
                    if (tileGridC[1][t] > (-scrollX) - width) {
                        if (levelType == 1 && tileGridC[0][t] == 20) {
                            firstTile = t - 2;
                        } else {
                            firstTile = t;
                        }
                        break;
                    }
                }
                for (int t = enemyCursor; t < tileGridC[0].length; t++) {
                    if (tileGridC[1][t] > (-scrollX) + screenWidth) {
                        // Going forward, the right end becomes the column just before the first
                        // one past the screen. At startLevel it is the first column past the
                        // screen.
                        enemyCursor = t - 1;
                        break;
                    }
                }
                if (levelType != 4) {
                    for (int t = tileCursor; t < tileGrid[0].length; t++) {
                        int width = 80;
                        if (levelType == 2) {
                            width = 80;
                        } else {
                            width = images[tileGrid[0][t]].getWidth();
                        }
                        if (tileGrid[1][t] > (-worldX) - width) {
                            tileCursor = t;
                            break;
                        }
                    }
                    for (int t = tileEnd; t < tileGrid[0].length; t++) {
                        if (tileGrid[1][t] > (-worldX) + screenWidth) {
                            tileEnd = t - 1;
                            break;
                        }
                    }
                }
                if (levelType != 1) {
                    for (int t = tileCursorB; t < tileGridB[0].length; t++) {
                        int width = images[tileGridB[0][t]].getWidth();
                        if (tileGridB[1][t] > (-worldX) - width) {
                            tileCursorB = t;
                            break;
                        }
                    }
                    for (int t = tileEndB; t < tileGridB[0].length; t++) {
                        if (tileGridB[1][t] > (-worldX) + screenWidth) {
                            tileEndB = t - 1;
                            break;
                        }
                    }
                }
            }
            return;
        }
        // Reaching the end bound with the stage cleared and more stages left starts a transition:
        // tileFlag is set, the stage number goes up and spawnGapX moves to the next stage end.
        // update then scrolls the rest of the way.
        if (currentStage < totalStages && spawnCount >= maxSpawn
                   && actors.size() <= 0) {
            // An airborne player keeps its state; otherwise it is set to stand before nextState
            // advances it.
            if (player.state != GameConstants.stateRising
                && player.state != GameConstants.stateFalling) {
                player.setState(GameConstants.stateStand);
            }
            player.nextState();
            tileFlag = true;
            // frameDelay is set to 50 for the transition. update sets it back to 90 when the
            // transition ends.
            GameCanvas.frameDelay = 50L;
            currentStage++;
            spawnGapX = stageStarts[currentStage - 1];
        } else {
            // An uncleared stage blocks the scroll. startSide records that the end bound stopped
            // it.
            player.startSide = GameConstants.dirRight;
        }
        // Outside the valid range the step is undone, so worldX never passes -spawnGapX.
        worldX -= i;
    }

    /**
     * Fills all five slots with the current position, so drawCombo does not compare against stale
     * positions from an earlier trail.
     */
    public void startSpark() {
        sparkActive = true;
        for (int i = 0; i < 5; i++) {
            hitXs[i] = player.x;
            hitYs[i] = player.y;
        }
    }

    /**
     * Puts the scene into state 1 with the "over" message. Resetting the timer starts its rise in
     * paint, and turning off the trail and boss bar stops drawCombo damage and the boss HUD.
     */
    public void triggerGameOver() {
        gameOver = true;
        state = 1;
        message = GameUtils.loadImage("over");
        hitFlashTimer = 0;
        sparkActive = false;
        bossPhase = false;
        int i;
        // For each level a fixed range of level images is passed through replaceBackground with
        // the same constant, replacing them in place. Level 2 covers index 20 to the end.
        if (levelType == 2) {
            for (i = 20; i < images.length; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
        } else if (levelType == 1) {
            images[18] = GameUtils.replaceBackground(images[18], -1124073472);
            for (i = 1; i < 4; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
            for (i = 10; i < 14; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
        } else if (levelType == 3) {
            for (i = 0; i < 2; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
        } else if (levelType == 4) {
            for (i = 0; i < 5; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
            for (i = 7; i < 10; i++) {
                images[i] = GameUtils.replaceBackground(images[i], -1124073472);
            }
        }
    }

    /**
     * Interpolates each RGB channel linearly from fromColor at top toward toColor, filling
     * full-width bands 2 pixels high. When bottom is not below top, no band is drawn and no
     * division happens.
     */
    public void drawGradient(Graphics g, int fromColor, int toColor, int top, int bottom) {
        int height = bottom - top;
        int fromB = fromColor & 0xff;
        int fromG = fromColor >> 8 & 0xff;
        int fromR = fromColor >> 16 & 0xff;
        int toB = toColor & 0xff;
        int toG = toColor >> 8 & 0xff;
        int toR = toColor >> 16 & 0xff;
        // The colour at each band is from + offset * delta / height, per channel. For example,
        // blue from 0 to 255 over a height of 100 gives 127 at offset 50.
        int dB = toB - fromB;
        int dG = toG - fromG;
        int dR = toR - fromR;
        for (int y = top; y < bottom; y += 2) {
            int offset = y - top;
            g.setColor((fromB + offset * dB / height)
                        + ((fromG + offset * dG / height) << 8)
                        + ((fromR + offset * dR / height) << 16));
            g.fillRect(0, y, screenWidth, 2);
        }
    }

    /**
     * Drops the level images and message reference and asks for garbage collection.
     */
    public void loadThumbnails() {
        images = null;
        message = null;
        System.gc();
    }

    /**
     * Starts a new attempt after a death. The killer is element 0 because the death handling kept
     * it as the only actor; its saved frames are put back, and the list and player are then set up
     * for the current stage.
     */
    public void restart() {
        state = 0;
        spawnCount = 0;
        Enemy enemy = (Enemy) actors.elementAt(0);
        if (enemy.kind < 10) {
            // A regular enemy has one saved part, which goes back to the frame named by its first
            // frame part.
            enemy.frames[enemy.currentFrameParts[0][0]] = enemy.savedImages[0];
        } else {
            for (int i = 0; i < enemy.savedImages.length; i++) {
                // Bosses (kind 10 and above) restore each saved part; dirRight entries go into the
                // mirrored upper half, frames.length / 2 further on.
                if (enemy.lastTarget == GameConstants.dirLeft) {
                    enemy.frames[enemy.currentFrameParts[i][0] - 1] = enemy.savedImages[i];
                } else if (enemy.lastTarget == GameConstants.dirRight) {
                    enemy.frames[enemy.currentFrameParts[i][0] - 1
                                 + enemy.frames.length / 2] = enemy.savedImages[i];
                }
            }
        }
        // Dropping the saved arrays means restart must follow exactly one death with saved frames.
        enemy.savedImages = null;
        enemy.currentFrameParts = null;
        System.gc();
        enemy.state = GameConstants.stateStand;
        // On the final stage the boss returns. A regular killer is replaced by a fresh boss, which
        // enters at x -100 or, on level 4, at world x 2410; a boss killer gets its full health
        // back.
        if (currentStage == totalStages) {
            bossPhase = true;
            if (popup != null) {
                popup.left = 0;
            }
            if (enemy.kind < 10) {
                actors.removeAllElements();
                Image[] frames = null;
                Image[][] effects = null;
                frames = (Image[]) actorFrames.elementAt(2);
                effects = (Image[][]) actorEffects.elementAt(2);
                Actor enemy2 = new Enemy(frames, effects,
                    spawnTypes[2], screenWidth,
                    levelEvents);
                // spawnCount was reset to 0 above, so it ends at 1 once the boss is counted.
                spawnCount++;
                if (levelType == 4) {
                    enemy2.setPosition(worldX + 2410, 240);
                    spawnLimit = 5;
                } else {
                    enemy2.setPosition(-100, 0);
                }
                actors.addElement(enemy2);
            } else {
                enemy.health = enemy.maxHealth;
            }
        } else {
            // Before the final stage all enemies are removed and the stage's spawning starts again
            // from zero.
            actors.removeAllElements();
        }
        gameOver = false;
        player.setup(null);
        player.setPosition(100, 100);
        player.setState(GameConstants.stateFalling);
        player.reach = 100;
        // All hit tests in update skip a flashing player, so a restart begins with the player
        // protected from hits.
        player.flashing = true;
    }
}
