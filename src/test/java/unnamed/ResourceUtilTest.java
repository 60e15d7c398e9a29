/*
 * Checks how ResourceUtil loads entries from the bundle /0.bin and reads its config, with one
 * MIDlet shared by both tests. loadObjects gives one result per requested name in request order,
 * typed by the name's extension, with null for a name the bundle lacks. Repeated loads come from a
 * cache until clearCache empties it. getInt looks up a value by its whole key in CRLF-separated
 * KEY=value text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.nokia.mid.sound.Sound;

/** The bundle and its config. */
public class ResourceUtilTest {
	@BeforeClass
	public static void start() {
		Midlet.start();
	}

	@AfterClass
	public static void stop() {
		Midlet.stop();
	}

	@Test
	public void entriesComeInTheOrderOfTheNamesByTheirKindAndAMissingOneIsNull() {
		// Clearing first makes the loads below come from the bundle, not from anything cached
		// earlier.
		ResourceUtil.clearCache();
		Object[] found = ResourceUtil.loadObjects("/0.bin", new String[] { "t0.png", "none.png", "config.txt", "00.png" });
		assertEquals(16, ((Bitmap) found[0]).getWidth());
		assertNull(found[1]);
		assertTrue(((String) found[2]).startsWith("MENUBAR_Y="));
		assertEquals(90, ((Bitmap) found[3]).getHeight());
		// Loaded entries come from the cache until it is cleared.
		assertSame(found[0], ResourceUtil.loadObjects("/0.bin", new String[] { "t0.png" })[0]);
		ResourceUtil.clearCache();
		// Once the cache is cleared, the same name yields a new Bitmap.
		Object again = ResourceUtil.loadObjects("/0.bin", new String[] { "t0.png" })[0];
		assertTrue(again != found[0] && again instanceof Bitmap);
	}

	@Test
	public void configValuesAreReadByTheirWholeKey() {
		// The two keys share an ending, so only a whole-key match keeps them apart. The space
		// before 64 still parses, and the missing key Y gives 0.
		String config = "ITEM_11_WIDTH=5\r\nITEM_1_WIDTH= 64\r\nX=3";
		assertEquals(64, ResourceUtil.getInt(config, "ITEM_1_WIDTH"));
		assertEquals(5, ResourceUtil.getInt(config, "ITEM_11_WIDTH"));
		assertEquals(3, ResourceUtil.getInt(config, "X"));
		assertEquals(0, ResourceUtil.getInt(config, "Y"));
		// The menu takes its layout from the bundle's config.
		int[] widths = BaseGame.getItemWidths(Midlet.game());
		assertEquals(24, widths[0]);
		assertEquals(24 + 64, widths[2]);
		assertEquals(40, widths[15]);
	}
}
