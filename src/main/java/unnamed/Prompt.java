/*
 * A keypad prompt that falls for 25 ticks at 2 px per tick (50 px), shows its key for 50 to 125
 * ticks depending on level, then switches to frame 10 and waits for handleKey. States are 0 idle,
 * 4 falling, 1 showing, 2 waiting, 3 done; render clips a 20x20 window onto the frame strip.
 */
package unnamed;

public class Prompt {

	private int state;
	private int ticks;
	private int x;
	private int y;
	private int shownKey;
	private int expectedKey;
	private int remaining;
	private Bitmap image;
	private LevelProgress controller;
	private int[] durations = {50, 75, 100, 125};

	public Prompt(LevelProgress controller, Bitmap image) {
		this.image = image;
		this.controller = controller;
		state = 0;
	}
	
	public void reset() {
		state = 0;
	}
	
	public boolean isIdle() {
		if (state == 0) {
			return true;
		}
		return false;
	}
	
	public boolean isWaiting() {
		if (state == 2) {
			return true;
		}
		return false;
	}
	
	public boolean isDone() {
		if (state == 3) {
			return true;
		}
		return false;
	}
	
	public boolean handleKey(int key) {
		// Key 9 is also accepted while waiting but costs 511 points and returns false; only the
		// expected key returns true.
		if (state == 2 && (key == expectedKey || key == 9)) {
			state = 3;
			shownKey = expectedKey;
			if (key == 9) {
				controller.addPoints(- 511);
				return false;
			}
			return true;
		}
		return false;
	}
	
	public void start(int level, int x, int y) {
		shownKey = expectedKey = ResourceUtil.random(9);
		this.x = x;
		this.y = y;
		ticks = 0;
		state = 4;
		remaining = durations[level];
	}
	
	public void update() {
		switch (state) {
		case 1:
			remaining--;
			if (remaining <= 0) {
				state = 2;
				shownKey = 10;
			}
			break;
		case 4:
			y += 2;
			ticks++;
			if (ticks >= 25) {
				state = 1;
			}
			break;
		}
	}
	
	public void render(Painter g) {
		if (state != 0) {
			g.setClip(x, y, 20, 20);
			g.drawImage(image, x - 20 * shownKey, y);
		}
	}
}
