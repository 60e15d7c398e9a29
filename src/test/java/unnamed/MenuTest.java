/*
 * Drives the real MIDlet through key presses and painted pixels to check the splash, the menu's
 * option walk, the sound toggle, exit with its save, and typed key sequences. Each test starts its
 * own MIDlet, most of them through startMenu, which wipes the record store and presses RETURN past
 * the splash. The @After hook ends whatever is still running. Midlet.press puts a frame between
 * press and release, so each assertion reads the state after the game has handled the key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The splash, the menu, sound, exit and key sequences, through the running MIDlet. */
public class MenuTest {
	/**
	 * The negative codes are sent to the emulator's display as the game's action keys, while
	 * digits are sent as their char values.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RETURN = -5, F1 = -6, F2 = -7;

	@After
	public void stop() {
		Midlet.stop();
	}

	static MenuScreen menu() {
		// The current surface is read each time, so it follows screen changes and restarts.
		return (MenuScreen) Midlet.shown();
	}

	/** Starts on an empty record store and leaves the splash. */
	static MenuScreen startMenu() {
		Midlet.start();
		Midlet.press(RETURN);
		return menu();
	}

	@Test
	public void splashScrollsUpThenTheMenuFollowsAfter150Frames() {
		// The start time is taken before the MIDlet starts, so the elapsed check below covers the
		// whole splash.
		long started = System.currentTimeMillis();
		Midlet.start();
		assertEquals(0, BaseGame.getMenuStage(Midlet.game()));
		// White around the splash, which scrolls up from the bottom towards the middle.
		assertEquals(0xffffff, Midlet.pixel(2, 2));
		// Polling until the splash colour reaches the centre pixel shows the splash scrolled there
		// before the menu replaced it.
		Midlet.waitUntil("the splash is centred", () -> Midlet.pixel(88, 110) == 0xe04040);
		Midlet.waitUntil("the menu is shown", () -> BaseGame.getMenuStage(Midlet.game()) == 1);
		// 140 frames at 16 a second is 140 * 1000 / 16 = 8750 ms, which leaves ten frames of slack
		// below the 150 in the name.
		assertTrue(System.currentTimeMillis() - started > 140 * 1000 / 16);
		// Once the menu shows, the same pixel holds the logo instead.
		assertEquals(0x3060a0, Midlet.pixel(88, 110)); // the logo
	}

	@Test
	public void returnOrF1LeavesTheSplashAtOnce() {
		// Each key needs a fresh MIDlet, since the first press has already left the splash.
		for (int key : new int[] { RETURN, F1 }) {
			Midlet.start();
			Midlet.press(key);
			assertEquals(1, BaseGame.getMenuStage(Midlet.game()));
			Midlet.stop();
		}
	}

	@Test
	public void f2OnTheSplashOrTheMenuQuits() {
		Midlet.start();
		// Only keyPressed is sent because the MIDlet ends on F2. The check runs first on the
		// splash, then on the menu after a fresh start.
		Midlet.display().keyPressed(F2);
		Midlet.waitUntil("the MIDlet has ended", () -> !Midlet.isRunning());
		startMenu();
		Midlet.display().keyPressed(F2);
		Midlet.waitUntil("the MIDlet has ended", () -> !Midlet.isRunning());
	}

	@Test
	public void leftAndRightWalkTheOptionsWrapAndSkipTheHiddenSoundEntry() {
		// Selection starts at entry 0 of the indices 0 to 7, and while sound is on, entry 4 is
		// hidden.
		MenuScreen menu = startMenu();
		// Sound is on: entry 5 (sound off) shows, entry 4 is skipped both ways.
		int[] right = { 1, 2, 3, 5, 6, 7, 0 };
		// Seven RIGHT presses visit the six other visible entries and wrap back to 0.
		for (int i = 0; i < right.length; i++) {
			Midlet.press(RIGHT);
			assertEquals(right[i], MenuScreen.getSelected(menu));
		}
		int[] left = { 7, 6, 5, 3, 2, 1, 0 };
		for (int i = 0; i < left.length; i++) {
			Midlet.press(LEFT);
			assertEquals(left[i], MenuScreen.getSelected(menu));
		}
		// Sound off: entry 4 shows and 5 is skipped.
		Midlet.press(RIGHT, RIGHT, RIGHT, RIGHT, RETURN);
		// Four RIGHTs reach entry 5, and RETURN turns sound off, which moves the selection to
		// entry 4, the one now shown.
		assertEquals(4, MenuScreen.getSelected(menu));
		// From 4, RIGHT skips the hidden 5 to reach 6, and LEFT skips it on the way back.
		Midlet.press(RIGHT);
		assertEquals(6, MenuScreen.getSelected(menu));
		Midlet.press(LEFT);
		assertEquals(4, MenuScreen.getSelected(menu));
	}

	@Test
	public void theArrowsBlink() {
		startMenu();
		// One pixel is sampled over 24 frames and must be seen both lit and unlit, since a single
		// sample could land on either phase.
		boolean shown = false, hidden = false;
		for (int i = 0; i < 24; i++) {
			// The left arrow sits at the logo's left edge, in the menu bar.
			if (Midlet.pixel(10, 170) == 0xf0f0f0)
				shown = true;
			else
				hidden = true;
			Midlet.frames(1);
		}
		assertTrue(shown);
		assertTrue(hidden);
	}

	@Test
	public void returnOnTheSoundEntrySwitchesSoundOffAndOn() {
		MenuScreen menu = startMenu();
		// Four RIGHTs land on entry 5, the sound-off entry shown while sound is on.
		Midlet.press(RIGHT, RIGHT, RIGHT, RIGHT);
		assertTrue(BaseGame.isSoundOn(Midlet.game()));
		// Each RETURN toggles sound and moves the selection to the sound entry now visible: first
		// 5 to 4, then 4 back to 5.
		Midlet.press(RETURN);
		assertFalse(BaseGame.isSoundOn(Midlet.game()));
		assertEquals(4, MenuScreen.getSelected(menu));
		Midlet.press(RETURN);
		assertTrue(BaseGame.isSoundOn(Midlet.game()));
		assertEquals(5, MenuScreen.getSelected(menu));
	}

	@Test
	public void exitSavesAndARestartKeepsTheSound() {
		startMenu();
		Midlet.press(RIGHT, RIGHT, RIGHT, RIGHT, RETURN); // sound off
		// From entry 4 with sound off, the two RIGHTs reach 6 and then 7, the exit.
		Midlet.press(RIGHT, RIGHT); // exit
		// Only keyPressed is sent because the exit ends the MIDlet before a release could be
		// handled.
		Midlet.display().keyPressed(RETURN);
		Midlet.waitUntil("the MIDlet has ended", () -> !Midlet.isRunning());
		// restart keeps the record store, so the sound-off setting saved on exit is reloaded.
		Midlet.restart();
		assertFalse(BaseGame.isSoundOn(Midlet.game()));
		// Landing on 4 after four RIGHTs, not on 5, proves sound came back off.
		Midlet.press(RETURN, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(4, MenuScreen.getSelected(menu()));
	}

	@Test
	public void typingAKeySequenceSetsItsFlagAndAWrongDigitStartsItOver() {
		startMenu();
		// The flags array is live, so it reflects keys typed after this read.
		boolean[] flags = LevelProgress.getFlags(Midlet.progress());
		// The '9' breaks the sequence partway, and the '4', '1' after it do not complete a new
		// one, so flag 0 stays clear.
		Midlet.press('6', '5', '1', '4', '9', '4', '1');
		assertFalse(flags[0]);
		Midlet.press('6', '5', '1', '4', '4', '1');
		assertTrue(flags[0]);
		assertFalse(flags[1] || flags[2] || flags[3]);
	}
}
