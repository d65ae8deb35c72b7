/*
 * Runs a MIDP game on one canvas whose integer `state` picks the screen: a music on/off choice
 * (111), a title animation (8), a splash (10), a sparks intro (9), the menu (11), a loading bar
 * (-10), a level picture (13), play (12), a closing picture (14), and the confirm screens (5, 6,
 * 7). The constructor loads the startup images and starts a thread that runs run() as the frame
 * loop. Each frame, run() advances the counters and transitions for the current state, repaints,
 * and sleeps out the rest of frameDelay. paint() goes through drawScreen, which also makes some
 * transitions. Key callbacks change `state` and set the static hold flags in GameConstants that
 * the loop reads. GameLoader threads load assets away from the loop, then build or start the
 * GameScene and set `state`.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    /**
     * Used only for quit() and openLink() when leaving the game.
     */
    mainMidlet midlet;
    public boolean active;
    int screenWidth;
    int screenHeight;
    public int difficulty;
    int level;
    /**
     * frameStart and frameEnd bracket one pass of run() so the loop can sleep only for the time
     * the pass did not use.
     */
    long frameStart;
    long frameEnd;
    /**
     * Target frame length in milliseconds. It is 80 from the constructor and 90 once GameLoader
     * finishes the startup load.
     */
    static long frameDelay;
    Image backBuffer;
    /**
     * Created by GameLoader mode 1 during the splash, so it is null until then. Play, pause and
     * level handling all dereference it.
     */
    GameScene world;
    int maxLevel;
    /**
     * Menu object. It is replaced by a new GameMenu each time play returns to the main menu, and
     * it shares its image array with gameImages.
     */
    GameMenu stage;
    /**
     * Five images from "first.c". Slot 0 is drawn on the splash, and slots 1 to 4 feed
     * introAnimation.
     */
    Image[] firstImages;
    Image logo;
    /**
     * Counts frames in state 10 up to 100. It is only used to start the startup GameLoader once.
     */
    int introCounter;
    /**
     * Picture shown on the loading bar and the level screen, or on the closing screen in state 14.
     * It is cleared when leaving those screens.
     */
    Image loadingImage;
    Image handImage;
    /**
     * paused and hidden are both set by hideNotify and both cleared only by the 5/fire key. While
     * paused, run() skips all state logic but still repaints.
     */
    boolean paused;
    boolean hidden;
    /**
     * General frame counter whose meaning depends on `state`. It times the intro, the splash
     * blink, the loading bar and the closing picture, and is reset to 0 on most transitions.
     */
    int timer;
    SparkSystem introAnimation;
    /**
     * Eleven title images. They are dropped after the title animation ends, so only states 111 and
     * 8 may draw them.
     */
    Image[] menuImages;
    Image[] gameImages;
    Image menuButton;
    /**
     * Set when either soft key leaves the music choice screen. The splash in state 10 waits for it
     * before showing the logo and accepting fire.
     */
    boolean startRequested;
    /**
     * Set by fire in the level-select view of the menu and consumed by the next state-11 frame of
     * run(), which starts that level.
     */
    boolean pendingAction;
    /**
     * Checked after every frame's sleep; when true the loop calls midlet.quit() and ends.
     */
    boolean exiting;
    int state;
    /**
     * Frames spent in state 8. It drives the sprite frames in drawMenu and ends the title after 60
     * frames.
     */
    int menuTimer;
    /**
     * First pixel of "/IMGRefer.png" as this device returns it from getRGB.
     */
    public static int referencePixel;
    /**
     * First pixel of a new mutable image of the same size. MIDP fills new mutable images with
     * white, so this is the device's value for white.
     */
    public static int blankPixel;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
    public static boolean soundOn = true;
    public static boolean hintsOn = true;
    public static boolean tutorialOn = true;
    public static boolean fastMode = true;

    /**
     * The screen size is fixed at 240x320 rather than read from the canvas, and play starts at the
     * music choice screen (111). An exception in any load of the inner try skips the rest of that
     * block, but the back buffer and the frame thread are still created.
     */
    public GameCanvas(mainMidlet midLet) {
        this.active = true;
        this.difficulty = 1;
        try {
            this.state = 111;
            this.midlet = midLet;
            this.screenWidth = 240;
            this.screenHeight = 320;
            frameDelay = 80L;
            this.timer = 0;
            this.setFullScreenMode(true);
            try {
                this.menuImages = new Image[11];
                // Fills slots 0 to 9. Index 3 gives "/kaiji/003.png", but index 10 would give
                // "/kaiji/0010.png", so slot 10 is loaded by its own name below.
                for (int index = 0; index < this.menuImages.length - 1; index++) {
                    this.menuImages[index] = Image.createImage(new StringBuffer().append("/kaiji/00").append(index).append(".png").toString());
                }
                this.menuImages[10] = Image.createImage("/kaiji/010.png");
                this.menuButton = Image.createImage("/Menu_13.png");
                // Sample the first pixel of a reference image and of a blank mutable image
                Image image = Image.createImage("/IMGRefer.png");
                int width = image.getWidth();
                int height = image.getHeight();
                int[] pixels = new int[width * height];
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                referencePixel = pixels[0];
                // A new array is used so that blankPixel cannot pick up the reference image's
                // value if getRGB leaves entries unwritten.
                pixels = new int[width * height];
                image = Image.createImage(width, height);
                image.getRGB(pixels, 0, width, 0, 0, width, height);
                blankPixel = pixels[0];
                // The order matters: loadFirstImages builds introAnimation, and the GameMenu must
                // exist before loadGameImages because that method writes stage.images.
                this.loadFirstImages();
                this.stage = new GameMenu(this.screenWidth, this.screenHeight);
                this.loadGameImages();
            } catch (Exception ex) { }
            this.backBuffer = Image.createImage(this.screenWidth, this.screenHeight);
            this.startThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void startThread() {
        new Thread(this).start();
    }

    protected void paint(Graphics graphics) {
        try {
            this.drawScreen(graphics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Frame loop on the canvas thread. Key callbacks and paint() run on the UI thread and read and
     * write the same fields (`state`, `timer`, `world`) without locking.
     */
    public void run() {
        try {
            while (true) {
                this.frameStart = System.currentTimeMillis();
                // While paused, no counters move, but repaint still runs so drawScreen can show
                // the resume prompt.
                if (!this.paused) {
                    switch (this.state) {
                        case 8:
                            // At 80 ms per frame the 60-frame title lasts about 4.8 seconds before
                            // the splash takes over.
                            this.menuTimer++;
                            if (this.menuTimer > 60) {
                                this.state = 10;
                                this.menuImages = null;
                                this.menuTimer = 0;
                                GameUtils.stopMusic();
                                GameUtils.playMusic("1");
                            }
                            break;
                        case 9:
                            // The old value is compared, so timer climbs 0..101 and then wraps to
                            // 0. drawScreen ends the intro long before that, once timer reaches
                            // 20.
                            if (this.timer++ > 100) {
                                this.timer = 0;
                            }
                            // drawScreen drops the intro when it ends, which may fall in this frame.
                            SparkSystem intro = this.introAnimation;
                            if (intro != null) {
                                intro.update();
                            }
                            break;
                        case 10:
                            if (this.timer++ > 100) {
                                this.timer = 0;
                            }
                            if (this.introCounter < 100) {
                                this.introCounter++;
                                // introCounter is 2 on one frame only, so one loader starts.
                                if (this.introCounter == 2) {
                                    new GameLoader(this).start();
                                }
                            }
                            break;
                        case 11:
                            // Starts the level chosen in level select. For example, selectedLevel
                            // 0 loads "mis1" and level 1. `state` must be -10 and `level` set
                            // before GameLoader starts, because the loader picks mode 2 and the
                            // level from them.
                            if (this.pendingAction) {
                                this.pendingAction = false;
                                this.timer = 0;
                                // Menu images are released before the scene is cleaned so that
                                // both can be collected by the System.gc() that follows.
                                this.clearImages();
                                this.world.cleanup();
                                this.state = -10;
                                System.gc();
                                this.level = this.stage.selectedLevel + 1;
                                this.loadingImage = GameUtils.loadImage(new StringBuffer().append("mis").append(this.level).toString());
                                new GameLoader(this).start();
                            }
                            // In menu state 6 this offset steps once per frame through 0..500 and
                            // then restarts at 0.
                            if (this.stage.state == 6) {
                                this.stage.scrollOffset++;
                                if (this.stage.scrollOffset > 500) {
                                    this.stage.scrollOffset = 0;
                                }
                            }
                            break;
                        case 12:
                            // While world.state is 0 the held direction keys steer the player.
                            // Otherwise, confirmPressed and backPressed (set by the soft keys when
                            // world.state is 1) settle the end of the level.
                            if (this.world.state == 0) {
                                this.syncInputState();
                            } else if (GameConstants.confirmPressed) {
                                // After a loss, the same level restarts in place and its
                                // thumbnails and backgrounds are reloaded, with no loading screen.
                                if (this.world.gameOver) {
                                    this.world.restart();
                                    this.world.loadThumbnails();
                                    this.loadBackImages();
                                } else {
                                    this.level++;
                                    // Four levels exist. Winning level 4 makes level 5, which
                                    // shows the "final" picture in state 14 instead of loading a
                                    // level.
                                    if (this.level > 4) {
                                        this.world.cleanup();
                                        this.timer = 0;
                                        this.state = 14;
                                        this.loadingImage = GameUtils.loadImage("final");
                                    } else {
                                        // Saved progress only moves forward. For example, saved 2
                                        // and winning level 2 gives level 3, so 3 is stored.
                                        if (this.stage.records.loadMisNo() < this.level) {
                                            this.stage.records.saveMisNo(this.level);
                                        }
                                        this.world.cleanup();
                                        this.state = -10;
                                        this.loadingImage = GameUtils.loadImage(new StringBuffer().append("mis").append(this.level).toString());
                                        this.timer = 0;
                                        new GameLoader(this).start();
                                    }
                                }
                                GameConstants.confirmPressed = false;
                            } else if (GameConstants.backPressed) {
                                // Leaving a won level through back still unlocks the next one. For
                                // example, level 3 won with saved 3 stores 4, while level 4 stores
                                // nothing because 5 exceeds 4.
                                if (!this.world.gameOver) {
                                    int savedLevel = this.stage.records.loadMisNo();
                                    if (this.level + 1 <= 4 && savedLevel < this.level + 1) {
                                        this.stage.records.saveMisNo(this.level + 1);
                                    }
                                }
                                this.world.cleanup();
                                this.timer = 0;
                                this.stage = new GameMenu(this.screenWidth, this.screenHeight);
                                // gameImages were cleared when the level started, so this reload
                                // hands the new GameMenu its images.
                                this.loadGameImages();
                                this.state = 11;
                                GameConstants.backPressed = false;
                            }
                            this.world.update();
                            break;
                        case 14:
                        case -10:
                            // Counted here and read by drawScreen for the loading bar.
                            this.timer++;
                            break;
                    }
                }
                this.repaint();
                this.frameEnd = System.currentTimeMillis();
                // Pads each frame to frameDelay. For example, 30 ms of work at 80 ms sleeps 50 ms,
                // and a frame over 80 ms does not sleep at all.
                long frameCheck = this.frameEnd - this.frameStart;
                if (frameCheck < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - frameCheck);
                    } catch (InterruptedException ex) {
                    }
                }
                if (this.exiting) {
                    this.midlet.quit();
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by run() once per play frame while world.state is 0. It turns the held left/right
     * flags into a player direction.
     */
    public void syncInputState() {
        try {
            if (this.state == 12) {
                if (GameConstants.leftHeld) {
                    // Direction is changed only when the player is not in stateSix, and in
                    // stateFalling only while homeX is 0. leftHeld takes precedence when both flags
                    // are set.
                    if (this.world.player.state != GameConstants.stateSix && (this.world.player.state != GameConstants.stateFalling || this.world.player.homeX == 0)) {
                        this.world.player.direction = GameConstants.dirLeft;
                    }
                } else if (GameConstants.rightHeld && this.world.player.state != GameConstants.stateSix && (this.world.player.state != GameConstants.stateFalling || this.world.player.homeX == 0)) {
                    this.world.player.direction = GameConstants.dirRight;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Dispatches on the key code first and then on `state`. Codes 48 to 57 are Canvas.KEY_NUM0 to
     * KEY_NUM9, and each negative code shares a branch with a digit key. Any exception, for
     * example from a null world before loading finishes, is printed rather than thrown to the UI
     * thread.
     */
    protected void keyPressed(int keyCode) {
        try {
            switch (keyCode) {
                case -7:
                    // On the music choice screen this soft key turns music off. Both soft keys set
                    // timer to 50 and open the title animation.
                    if (this.state == 111) {
                        GameUtils.musicOn = false;
                        this.stage.soundOff = 1;
                        this.startRequested = true;
                        this.state = 8;
                        this.timer = 50;
                    } else if (this.state == 12) {
                        // During play (world.state not 1) this opens the pause menu.
                        // loadGameImages reloads the menu art, which was cleared when the level
                        // started.
                        if (this.world.state != 1) {
                            this.state = 11;
                            System.gc();
                            this.loadGameImages();
                            this.stage.changeMode(GameMenu.PAUSE_MENU);
                        } else if (this.world.state == 1) {
                            GameConstants.backPressed = true;
                        }
                    } else if (this.state == 11) {
                        // Inside a menu view, this returns to the top-level list.
                        this.stage.state = 0;
                    } else if (this.state == 7) {
                        this.stage.state = 0;
                        this.state = 11;
                    } else if (this.state == 6) {
                        this.stage.state = 0;
                        this.state = 11;
                    } else if (this.state == 5) {
                        // From the state-5 screen this key quits without opening the link, which
                        // the other soft key does.
                        this.stage.init();
                        this.midlet.quit();
                    }
                    return;
                case -6:
                    // Same as the other soft key but with music on. It also starts "sound1" at
                    // once, since the title has no other music until run() switches to "1".
                    if (this.state == 111) {
                        GameUtils.musicOn = true;
                        this.stage.soundOff = 0;
                        this.startRequested = true;
                        this.state = 8;
                        this.timer = 50;
                        GameUtils.playMusic("sound1");
                    } else if (this.state == 12) {
                        if (this.world.state == 1) {
                            GameConstants.confirmPressed = true;
                        }
                    } else if (this.state == 7) {
                        // Confirms leaving to the main menu. It frees the scene and menu images
                        // and builds a fresh GameMenu before showing it.
                        this.world.cleanup();
                        this.clearImages();
                        this.stage = new GameMenu(this.screenWidth, this.screenHeight);
                        this.loadGameImages();
                        this.timer = 0;
                        this.state = 11;
                    } else if (this.state == 6) {
                        this.state = 5;
                    } else if (this.state == 5) {
                        this.stage.init();
                        this.midlet.openLink();
                        this.midlet.quit();
                    }
                    return;
                case -5:
                case 53:
                    int choice;
                    // A resume after hideNotify takes priority over every other use of this key.
                    // Music restarts except on the title and music choice screens, and the player
                    // direction is cleared so movement does not continue from before the pause.
                    if (this.hidden) {
                        this.paused = false;
                        this.hidden = false;
                        if (this.state != 8 && this.state != 111) {
                            GameUtils.playMusic("1");
                        }
                        if (this.state == 12 && this.world != null && this.world.player != null) {
                            this.world.player.direction = 0;
                        }
                    } else if (this.state == 13) {
                        // Dismisses the level picture. Hold flags are cleared because left/right
                        // presses in the menu set them but are never released there.
                        this.loadingImage = null;
                        this.state = 12;
                        GameConstants.leftHeld = false;
                        GameConstants.rightHeld = false;
                    } else if (this.state == 11) {
                        if (this.stage.state == 0) {
                            // enterState reports the chosen entry. 7 asks to confirm exiting
                            // (state 6) from the regular menu, or returning to the main menu
                            // (state 7) from the pause menu.
                            choice = this.stage.enterState();
                            if (choice == 7) {
                                if (this.stage.mode == GameMenu.REGULAR_MENU) {
                                    this.state = 6;
                                } else {
                                    this.state = 7;
                                }
                            } else if (choice == 1 && this.stage.mode == GameMenu.PAUSE_MENU) {
                                // Resume from pause. The menu art is released and the current
                                // level's backgrounds are reloaded into the scene.
                                this.clearImages();
                                this.loadBackImages();
                                GameConstants.leftHeld = false;
                                GameConstants.rightHeld = false;
                                this.state = 12;
                                if (this.world != null && this.world.player != null) {
                                    this.world.player.direction = 0;
                                }
                            } else if (choice == 1) {
                                this.clearImages();
                                this.timer = 0;
                                // New game from level 1. `state` is set to -10 before GameLoader
                                // starts so that the loader runs in level mode.
                                this.state = -10;
                                this.loadingImage = GameUtils.loadImage("mis1");
                                System.gc();
                                this.level = 1;
                                new GameLoader(this).start();
                            } else if (choice == 3) {
                                this.stage.init();
                                this.midlet.openLink();
                                this.midlet.quit();
                            }
                        } else if (this.stage.state == 2) {
                            // A level is queued only when the list has entries. The start itself
                            // happens in run() on the next frame.
                            if (this.stage.levelCount == 0) {
                                this.pendingAction = false;
                            } else {
                                this.pendingAction = true;
                            }
                        }
                    } else if (this.state == 12) {
                        if (this.world.state == 0) {
                            // Records the held direction as the player's target before asking the
                            // player to change state.
                            if (GameConstants.leftHeld) {
                                this.world.player.lastTarget = GameConstants.dirLeft;
                            } else if (GameConstants.rightHeld) {
                                this.world.player.lastTarget = GameConstants.dirRight;
                            }
                            this.world.player.checkStateChange();
                        } else if (this.world.state == -1 && this.world.bonusShown && this.world.hitFlashTimer >= 20 && this.world.hitFlashTimer <= 23) {
                            this.world.player.checkStateChange();
                            this.world.bonusShown = false;
                        }
                    } else if (this.state == 10 && this.startRequested) {
                        // Starts the spark intro over the 208-pixel band below y 56. timer is
                        // reset because drawScreen ends the intro at 20.
                        this.timer = 0;
                        this.state = 9;
                        this.introAnimation.setOrigin(0, 56, this.screenWidth, 208);
                        this.introAnimation.start(20, 0, 4, 0, 2);
                    }
                    return;
                case -4:
                case 54:
                    if (this.state == 11) {
                        // At the top menu level this key moves down the list; inside a sub-view it
                        // acts as right. rightHeld is set in every state, including menus.
                        if (this.stage.state == 0) {
                            this.stage.keyPressed(GameConstants.menuDown);
                        } else {
                            this.stage.keyPressed(GameConstants.dirRight);
                        }
                    }
                    GameConstants.rightHeld = true;
                    return;
                case -3:
                case 52:
                    if (this.state == 11) {
                        if (this.stage.state == 0) {
                            this.stage.keyPressed(GameConstants.menuUp);
                        } else {
                            this.stage.keyPressed(GameConstants.dirLeft);
                        }
                    }
                    GameConstants.leftHeld = true;
                    return;
                case -2:
                case 56:
                    if (this.state == 11) {
                        // With selectedItem 0 and world.state not -2, two downs are sent, so the
                        // cursor skips item 1.
                        if (this.world.state != -2 && this.stage.selectedItem == 0) {
                            this.stage.keyPressed(GameConstants.menuDown);
                        }
                        this.stage.keyPressed(GameConstants.menuDown);
                    }
                    GameConstants.downHeld = true;
                    return;
                case -1:
                case 50:
                    if (this.state == 11) {
                        // The mirror of the down key: with selectedItem 2, two ups skip item 1,
                        // except in menu state 3. During play, up calls resetAnim.
                        if (this.world.state != -2 && this.stage.selectedItem == 2 && this.stage.state != 3) {
                            this.stage.keyPressed(GameConstants.menuUp);
                        }
                        this.stage.keyPressed(GameConstants.menuUp);
                    } else if (this.state == 12 && this.world.state == 0) {
                        this.world.player.resetAnim();
                    }
                    GameConstants.upHeld = true;
                    return;
                case 48:
                    if (this.state == 12) {
                        // During play this key only calls stage.init().
                        this.stage.init();
                    }
                    return;
                case 49:
                    if (this.state == 12) {
                        if (this.world.state == 0) {
                            // Keys 1 and 3 reset the animation and set the direction directly, but
                            // only while world.state is 0.
                            this.world.player.resetAnim();
                            this.world.player.direction = GameConstants.dirLeft;
                        }
                    }
                    return;
                case 51:
                    if (this.state == 12) {
                        if (this.world.state == 0) {
                            this.world.player.resetAnim();
                            this.world.player.direction = GameConstants.dirRight;
                        }
                    }
                    return;
                case 57:
                    if (this.state == 12) {
                        if (this.world.state == 0) {
                            this.world.player.checkFinish();
                        } else if (this.world.state == -1 && this.world.bonusShown && this.world.hitFlashTimer == 34) {
                            this.world.player.checkFinish();
                            this.world.bonusShown = false;
                            GameConstants.leftHeld = false;
                            GameConstants.rightHeld = false;
                            this.world.player.direction = GameConstants.dirNone;
                        }
                    }
                    return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void keyReleased(int keyCode) {
        try {
            switch (keyCode) {
                case -4:
                case 54:
                    // Releases only touch the player outside the menu, intro, splash and music
                    // choice states. That is why direction presses in those states leave their
                    // hold flags set.
                    if (this.state != 11 && this.state != 9 && this.state != 10 && this.state != 111) {
                        GameConstants.rightHeld = false;
                        this.world.player.direction = GameConstants.dirNone;
                    }
                    break;
                case -3:
                case 52:
                    if (this.state != 11 && this.state != 9 && this.state != 10 && this.state != 111) {
                        GameConstants.leftHeld = false;
                        this.world.player.direction = GameConstants.dirNone;
                    }
                    break;
                case -2:
                case 56:
                    GameConstants.downHeld = false;
                    break;
                case -1:
                case 50:
                    GameConstants.upHeld = false;
                    break;
                case 57:
                    GameConstants.specialHeld = false;
                    break;
            }
        } catch (Exception ex) {
            // Prints `state` with the trace, since a null world or player in a state outside the
            // exclusions is the likely source here.
            System.out.println(new StringBuffer().append("currentTotalState=").append(this.state).toString());
            ex.printStackTrace();
        }
    }

    public void restart() {
        this.onRestart();
    }

    public void onRestart() {
    }

    /**
     * MIDP calls this when the canvas leaves the screen. showNotify does nothing, so the game
     * stays paused behind the resume prompt until 5/fire.
     */
    protected void hideNotify() {
        this.hidden = true;
        GameUtils.stopMusic();
        this.paused = true;
    }

    /**
     * Title animation of three sprites at -53, -1 and +51 pixels from centre, whose frames depend
     * on menuTimer. Before frame 11 they show fixed frames 6, 1 and 2. Then the right sprite
     * cycles 3, 4, 5, the middle follows one step ahead from frame 14, and the left does the same
     * from frame 16. They settle on 6, 7 and 8 at frames 33, 41 and 46.
     */
    public void drawMenu(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(0, 0, this.screenWidth + 1, this.screenHeight + 1);
        g.drawImage(this.menuImages[0], this.screenWidth >> 1, this.screenHeight >> 1, 3);
        int rightFrame = 2;
        int middleFrame = 1;
        int leftFrame = 6;
        int rightOffset = 0;
        int middleOffset = 0;
        int leftOffset = 0;
        if (this.menuTimer > 10) {
            // For example, menuTimer 16 gives 16 % 3 + 3 = 4 for the right sprite, so the middle
            // is 5 and the left wraps to 3.
            rightFrame = (this.menuTimer % 3) + 3;
        }
        if (this.menuTimer > 13) {
            if (rightFrame == 5) {
                middleFrame = 3;
            } else {
                middleFrame = rightFrame + 1;
            }
        }
        if (this.menuTimer > 15) {
            if (middleFrame == 5) {
                leftFrame = 3;
            } else {
                leftFrame = middleFrame + 1;
            }
        }
        if (this.menuTimer > 32) {
            middleFrame = 6;
        }
        if (this.menuTimer > 40) {
            rightFrame = 7;
        }
        if (this.menuTimer > 45) {
            leftFrame = 8;
        }
        g.drawImage(this.menuImages[leftFrame], (this.screenWidth >> 1) - 53, (this.screenHeight >> 1) + leftOffset, 3);
        g.drawImage(this.menuImages[middleFrame], (this.screenWidth >> 1) - 1, (this.screenHeight >> 1) + middleOffset, 3);
        g.drawImage(this.menuImages[rightFrame], (this.screenWidth >> 1) + 51, (this.screenHeight >> 1) + rightOffset, 3);
    }

    protected void showNotify() {
    }

    /**
     * Draws the current `state`. It also makes the transitions out of the intro (9) and the
     * closing picture (14), so those happen on the UI thread, which is why run() copies
     * introAnimation before using it. Anchor values are Graphics flags: 3 centre, 17 top-centre,
     * 20 top-left, 33 bottom-centre, 36 bottom-left, 40 bottom-right.
     */
    private void drawScreen(Graphics g) {
        try {
            if (this.hidden) {
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                g.setColor(255, 255, 255);
                g.drawString("按5键继续游戏", this.screenWidth / 2, this.screenHeight / 2, 17);
            } else {
                int barEnd;
                switch (this.state) {
                    case -10:
                        // The loading picture is drawn for the first 10 ticks only, after which
                        // just the text and bar are redrawn.
                        if (this.timer < 10) {
                            g.setColor(0, 0, 0);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(this.loadingImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        }
                        g.setColor(255, 255, 255);
                        g.drawString("读取中", 20, 196, 20);
                        // The bar grows 2 pixels per frame from x 20. At timer 91 it would end at
                        // 202, past the 200 limit, so the decrement here cancels run()'s increment
                        // and the bar holds at about 200 until loading finishes.
                        barEnd = 20 + (this.timer * 2);
                        if (barEnd > this.screenWidth - 40) {
                            this.timer--;
                        }
                        g.setColor(80, 0, 0);
                        g.drawLine(20, 215, barEnd, 215);
                        g.drawLine(20, 217, barEnd, 217);
                        g.setColor(255, 0, 0);
                        g.drawLine(19, 216, barEnd + 1, 216);
                        break;
                    case 5:
                        // Loaded on first display. If loading fails it stays null and is tried
                        // again on each repaint.
                        if (this.handImage == null) {
                            try {
                                this.handImage = Image.createImage("/shou.png");
                            } catch (Exception ex) {
                            }
                        }
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawImage(this.handImage, 0, 0, 0);
                        g.drawString("更多精彩游戏", this.screenWidth / 2, (this.screenHeight / 2) - 30, 17);
                        g.drawString("尽在游戏频道", this.screenWidth / 2, this.screenHeight / 2, 17);
                        g.drawString("m.gamechannel.example", this.screenWidth / 2, (this.screenHeight / 2) + 30, 17);
                        // Soft-key labels sit in the bottom corners to match the two soft-key
                        // branches in keyPressed.
                        g.drawString("确认", 0, this.screenHeight, 36);
                        g.drawString("退出", this.screenWidth, this.screenHeight, 40);
                        break;
                    case 6:
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawString("确认退出", this.screenWidth / 2, this.screenHeight / 2, 17);
                        g.drawString("是", 0, this.screenHeight, 36);
                        g.drawString("否", this.screenWidth, this.screenHeight, 40);
                        break;
                    case 7:
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(255, 255, 255);
                        g.drawString("确认返回主菜单？", this.screenWidth / 2, this.screenHeight / 2, 17);
                        g.drawString("是", 0, this.screenHeight, 36);
                        g.drawString("否", this.screenWidth, this.screenHeight, 40);
                        break;
                    case 8:
                        this.drawMenu(g);
                        break;
                    case 9:
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.gameImages[1], 0, 0, 0);
                        g.drawImage(this.logo, this.screenWidth / 2, (this.screenHeight / 2) + 30, 17);
                        // The intro runs for 20 frames from when fire reset timer. Then this paint
                        // itself switches to the menu and drops the intro and title images so they
                        // can be collected.
                        if (this.timer < 20) {
                            this.introAnimation.paint(g);
                        } else {
                            this.state = 11;
                            this.stage.state = 0;
                            this.introAnimation.release();
                            this.introAnimation = null;
                            this.firstImages = null;
                            this.menuImages = null;
                            this.menuButton = null;
                        }
                        break;
                    case 10:
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        // State 10 is entered with timer 50 from the title screen, so the logo
                        // shows at once. The menu button is hidden on every sixth value to blink.
                        if (this.timer <= 40 || !this.startRequested) {
                            g.setColor(255, 255, 255);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        } else {
                            g.setColor(0);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.drawImage(this.gameImages[1], 0, 0, 0);
                            g.drawImage(this.logo, this.screenWidth / 2, (this.screenHeight / 2) + 30, 17);
                            g.drawImage(this.firstImages[0], 0, -10, 20);
                            if (this.timer % 6 != 0) {
                                g.drawImage(this.menuButton, (this.screenWidth / 2) - (this.menuButton.getWidth() / 2), this.screenHeight - 50, 20);
                            }
                            // Clamping from 61 back to 54 keeps the blink looping between 54 and
                            // 60, below run()'s wrap at 100.
                            if (this.timer > 60) {
                                this.timer = 54;
                            }
                        }
                        break;
                    case 11:
                        g.drawImage(this.gameImages[1], 0, 0, 0);
                        g.drawImage(this.logo, this.screenWidth / 2, (this.screenHeight / 2) + 30, 17);
                        this.stage.paint(g);
                        break;
                    case 12:
                        this.world.paint(g);
                        break;
                    case 13:
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.loadingImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        // Red (0xFF0000) prompt anchored to the bottom centre of the level
                        // picture.
                        g.setColor(16711680);
                        g.drawString("按5键继续游戏", this.screenWidth / 2, this.screenHeight - 3, 33);
                        break;
                    case 14:
                        g.setColor(0, 0, 0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.loadingImage, this.screenWidth / 2, this.screenHeight / 2, 3);
                        // run() counts timer here. After 51 frames this paint builds a fresh menu
                        // and returns to state 11.
                        if (this.timer > 50) {
                            this.timer = 0;
                            this.stage = new GameMenu(this.screenWidth, this.screenHeight);
                            this.loadingImage = null;
                            this.loadGameImages();
                            this.state = 11;
                        }
                        break;
                    case 111:
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                        // The background and logo are clipped to the upper half of the screen; the
                        // two title images below are drawn with the full clip.
                        g.setClip(0, 0, this.screenWidth, this.screenHeight / 2);
                        g.setColor(16711680);
                        g.drawImage(this.gameImages[1], 0, 0, 0);
                        g.drawImage(this.logo, this.screenWidth / 2, (this.screenHeight / 2) - 60, 17);
                        g.setClip(0, 0, this.screenWidth, this.screenHeight);
                        g.drawImage(this.menuImages[6], this.screenWidth / 2, (this.screenHeight / 2) + 20, 17);
                        g.drawImage(this.menuImages[10], this.screenWidth / 2, this.screenHeight - 60, 17);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Drops both references to the shared menu array so it can be collected. The next
     * loadGameImages then loads it again.
     */
    public void clearImages() {
        this.stage.images = null;
        this.gameImages = null;
        System.gc();
    }

    /**
     * Does nothing when gameImages is already set. In that case stage.images is not reassigned, so
     * a new GameMenu only gets images if clearImages ran first. Slot 1 from "menu.c" is replaced
     * by "/shouping.png", which every screen uses as its background.
     */
    public void loadGameImages() {
        if (this.gameImages != null) {
            return;
        }
        ResourceLoader il = new ResourceLoader();
        Image[] tmpImages = new Image[11];
        this.gameImages = tmpImages;
        il.loadImages(tmpImages, "menu.c", 0, tmpImages.length);
        try {
            this.logo = Image.createImage("/gameName.png");
            this.gameImages[1] = Image.createImage("/shouping.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.stage.images = this.gameImages;
    }

    /**
     * Does nothing once firstImages exists. Otherwise it loads five images and gives slots 1 to 4
     * to a new SparkSystem for the intro.
     */
    public void loadFirstImages() {
        if (this.firstImages != null) {
            return;
        }
        ResourceLoader il = new ResourceLoader();
        Image[] tmpImages = new Image[5];
        this.firstImages = tmpImages;
        il.loadImages(tmpImages, "first.c", 0, tmpImages.length);
        Image[] tmpImages2 = new Image[4];
        tmpImages2[0] = this.firstImages[1];
        tmpImages2[1] = this.firstImages[2];
        tmpImages2[2] = this.firstImages[3];
        tmpImages2[3] = this.firstImages[4];
        this.introAnimation = new SparkSystem(50, tmpImages2);
    }

    /**
     * Loads the current level's backgrounds from "back<level>.c", for example "back2.c" for level
     * 2, and replaces world.images. Level 2 also recolours slot 27 through setRgbKeepAlpha.
     */
    public void loadBackImages() {
        ResourceLoader il = new ResourceLoader();
        Image[] tmpImages = new Image[GameConstants.backgroundCount];
        il.loadImages(tmpImages, new StringBuffer().append("back").append(this.level).append(".c").toString(), 0, tmpImages.length);
        if (this.level == 2) {
            tmpImages[27] = GameUtils.setRgbKeepAlpha(tmpImages[27], 1862270976);
        }
        this.world.images = tmpImages;
    }

    /**
     * Worker thread that picks its job from owner.state when it starts: state 10 loads the startup
     * assets, and state -10 loads owner.level. It polls the ImageLoader every 50 ms and then
     * installs the results.
     */
    static class GameLoader extends Thread {
        private final GameCanvas owner;

        GameLoader(GameCanvas canvas) {
            this.owner = canvas;
        }

        public void run() {
            try {
                ImageLoader loader = new ImageLoader();
                if (this.owner.state == 10) {
                    loader.setMode(1);
                    loader.start();
                } else if (this.owner.state == -10) {
                    loader.startLoading(this.owner.level);
                    loader.setMode(2);
                    // loadedMain tells the loader whether player images already exist; they are
                    // needed only before the first level builds the player.
                    if (this.owner.world.player == null) {
                        loader.loadedMain = false;
                    } else {
                        loader.loadedMain = true;
                    }
                    loader.start();
                }
                while (!loader.finished) {
                    try {
                        Thread.sleep(50);
                    } catch (Exception ex) {
                    }
                }
                switch (loader.mode) {
                    case 1:
                        this.owner.loadFirstImages();
                        this.owner.loadGameImages();
                        // Carries the music choice into GameUtils, since the first soft key's
                        // choice could be overridden elsewhere while loading.
                        if (this.owner.stage.soundOff == 0) {
                            GameUtils.musicOn = true;
                        } else {
                            GameUtils.musicOn = false;
                        }
                        // Builds the scene during the splash, so `world` exists before the menu or
                        // any level needs it.
                        this.owner.world = new GameScene(this.owner.screenWidth, this.owner.screenHeight, loader.bloodImages, loader.interfaceImages);
                        GameCanvas.frameDelay = 90L;
                        break;
                    case 2:
                        // Player images are handed over only the first time, while no player
                        // exists yet.
                        if (this.owner.world.player == null) {
                            this.owner.world.loadImages(loader.maleImages);
                        }
                        this.owner.world.startLevel(loader.config.data, loader.backImages, loader.frameCounts, loader.animationSets, loader.runwaterImages, loader.otherImages);
                        this.owner.timer = 0;
                        // The level picture with its "press 5" prompt replaces the loading bar;
                        // the fire key then starts play.
                        this.owner.state = 13;
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
