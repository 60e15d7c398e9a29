/*
 * Opens MY TOKENS and the tutorial from the running menu and checks their lines, the token images
 * as painted, the scrolling limits, and F2 back to the menu. Other tests build RichTextView
 * objects directly to check how text is parsed and laid out. Private fields such as lines,
 * lineMetrics and scrollOffset are read by reflection with RichTextView named as their declaring
 * class. The token test plays three games, exits with a save and restarts, to show that the earned
 * token persists.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

/** MY TOKENS and the tutorial, and the rules of RichTextView. */
public class TextViewTest {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, RETURN = -5, F2 = -7;

	@After
	public void stop() {
		Midlet.stop();
	}

	/**
	 * rights is the count of RIGHT presses from entry 0 before RETURN. With sound on, entry 4 is
	 * skipped, so 3 presses reach entry 3 and 5 presses reach entry 6.
	 */
	static RichTextView open(int rights) {
		MenuTest.startMenu();
		for (int i = 0; i < rights; i++)
			Midlet.press(RIGHT);
		Midlet.press(RETURN);
		// The view may appear only after the press returns, so the helper polls for it.
		Midlet.waitUntil("a text view is shown", () -> Midlet.shown() instanceof RichTextView);
		return (RichTextView) Midlet.shown();
	}

	static int offset(RichTextView view) {
		return ((Integer) Midlet.field(view, RichTextView.class, "scrollOffset")).intValue();
	}

	static String[] lines(RichTextView view) {
		return (String[]) Midlet.field(view, RichTextView.class, "lines");
	}

	@Test
	public void myTokensShowsTheFourTokensWithTheirCountsAndF2GoesBack() {
		RichTextView view = open(3);
		String[] lines = lines(view);
		assertTrue(lines[1].endsWith("MY TOKENS"));
		assertEquals("<t0.png>", lines[3]);
		assertEquals("X0", lines[4]);
		assertEquals("<t3.png>", lines[9]);
		assertEquals("X0", lines[10]);
		// The four token images, top to bottom, in the middle column.
		int[] colours = { 0xffd700, 0xc0c0c0, 0xcd7f32, 0x40c0ff };
		// The scan moves on to the next colour only once the previous one is found, so the four
		// images must appear in this order from top to bottom.
		int found = 0;
		for (int y = 0; y < 220 && found < 4; y++)
			if (Midlet.pixel(88, y) == colours[found])
				found++;
		assertEquals(4, found);
		Midlet.press(F2);
		Midlet.waitUntil("the menu is back", () -> Midlet.shown() instanceof MenuScreen);
	}

	@Test
	public void theTutorialScrollsWhileHeldAndByPagesStopsAtBothEndsAndF2GoesBack() {
		RichTextView view = open(5);
		assertTrue(lines(view)[0].endsWith("TUTORIAL"));
		// Six frames of DOWN must move the offset by at least 16, in steps of 4.
		Midlet.hold(DOWN, 6);
		int held = offset(view);
		assertTrue("offset " + held, held >= 16 && held % 4 == 0);
		// Thirty frames of UP go past the top, and the offset stops at 0.
		Midlet.hold(UP, 30);
		assertEquals(0, offset(view));
		// RIGHT scrolls by pages, so a single frame jumps at least 220, the screen height.
		Midlet.hold(RIGHT, 1);
		assertTrue(offset(view) >= 220);
		// Twenty frames of RIGHT reach the end, after which DOWN must not move past it.
		Midlet.hold(RIGHT, 20);
		int end = offset(view);
		Midlet.hold(DOWN, 4);
		assertEquals(end, offset(view));
		Midlet.hold(LEFT, 20);
		assertEquals(0, offset(view));
		Midlet.press(F2);
		Midlet.waitUntil("the menu is back", () -> Midlet.shown() instanceof MenuScreen);
	}

	@Test
	public void onceEveryGameIsCompleteTheMenuShowsTheTokenAndMyTokensCountsItAfterARestart() {
		// Option 0 is played first with the typed sequence. Each later pass leaves the current
		// game with F2, then starts the next option with RIGHT and the same sequence. The loop
		// breaks on the third F2, so options 0 to 2 are played.
		Midlet.play(0, "124448");
		for (int option = 1; option <= 3; option++) {
			Midlet.press(F2);
			Midlet.waitUntil("the menu", () -> Midlet.shown() instanceof MenuScreen);
			// One frame lets the menu draw before its pixel is sampled.
			Midlet.frames(1);
			if (option == 3)
				break;
			// A 0 at this pixel shows no token is drawn yet.
			assertEquals(0, Midlet.pixel(88, 202)); // no token yet
			Midlet.press(RIGHT, '1', '2', '4', '4', '4', '8', RETURN);
			Midlet.waitUntil("the game plays", () -> Midlet.shown() instanceof BaseGame
					&& Midlet.intField(Midlet.running(), "state") == 2);
		}
		assertEquals(0xffd700, Midlet.pixel(88, 202));
		Midlet.press(LEFT, LEFT, LEFT);
		// Only keyPressed is sent because the exit ends the MIDlet, and its save is what the
		// restart reloads.
		Midlet.display().keyPressed(RETURN); // exit
		Midlet.waitUntil("the MIDlet has ended", () -> !Midlet.isRunning());
		Midlet.restart();
		Midlet.press(RETURN);
		assertEquals(0xffd700, Midlet.pixel(88, 202));
		// Three RIGHTs reach MY TOKENS, where the first token's count now reads X1.
		Midlet.press(RIGHT, RIGHT, RIGHT, RETURN);
		Midlet.waitUntil("MY TOKENS", () -> Midlet.shown() instanceof RichTextView);
		assertEquals("X1", lines((RichTextView) Midlet.shown())[4]);
	}

	@Test
	public void linesSplitOnCrLfOnlyAndColourTagsCarryToLaterLines() {
		MenuTest.startMenu();
		RichTextView view = new RichTextView();
		view.parseLayout("{fc:ff0000}A\r\nB\nC\r\n{sc:00ff00}D\r\n");
		String[] lines = lines(view);
		// Only \r\n splits lines, so the bare \n stays inside "B\nC", and the trailing \r\n leaves
		// an empty last line.
		assertArrayEquals(new String[] { "{fc:ff0000}A", "B\nC", "{sc:00ff00}D", "" }, lines);
		int[][] metrics = (int[][]) Midlet.field(view, RichTextView.class, "lineMetrics");
		assertEquals(0xff0000, metrics[1][1]);
		assertEquals(0x808080, metrics[1][2]);
		assertEquals(0xff0000, metrics[3][1]);
		assertEquals(0x00ff00, metrics[3][2]);
	}

	@Test
	public void imageRowsTakeTheImageHeightPlusSixAndAShortTextStaysAtTheTop() {
		MenuTest.startMenu();
		RichTextView view = new RichTextView();
		view.load("<t0.png>\r\ntext", "/0.bin");
		view.show(176, 220);
		// draw needs a Painter set over the Graphics of a real 176 by 220 image.
		Painter painter = new Painter((Painter) null);
		Painter.setGraphics(painter, Image.createImage(176, 220).getGraphics());
		view.draw(painter);
		int[][] metrics = (int[][]) Midlet.field(view, RichTextView.class, "lineMetrics");
		// metrics[i][0] is the row height, so the image row is 16 + 6 = 22, and the text row below
		// it must be taller than 0.
		assertEquals(16 + 6, metrics[0][0]);
		assertTrue(metrics[1][0] > 0);
		// Shorter than the view: the offset stays at zero, not the negative maxScroll.
		view.keyDown(DOWN);
		// isActive runs after keyDown, and the offset check follows it.
		view.isActive();
		assertEquals(0, offset(view));
	}
}
