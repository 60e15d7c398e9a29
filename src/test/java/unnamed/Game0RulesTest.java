package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The rules game 0 rests on: the throw, the balls and the enemies. */
public class Game0RulesTest {
	@After
	public void stop() {
		Midlet.stop();
	}

	static byte[] level1() {
		return (byte[]) ResourceUtil.loadObjects("/0.bin", new String[] { "11.map" })[0];
	}

	/** Updates a ball for some frames; a stage that never ran has no view, so nothing is drawn. */
	static void tick(Bullet ball, int frames) {
		for (int i = 0; i < frames; i++)
			ball.draw(null, 0, 0);
	}

	/** Updates a ball while it stays in a state, for some frames at the most. */
	static void tickWhile(Bullet ball, int state, int frames) {
		for (int i = 0; i < frames && ball.getState() == state; i++)
			tick(ball, 1);
	}

	@Test
	public void theAimClampsTheChargeCapsAt16AndTheThrowTakesRowTimesCharge() {
		GaugeThread game = Midlet.play(0, "");
		Game0Test.takeBall(game);
		Player player = Game0Test.player(game);
		Midlet.press(Game0Test.RETURN);
		Midlet.press(Game0Test.LEFT, Game0Test.LEFT, Game0Test.LEFT, Game0Test.LEFT);
		assertEquals(0, Midlet.intField(player, "tableRow"));
		for (int i = 0; i < 8; i++)
			Midlet.press(Game0Test.RIGHT);
		assertEquals(6, Midlet.intField(player, "tableRow"));
		Midlet.display().keyPressed(Game0Test.RETURN);
		Midlet.frames(24);
		assertEquals(16, player.getCharge());
		int x = player.getX();
		Midlet.display().keyReleased(Game0Test.RETURN);
		Midlet.waitUntil("the ball flies", () -> Game0Test.ball(game, 4) != null);
		Bullet ball = Game0Test.ball(game, 4);
		assertEquals(128 * 16, Midlet.intField(ball, "speedX"));
		assertTrue(ball.getX() > x + 16);
		assertEquals(5, Game0Test.state(player));
	}

	@Test
	public void aBallWaitsForItsLevelsTimeFallsToTheFloorAndGoesOff() {
		Midlet.start();
		GameScreen2 stage = new GameScreen2(Midlet.progress());
		Bullet ball = new Bullet(stage, Midlet.progress(), null);
		ball.reset(new int[][] { { 152 << 8, 248 << 8 }, { 216 << 8, 248 << 8 } }, level1(), 2);
		ball.activate();
		assertEquals(248, ball.getY());
		assertTrue(ball.getX() == 152 || ball.getX() == 216);
		tick(ball, 124);
		assertEquals(1, ball.getState());
		tick(ball, 1);
		assertEquals(2, ball.getState()); // 125 frames at level 2
		tickWhile(ball, 2, 30);
		assertEquals(5, ball.getState());
		assertEquals(288, ball.getY());
		tick(ball, 80);
		assertEquals(0, ball.getState());
		ball.activate();
		ball.clearTimer();
		tick(ball, 1);
		assertEquals(2, ball.getState());
	}

	@Test
	public void aThrownBallLandsOnGroundOnlyAfterLeavingItAndGoesOffBelowTheFloor() {
		Midlet.start();
		GameScreen2 stage = new GameScreen2(Midlet.progress());
		Bullet ball = new Bullet(stage, Midlet.progress(), null);
		ball.reset(new int[2][2], level1(), 1);
		// Dropped onto the ground of row 3 (x 0 to 127): it stops on top of it.
		ball.spawn(0, 256, 40 << 8, 1 << 8);
		tickWhile(ball, 4, 40);
		assertEquals(7, ball.getState());
		assertEquals(3 * 16 - 16, ball.getY());
		// Thrown from that ground, it falls through it to the next ground below, row 11.
		ball.spawn(0, 256, 40 << 8, 32 << 8);
		tickWhile(ball, 4, 60);
		assertEquals(7, ball.getState());
		assertEquals(11 * 16 - 16, ball.getY());
		tick(ball, 300);
		assertEquals(0, ball.getState());
		// Where no ground is below, it goes off at the floor.
		ball.spawn(0, 20 << 8, 160 << 8, 260 << 8);
		tickWhile(ball, 4, 40);
		assertEquals(8, ball.getState());
		tick(ball, 23);
		assertEquals(0, ball.getState());
	}

	@Test
	public void anEnemyPatrolsItsGroundAlertsTakePointsAndAStunClearsThem() {
		Midlet.start();
		LevelProgress progress = new LevelProgress(Midlet.game());
		progress.addPoints(10000);
		// No view, so nothing is drawn.
		Enemy enemy = new Enemy(0, 0, progress, null);
		enemy.spawn(80, 16, level1(), 1); // on the ground of row 3, x 0 to 127
		int least = 80, most = 80, pointsOnAlert = -1;
		for (int i = 0; i < 2200 && (i < 600 || pointsOnAlert < 0); i++) {
			enemy.update(null, 0, 0);
			least = Math.min(least, enemy.getX());
			most = Math.max(most, enemy.getX());
			if (pointsOnAlert < 0 && enemy.isAlerted())
				pointsOnAlert = progress.getPoints();
		}
		assertEquals(0, least);
		assertEquals(128 - 24, most);
		assertEquals(10000 - 64, pointsOnAlert);
		enemy.stun();
		for (int i = 0; i < 60; i++)
			enemy.update(null, 0, 0);
		assertFalse(enemy.isAlerted());
		int x = enemy.getX();
		enemy.update(null, 0, 0);
		assertTrue(enemy.getX() != x);

		// A first spawn on a tile boundary, or with its right edge on one, walks on the map it gets.
		for (int i = 0; i < 10; i++) {
			new Enemy(0, 0, progress, null).spawn(64, 16, level1(), 1);
			new Enemy(0, 0, progress, null).spawn(40, 16, level1(), 1);
		}

		enemy.spawn(-1, 16, level1(), 1);
		enemy.update(null, 0, 0);
		assertEquals(-1, enemy.getX());
		assertEquals(0, enemy.update(null, 0, 0));
	}
}
