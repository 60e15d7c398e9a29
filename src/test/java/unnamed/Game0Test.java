/*
 * Drives game 0 through the emulated MIDlet with the Midlet helper: it starts a game from the menu
 * or through Midlet.play, presses keys, waits on conditions and checks screen pixels. Private
 * fields such as state, player and bullets are read by reflection. The helpers state, player, ball
 * and takeBall are shared with Game0RulesTest, and pauseResumeAndEnd is shared with Game1Test and
 * Game2Test. Each test stops the MIDlet afterwards, so the next one starts from a fresh menu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Game 0 (GameScreen2), played from the menu. */
public class Game0Test {
	/**
	 * Key codes handed to keyPressed. Tests also press plain characters such as '4' or '#', whose
	 * key code is the char value.
	 */
	static final int LEFT = -3, RIGHT = -4, RETURN = -5, F2 = -7;

	/**
	 * Stops the MIDlet after every test, so a game still running cannot leak frames or key state
	 * into the next test.
	 */
	@After
	public void stop() {
		Midlet.stop();
	}

	/**
	 * Works on any object with an int field "state", whether the game, the player or an enemy.
	 */
	static int state(Object owner) {
		return Midlet.intField(owner, "state");
	}

	static Player player(GaugeThread game) {
		return (Player) Midlet.field(game, "player");
	}

	/**
	 * Scans the fixed bullets array and returns the first ball in the given state, or null. The
	 * tests use state 1 for a waiting ball and 4 for a flying one.
	 */
	static Bullet ball(GaugeThread game, int state) {
		Bullet[] balls = (Bullet[]) Midlet.field(game, "bullets");
		for (int i = 0; i < balls.length; i++)
			if (balls[i].getState() == state)
				return balls[i];
		return null;
	}

	/** Walks under the waiting ball, which drops at once, and stays on it until it is taken. */
	static void takeBall(GaugeThread game) {
		Midlet.waitUntil("a ball waits", () -> ball(game, 1) != null);
		Bullet ball = ball(game, 1);
		// Walks toward the ball by comparing x positions; walking under it is what makes it drop.
		int key = ball.getX() < player(game).getX() ? LEFT : RIGHT;
		Midlet.display().keyPressed(key);
		// The key is held until the ball leaves state 1, and only released then, so the player
		// stays under the falling ball.
		Midlet.waitUntil("the ball drops", () -> ball.getState() != 1);
		Midlet.display().keyReleased(key);
		Midlet.waitUntil("the ball is taken", () -> player(game).countBalls() == 1);
		// Waiting for the camera target to end keeps later scroll and pixel checks from racing the
		// camera.
		Midlet.waitUntil("the camera settles", () -> !((GameScreen2) game).isTargetActive());
	}

	@Test
	public void levelOneThenRunAndTakeAFallenBall() {
		Midlet.start();
		Midlet.press(RETURN, RETURN);
		Midlet.waitUntil("the level banner", () -> Midlet.shown() instanceof BaseGame && state(Midlet.running()) == 4);
		GaugeThread game = Midlet.running();
		assertEquals(1, Midlet.intField(game, "level"));
		Midlet.waitUntil("play", () -> state(game) == 2);
		// The time limit works out to 120 * 1000 / 16 = 7500 ms.
		long started = System.currentTimeMillis();
		takeBall(game);
		// Taken well before the ball's 150 frames in the air ran out.
		assertTrue(System.currentTimeMillis() - started < 120 * 1000 / 16);
		int x = player(game).getX();
		// Eight held frames to the right move at least 8 pixels. The digit '4' moves left, so
		// digit keys steer as well as the arrows.
		Midlet.hold(RIGHT, 8);
		assertTrue(player(game).getX() >= x + 8);
		x = player(game).getX();
		Midlet.hold('4', 4);
		assertTrue(player(game).getX() < x);
		assertEquals(0xffa000, Midlet.pixel(145, 37)); // one held-ball icon under the minimap
	}

	@Test
	public void aimTiltChargeAndThrowWhileTheViewFollowsTheBall() {
		GaugeThread game = Midlet.play(0, "");
		takeBall(game);
		Player player = player(game);
		Midlet.press(RETURN);
		// RETURN puts the player into aiming, state 2. One RIGHT raises tableRow to 4, and holding
		// RETURN for 8 frames starts charging, state 3.
		assertEquals(2, state(player));
		Midlet.press(RIGHT);
		assertEquals(4, Midlet.intField(player, "tableRow"));
		Midlet.display().keyPressed(RETURN);
		Midlet.frames(8);
		assertEquals(3, state(player));
		assertEquals(0xff0000, Midlet.pixel(134, 31)); // the charge bar
		Midlet.frames(12);
		Midlet.display().keyReleased(RETURN);
		Midlet.waitUntil("the ball flies", () -> ball(game, 4) != null);
		assertEquals(0, player.countBalls());
		// While following the ball, scrollY drops below 100. Afterwards the target is cleared (-1)
		// and scrollY returns to 320 - 212 = 108.
		Midlet.waitUntil("the view follows it up", () -> Midlet.intField(game, "scrollY") < 100);
		Midlet.waitUntil("the view comes back", () -> Midlet.intField(game, "targetIndex") == -1
				&& Midlet.intField(game, "scrollY") == 320 - 212);
	}

	@Test
	public void aBallLandingOnAnEnemyStunsItAndScores() {
		GaugeThread game = Midlet.play(0, "");
		Enemy enemy = ((Enemy[]) Midlet.field(game, "enemies"))[0]; // walks the platform at row 3
		Midlet.waitUntil("a ball waits", () -> ball(game, 1) != null);
		// Positions are in 8.8 fixed point, hence << 8. The ball is dropped 4 pixels into the
		// enemy, which must reach state 5 and give a score of 1.
		ball(game, 1).spawn(0, 256, (enemy.getX() + 4) << 8, enemy.getY() << 8);
		Midlet.waitUntil("the enemy is stunned", () -> state(enemy) == 5);
		assertEquals(1, Midlet.intField(game, "score"));
	}

	@Test
	public void theMinimapPointsTheLevelsAndGameOver() {
		GaugeThread game = Midlet.play(0, "");
		LevelProgress progress = Midlet.progress();
		int before = progress.getPoints();
		Midlet.waitUntil("the points rise", () -> progress.getPoints() >= before + 16);
		// Minimap pixels lie at (143 + x / 12, 1 + y / 10). A platform at row 3 sits at y 48,
		// which gives pixel row 1 + 4 = 5.
		assertEquals(0xee00ff, Midlet.pixel(143, 1 + 3 * 16 / 10)); // level 1: platform at row 3
		Player player = player(game);
		assertEquals(0xffffff, Midlet.pixel(143 + player.getX() / 12, 1 + player.getY() / 10));
		// An enemy: green, or red once alerted; it may have walked a pixel since it was drawn.
		Enemy enemy = ((Enemy[]) Midlet.field(game, "enemies"))[4];
		boolean dot = false;
		// Three columns are tried because the enemy may have moved between drawing and reading its
		// x.
		for (int x = enemy.getX() / 12 - 1; x <= enemy.getX() / 12 + 1; x++) {
			int colour = Midlet.pixel(143 + x, 1 + enemy.getY() / 10);
			dot |= colour == 0x00ff00 || colour == 0xff0000;
		}
		assertTrue(dot);

		// Adding 6400 minus the current points sets the points to exactly 6400, which must bring
		// level 2 with the bundle's 12.map as its map.
		progress.addPoints(6400 - progress.getPoints());
		Midlet.waitUntil("level 2", () -> Midlet.intField(game, "level") == 2 && state(game) == 2);
		byte[] map = (byte[]) ResourceUtil.loadObjects("/0.bin", new String[] { "12.map" })[0];
		assertArrayEquals(map, (byte[]) Midlet.field(game, "levelMap"));
		// Two frames let the minimap redraw for the new level before it is sampled.
		Midlet.frames(2);
		assertEquals(0xee00ff, Midlet.pixel(143, 1 + 4 * 16 / 10)); // level 2: platform at row 4

		// A large loss drives the points to zero. That must give game over, state 5, and then the
		// menu.
		progress.addPoints(-30000);
		Midlet.waitUntil("game over", () -> state(game) == 5);
		Midlet.waitUntil("the menu", () -> Midlet.shown() instanceof MenuScreen);
	}

	/** '#' or '*' pauses the game of a menu option, another key resumes it and F2 ends it. */
	static void pauseResumeAndEnd(int option, int pause, int resume) {
		// The pause key must give state 3, the resume key state 2, and F2 must return to the menu.
		GaugeThread game = Midlet.play(option, "");
		Midlet.press(pause);
		assertEquals(3, state(game));
		Midlet.press(resume);
		assertEquals(2, state(game));
		Midlet.press(F2);
		Midlet.waitUntil("the menu", () -> Midlet.shown() instanceof MenuScreen);
	}

	@Test
	public void pauseResumeAndF2() {
		pauseResumeAndEnd(0, '#', '7');
	}

	@Test
	public void hidingTheMidletPausesAndAnyKeyResumes() {
		GaugeThread game = Midlet.play(0, "");
		// Pausing the MIDlet calls GameMIDlet.pauseApp, which deactivates the screens. Two frames
		// later the game is in state 3.
		MIDletBridge.getMIDletAccess(ResourceUtil.midlet).pauseApp();
		Midlet.frames(2);
		assertEquals(3, state(game));
		Midlet.press(RETURN);
		assertEquals(2, state(game));
	}

	@Test
	public void theGaugeShowsThePointsAndCompleteAfter124448() {
		Midlet.play(0, "");
		assertEquals(0xc0c0c0, Midlet.pixel(37, 212)); // the frame of an incomplete game
		Image screen = Image.createImage(176, 220);
		// Painting into an off-screen 176 x 220 image samples whole frames, so the blinking bar
		// can be seen both on and off.
		Midlet.waitUntil("the red bar of few points blinks on", () -> Midlet.rgb(Midlet.paint(screen), 38, 213) == 0xff0000);
		Midlet.waitUntil("and off", () -> Midlet.rgb(Midlet.paint(screen), 38, 213) == 0);
		assertEquals(0, Midlet.rgb(screen, 38, 218)); // no bar left on the last bar row
		Midlet.stop();
		// The argument "124448" must start the game at 100 << 8 = 25600 points, which draws the
		// gold frame and a full bar.
		Midlet.play(0, "124448");
		assertEquals(100 << 8, Midlet.progress().getPoints());
		assertEquals(0xffd700, Midlet.pixel(37, 212)); // the frame of a complete game
		assertEquals(0xfcf100, Midlet.pixel(136, 213)); // a full yellow bar
	}

	@Test
	public void soundPlaysOnlyWhileItIsOn() {
		// Sound plays are observed through what is printed to System.out. The stream is restored
		// in finally even when an assertion fails.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			Midlet.play(0, "");
			Midlet.stop();
			assertTrue(printed.toString().contains("Sound.play: 9 bytes"));
			printed.reset();
			Midlet.start();
			Midlet.press(RETURN, RIGHT, RIGHT, RIGHT, RIGHT, RETURN); // sound off
			// Returns the menu cursor to the first option and starts game 0 with sound still off.
			Midlet.press(LEFT, LEFT, LEFT, LEFT, RETURN);
			Midlet.waitUntil("the game plays", () -> Midlet.shown() instanceof BaseGame && state(Midlet.running()) == 2);
			assertFalse(printed.toString().contains("Sound.play"));
		} finally {
			System.setOut(out);
		}
	}
}
