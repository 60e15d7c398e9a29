package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Mini-game scene: waves of prompts fall while the player picks a digit (0-9)
 * with LEFT/RIGHT and confirms it. A finished wave raises the speed setting,
 * a miss or a timeout lowers it. Points change every frame by the step of the
 * current setting, and the game ends when they run out.
 */
public final class GameScene extends GaugeThread {
	private Bitmap bgSprite; // Background composed once in update()
	private Painter backgroundImage; // Painter for composing the background in memory
	private Bitmap leftIcon; // Indicator strip whose frame is picked by cursorRow (0-3)
	private Bitmap rightIcon; // Indicator strip whose frame is picked by shakeOffset (0-2)
	private int leftX, topY; // Position of the cursorRow indicator
	private int lineX, lineY; // Position of the shakeOffset indicator
	private int numberX, numberY; // Position of blink indicator near row indicator
	private Bitmap digitSprite; // Strip of ten 20px digit frames, also handed to the prompts
	private Bitmap arrowSprite; // Arrow drawn on both sides of the digit picker
	private Bitmap blinkSprite; // Indicator shown while bonusActive is set
	private Bitmap frameSprite; // Frame drawn around the selected digit
	private int[] stepOffsets = { -4, -2, 2, 4 }; // Points added per frame for each cursorRow (0-3)
	private int[] rowCounts = { 3, 4, 5, 6 }; // Number of prompts per wave for levels 1-4
	private int[] animFrames = { 0, 1, 2, 3, 2, 1 }; // Wobble offsets for the picker arrows
	private Prompt[] tiles; // Prompt instances, as many as the largest wave needs; unused beyond activeCount
	private boolean gameOver, landed, missed, spawnAllowed, pickerShown, bonusActive; // gameOver ends the loop; landed=all prompts of the wave are done; missed=wave missed; pickerShown=digit picker shown; bonusActive=blink indicator shown
	private HudFont textRenderer; // Text drawing utility for status messages (loading, pause, game over)
	private Object startSound, speedUpSound, slowDownSound; // Sounds for the round start, speed up and speed down
	private int screenWidth, screenHeight; // Game canvas dimensions
	private int state; // Current FSM state: 1=INIT, 2=GAME, 6=LOAD, 3=PAUSE, 4=GET READY, 5=GAME_OVER
	private int previousState; // State before pause (for resume)
	private int level; // Current level for score-based progression
	private int stateTimer; // Frame countdown for state transitions
	private int dropDelay; // Frame delay before the next wave starts
	private int sparkTimer; // Frames left in the current wave; shown as the green bar
	private int moveTimer; // Frame countdown until shakeOffset is picked again
	private int blinkTimer; // Frame countdown until the blink indicator shows
	private int pauseTicks; // Frames the blink indicator has been visible (max 20)
	private int cursorRow; // Speed setting (0-3); picks the points step
	private int activeCount; // Number of active prompts in the current wave (scales with level)
	private int firstActiveIndex; // Index of first waiting prompt; -1 if none waiting
	private int cursorX; // Selected digit (0-9)
	private int animIndex; // Index into animFrames array for the current arrow wobble
	private int shakeOffset; // Random frame (0-2) of the right indicator
	private int originX, originY; // Top-left anchor of indicator display area
	/**
	 * Constructor: starts in the LOAD state (6) and prepares HudFont for text rendering.
	 */
	public GameScene(LevelProgress ctx) {
		super(ctx);
		state = 6; // LOAD state (6) - wait for resources before gameplay
		textRenderer = new HudFont(); // Text renderer for "Loading..." and pause/gameover messages
	}

	/**
	 * Load resources and compose the background once at launch.
	 * Background is pre-composed into a single Bitmap.
	 */
	public final void update() {
		LevelProgress ctx = this.getProgress();
		boolean[] levels = ctx.getFinished();
		// 0x0a00 is 2560. Each finished level i (0-3) passes (i + 1) * 25 shifted left by 8, so i
		// = 3 gives 100 << 8 = 25600. This is the same scale as the thresholds in levelForScore.
		ctx.resetAndAdd(0x0a00);
		for (int i = 0; i < 4; i++) {
			if (levels[i])
				ctx.resetAndAdd((((i - 0) + 1) * 25) << 8);
		}
		spawnAllowed = false;
		// level is still 0 at this point, so any threshold the points already reach is accepted.
		level = levelForScore(ctx.getPoints());
		screenWidth = ctx.getWidth();
		screenHeight = ctx.getHeight();
		// The background is 8 pixels shorter than the canvas and is drawn at 0,0, so it never
		// covers the bottom 8 rows.
		bgSprite = Bitmap.createBlank(screenWidth, screenHeight - 8);
		backgroundImage = bgSprite.getPainter();
		// Results follow the order of the name array: [0] map, [1] tile palette, [2] meter,
		// [3]-[8] sprites, [9]-[11] sounds.
		Object[] imgs = ResourceUtil.loadObjects("/0.bin",
				new String[] { "25.map", "23.png", "20.png", "21.png", "24.png", "22.png", "25.png", "26.png",
						"27.png", "04.ott", "03.ott", "0b.ott" });
		byte[] levelmap = (byte[]) imgs[0];
		// Map layout is byte 1 = columns, byte 2 = rows, cells from byte 3 on. The counts are
		// signed bytes, so each must stay at or below 127.
		int mapCols = levelmap[1];
		int mapRows = levelmap[2];
		byte[] mapdata = new byte[mapCols * mapRows];
		for (int i = 0; i < mapdata.length; i++)
			mapdata[i] = levelmap[i + 3];
		Object palette = imgs[1];
		TileLayer.drawTiles(backgroundImage, 0, 0, screenWidth, screenHeight - 8, 0, 0, mapdata, mapCols, mapRows,
				(Bitmap) palette, 16, 16);
		// Each slot is cleared once its object is drawn or moved into a field, so the array keeps
		// nothing alive.
		mapdata = null;
		levelmap = null;
		imgs[1] = null;
		imgs[0] = null;
		startSound = imgs[9];
		speedUpSound = imgs[10];
		slowDownSound = imgs[11];
		imgs[11] = null;
		imgs[10] = null;
		imgs[9] = null;
		// Centers a 52-pixel-wide meter and places it 63 pixels above the background's bottom
		// edge. For a 176x208 canvas this gives (62, 137).
		originX = (screenWidth - 52) >> 1;
		originY = (screenHeight - 8) - 63;
		Bitmap meter = (Bitmap) imgs[2];
		backgroundImage.drawImage(meter, originX, originY);
		imgs[2] = null;
		// The indicator positions are fixed offsets from the meter anchor, so moving the meter
		// only needs originX and originY.
		lineX = (originX + 12);
		lineY = (originY + 45);
		rightIcon = (Bitmap) imgs[6];
		imgs[6] = null;
		leftX = (originX + 11);
		topY = (originY + 19);
		leftIcon = (Bitmap) imgs[3];
		imgs[3] = null;
		numberX = (leftX + 5);
		numberY = (topY + 4);
		blinkSprite = (Bitmap) imgs[7];
		imgs[7] = null;
		arrowSprite = (Bitmap) imgs[4];
		imgs[4] = null;
		frameSprite = (Bitmap) imgs[8];
		imgs[8] = null;
		digitSprite = (Bitmap) imgs[5];
		imgs[5] = null;
		// Sized for the largest wave (6), so activeCount from any level always fits.
		tiles = new Prompt[rowCounts[rowCounts.length - 1]];
		for (int i = 0; i < rowCounts[rowCounts.length - 1]; i++)
			tiles[i] = new Prompt(ctx, digitSprite);
		// Leaves LOAD only after every resource is in place. Until then, isRunning and paint
		// touch no sprites or prompts.
		state = 1;
		stateTimer = 30;
	}

	/** Cleanup: drop references to release GC memory. */
	public final void reset() {
		bgSprite = null;
		leftIcon = null;
		digitSprite = null;
		arrowSprite = null;
		rightIcon = null;
		blinkSprite = null;
		frameSprite = null;
		startSound = null;
		tiles = null;
		textRenderer = null;
		backgroundImage = null;
	}

	/** Map points to a level (2..4) above the current one; 1 otherwise. */
	private final int levelForScore(int score) {
		// Thresholds are 25, 50 and 75 shifted left by 8 (6400, 12800, 19200). Only levels above
		// the current one are returned, so at level 4 the result is always 1. Callers must keep
		// the larger value.
		if (level < 4 && score >= 0x4B00)
			return 4;
		if (level < 3 && score >= 0x3200)
			return 3;
		if (level < 2 && score >= 0x1900)
			return 2;
		return 1;
	}

	/**
	 * Main game loop. Advances the FSM and the prompt logic.
	 * States progress: INIT(1) -> GET READY(4) -> GAME(2) -> GAME_OVER(5); PAUSE(3) can interrupt any of them.
	 * Points change per frame; when <= 0, transitions to GAME_OVER state.
	 * Returns false once the game is over.
	 */
	public final boolean isRunning() {
		LevelProgress ctx = this.getProgress();
		// The state != 3 check keeps previousState from being overwritten with PAUSE while already
		// paused.
		if (state != 3 && ctx.isPaused()) {
			previousState = state;
			state = 3;
		}
		switch (state) {
			case 1: // INIT state: reset the round and play the start sound
				stateTimer = 30; // 30-frame delay before gameplay
				blinkTimer = (45 + ResourceUtil.random(45)); // Random blink delay
				state = 4; // Show "get ready" until the timer runs out
				cursorRow = 2; // Start at speed setting 2
				firstActiveIndex = -1; // Reset first active index
				cursorX = 0; // Reset selected digit
				animIndex = 0; // Reset animation index
				shakeOffset = 0; // Reset shake offset
				pickerShown = false; // Hide digit picker
				bonusActive = false; // Reset blink indicator
				// Until the first wave starts, activeCount covers every prompt instance. The wave
				// start replaces it with the level's wave size.
				activeCount = rowCounts[rowCounts.length - 1]; // Largest wave size
				ResourceUtil.playSound(startSound, 1);
				break;
			case 2: // GAME state: main gameplay - metering, cursor, animation
				// dropDelay counts down only while prompt 0 is idle, so the next wave can begin
				// only after the landed branch has reset the prompts.
				if (tiles[0].isIdle()) {
					if (--dropDelay <= 0) {
						sparkTimer = 450; // Frames allowed for the new wave
						missed = false; // Reset miss flag
						int computed = levelForScore(ctx.getPoints());
						if (computed > level)
							level = computed;
						// level is 1-4 and rowCounts is indexed 0-3.
						activeCount = rowCounts[level - 1];
						for (int idx = 0; idx < activeCount; idx++) {
							// Five prompts per row, 24 pixels apart, starting above the screen
							// top. For example, idx 5 starts at (6, -20).
							tiles[idx].start((level - 1), (6 + (idx % 5) * (0x30 >> 1)),
									(-0x2c + (idx / 5) * (0x30 >> 1)));
						}
					}
				} else if (landed) {
					// Runs on the frame after the wave ended: a miss or timeout lowers the speed
					// setting, a full clear raises it, then 75 frames pass before the next wave.
					for (int idx = 0; idx < activeCount; idx++)
						tiles[idx].reset();
					if (missed)
						slowDown();
					else
						speedUp();
					missed = false;
					landed = false;
					dropDelay = 75;
				} else {
					// Assumed finished until some prompt is not done. Both checks read each prompt
					// before its update() for this frame.
					landed = true;
					firstActiveIndex = -1;
					for (int idx = 0; idx < activeCount; idx++) {
						Prompt t = tiles[idx];
						// The lowest-index waiting prompt is the one the confirm key answers.
						if (t.isWaiting() && firstActiveIndex == -1)
							firstActiveIndex = idx;
						if (!t.isDone())
							landed = false;
						t.update();
					}
					// The > 0 guard makes the timeout fire once; sparkTimer then stays 0 until the
					// next wave sets it again.
					if (sparkTimer > 0 && --sparkTimer <= 0) {
						missed = true;
						landed = true;
					}
				}
				// The picker follows prompt 0, so it stays visible through the landed frame.
				if (tiles[0].isWaiting() || tiles[0].isDone()) {
					pickerShown = true;
					if ((++animIndex) >= animFrames.length)
						animIndex = 0;
				} else {
					pickerShown = false;
				}
				// Settings 0 and 3 re-pick the right indicator frame sooner (15 + random(15)
				// frames) than settings 1 and 2 (45 + random(45)).
				if ((--moveTimer) <= 0) {
					switch (cursorRow) {
						case 0:
						case 3:
							moveTimer = (15 + ResourceUtil.random(15));
							break;
						case 1:
						case 2:
							moveTimer = (45 + ResourceUtil.random(45));
							break;
					}
					shakeOffset = ResourceUtil.random(3);
				}
				// The blink timers only advance at settings 1 and 2; at 0 and 3 they hold their
				// values.
				if (cursorRow == 1 || cursorRow == 2) {
					if (!bonusActive) {
						if ((--blinkTimer) <= 0)
							bonusActive = true;
					} else {
						if ((++pauseTicks) >= 20)
							resetBlink();
					}
				}
				// Settings 0-1 drain points and 2-3 refill them. For example, 2560 points last 640
				// frames at setting 0.
				ctx.addPoints(stepOffsets[cursorRow]);
				if (ctx.getPoints() <= 0) {
					stateTimer = 30;
					state = 5;
				}
				break;
			case 4: // GET READY state: wait for 30 frames before starting gameplay
				if ((--stateTimer) <= 0) {
					// The first wave starts 25 frames after GAME begins.
					state = 2;
					dropDelay = 25;
				}
				break;
			case 3: // PAUSE state: "pause" text displayed
				break;
			case 5: // GAME_OVER state: wait for 30 frames before ending
				if ((--stateTimer) <= 0) {
					gameOver = true;
				}
				break;
			default:
				break;
		}
		if (gameOver)
			return false;
		return true;
	}

	/** Hide the blink indicator and restart its random delay. */
	private void resetBlink() {
		// When hidden, the running delay is left untouched, so a speed change does not restart it.
		if (bonusActive) {
			bonusActive = false;
			pauseTicks = 0;
			blinkTimer = (45 + ResourceUtil.random(45));
		}
	}

	/**
	 * Lower the speed setting by one.
	 * Blocked at 0.
	 */
	public void slowDown() {
		ResourceUtil.playSound(slowDownSound, 1);
		resetBlink();
		// The sound and the blink reset happen even when the setting is already at 0.
		if ((--cursorRow) < 0)
			cursorRow = 0;
	}

	/**
	 * Raise the speed setting by one.
	 * Blocked at 3.
	 */
	private void speedUp() {
		ResourceUtil.playSound(speedUpSound, 1);
		resetBlink();
		if ((++cursorRow) > 3)
			cursorRow = 3;
	}

	/**
	 * Paint the full-screen black fill.
	 * Used as the base layer of the text screens.
	 */
	private void paintBackground(Painter p) {
		p.setColor(0x000000);
		p.fillRect(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Paint method: draw game state elements based on FSM.
	 * States: GAME draws prompts/meters; PAUSE, GET READY and GAME_OVER clear the screen and show text.
	 */
	public final void paint(Painter p) {
		switch (state) {
			case 1:
				break;
			case 2:
				p.drawImage(bgSprite, 0, 0);
				// Each strip is clipped to one frame and shifted left by frame times frame width.
				// For example, cursorRow 2 draws leftIcon at leftX - 58.
				p.setClip(leftX, topY, 0x1d, 0x17);
				p.drawImage(leftIcon, leftX - (cursorRow * 0x1d), topY);
				p.setClip(numberX, numberY, 0x13, 0x0a);
				if (bonusActive && (cursorRow == 1 || cursorRow == 2))
					p.drawImage(blinkSprite, numberX, numberY);
				p.setClip(lineX, lineY, 0x1b, 0x0d);
				p.drawImage(rightIcon, lineX - (shakeOffset * 0x1b), lineY);
				// Prompts are skipped between waves and on the frame a wave has landed.
				if (!tiles[0].isIdle() && !landed) {
					for (int idx = 0; idx < activeCount; idx++)
						tiles[idx].render(p);
				}
				if (pickerShown) {
					/* Draw the digit picker, its arrows and the wave timer bar. */
					int hintCenterX = (screenWidth - (16 + 4)) >> 1;
					int hintCenterY = (screenHeight - (16 + 4)) >> 1;
					p.setClip(hintCenterX, hintCenterY, (16 + 4), (16 + 4));
					p.drawImage(digitSprite, hintCenterX - (cursorX * (16 + 4)), hintCenterY);
					p.setClip(0, 0, screenWidth, screenHeight);
					// The clip is widened first because the frame extends 2 pixels beyond the
					// 20-pixel cell.
					p.drawImage(frameSprite, hintCenterX - 2, hintCenterY - 2);
					// Neighbour digits wrap, so 9 shows left of 0 and 0 shows right of 9.
					int markIdx = (cursorX - 1);
					if (markIdx < 0)
						markIdx = 9;
					p.setClip((hintCenterX - (16 + 4) - 4), hintCenterY, (16 + 4), (16 + 4));
					p.drawImage(digitSprite, (hintCenterX - (16 + 4) - 4) - (markIdx * (16 + 4)), hintCenterY);
					markIdx = (cursorX + 1);
					if (markIdx == 10)
						markIdx = 0;
					p.setClip((hintCenterX + (16 + 4) + 4), hintCenterY, (16 + 4), (16 + 4));
					p.drawImage(digitSprite, (hintCenterX + (16 + 4) + 4) - (markIdx * (16 + 4)), hintCenterY);
					hintCenterY = (hintCenterY + 4);
					// arrowSprite holds the left arrow in its first 16 pixels and the right arrow
					// in the next 16; the right clip draws the image 16 pixels left so only its
					// second half shows. The wobble moves both arrows outward by 0-3 pixels.
					p.setClip(((((hintCenterX - 16) - (16 + 4)) - 8) - animFrames[animIndex]), hintCenterY, 16, 12);
					p.drawImage(arrowSprite, ((((hintCenterX - 16) - (16 + 4)) - 8) - animFrames[animIndex]),
							hintCenterY);
					p.setClip((((hintCenterX + ((16 + 4) << 1)) + 8) + animFrames[animIndex]), hintCenterY, 16, 12);
					p.drawImage(arrowSprite, ((((hintCenterX + ((16 + 4) << 1)) + 8) + animFrames[animIndex]) - 16),
							hintCenterY);
					p.setClip(0, 0, screenWidth, screenHeight);
					// 67x5 black box with a 1-pixel inset green fill, 65 pixels at most, whose
					// width is proportional to sparkTimer.
					int barWidth = 0x43;
					int barLeft = (hintCenterX - 24);
					int barTop = (hintCenterY + 0x13);
					p.setColor(0x000000);
					p.fillRect(barLeft, barTop, barWidth, 5);
					int fillW = (barWidth - 2);
					int fillX = (barLeft + 1);
					int fillY = (barTop + 1);
					p.setColor(0x00ff00);
					p.fillRect(fillX, fillY, ((sparkTimer * fillW) / 0x177), 3);
				}
				// The clip is reset so drawGauge is not limited to the last sprite frame.
				p.setClip(0, 0, screenWidth, screenHeight);
				drawGauge(p);
				break;
			case 3: {
				paintBackground(p);
				String pauseLabel = "pause";
				textRenderer.drawText(p, ((screenWidth - pauseLabel.length() * 6) >> 1),
						((screenHeight - 6) >> 1), pauseLabel);
				break;
			}
			case 6: {
				p.setColor(0x000000);
				p.fillRect(0, 0, screenWidth, screenHeight);
				loadingTick = loadingTick + 1;
				// The text shows while loadingTick / 8 is odd, i.e. ticks 8-15, 24-31, and so on.
				if ((loadingTick / 8 & 1) == 1) {
					String loadMsg = "loading";
					textRenderer.drawText(p, ((screenWidth - (loadMsg.length() * 6)) >> 1),
							((screenHeight - 6) >> 1), loadMsg);
				}
				break;
			}
			case 4: {
				paintBackground(p);
				String prompt = "get ready";
				textRenderer.drawText(p, ((screenWidth - (prompt.length() * 6)) >> 1), ((screenHeight - 6) >> 1),
						prompt);
				break;
			}
			case 5: {
				paintBackground(p);
				String endMsg = "game over";
				textRenderer.drawText(p, ((screenWidth - (endMsg.length() * 6)) >> 1), ((screenHeight - 6) >> 1),
						endMsg);
				break;
			}
		}
	}

	/**
	 * Handle key-down events during the game:
	 * - SOFTKEY1 (-7): end the game.
	 * - SOFTKEY2/3 (-6, -5) or KEY_NUM5: confirm the selected digit.
	 * - LEFT/KEY_NUM4: previous digit.
	 * - RIGHT/KEY_NUM6: next digit.
	 * - '#' or '*': pause.
	 * Any key resumes from pause.
	 */
	public final void onKeyDown(int keyCode) {
		switch (state) {
			case 2: // GAME state: handle digit selection
				switch (keyCode) {
					case -7: // SOFTKEY1: end the game
						this.gameOver = true;
						break;
					case -6: // SOFTKEY2
					case -5: // SOFTKEY3
					case Canvas.KEY_NUM5:
						// Confirm works only while the picker is shown and a waiting prompt
						// exists. A rejected digit marks the wave as missed, which lowers the
						// speed setting when the wave lands.
						if (pickerShown && firstActiveIndex > -1 && !tiles[firstActiveIndex].handleKey(cursorX))
							this.missed = true;
						break;
					case Canvas.KEY_NUM4:
					case -3: // LEFT arrow: previous digit
						// Digits wrap within 0-9 in both directions.
						if (pickerShown && (--cursorX) < 0)
							cursorX = 9;
						break;
					case Canvas.KEY_NUM6:
					case -4: // RIGHT arrow: next digit
						if (pickerShown && (++cursorX) == 10)
							cursorX = 0;
						break;
					case Canvas.KEY_POUND:
					case Canvas.KEY_STAR:
						// The progress pause flag is set as well. Otherwise the pause check in
						// isRunning would not match this state.
						getProgress().setPaused(true);
						previousState = state;
						state = 3;
						return;
				}
				break;
			case 1:
			case 4:
			case 5:
				break;
			case 3: // PAUSE state: resume game on any key press
				// The progress pause flag is cleared first; otherwise the next isRunning would
				// pause again straight away.
				getProgress().setPaused(false);
				state = previousState;
				break;
		}
	}

	/** Key-up: unused in this scene. */
	public final void
	onKeyUp(
			int keyCode) {
	}

	private int loadingTick;
}
