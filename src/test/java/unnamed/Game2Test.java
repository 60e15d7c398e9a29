/*
 * Drives game 2 from the menu and tests a standalone ScoreItem. In each round two items roll
 * across the screen; typing an item's value scores it. After the items, phase 2 asks for the gap
 * between the round's score and its tier threshold, and phase 3 follows the answer, or the timer
 * running out, until phase 1 starts the next round. A hit gains 255 points and a miss loses 255.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Game 2 (GameScreen), played from the menu, and the rules of its items, tiers and gaps. */
public class Game2Test {
	static final int RETURN = -5, F1 = -6;

	@After
	public void stop() {
		Midlet.stop();
	}

	static int field(Object owner, String name) {
		return Midlet.intField(owner, name);
	}

	static ScoreItem item(GaugeThread game, int index) {
		// Reads the item in the given position of the game's private slots array.
		return ((ScoreItem[]) Midlet.field(game, "slots"))[index];
	}

	/**
	 * Presses the decimal digits of the number as character key codes, most significant first.
	 */
	static void type(int number) {
		String digits = String.valueOf(number);
		for (int i = 0; i < digits.length(); i++)
			Midlet.press(digits.charAt(i));
	}

	/** Plays the items of a round: typing their values, or letting them roll off at once. */
	static void playItems(GaugeThread game, boolean typed) {
		for (int i = 0; i < 2; i++) {
			ScoreItem item = item(game, i);
			Midlet.waitUntil("item " + i + " rolls", () -> item.isActive());
			if (typed)
				type(item.getValue());
			else
				Midlet.setField(item, "x", Integer.valueOf(176 << 8));
			Midlet.waitUntil("item " + i + " is gone", () -> !item.isActive());
		}
		Midlet.waitUntil("the gap is asked", () -> field(game, "phase") == 2);
	}

	@Test
	public void levelOneThenTypingAnItemsValueScoresItAndReturnOrF1Clears() {
		Midlet.start();
		// RETURN, two RIGHT presses (-4) and RETURN choose the third menu option, game 2.
		Midlet.press(RETURN, -4, -4, RETURN);
		Midlet.waitUntil("level 1", () -> Midlet.shown() instanceof BaseGame && field(Midlet.running(), "state") == 4);
		GaugeThread game = Midlet.running();
		assertEquals(1, field(game, "level"));
		ScoreItem item = item(game, 0);
		Midlet.waitUntil("an item rolls", () -> item.isActive());
		LevelProgress progress = Midlet.progress();
		int points = progress.getPoints();
		type(item.getValue());
		assertFalse(item.isActive());
		assertEquals(item.getValue(), field(game, "score"));
		// An item scored by typing adds its value to the round score and 255 to the points.
		assertEquals(points + 255, progress.getPoints());
		Midlet.press('1', '2');
		assertEquals(12, field(game, "typed"));
		// Clearing the typed 12 with RETURN costs 255. Clearing a typed 3 with F1 costs another
		// 255, which makes two misses.
		Midlet.press(RETURN);
		assertEquals(0, field(game, "typed"));
		Midlet.press('3', F1);
		assertEquals(0, field(game, "typed"));
		assertEquals(points + 255 - 2 * 255, progress.getPoints());
		type(111111); // past five digits: a miss
		assertEquals(0, field(game, "typed"));
		assertEquals(points + 255 - 3 * 255, progress.getPoints());
	}

	@Test
	public void anItemRollingOffCostsAndCountsToTheRoundsScore() {
		GaugeThread game = Midlet.play(2, "");
		ScoreItem item = item(game, 0);
		Midlet.waitUntil("an item rolls", () -> item.isActive());
		int points = Midlet.progress().getPoints();
		Midlet.setField(item, "x", Integer.valueOf(176 << 8));
		Midlet.waitUntil("the item is gone", () -> !item.isActive());
		assertEquals(points - 255, Midlet.progress().getPoints());
		assertEquals(item.getValue(), field(game, "score"));
	}

	@Test
	public void theGapToTheTiersThresholdScoresABonusSixDigitsOrTooLateMiss() {
		GaugeThread game = Midlet.play(2, "");
		LevelProgress progress = Midlet.progress();
		playItems(game, true);
		int score = field(game, "score"), tier = field(game, "scoreTier");
		int[] thresholds = (int[]) Midlet.field(game, "scoreThresholds");
		// The round's score lies below the threshold of its current tier and, above tier 0, at or
		// above the previous threshold.
		assertTrue(score < thresholds[tier] && (tier == 0 || score >= thresholds[tier - 1]));
		int points = progress.getPoints();
		// Typing exactly the missing amount gives a bonus, 255 points and phase 3.
		type(thresholds[tier] - score);
		assertEquals(1, field(game, "bonus"));
		assertEquals(points + 255, progress.getPoints());
		assertEquals(3, field(game, "phase"));

		Midlet.waitUntil("the next round", () -> field(game, "phase") == 1);
		playItems(game, false);
		points = progress.getPoints();
		// Six digits are a miss: 255 points are lost and the bonus stays at 1.
		type(999999);
		assertEquals(3, field(game, "phase"));
		assertEquals(points - 255, progress.getPoints());
		assertEquals(1, field(game, "bonus"));

		Midlet.waitUntil("the next round", () -> field(game, "phase") == 1);
		playItems(game, false);
		points = progress.getPoints();
		// Setting spawnTimer to 1 ends the wait for the gap. The late answer costs a fifth of the
		// points, so 1000 would become 800.
		Midlet.setField(game, "spawnTimer", Integer.valueOf(1));
		Midlet.waitUntil("too late", () -> field(game, "phase") == 3);
		assertEquals(points - points / 5, progress.getPoints());
	}

	@Test
	public void morePointsBringMoreAndFasterItemsAndZeroPointsEndTheGame() {
		GaugeThread game = Midlet.play(2, "");
		// Level 2 after the round's last item came and its timer ran out still brings a third item.
		Midlet.waitUntil("the timer runs out", () -> item(game, 1).isActive() && field(game, "spawnTimer") == 0);
		// Reaching 6400 points gives level 2 and a third item, even after the last timer has run
		// out.
		Midlet.progress().addPoints(6400);
		Midlet.waitUntil("the third item", () -> item(game, 2).isActive());
		assertEquals(2, field(game, "level"));
		Midlet.progress().addPoints(19200);
		Midlet.waitUntil("the fourth item", () -> item(game, 3).isActive());
		assertEquals(4, field(game, "level"));
		// The level 4 item speed is 448, compared with 320 at level 1.
		assertEquals(448, field(item(game, 3), "speed"));
		Midlet.progress().addPoints(-30000);
		Midlet.waitUntil("game over", () -> field(game, "state") == 5);
		Midlet.waitUntil("the menu", () -> Midlet.shown() instanceof MenuScreen);
	}

	@Test
	public void pauseResumeAndF2() {
		Game0Test.pauseResumeAndEnd(2, '#', '0');
	}

	@Test
	public void itemValuesAreMultiplesOf25From100To2475() {
		Midlet.start();
		ScoreItem item = new ScoreItem(new GameScreen(Midlet.progress()), Midlet.progress(), null);
		// Item values are random, so 500 draws are checked against the range 100 to 2475 in steps
		// of 25.
		for (int i = 0; i < 500; i++) {
			item.start(1);
			int value = item.getValue();
			assertTrue(value >= 100 && value <= 2475 && value % 25 == 0);
			assertTrue(item.isActive());
		}
		// Each start places the item at x -24 in 8.8 fixed point, 24 pixels left of the screen.
		assertEquals(-24 << 8, field(item, "x"));
		assertEquals(320, field(item, "speed"));
	}
}
