/*
 * Checks LevelProgress's point clamping and best score, its star and completion bookkeeping, and
 * the saved-state round trip. One MIDlet starts for the whole class and ends after it. Each test
 * builds its own LevelProgress over Midlet.game() and reaches private arrays and flags through the
 * static accessors of LevelProgress and BaseGame. The game's sound and pending flags live on that
 * shared game, so they carry over between tests, and each test that depends on them sets them
 * first. The last test writes a damaged record and restarts the MIDlet over it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Points, stars and the saved state. */
public class LevelProgressTest {
	/**
	 * FULL is 100 << 8 = 25600, the points cap. The first test adds 25000 then 1000, so its sum of
	 * 26000 overshoots the cap by 400.
	 */
	static final int FULL = 100 << 8;

	@BeforeClass
	public static void start() {
		Midlet.start();
	}

	@AfterClass
	public static void stop() {
		Midlet.stop();
	}

	@Test
	public void pointsClampAtZeroAndAtFullWhileTheBestKeepsTheTop() {
		LevelProgress progress = new LevelProgress(Midlet.game());
		// Points below zero clamp to 0.
		progress.addPoints(-5);
		assertEquals(0, progress.getPoints());
		// 25000 + 1000 = 26000 passes FULL, so the current points stop at 25600 while the best
		// keeps 26000, and reaching the cap marks the level complete.
		progress.addPoints(25000);
		progress.addPoints(1000);
		assertEquals(FULL, progress.getPoints());
		assertEquals(26000, progress.getBestPoints());
		assertTrue(progress.isComplete());
		// resetAndAdd zeroes the points and clamps -10 to 0, yet the completion already reached
		// stays set.
		progress.resetAndAdd(-10);
		assertEquals(0, progress.getPoints());
		assertTrue(progress.isComplete());
	}

	@Test
	public void theFirstFullSetRaisesTheFlagThenEachCompletionCountsOneStarUntilPendingClears() {
		BaseGame game = Midlet.game();
		LevelProgress progress = new LevelProgress(game);
		// getLevelStars hands out the live array, so the asserts below see each change without
		// reading it again.
		int[] stars = LevelProgress.getLevelStars(progress);
		// Pending is cleared first because the shared game may still carry it from an earlier
		// test.
		BaseGame.setPending(game, false);
		// Filling levels 0 and 1 alone leaves every star untouched.
		for (int level = 0; level < 2; level++) {
			LevelProgress.setLevel(progress, level);
			progress.addPoints(FULL);
		}
		assertEquals(0, stars[0]); // game 2 is not complete yet
		LevelProgress.setLevel(progress, 2);
		progress.addPoints(FULL);
		// Filling level 2 as well is the first full set, which puts 1 in stars[0].
		assertArrayEquals(new int[] { 1, 0, 0, 0 }, stars);
		// A further FULL on level 2 counts one star in stars[3].
		progress.addPoints(FULL);
		assertArrayEquals(new int[] { 1, 0, 0, 1 }, stars);
		progress.addPoints(FULL); // pending: no second star
		assertArrayEquals(new int[] { 1, 0, 0, 1 }, stars);
		BaseGame.setPending(game, false);
		// After pending is cleared, 99 is planted as a marker, and its survival shows this FULL
		// writes no star.
		stars[3] = 99;
		progress.addPoints(FULL);
		assertEquals(99, stars[3]);
	}

	@Test
	public void theStateRoundTripsAndADamagedOneResetsAndFails() {
		BaseGame game = Midlet.game();
		LevelProgress saved = new LevelProgress(game);
		LevelProgress.getLevelStars(saved)[0] = 1;
		LevelProgress.getLevelStars(saved)[2] = 7;
		LevelProgress.setLevel(saved, 1);
		saved.addPoints(FULL);
		BaseGame.setSoundOn(game, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The state saved here holds stars 0 and 2, a best of FULL on level 1, and sound off.
		LevelProgress.writeStateTo(saved, new DataOutputStream(bytes));

		LevelProgress loaded = new LevelProgress(game);
		// Reading into a new LevelProgress restores the sound flag on the shared game as well as
		// the stars and the per-level best.
		LevelProgress.readStateFrom(loaded, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertFalse(BaseGame.isSoundOn(game));
		assertArrayEquals(new int[] { 1, 0, 7, 0 }, LevelProgress.getLevelStars(loaded));
		// Best points are kept per level, so level 1 is selected before the check.
		LevelProgress.setLevel(loaded, 1);
		assertEquals(FULL, loaded.getBestPoints());

		// Dropping the last two bytes makes the read run out before the end of the record.
		byte[] cut = new byte[bytes.size() - 2];
		System.arraycopy(bytes.toByteArray(), 0, cut, 0, cut.length);
		// Sound is switched on so that the catch block can show a failed read still turns it off.
		BaseGame.setSoundOn(game, true);
		try {
			LevelProgress.readStateFrom(loaded, new DataInputStream(new ByteArrayInputStream(cut)));
			fail("a cut record must fail");
		} catch (Exception ex) {
			// A failed read leaves the stars and best points zeroed and sound off, not half-loaded
			// values.
			assertFalse(BaseGame.isSoundOn(game));
			assertArrayEquals(new int[4], LevelProgress.getLevelStars(loaded));
			assertEquals(0, loaded.getBestPoints());
		}
	}

	@Test
	public void aDamagedRecordStartsTheGameFreshWithSoundOff() throws Exception {
		RecordStore store = RecordStore.openRecordStore("state", true);
		store.addRecord(new byte[] { 1, 0, 0 }, 0, 3);
		store.closeRecordStore();
		MIDletBridge.notifyDestroyed(); // ends the MIDlet without its own save
		// The game's own save on exit would replace the damaged record, which is why the MIDlet is
		// ended this way.
		Midlet.waitUntil("the MIDlet has ended", () -> !Midlet.isRunning());
		// restart keeps the record store, so the game loads the three-byte record.
		Midlet.restart();
		assertFalse(BaseGame.isSoundOn(Midlet.game()));
		assertEquals(0, LevelProgress.getLevelStars(Midlet.progress())[0]);
		// RETURN leaves the splash, and menu stage 1 shows the game went on normally after the
		// failed load.
		Midlet.press(MenuTest.RETURN);
		assertTrue(Midlet.shown() instanceof MenuScreen);
		assertEquals(1, BaseGame.getMenuStage(Midlet.game()));
	}
}
