/*
 * Drives one patrolling enemy on a grid of 64-pixel-wide cells, six per row. Each update call
 * advances a state machine (0 inactive, 1 and 2 walking left and right, 3 and 4 idling before a
 * turn, 5 stunned, 6 alert pause) and draws the current pose when the enemy's 24×32 box meets the
 * view. While walking, a countdown raises an alert level up to 3, and each rise passes a negative
 * step to the shared LevelProgress. spawn must run first, since it supplies the tile map that the
 * edge checks read.
 */
package unnamed;

public final class Enemy {

	private byte[] tileMap;
	private int alertLevel;
	/**
	 * Column of the current pose in the sprite sheet; update shifts the image left 24 pixels per
	 * column.
	 */
	private byte frame;
	private int x;
	private int y;
	private int state;
	/**
	 * Walking ticks left before the next alert rise.
	 */
	private int alertTimer;
	private int turnTimer;
	private int difficulty;
	private int frameIndex;
	/**
	 * Passes left through the four stun frames; 15 passes give 60 ticks.
	 */
	private int fallTimer;
	/**
	 * Passes left through the four alert frames; 10 passes give 40 ticks.
	 */
	private int pauseTimer;
	private int viewWidth;
	private int viewHeight;

	private LevelProgress progress;

	private Bitmap image;

	/**
	 * Point steps for alert levels 1, 2 and 3, indexed by alertLevel - 1.
	 */
	private int[] alertSteps = new int[] { -64, -256, -384 };

	/**
	 * Each pose lasts two ticks.
	 */
	private byte[] walkLeftFrames = new byte[] { 0, 0, 1, 1, 2, 2 };
	private byte[] walkRightFrames = new byte[] { 7, 7, 8, 8, 9, 9 };
	private byte[] idleFrames = new byte[] { 3, 3, 3, 3, 3, 3 };
	private byte[] fallFrames = new byte[] { 4, 4, 5, 5 };
	private byte[] alertFrames = new byte[] { 3, 3, 6, 6 };

	public Enemy(int width, int height, LevelProgress progress, Bitmap image) {
		this.image = image;
		this.progress = progress;
		this.viewHeight = height;
		this.viewWidth = width;
	}

	public void releaseImage() {
		image = null;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void spawn(int x, int y, byte[] tileMap, int difficulty) {
		this.x = x;
		this.y = y;
		this.difficulty = difficulty;
		alertLevel = 0;
		resetAlertTimer();
		this.tileMap = tileMap;

		// A negative coordinate leaves the slot in state 0, which is never advanced or drawn.
		if (this.x >= 0 && this.y >= 0) {
			setState(ResourceUtil.random(2) + 1);
		}

		else {
			state = 0;
		}

		turnTimer = 150;
	}

	/**
	 * Runs one step of the new state at once, so entering a walk state already moves a pixel in
	 * the same tick.
	 */
	private void setState(int newState) {
		frameIndex = 0;
		state = newState;

		switch (newState) {
		case 1:
			frame = walkLeftFrames[frameIndex];
			walkLeft();
			break;

		case 2:
			frame = walkRightFrames[frameIndex];
			walkRight();
			break;
		case 3:
			frame = idleFrames[frameIndex];
			animateIdleLeft();
			break;

		case 4:
			frame = idleFrames[frameIndex];
			animateIdleRight();
			break;

		case 5:
			frame = fallFrames[frameIndex];
			fallTimer = 15;
			animateFall();
			break;

		case 6:
			frame = alertFrames[frameIndex];
			pauseTimer = 10;
			animateAlert();
		}

	}
	
	 public boolean overlaps(int atX, int atY, int offsetX, int offsetY) {
	      // Strict comparisons, so boxes that only touch do not overlap: enemy x=100 against
	      // atX=124 fails because 124 > 124 is false.
	      return x < atX + offsetX && y < atY + offsetY && x + 24 > atX && y + 32 > atY;
	   }

	private void resetAlertTimer() {
		// Higher difficulty gives a smaller bound for alertTimer; a difficulty outside 1–4 leaves
		// alertTimer unchanged.
		switch (difficulty) {
		case 1:
			alertTimer = ResourceUtil.random(2000);
			break;

		case 2:
			alertTimer = ResourceUtil.random(1500);
			break;

		case 3:
			alertTimer = ResourceUtil.random(1000);
			break;

		case 4:
			alertTimer = ResourceUtil.random(650);
		}

	}

	/**
	 * Cell at foot level just left of the enemy; x=128 and y=16 give row 48 / 16 = 3, column 127 /
	 * 64 = 1, index 19.
	 */
	private int tileBehind() {
		return tileMap[(y + 32) / 16 * 6 + (x - 1) / 64];
	}

	private int tileAhead() {
		return tileMap[(y + 32) / 16 * 6 + (x + 24) / 64];
	}

	public boolean isAlerted() {
		return alertLevel > 0 && state != 0;
	}

	public void stun() {
		setState(5);
	}

	private void updateAlert() {
		// At the cap of 3 the countdown rearms to 150, so the last step repeats.
		if (--alertTimer <= 0) {
			if (++alertLevel >= 3) {
				alertLevel = 3;
			}

			alertTimer = 150;
			progress.addPoints(alertSteps[alertLevel - 1]);
		}

		// Only alerted enemies count down to the alert pause.
		if (alertLevel > 0 && --turnTimer <= 0) {
			turnTimer = 150;
			this.setState(6);
		}

	}

	private void animateFall() {
		// When the stun ends, the alert is cleared and a fresh alertTimer is drawn before walking
		// resumes.
		if (++frameIndex >= fallFrames.length) {
			frameIndex = 0;
			--fallTimer;

			if (fallTimer <= 0) {
				alertLevel = 0;
				resetAlertTimer();
				setState(ResourceUtil.random(2) + 1);
				return;
			}
		}

		frame = fallFrames[frameIndex];
	}

	private void animateAlert() {
		if (++frameIndex >= alertFrames.length) {
			frameIndex = 0;

			if (--pauseTimer <= 0) {
				setState(ResourceUtil.random(2) + 1);
				return;
			}
		}

		frame = alertFrames[frameIndex];
	}

	private void animateIdleLeft() {
		if (++frameIndex >= idleFrames.length) {
			setState(1);
		} else {
			frame = idleFrames[frameIndex];
		}
	}

	private void animateIdleRight() {
		if (++frameIndex >= idleFrames.length) {
			setState(2);
		} else {
			frame = idleFrames[frameIndex];
		}
	}

	private void walkLeft() {
		// Turns only on a 64-pixel cell boundary, at the world's left edge or when the cell
		// below-left is not type 5.
		if (x % 64 == 0 && (x <= 0 || tileBehind() != 5)) {
			setState(4);
		} else {
			updateAlert();
			--x;

			if (++frameIndex >= walkLeftFrames.length) {
				frameIndex = 0;
			}

			frame = walkLeftFrames[frameIndex];
		}
	}

	private void walkRight() {
		// The right edge x + 24 is tested against cell boundaries and the 384-pixel world width.
		if ((x + 24) % 64 == 0 && (x + 24 >= 384 || tileAhead() != 5)) {
			setState(3);
		} else {
			updateAlert();
			++x;

			if (++frameIndex >= walkRightFrames.length) {
				frameIndex = 0;
			}

			frame = walkRightFrames[frameIndex];
		}
	}

	public int update(Painter painter, int x, int y) {
		switch (state) {
		case 1:
			walkLeft();
			break;

		case 2:
			walkRight();
			break;
		case 3:
			animateIdleLeft();
			break;

		case 4:
			animateIdleRight();
			break;

		case 5:
			animateFall();
			break;

		case 6:
			animateAlert();
			break;
		default:

		}

		// Drawn relative to the view origin inside a 24×32 clip, so only the current pose shows.
		if (this.overlaps(x, y, viewWidth, viewHeight) && state != 0) {
			painter.setClip(this.x - x, this.y - y, 24, 32);
			painter.drawImage(image, this.x - x - 24 * frame, this.y - y);
		}

		return state;
	}

}
