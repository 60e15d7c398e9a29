/*
 * Runs a number-typing game: items carrying values slide right along a lower strip, and the player
 * types each value on the keypad before it leaves the screen, then types the gap between the
 * round's score and the next score threshold before a timer runs out. update() loads every
 * resource and draws a static background once, moving from the loading state 6 to state 1. Each
 * isRunning() call then advances states 1 (start), 4 (level banner), 2 (play), 3 (pause) or 5
 * (game over), and paint() draws the current one. Play cycles through phases set by setPhase: 1
 * moves slots, 2 asks the threshold question, 3 rests. Points on the shared LevelProgress rise on
 * hits and fall on misses, and reaching zero ends the game.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameScreen extends GaugeThread {

	private int state;
	private int level;
	/**
	 * Sub-state of play: 1 slots moving, 2 timed threshold question, 3 rest; only setPhase writes
	 * it.
	 */
	private int phase;
	private boolean finished;
	private int stateTimer;
	/**
	 * Shared countdown: ticks to the next spawn in phase 1, answer time left in phase 2, rest
	 * ticks in phase 3.
	 */
	private int spawnTimer;
	private int typed;
	private int typedX;
	private int typedY = 21;
	private int width;
	private int height;
	/**
	 * Index of the lowest-index moving slot found in the last isRunning pass, or -1; activeSlots
	 * instead counts slots started this round, not those still moving.
	 */
	private int activeSlot;
	private int activeSlots;
	private int panelX;
	private int panelY;
	private Bitmap background;
	private Bitmap digits;
	private Painter buffer;
	private int score;
	private int scoreX;
	private int scoreY = 4;
	private int iconX;
	private int iconY;
	private Bitmap iconImage;
	private int beatX;
	private int beatY;
	private Bitmap beatImage;
	private Bitmap starImage;
	private int flashX;
	private int flashY;
	private Bitmap flashImage;
	private Object startSound;
	private Object hitSound;
	private Object missSound;
	private Object keySound;
	private HudFont font;
	private ScoreItem[] slots;
	/**
	 * Indexed by level - 1, so levels 1 to 4 use 2, 3, 3 and 4 of the four slots.
	 */
	private int[] slotsPerLevel = {2, 3, 3, 4};
	private int[] beatPattern = {0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1};
	private int beatIndex;
	private boolean beatActive;
	private int flashTimer;
	private boolean flashActive;
	private int flashKind;
	private int previousState;
	private int[] scoreThresholds = {500, 1000, 2000, 5000, 10000};
	private int scoreTier;
	private int loadTicks;
	private int lowerY;
	/**
	 * Starting length of the phase-2 timer, the denominator when paint scales the timer bar.
	 */
	private int barWidth;
	/**
	 * Correct threshold answers, capped at 999 and drawn top-left as three digits.
	 */
	private int bonus;

	public GameScreen(LevelProgress controller) {
		super(controller);
		state = 6;
		font = new HudFont();
	}

	public final void update() {
		LevelProgress lvlProgress = getProgress();
		boolean[] typedSequences = lvlProgress.getFinished();
		// Calls resetAndAdd with 2560, then once per finished sequence with (i + 1) * 25 << 8,
		// e.g. index 1 gives 12800; pickLevel's 6400, 12800 and 19200 are 25, 50 and 75 shifted
		// the same way.
		lvlProgress.resetAndAdd(2560);
		for (int i = 0; i < 4; i++) {
			if (typedSequences[i]) {
				lvlProgress.resetAndAdd((i + 1) * 25 << 8);
			}
		}
		// level is still 0 on first load, so any level from 1 to 4 can result.
		level = pickLevel(lvlProgress.getPoints());
		width = lvlProgress.getWidth();
		height = lvlProgress.getHeight();
		lowerY = height - 8;
		background = Bitmap.createBlank(width, lowerY);
		buffer = background.getPainter();
		buffer.setColor(0xc4ee);
		buffer.fillRect(0, 0, width, lowerY);
		byte[] mapData = null;
		byte[] tilesheet = null;
		// Later indices follow this name order; each entry is nulled once stored or drawn.
		Object resourceList[] = ResourceUtil.loadObjects("/0.bin", new String[] {"30.png", "36.png", "35.png", "32.png", "33.png", "37.png", "34.png", "31.png", "38.map", "39.png", "04.ott", "03.ott", "0b.ott", "02.ott"});
		mapData = (byte[]) resourceList[8];
		// Map layout: byte 1 is tiles across, byte 2 tiles down, then across * down tile bytes
		// from offset 3, e.g. 20 by 10 gives 200 bytes at offsets 3 to 202.
		int tileAcross = mapData[1];
		int tileDown = mapData[2];
		int mapSize = tileAcross * tileDown;
		tilesheet = new byte[mapSize];
		for (int i = 0; i < mapSize; i++) {
			tilesheet[i] = mapData[i + 3];
		}

		TileLayer.drawTiles(buffer, 0, 0, width, height - 8, 0, 0, tilesheet, tileAcross, tileDown, (Bitmap) resourceList[9], 8, 8);
		tilesheet = null;
		mapData = null;
		resourceList[8] = null;
		resourceList[9] = null;
		startSound = resourceList[10];
		hitSound = resourceList[11];
		missSound = resourceList[12];
		keySound = resourceList[13];
		resourceList[13] = null;
		resourceList[12] = null;
		resourceList[11] = null;
		resourceList[10] = null;
		panelX = width - 64;
		panelY = (lowerY - 24) - 56;
		buffer.drawImage((Bitmap) resourceList[0], panelX, panelY);
		resourceList[0] = null;
		buffer.setColor(0x636363);
		buffer.fillRect(0, (lowerY - 24) + 3, width, lowerY);
		buffer.setColor(0);
		buffer.drawLine(0, (lowerY - 24) + 2, width, (lowerY - 24) + 2);
		buffer.drawLine(0, lowerY - 24, width, lowerY - 24);
		buffer.setColor(0xfe0000);
		buffer.drawLine(0, (lowerY - 24) + 1, width, (lowerY - 24) + 1);
		// drawDigits draws right to left, so this is the ones-digit x; typed (y 21) and score (y
		// 4) share this column.
		typedX = (width - 64) + 48;
		scoreX = typedX;
		buffer.drawImage((Bitmap) resourceList[1], width - 64, 1);
		buffer.drawImage((Bitmap) resourceList[1], width - 64, 18);
		resourceList[1] = null;
		digits = (Bitmap) resourceList[2];
		resourceList[2] = null;
		beatX = panelX + 24;
		beatY = panelY + 48;
		beatImage = (Bitmap) resourceList[3];
		resourceList[3] = null;
		flashX = panelX + 32;
		flashY = panelY + 37;
		flashImage = (Bitmap) resourceList[4];
		resourceList[4] = null;
		starImage = (Bitmap) resourceList[5];
		resourceList[5] = null;
		iconX = panelX;
		iconY = panelY + 32;
		iconImage = (Bitmap) resourceList[6];
		resourceList[6] = null;
		slots = new ScoreItem[4];
		// All four slots share resource 7; ScoreItem's constructor reads getHeight(), so height
		// must be set before this loop.
		for (int i = 0; i < 4; i++) {
			slots[i] = new ScoreItem(this, lvlProgress, (Bitmap) resourceList[7]);
		}
		resourceList = null;
		state = 1;
	}

	public final void reset() {
		// Until update() runs again, state-2 paint and isRunning would meet these nulls.
		background = null;
		iconImage = null;
		beatImage = null;
		flashImage = null;
		digits = null;
		starImage = null;
		font = null;
		slots = null;
		buffer = null;
		startSound = null;
		hitSound = null;
		missSound = null;
		keySound = null;
	}

	/**
	 * Returns the highest tier above the current level whose threshold the points reach, else 1;
	 * e.g. level 3 with 13000 points gives 1, which isRunning ignores as it keeps only increases.
	 */
	private final int pickLevel(int points) {
		if (level < 4 && points >= 19200) {
			return 4;
		}
		if (level < 3 && points >= 12800) {
			return 3;
		}
		if (level < 2 && points >= 6400) {
			return 2;
		}
		return 1;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public final boolean isRunning() {
		LevelProgress lvlProgress = getProgress();
		// A paused flag moves any other state to 3, saving the state that onKeyDown restores.
		if (state != 3 && lvlProgress.isPaused()) {
			previousState = state;
			state = 3;
		}
		switch (state) {
		case 1:
			// State 1 lasts one call: it resets animations and bonus and starts a 30-tick level
			// banner.
			stateTimer = 30;
			state = 4;
			beatActive = false;
			flashActive = false;
			beatIndex = 0;
			flashTimer = 0;
			bonus = 0;
			ResourceUtil.playSound(startSound, 1);
			break;
		default:
			break;
		case 2:
			int newLevel = pickLevel(lvlProgress.getPoints());
			if (newLevel > level) {
				level = newLevel;
			}
			int slotCount = slotsPerLevel[level - 1];
			switch (phase) {
			default:
				break;
			case 1:
				// First spawn comes 30 ticks after setPhase(1), later ones every 75 - (level - 1)
				// * 7 ticks, e.g. 61 at level 3; once all slots have started and the timer has run
				// out, this block stops.
				if (spawnTimer > 0 || activeSlots < slotCount) {
					spawnTimer--;
					if (spawnTimer <= 0 && activeSlots < slotCount) {
						activeSlots++;
						slots[activeSlots - 1].start(level - 1);
						spawnTimer = 75 - (level - 1) * 7;
					}
				}
				// Rescanned each tick so that onKeyDown always matches typed against the
				// lowest-index moving slot.
				activeSlot = -1;
				for (int i = 0; i < slotCount; i++) {
					if (slots[i].isActive()) {
						if (activeSlot == -1) {
							activeSlot = i;
						}
						slots[i].update();
					}
				}

				if (activeSlot == -1 && activeSlots == slotCount) {
					setPhase(2);
				}
				break;
			case 2:
				spawnTimer--;
				// A timeout costs a fifth of the points by integer division, e.g. 1003 loses 200.
				if (spawnTimer <= 0) {
					flashMiss();
					lvlProgress.addPoints(-(lvlProgress.getPoints() / 5));
					ResourceUtil.playSound(missSound, 1);
					setPhase(3);
				}
				break;
			case 3:
				spawnTimer--;
				if (spawnTimer <= 0) {
					setPhase(1);
				}
				break;
			}
			if (beatActive) {
				beatIndex++;
				if (beatIndex >= beatPattern.length) {
					beatIndex = 0;
					beatActive = false;
				}
			}
			if (flashActive) {
				flashTimer++;
				if (flashTimer >= 15) {
					flashTimer = 0;
					flashActive = false;
				}
			}
			// Zero or negative points start a 30-tick game-over screen; then finished makes
			// isRunning return false.
			if (lvlProgress.getPoints() <= 0) {
				stateTimer = 30;
				state = 5;
			}
			break;
		case 4:
			stateTimer--;
			if (stateTimer <= 0) {
				state = 2;
				setPhase(1);
			}
			break;
		case 5:
			stateTimer--;
			if (stateTimer <= 0) {
				finished = true;
			}
			break;
		}
		return !finished;
	}

	public void drawValue(Painter g, int value, int x, int y) {
		font.drawNumber(g, x, y, value);
	}

	/**
	 * Clips an 8x11 window per digit and shifts the digit strip so column digit lands in it; the
	 * strip's column 10 fills the third position. Example 1234: 4 at x, 3 at x-8, glyph at x-16, 2
	 * at x-24, 1 at x-32. Zero or negative values draw nothing.
	 */
	private void drawDigits(Painter g, int value, int x, int y) {
		int digitCounter = 0;

		while (value > 0) {
			int digit = value % 10;
			g.setClip(x - (digitCounter << 3), y, 8, 11);
			g.drawImage(digits, (x - (digitCounter << 3)) - (digit << 3), y);
			if (digitCounter == 1) {
				// separator glyph after the second digit
				digitCounter++;
				g.setClip(x - (digitCounter << 3), y, 8, 11);
				g.drawImage(digits, (x - (digitCounter << 3)) - 80, y);
			}
			value /= 10;
			digitCounter++;
		}
	}

	private void flashHit() {
		flashActive = true;
		flashKind = 0;
	}

	private void flashMiss() {
		flashActive = true;
		flashKind = 1;
	}

	private void startBeat() {
		beatActive = true;
	}

	/**
	 * Called by a ScoreItem passing the right edge; the value added comes from activeSlot, the
	 * lowest-index active slot in isRunning's loop, not necessarily the caller.
	 */
	public void scoreSlot() {
		typed = 0;
		score += slots[activeSlot].getValue();
		ResourceUtil.playSound(missSound, 1);
	}

	private void clearScreen(Painter g) {
		g.setColor(0);
		g.fillRect(0, 0, width, height);
	}

	public final void paint(Painter g) {
		g.setClip(0, 0, width, height);
		switch (state) {
		case 2: {
			clearScreen(g);
			g.drawImage(background, 0, 0);
			drawDigits(g, typed, typedX, typedY);
			switch (phase) {
			case 3: {
				// Star frames are 24 px wide and scoreTier picks one; the remaining gap is shown
				// instead of the score.
				g.setClip((width - 64 - 24) - 2, 1, 24, 12);
				g.drawImage(starImage, ((width - 64 - 24) - 2) - (24 * scoreTier), 1);
				drawDigits(g, scoreThresholds[scoreTier] - score, scoreX, scoreY);
				break;
			}
			case 2: {
				drawDigits(g, score, scoreX, scoreY);
				g.setClip((width - 64 - 24) - 2, 1, 24, 12);
				g.drawImage(starImage, ((width - 64 - 24) - 2) - (24 * scoreTier), 1);
				g.setClip(0, 0, width, height);
				int barWidth = 64;
				int x = width - 64;
				int y = 36;

				g.setColor(0);
				g.fillRect(x, y, barWidth, 5);

				barWidth -= 2;
				x++;
				y++;
				g.setColor(0xff00);
				// Green fill inset 1 px in the 64x5 black box, 62 * spawnTimer / this.barWidth
				// long; at level 1 (200 ticks) with 100 left it is 31 px. The local barWidth
				// shadows the field.
				g.fillRect(x, y, (spawnTimer * barWidth) / this.barWidth, 3);

				break;
			}
			default:
				drawDigits(g, score, scoreX, scoreY);
				break;
			}
			if (beatActive) {
				g.setClip(beatX, beatY, 24, 8);
				g.drawImage(beatImage, beatX - 24 * beatPattern[beatIndex], beatY);
				// The 16x16 icon shows on beat indices 0, 4 and 8.
				if (beatIndex % 4 == 0) {
					g.setClip(iconX, iconY, 16, 16);
					g.drawImage(iconImage, iconX, iconY);
				}
			}
			if (flashActive) {
				g.setClip(flashX, flashY, 6, 4);
				g.drawImage(flashImage, flashX - 6 * flashKind, flashY);
			}
			for (int i1 = 0; i1 < 4; i1++) {
				slots[i1].render(g);
			}
			font.drawPaddedNumber(g, 1, 1, bonus, 3);
			g.setClip(0, 0, width, height);
			drawGauge(g);
            break;
		}
		case 3: {
			clearScreen(g);
			String pause = "pause";
			// Centered assuming 6-px glyphs: "pause" is 30 px, so x = (width - 30) / 2.
			font.drawText(g, (width - (pause.length() * 6)) >> 1, (height - 6) >> 1, pause);
			break;
		}
		case 5: {
			clearScreen(g);
			String gameover = "game over";
			font.drawText(g, (width - (gameover.length() * 6)) >> 1, (height - 6) >> 1, gameover);
			break;
		}
		case 4: {
			clearScreen(g);
			String levelLabel = new StringBuffer().append("level ").append(level).toString();
			font.drawText(g, (width - (levelLabel.length() * 6)) >> 1, (height - 6) >> 1, levelLabel);
			break;
		}
		case 6: {
			g.setColor(0);
			g.fillRect(0, 0, width, height);
			// Counts paint calls; the text shows while loadTicks / 8 is odd, 8 frames on and 8
			// off.
			loadTicks++;
			if (((loadTicks / 8) & 1) == 1) {
				String loading = "loading";
				font.drawText(g, (width - (loading.length() * 6)) >> 1, (height - 6) >> 1, loading);
			}
			break;
		}
		}
	}

	private void setPhase(int phase) {
		this.phase = phase;
		switch (phase) {
		case 1:
			score = 0;
			typed = 0;
			spawnTimer = 30;
			activeSlots = 0;
			activeSlot = -1;
			break;
		case 2:
			typed = 0;
			this.phase = 2;
			// Answer time shrinks with level: 200 ticks at level 1, 155 at level 4.
			spawnTimer = 200 - (level - 1) * 15;
			barWidth = spawnTimer;
			// Takes the first threshold above the score; score 725 gives tier 1, so the target is
			// 1000 - 725 = 275. Above 10000 the previous tier stays.
			if (score < 500)
				scoreTier = 0;
			else if (score < 1000)
				scoreTier = 1;
			else if (score < 2000)
				scoreTier = 2;
			else if (score < 5000)
				scoreTier = 3;
			else if (score <= 10000)
				scoreTier = 4;
			break;
		case 3:
			spawnTimer = 30;
			break;
		}
	}

	public final void onKeyDown(int code) {
		// Any key resumes, also clearing the progress flag so isRunning doesn't pause again.
		if (state == 3) {
			getProgress().setPaused(false);
			state = previousState;
			return;
		}
		if (state == 2) {
			LevelProgress lvlProgress = getProgress();
			switch (code) {
			case -7:
				// quit the game
				finished = true;
				break;
			case -6:
			case -5:
				// clear the input
				typed = 0;
				lvlProgress.addPoints(-255);
				return;
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
				// '#' or '*' pauses
				lvlProgress.setPaused(true);
				previousState = state;
				state = 3;
				return;
			case Canvas.KEY_NUM0:
			case Canvas.KEY_NUM1:
			case Canvas.KEY_NUM2:
			case Canvas.KEY_NUM3:
			case Canvas.KEY_NUM4:
			case Canvas.KEY_NUM5:
			case Canvas.KEY_NUM6:
			case Canvas.KEY_NUM7:
			case Canvas.KEY_NUM8:
			case Canvas.KEY_NUM9:
				// Appends the digit on the right: typed 27 then key 5 gives 275.
				typed *= 10;
				typed += code - Canvas.KEY_NUM0;
				ResourceUtil.playSound(keySound, 1);
				switch (phase) {
				case 3: {
					// Rest-phase digits only accumulate; setPhase(1) clears them afterwards.
					if (typed > 99999)
						typed = 0;
					break;
				}
				case 2: {
					startBeat();
					if (typed > 99999) {
						flashMiss();
						typed = 0;
						lvlProgress.addPoints(-255);
						ResourceUtil.playSound(missSound, 1);
						setPhase(3);
					}
					if (typed == scoreThresholds[scoreTier] - score) {
						flashHit();
						bonus++;
						if (bonus > 999) {
							bonus = 999;
						}
						lvlProgress.addPoints(255);
						ResourceUtil.playSound(hitSound, 1);
						setPhase(3);
					}
					break;
				}
				case 1: {
					if (typed > 99999) {
						startBeat();
						flashMiss();
						lvlProgress.addPoints(-255);
						ResourceUtil.playSound(missSound, 1);
						typed = 0;
					}
					// A wrong prefix stays in typed until cleared, overflowed, matched or reset by
					// an escaping slot.
					if (activeSlot == -1)
						break;
					startBeat();
					if (typed == slots[activeSlot].getValue()) {
						flashHit();
						score += slots[activeSlot].getValue();
						lvlProgress.addPoints(255);
						ResourceUtil.playSound(hitSound, 1);
						// Stopping it lets the next isRunning pass choose a new activeSlot.
						slots[activeSlot].stop();
						typed = 0;
					}
					break;
				}
				}
				break;
			}
		}
	}

	public final void onKeyUp(int keyState) {
	}
}
