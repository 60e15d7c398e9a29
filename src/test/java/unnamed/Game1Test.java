/*
 * Drives game 1 from the menu and tests a standalone Prompt. The answer helper waits until a
 * prompt is the first waiting one, steps cursorX with RIGHT until it matches the digit and
 * confirms with RETURN. cursorX wraps around: LEFT from 0 gives 9 and RIGHT from 9 gives 0.
 * cursorRow is the speed setting, which rises after a wave answered in time and falls after a miss
 * or a timeout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Game 1 (GameScene), played from the menu, and the rules of its prompts and waves. */
public class Game1Test {
	static final int LEFT = -3, RIGHT = -4, RETURN = -5;

	@After
	public void stop() {
		Midlet.stop();
	}

	static int field(GaugeThread game, String name) {
		return Midlet.intField(game, name);
	}

	static Prompt[] prompts(GaugeThread game) {
		return (Prompt[]) Midlet.field(game, "tiles");
	}

	/** Picks a digit (-1: the prompt's own) with Right, then confirms it on the first waiting prompt. */
	static void answer(GaugeThread game, int index, int digit) {
		// When digit is -1, pick is the prompt's expectedKey. The RIGHT loop only ends if pick
		// lies within cursorX's range of 0 to 9.
		Midlet.waitUntil("prompt " + index + " waits first", () -> field(game, "firstActiveIndex") == index);
		int pick = digit < 0 ? Midlet.intField(prompts(game)[index], "expectedKey") : digit;
		while (field(game, "cursorX") != pick)
			Midlet.press(RIGHT);
		Midlet.press(RETURN);
	}

	@Test
	public void getReadyThenAWaveDropsCountsDownAndTheRightDigitAnswersIt() {
		Midlet.start();
		Midlet.press(RETURN, RIGHT, RETURN);
		Midlet.waitUntil("get ready", () -> Midlet.shown() instanceof BaseGame && field(Midlet.running(), "state") == 4);
		GaugeThread game = Midlet.running();
		Midlet.waitUntil("play", () -> field(game, "state") == 2);
		Midlet.waitUntil("the wave drops in", () -> !prompts(game)[0].isIdle());
		// A wave holds 3 prompts. The first is not waiting yet while it still drops.
		assertEquals(3, field(game, "activeCount"));
		assertFalse(prompts(game)[0].isWaiting());
		Midlet.waitUntil("the picker shows", () -> Midlet.field(game, "pickerShown").equals(Boolean.TRUE));
		Midlet.press(LEFT);
		assertEquals(9, field(game, "cursorX"));
		Midlet.press(RIGHT);
		assertEquals(0, field(game, "cursorX"));
		// '6' steps right and '4' steps left: 0 → 1 → 2 → 1.
		Midlet.press('6', '6', '4');
		assertEquals(1, field(game, "cursorX"));
		answer(game, 0, -1);
		assertTrue(prompts(game)[0].isDone());
		assertFalse(Midlet.field(game, "missed").equals(Boolean.TRUE));
	}

	@Test
	public void aWaveInTimeSpeedsUpAWrongDigitOrNineIsAMissAndSlowsDown() {
		GaugeThread game = Midlet.play(1, "");
		assertEquals(2, field(game, "cursorRow"));
		for (int i = 0; i < 3; i++)
			answer(game, i, -1);
		Midlet.waitUntil("the speed goes up", () -> field(game, "cursorRow") == 3);
		Midlet.waitUntil("the next wave waits", () -> field(game, "firstActiveIndex") == 0);
		// (k + 1) % 9 differs from k for every k from 0 to 8 and is never 9, so it is always a
		// wrong digit.
		int wrong = (Midlet.intField(prompts(game)[0], "expectedKey") + 1) % 9;
		answer(game, 0, wrong);
		assertTrue(prompts(game)[0].isWaiting());
		assertTrue(Midlet.field(game, "missed").equals(Boolean.TRUE));
		int points = Midlet.progress().getPoints();
		// 9 ends a waiting prompt as done, but it costs more than 400 points.
		answer(game, 0, 9);
		assertTrue(prompts(game)[0].isDone());
		assertTrue(Midlet.progress().getPoints() < points - 400);
		answer(game, 1, 9);
		answer(game, 2, 9);
		Midlet.waitUntil("the speed goes down", () -> field(game, "cursorRow") == 2);
	}

	@Test
	public void theTimerRunningOutSlowsDownSlowSettingsDrainAndZeroPointsEndTheGame() {
		GaugeThread game = Midlet.play(1, "");
		Midlet.waitUntil("the wave drops in", () -> field(game, "sparkTimer") > 0);
		// Forcing sparkTimer to 2 makes the wave time out within two frames, which must drop the
		// speed from 2 to 1.
		Midlet.setField(game, "sparkTimer", Integer.valueOf(2));
		Midlet.waitUntil("the speed goes down", () -> field(game, "cursorRow") == 1);
		((GameScene) game).slowDown();
		((GameScene) game).slowDown();
		// Two slow-downs from 1 leave 0, not -1, so the speed stops at 0. At speed 0 the points
		// drain by at least 8 over 4 frames.
		assertEquals(0, field(game, "cursorRow"));
		int points = Midlet.progress().getPoints();
		Midlet.frames(4);
		assertTrue(Midlet.progress().getPoints() <= points - 8);
		Midlet.progress().addPoints(-30000);
		Midlet.waitUntil("game over", () -> field(game, "state") == 5);
		Midlet.waitUntil("the menu", () -> Midlet.shown() instanceof MenuScreen);
	}

	@Test
	public void morePointsMakeBiggerWaves() {
		GaugeThread game = Midlet.play(1, "");
		Midlet.progress().addPoints(19200);
		// Adding 19200 more points reaches level 4, whose waves hold 6 prompts.
		Midlet.waitUntil("the next wave", () -> field(game, "level") == 4);
		assertEquals(6, field(game, "activeCount"));
		assertFalse(prompts(game)[5].isIdle());
	}

	@Test
	public void pauseResumeAndF2() {
		Game0Test.pauseResumeAndEnd(1, '*', '1');
	}

	@Test
	public void aPromptDropsCountsDownWaitsAndTakesOnlyItsDigitOrNine() {
		Midlet.start();
		LevelProgress progress = new LevelProgress(Midlet.game());
		progress.addPoints(2000);
		Prompt prompt = new Prompt(progress, null);
		// A prompt refuses keys while it is still dropping.
		prompt.start(1, 6, -44);
		assertFalse(prompt.handleKey(Midlet.intField(prompt, "expectedKey")));
		for (int i = 0; i < 25; i++)
			prompt.update();
		// The prompt falls 50 pixels in 25 frames, 2 per frame, from y -44 to 6.
		assertEquals(-44 + 50, Midlet.intField(prompt, "y"));
		for (int i = 0; i < 74; i++)
			prompt.update();
		assertFalse(prompt.isWaiting());
		prompt.update(); // 75 frames at level 1
		assertTrue(prompt.isWaiting());
		int key = Midlet.intField(prompt, "expectedKey");
		assertFalse(prompt.handleKey((key + 1) % 9));
		assertTrue(prompt.isWaiting());
		assertTrue(prompt.handleKey(key));
		assertTrue(prompt.isDone());
		prompt.reset();
		assertTrue(prompt.isIdle());
		prompt.start(0, 0, 0);
		for (int i = 0; i < 75; i++)
			prompt.update();
		// Key 9 returns false but still marks the prompt done. The points then stand at 2000 -
		// 511.
		assertFalse(prompt.handleKey(9));
		assertTrue(prompt.isDone());
		assertEquals(2000 - 511, progress.getPoints());
	}
}
