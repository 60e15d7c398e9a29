/*
 * Runs the level flow as a state machine stepped by isRunning and drawn by paint: 6 blinks a
 * loading text until update has loaded the resources, 1 builds the level, 4 shows the level number
 * for 30 ticks, 2 plays, 3 pauses and 5 counts 30 ticks before reporting the end. Key callbacks
 * set bits in inputFlags, and each playing tick copies them into static fields with press and
 * release edges that other classes read through static getters. A playing tick moves the camera
 * after the player or a bullet chosen through setTarget, composes backdrop, tiles, sprites and a
 * 32×32 minimap into offscreen bitmaps, resolves bullet pickups and hits, and checks the
 * LevelProgress points for game over or a level advance. reset drops the resources afterwards.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Game screen running the level loading, update loop and rendering.
 */
public final class GameScreen2 extends GaugeThread {

    /** Minimap positions of the tiles of type 5 or 6, stored in (x, y) pairs. */
    private int[] pickupCoords;

    /** The number of entries stored in {@link #pickupCoords}. */
    private int pickupCount;

    /** Bitmask of the currently held input keys (1, 2 and 4). */
    private int inputFlags;

    /** Snapshot of the input bitmask taken at the start of the current tick. */
    private static int keyState;
    /**
     * True only on the tick the action key (bit 1) goes from released to held.
     */
    private static boolean actionPressed;
    /**
     * True only on the tick the left key (bit 4) is first held; leftHeld tracks whether it stays held.
     */
    private static boolean leftPressed;
    /**
     * True only on the tick the right key (bit 2) is first held; rightHeld tracks whether it stays held.
     */
    private static boolean rightPressed;
    /**
     * Whether the action key (bit 1) is held.
     */
    private static boolean actionHeld;
    /**
     * leftHeld and rightHeld keep the previous tick's key state, so the pressed flags fire only on
     * the first held tick.
     */
    private static boolean leftHeld;
    private static boolean rightHeld;
    /**
     * True only on the tick the action key is let go after being held.
     */
    private static boolean actionReleased;

    /** The level flow state machine. */
    private int state;
    /**
     * State restored when a pause ends.
     */
    private int previousState;
    /**
     * Current level, 1 to 4 once set; indexes levelMaps, enemyStarts and spawnOffsets as level -
     * 1. It stays 0 until update sets it.
     */
    private int level;

    /** The viewport size. */
    private int viewWidth;
    private int viewHeight;

    /** The current scroll position in the larger scrolling world. */
    private int scrollX;
    private int scrollY;

    /** The scroll position of the previous tick. */
    private int prevScrollX;
    private int prevScrollY;

    /** Countdown used by the level intro and game over states. */
    private int stateTimer;

    /** The number of ticks left before the camera stops following the target. */
    private int pauseTimer;

    /**
     * Index in bullets of the bullet the camera follows, or -1 to follow the player.
     */
    private int targetIndex;

    /** The x positions of the minimap and of the charge bar in the HUD. */
    private int hudX;
    private int chargeBarX;
    /**
     * Index of the last bullet found in state 0, 1 or 2 during the current tick, or -1 when none.
     */
    private int offBulletIndex;
    private int waitingBulletIndex;
    private int fallingBulletIndex;

    /** The current score. */
    private int score;

    /**
     * Set by the game over countdown or the quit key; once true, isRunning returns false.
     */
    private boolean gameOver;
    /**
     * True while the eased camera still moved more than 2 pixels this tick, keeping isTargetActive
     * true.
     */
    private boolean targetVisible;

    private Painter mapLayer;
    /**
     * Draws into backgroundImage, the offscreen play field that paint copies to the screen.
     */
    private Painter screenLayer;
    private Bitmap backgroundImage;
    private Bitmap tileImage;
    /** The minimap image, drawn through {@link #mapLayer}. */
    private Bitmap minimapImage;
    private Bitmap ballIcons;
    private Bitmap backdropImage;
    private Object pickupSound;
    private Object throwSound;
    private Object levelSound;
    /**
     * Map of the current level, read as row * 6 + column.
     */
    private byte[] levelMap;
    private byte[][] levelMaps;
    private Enemy[] enemies;
    private Bullet[] bullets;
    private Player player;

    /**
     * The pixel font used to display text.
     */
    private HudFont hudText;

    /**
     * Per level (index level - 1), the pair of value pairs handed to every bullet's reset.
     */
    private int[][][] spawnOffsets = new int[][][] {
        {
            { 38912, 63488},
            { 55296, 63488}
        },
        {
            { 22784, 63488},
            { 71680, 63488}
        },
        {
            { 22784, 63488},
            { 71680, 63488}
        },
        {
            { 22784, 63488},
            { 71680, 63488}
        }};

    /**
     * Per level, six enemy start positions in world pixels, handed to Enemy.spawn.
     */
    private int[][][] enemyStarts = new int[][][] {
        {
            { 80, 16},
            { 300, 16},
            { 180, 80},
            { 270, 208},
            { 12, 144},
            { 80, 208}
        },
        {
            { 180, 80},
            { 134, 208},
            { 336, 144},
            { 16, 144},
            { 74, 32},
            { 276, 32}
        },
        {
            { 174, 96},
            { 176, 192},
            { 33, 16},
            { 300, 16},
            { 342, 144},
            { 20, 208}
        },
        {
            { 176, 48},
            { 226, 112},
            { 132, 192},
            { 10, 144},
            { 340, 80},
            { 16, 16}
        }};

    /**
     * Counts painted loading frames to blink the loading text.
     */
    private int loadingFrame;

    public GameScreen2(LevelProgress progress) {
        super(progress);
        // Loading screen until update finishes.
        state = 6;
        hudText = new HudFont();
    }

    /**
     * Loads the resources and prepares the first level.
     */
    public final void update() {
        // Room for two values per cell of a 120-cell map.
        pickupCoords = new int[240];

        LevelProgress progress;
        boolean[] finished = (progress = this.getProgress()).getFinished();
        // Base points, then one call per finished level with (i + 1) * 25 << 8, giving 6400,
        // 12800, 19200 and 25600; the first three equal the pickLevel thresholds, so the start
        // level follows the finished levels.
        progress.resetAndAdd(2560);

        for (int i = 0; i < 4; i++) {
            if (finished[i]) {
                progress.resetAndAdd((i - 0 + 1) * 25 << 8);
            }
        }

        viewWidth = progress.getWidth();
        viewHeight = progress.getHeight();
        // The 32-pixel minimap ends one pixel before the right edge; the 7-pixel gauge sits 3
        // pixels left of it. With viewWidth 176: hudX 143, chargeBarX 133.
        hudX = viewWidth - 32 - 1;
        chargeBarX = hudX - 7 - 3;
        // level is still 0 here, so pickLevel accepts any threshold reached.
        level = this.pickLevel(progress.getPoints());
        player = new Player(this, 184, 273);
        player.loadImages();
        // Centres the player in the view less the 16-pixel and frame-width margins; scrollY shows
        // the bottom of the 320-pixel world above the 8 rows backgroundImage leaves out.
        scrollX = player.getX() - (viewWidth - 16 - Player.frameWidth >> 1);
        scrollY = 320 - (viewHeight - 8);
        // Positions are divided by 12 and 10 for the minimap, so the 384×320 world fits 32×32.
        minimapImage = Bitmap.createBlank(32, 32);
        mapLayer = minimapImage.getPainter();
        backgroundImage = Bitmap.createBlank(viewWidth, viewHeight - 8);
        screenLayer = backgroundImage.getPainter();
        levelMaps = new byte[4][120];

        // Entries 5 to 8 are the four level maps; each slot is nulled once taken, and the array
        // itself at the end.
        Object[] resources = ResourceUtil.loadObjects("/0.bin",
                new String[] {
                    "10.png", "1a.png", "15.png", "17.png", "1b.png", "11.map", "12.map", "13.map", "14.map", "09.ott", "0a.ott", "04.ott"
                });

        levelMaps[0] = (byte[]) resources[5];
        levelMaps[1] = (byte[]) resources[6];
        levelMaps[2] = (byte[]) resources[7];
        levelMaps[3] = (byte[]) resources[8];
        resources[8] = null;
        resources[7] = null;
        resources[6] = null;
        resources[5] = null;
        tileImage = (Bitmap) resources[0];
        backdropImage = (Bitmap) resources[1];
        resources[1] = null;
        resources[0] = null;
        pickupSound = resources[9];
        throwSound = resources[10];
        levelSound = resources[11];
        resources[11] = null;
        resources[10] = null;
        resources[9] = null;

        enemies = new Enemy[6];

        for (int i = 0; i < 6; i++) {
            // All six enemies share one sprite sheet.
            enemies[i] = new Enemy(viewWidth, viewHeight, progress, (Bitmap) resources[2]);
        }

        resources[2] = null;
        bullets = new Bullet[5];

        for (int i = 0; i < 5; i++) {
            bullets[i] = new Bullet(this, progress, (Bitmap) resources[3]);
        }

        resources[3] = null;
        ballIcons = (Bitmap) resources[4];
        resources[4] = null;
        resources = null;
        score = 0;
        // Level setup runs on the next isRunning call.
        state = 1;
    }

    /**
     * Releases the references to resources.
     */
    public final void reset() {
        backgroundImage = null;
        tileImage = null;
        minimapImage = null;
        ballIcons = null;
        backdropImage = null;
        mapLayer = null;
        screenLayer = null;
        levelMap = null;
        // Enemies and bullets release their own images before the arrays are dropped.
        byte i = 0;
        for (; i < 6; ++i) {
            enemies[i].releaseImage();
        }

        enemies = null;

        for (i = 0; i < 5; ++i) {
            bullets[i].release();
        }

        bullets = null;
        player.releaseImages();
        player = null;
        pickupSound = null;
        throwSound = null;
        levelSound = null;
        hudText = null;
        levelMaps = null;
    }

    public int getHeight() {
        return viewHeight;
    }

    public int getWidth() {
        return viewWidth;
    }

    /**
     * Determines the level based on the points provided.
     * 
     * @param score
     *            The score provided.
     * @return The level reached with these points, or 1.
     */
    private final int pickLevel(int score) {
        // Only a level above the current one is returned; otherwise the method falls through to 1,
        // which the caller's greater-than test treats as no change. Example: level 2 with 13000
        // points gives 3, level 3 with 13000 points gives 1.
        if (level < 4 && score >= 19200) {
            return 4;
        }

        else if (level < 3 && score >= 12800) {
            return 3;
        }

        else if (level < 2 && score >= 6400) {
            return 2;
        }

        return 1;
    }

    /**
     * Runs the game step.
     * 
     * @return {@code true} if the game is still running; {@code false} if the game should terminate.
     */
    public final boolean isRunning() {
        LevelProgress progress = getProgress();

        // The platform pause flag moves any state to 3, remembering the state that onKeyDown
        // restores.
        if (state != 3 && progress.isPaused()) {
            previousState = state;
            state = 3;
        }

        switch (state) {
            case 1:

                // If a setup step throws before state becomes 4, the exception is discarded and
                // state stays 1, so setup runs again next tick.
                try {
                    stateTimer = 30;
                    targetIndex = -1;
                    targetVisible = false;
                    pauseTimer = 0;
                    mapLayer.setColor(0);
                    mapLayer.fillRect(0, 0, 32, 32);
                    levelMap = levelMaps[level - 1];
                    screenLayer.setColor(44799);
                    screenLayer.fillRect(0, 0, viewWidth, viewHeight - 8);
                    // The arguments 6, 20, 64 and 16 match the six-column map of 64×16-pixel cells
                    // that Enemy indexes; 6 × 64 and 20 × 16 give the 384×320 world the camera
                    // clamps to.
                    TileLayer.drawTiles(screenLayer, 0, 0, viewWidth, viewHeight - 8, scrollX, scrollY, this.levelMap, 6, 20, tileImage, 64, 16);
                    pickupCount = 0;

                    int tileIndex = 0;

                    // Collects minimap bars for cells of type 5 or 6, scaling cell corners by 1/12
                    // and 1/10: column 2, row 5 gives (128 / 12, 80 / 10) = (10, 8).
                    for (int y = 0; y < 19; ++y) {
                        for (int x = 0; x < 6; ++x, ++tileIndex) {
                            if (levelMap[tileIndex] == 5 || levelMap[tileIndex] == 6) {
                                pickupCoords[pickupCount << 1] = x * 64 / 12;
                                pickupCoords[1 + (pickupCount << 1)] = y * 16 / 10;
                                ++pickupCount;
                            }
                        }
                    }

                    // Player and camera return to the level start on every setup.
                    player.setState(0);
                    player.setPosition(184, 273);
                    scrollX = player.getX() - (viewWidth - 16 - Player.frameWidth >> 1);
                    scrollY = 320 - (viewHeight - 8);

                    for (int i = 0; i < 6; ++i) {
                        // level is passed as the enemy difficulty, which sets the range of its
                        // alert countdown.
                        enemies[i].spawn(enemyStarts[level - 1][i][0], enemyStarts[level - 1][i][1], levelMap, level);
                    }

                    for (int i = 0; i < 5; ++i) {
                        bullets[i].reset(spawnOffsets[level - 1], levelMap, level);
                    }

                    state = 4;
                    ResourceUtil.playSound(levelSound, 1);
                } catch (Exception e) {
                }

                break;

            case 2:
                // Edge detection: each pressed flag is true only when the key is held now but was
                // not on the previous tick.
                keyState = inputFlags;
                actionReleased = false;
                int keyCode;

                if ((keyState & 0x1) == 1) {
                    actionPressed = !actionHeld;
                    actionHeld = true;
                } else {
                    if (actionHeld) {
                        actionReleased = true;
                    }

                    actionPressed = false;
                    actionHeld = false;
                }

                if ((keyState & 0x4) == 4) {
                    leftPressed = !leftHeld;
                    leftHeld = true;
                } else {
                    leftPressed = false;
                    leftHeld = false;
                }

                if ((keyState & 0x2) == 2) {
                    rightPressed = !rightHeld;
                    rightHeld = true;
                } else {
                    rightPressed = false;
                    rightHeld = false;
                }

                // The player reads the input flags set above, so it must update after them.
                player.updateState();
                prevScrollX = scrollX;
                prevScrollY = scrollY;

                // Following a bullet: while pauseTimer runs the camera holds still and returns to
                // the player at zero; otherwise the bullet is centred, and leaving the 384-pixel
                // width turns it off and ends the follow.
                if (targetIndex != -1) {
                    if (pauseTimer > 0) {
                        if (--pauseTimer == 0) {
                            targetIndex = -1;
                        }
                    } else {
                        int bulletX;

                        if ((bulletX = bullets[targetIndex].getX()) + 16 < 0 || bulletX > 384) {
                            bullets[targetIndex].setState(0);
                            targetIndex = -1;
                        } else {
                            // Clamped to the world like the player camera below.
                            scrollX = bulletX - (viewWidth - 16 >> 1);

                            if (scrollX < 0) {
                                scrollX = 0;
                            }

                            if (scrollX > 384 - viewWidth) {
                                scrollX = 384 - viewWidth;
                            }

                            scrollY = bullets[targetIndex].getY() - (viewHeight - 16 >> 1);

                            if (scrollY < 0) {
                                scrollY = 0;
                            }

                            if (scrollY > 320 - (viewHeight - 8)) {
                                scrollY = 320 - (viewHeight - 8);
                            }
                        }
                    }
                } else {
                    scrollX = player.getX() - (viewWidth - 16 - Player.frameWidth >> 1);

                    if (scrollX < 0) {
                        scrollX = 0;
                    }

                    if (scrollX > 384 - viewWidth) {
                        scrollX = 384 - viewWidth;
                    }

                    scrollY = 320 - (viewHeight - 8);

                    // Each axis is clamped first, then eased: a jump above 2 pixels covers half
                    // the distance; previous 100 and target 120 give 120 + (-20 >> 1) = 110.
                    if (Math.abs(prevScrollX - scrollX) > 2) {
                        scrollX += prevScrollX - scrollX >> 1;
                    }

                    if (Math.abs(prevScrollY - scrollY) > 2) {
                        scrollY += prevScrollY - scrollY >> 1;
                    }

                    if (Math.abs(prevScrollX - scrollX) > 2 || Math.abs(prevScrollY - scrollY) > 2) {
                        targetVisible = true;
                    } else {
                        targetVisible = false;
                    }
                }

                screenLayer.setClip(0, 0, viewWidth, viewHeight);
                screenLayer.setColor(44799);
                screenLayer.fillRect(0, 0, viewWidth, viewHeight - 8);

                // Backdrop offsets scale by 256/384 and 256/320 for parallax, so scrollX 192
                // shifts it 128 pixels.
                int fillX = scrollX * 256 / 384;
                int fillY = scrollY * 256 / 320;
                screenLayer.setClip(0, 0, viewWidth, viewHeight - 8);
                screenLayer.drawImage(backdropImage, 20 - fillX, 20 - fillY);
                screenLayer.drawImage(backdropImage, 160 - fillX, 80 - fillY);
                screenLayer.drawImage(backdropImage, 40 - fillX, 180 - fillY);
                screenLayer.drawImage(backdropImage, 210 - fillX, 170 - fillY);
                // Draw order sets layering: backdrop, tiles, player, then enemies and bullets on
                // top.
                TileLayer.drawTiles(screenLayer, 0, 0, viewWidth, viewHeight - 8, scrollX, scrollY, this.levelMap, 6, 20, tileImage, 64, 16);
                player.draw(screenLayer, scrollX, scrollY);
                // Minimap: background, cell bars, a bottom strip at row 30, then enemy dots (red
                // when alerted, green otherwise) and a white player dot.
                mapLayer.setColor(20608);
                mapLayer.fillRect(0, 0, 32, 32);
                mapLayer.setColor(15597823);

                for (keyCode = 0; keyCode < pickupCount; ++keyCode) {
                    mapLayer.fillRect(pickupCoords[keyCode << 1], pickupCoords[(keyCode << 1) + 1], 6, 2);
                }

                mapLayer.fillRect(0, 30, 33, 2);

                for (keyCode = 0; keyCode < 6; ++keyCode) {
                    Enemy enemy;

                    // Enemy.update advances and draws the enemy; a nonzero state means it is
                    // active and gets a dot.
                    if ((enemy = enemies[keyCode]).update(screenLayer, scrollX, scrollY) != 0) {
                        if (enemy.isAlerted()) {
                            mapLayer.setColor(16711680);
                        } else {
                            mapLayer.setColor(65280);
                        }

                        mapLayer.fillRect(enemy.getX() / 12, enemy.getY() / 10, 2, 2);
                    }
                }

                mapLayer.setColor(16777215);
                mapLayer.fillRect(player.getX() / 12, player.getY() / 10, 2, 2);
                Bullet bullet;
                offBulletIndex = -1;
                waitingBulletIndex = -1;
                fallingBulletIndex = -1;

                // State 5 bullets go to an overlapping player with a free slot; state 7 bullets
                // test all six enemies, stunning each one they overlap and adding a point, capped
                // at 999 to fit the three digits paint shows.
                for (keyCode = 0; keyCode < 5; ++keyCode) {
                    switch ((bullet = bullets[keyCode]).getState()) {
                        case 0:
                            offBulletIndex = keyCode;
                            break;

                        case 1:
                            waitingBulletIndex = keyCode;
                            break;

                        case 2:
                            fallingBulletIndex = keyCode;
                            break;

                        case 5:
                            if (player.hasFreeSlot() && player.overlaps(bullet.getX(), bullet.getY(), 16, 16)) {
                                player.addBall((byte) keyCode);
                                bullet.setState(3);
                                ResourceUtil.playSound(pickupSound, 1);
                            }

                            break;

                        case 7:
                            for (byte enemyIndex = 0; enemyIndex < 6; ++enemyIndex) {
                                if (enemies[enemyIndex].overlaps(bullet.getX(), bullet.getY(), 16, 16)) {
                                    if (++score > 999) {
                                        score = 999;
                                    }

                                    enemies[enemyIndex].stun();
                                    bullet.deactivate();
                                }
                            }

                            break;
                        default:
                            break;
                    }

                    bullet.draw(screenLayer, scrollX, scrollY);
                }

                // When no bullet is in state 1, the last one found in state 0 is activated.
                if (waitingBulletIndex == -1 && offBulletIndex != -1) {
                    bullets[offBulletIndex].activate();
                }

                if (waitingBulletIndex != -1) {
                    bullet = bullets[waitingBulletIndex];
                    mapLayer.setColor(16763904);
                    mapLayer.fillRect(bullet.getX() / 12, bullet.getY() / 10, 2, 2);

                    // The waiting bullet's timer is cleared while the player overlaps it
                    // horizontally with no ball and no bullet is in state 2.
                    if (player.overlapsX(bullet.getX(), 16) && !player.hasBall() && fallingBulletIndex == -1) {
                        bullet.clearTimer();
                    }
                }

                // Charge bar: a 7×31 frame with a red fill (charge - 1) * 2 pixels tall rising to
                // y = 32; charge 6 fills 10 pixels from y = 22.
                if (player.isAiming()) {
                    screenLayer.setClip(0, 0, viewWidth, viewHeight);
                    screenLayer.setColor(0);
                    screenLayer.drawRect(chargeBarX, 1, 7, 31);
                    screenLayer.setColor(16711680);
                    screenLayer.fillRect(chargeBarX + 1, 32 - (player.getCharge() - 1 << 1), 6, player.getCharge() - 1 << 1);
                }

                if ((keyCode = player.countBalls()) > 0) {
                    // The clip grows 9 pixels per ball held, revealing that many icons of ballIcons.
                    screenLayer.setClip(hudX, 35, 5 + keyCode * 9, 9);
                    screenLayer.drawImage(ballIcons, hudX, 35);
                }

                // Points at or below zero start the 30-tick game over countdown.
                if (progress.getPoints() <= 0) {
                    stateTimer = 30;
                    state = 5;
                }

                // Enough points for a higher level rebuild the play field in state 1; otherwise 2
                // is passed to addPoints each tick.
                if ((keyCode = this.pickLevel(progress.getPoints())) > level) {
                    level = keyCode;
                    state = 1;
                }

                else {
                    progress.addPoints(2);
                }

                break;

            case 4:
                if (--stateTimer <= 0) {
                    state = 2;
                }

                break;

            case 5:
                if (--stateTimer <= 0) {
                    gameOver = true;
                }
        }

        if (gameOver) {
            return false;
        }

        return true;
    }

    /**
     * Plays the throw sound loaded from "0a.ott".
     */
    public void playThrowSound() {
        ResourceUtil.playSound(throwSound, 1);
    }

    public Bullet getBullet(int index) {
        return bullets[index];
    }

    /**
     * While a bullet is followed, holds the camera for 22 playing ticks before it returns to the
     * player.
     */
    public void resetCountdown() {
        pauseTimer = 22;
    }

    public void setTarget(int index) {
        targetIndex = index;
    }

    /**
     * True while a bullet is followed or the camera is still easing.
     */
    public boolean isTargetActive() {
        if (targetIndex == -1 && !targetVisible) {
            return false;
        }

        return true;
    }

    private void drawBackground(Painter painter) {
        painter.setColor(0);
        painter.fillRect(0, 0, viewWidth, viewHeight);
    }

    /**
     * Repaints the canvas.
     * 
     * @param painter
     *            A painter for drawing to this canvas.
     */
    public final void paint(Painter painter) {
        // State 1 has no case, so nothing is drawn during setup.
        painter.setClip(0, 0, viewWidth, viewHeight);

        switch (state) {
            case 2:
                painter.drawImage(backgroundImage, 0, 0);
                painter.drawImage(minimapImage, hudX, 1);
                // Score as three zero-padded digits at the top left.
                hudText.drawPaddedNumber(painter, 1, 1, score, 3);
                painter.setClip(0, 0, viewWidth, viewHeight);
                drawGauge(painter);
                break;

            case 3:
                drawBackground(painter);
                String text = "pause";
                // Text is centred using 6-pixel glyphs: "pause" is 30 pixels wide, so with
                // viewWidth 176 it starts at x = 73.
                hudText.drawText(painter, viewWidth - text.length() * 6 >> 1, viewHeight - 6 >> 1, text);
                return;

            case 4:
                drawBackground(painter);
                text = (new StringBuffer("level ")).append(level).toString();
                hudText.drawText(painter, viewWidth - text.length() * 6 >> 1, viewHeight - 6 >> 1, text);
                return;

            case 6:
                painter.setColor(0);
                painter.fillRect(0, 0, viewWidth, viewHeight);

                // Shows the text on alternate 8-frame spans.
                if ((++loadingFrame / 8 & 1) == 1) {
                    text = "loading";
                    hudText.drawText(painter, viewWidth - text.length() * 6 >> 1, viewHeight - 6 >> 1, text);
                }

                return;

            case 5:
                drawBackground(painter);
                text = "game over";
                hudText.drawText(painter, viewWidth - text.length() * 6 >> 1, viewHeight - 6 >> 1, text);
        }
    }

    /**
     * Bits: 1 action, 2 right, 4 left.
     */
    public void setInputFlag(int flag, boolean activated) {
        if (activated) {
            inputFlags |= flag;
        } else {
            inputFlags &= ~flag;
        }
    }

    public static int getKeyState() {
        return keyState;
    }

    public static boolean isLeftPressed() {
        return leftPressed;
    }

    public static boolean isRightPressed() {
        return rightPressed;
    }

    public static boolean isActionPressed() {
        return actionPressed;
    }

    public static boolean isActionHeld() {
        return actionHeld;
    }

    public static boolean isActionReleased() {
        return actionReleased;
    }

    /**
     * Any key ends a pause; other keys count only in state 2, where -7 ends the game and star or
     * pound pauses.
     */
    public final void onKeyDown(int keyCode) {
        if (state == 3) {
            getProgress().setPaused(false);
            state = previousState;
            return;
        }

        if (state == 2) {
            switch (keyCode) {
                case -7:
                    gameOver = true;
                    break;

                case -6:
                case -5:
                case Canvas.KEY_NUM5:
                    setInputFlag(1, true);
                    return;

                case -4:
                case Canvas.KEY_NUM6:
                    setInputFlag(2, true);
                    return;

                case -3:
                case Canvas.KEY_NUM4:
                    setInputFlag(4, true);
                    break;

                case Canvas.KEY_POUND:
                case Canvas.KEY_STAR:
                    getProgress().setPaused(true);
                    previousState = state;
                    state = 3;
            }
        }
    }

    /**
     * Releases clear bits in any state, so a key let go during a pause does not stay held.
     */
    public final void onKeyUp(int keyCode) {
        switch (keyCode) {
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                setInputFlag(1, false);
                break;

            case -4:
            case Canvas.KEY_NUM6:
                setInputFlag(2, false);
                break;

            case -3:
            case Canvas.KEY_NUM4:
                setInputFlag(4, false);
        }
    }
}
