/*
 * An item carrying a value that crosses the screen left to right; positions are kept shifted left
 * 8 bits, so speeds 256 to 448 move 1 to 1.75 px per tick. GameScreen stops it on a correct
 * answer, while passing the right edge calls scoreSlot and costs 255 points. Its y is fixed from
 * the screen height at construction.
 */
package unnamed;

public class ScoreItem {

	private int x;
	private int y;
	private int state;
	private int variant;
	private GameScreen screen;
	private LevelProgress controller;
	private Bitmap image;
	private int[] speeds = new int[] {256, 320, 384, 448};
	private int speed;
	private int value;
	
	public ScoreItem(GameScreen screen, LevelProgress controller, Bitmap image) {
		this.image = image;
		this.controller = controller;
		this.screen = screen;
		state = 0;
		y = (screen.getHeight() - 24 - 8) << 8;
	}
	
	public int getValue() {
		return value;
	}
	
	public void start(int level) {
		state = 1;
		x = - (24 << 8);
		speed = speeds[level];
		variant = ResourceUtil.random(10);
		// value is always a multiple of 25.
		value = (4 + ResourceUtil.random(96)) * 25;
	}
	
	public boolean isActive() {
		if (state == 1) {
			return true;
		}
		return false;
	}
	
	public void stop() {
		state = 0;
	}
	
	public void update() {
		switch (state) {
		case 1:
			x += speed;
			if (x > (screen.getWidth() << 8)) {
				screen.scoreSlot();
				controller.addPoints(- 255);
				state = 0;
			}
			break;
		}
	}
	
	private int computeWidth() {
		if (value < 1000) {
			return 24;
		} else if (value < 10000) {
			return 30;
		}
		return 0;
	}
	
	public void render(Painter g) {
		if (state != 0) {
			// The label sits 18 px right of the image's left edge, 3 px further for values from
			// 1000 to 9999.
			screen.drawValue(g, value, (x >> 8) + 24 + ((computeWidth() - 24) >> 1) - 6, (y >> 8) - 6 - 2);
			g.setClip(x >> 8, y >> 8, 24, 24);
			g.drawImage(image, (x >> 8) - 24 * variant, y >> 8);
		}
	}
}
