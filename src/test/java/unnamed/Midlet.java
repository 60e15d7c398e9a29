package unnamed;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Test helper: runs the MIDlet in a headless MicroEmulator and drives it as a player would. */
public final class Midlet {
	private Midlet() {
	}

	/** Starts the MIDlet on an empty record store. */
	public static ResourceUtil start() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		return restart();
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
			delete(inside[i]);
		file.delete();
	}

	/** Starts the MIDlet, keeping the record store, and waits for its first screen. */
	public static ResourceUtil restart() {
		ResourceUtil.midlet = null;
		org.microemu.app.Headless.main(new String[] { "--rms", "file", "--appclassloader", "system", "com.seltezo.manapack.GameMIDlet" });
		waitUntil("the canvas is shown", () -> ResourceUtil.midlet != null && display().getCurrent() instanceof ResourceUtil
				&& shown() != null);
		return canvas();
	}

	/** Ends the MIDlet, as its exit does, if it still runs. */
	public static void stop() {
		if (isRunning())
			canvas().exit(0);
	}

	public static boolean isRunning() {
		return MIDletBridge.getMIDletContext(ResourceUtil.midlet) != null;
	}

	public static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(ResourceUtil.midlet).getDisplayAccess();
	}

	public static ResourceUtil canvas() {
		return (ResourceUtil) display().getCurrent();
	}

	public static BaseGame game() {
		return (BaseGame) canvas();
	}

	public static LevelProgress progress() {
		return BaseGame.getContext(game());
	}

	/** The surface the frame loop drives now. */
	public static Surface shown() {
		return (Surface) field(canvas(), ResourceUtil.class, "current");
	}

	/** Reads a private field declared by the object's own class. */
	public static Object field(Object owner, String name) {
		return field(owner, owner.getClass(), name);
	}

	public static int intField(Object owner, String name) {
		return ((Integer) field(owner, name)).intValue();
	}

	/** Sets a private field declared by the object's own class. */
	public static void setField(Object owner, String name, Object value) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			field.set(owner, value);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** Reads a private field of an object of the given class. */
	public static Object field(Object owner, Class type, String name) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/** The running game, or null. */
	public static GaugeThread running() {
		return (GaugeThread) field(canvas(), BaseGame.class, "currentLoop");
	}

	/** Starts the game of a menu option from a new menu; waits until it plays (state 2). */
	public static GaugeThread play(int option, String typed) {
		start();
		press(-5);
		for (int i = 0; i < option; i++)
			press(-4);
		for (int i = 0; i < typed.length(); i++)
			press(typed.charAt(i));
		press(-5);
		waitUntil("the game plays", () -> shown() instanceof BaseGame && intField(running(), "state") == 2);
		return running();
	}

	/** Holds a key for some frames. */
	public static void hold(int key, int frames) {
		display().keyPressed(key);
		frames(frames);
		display().keyReleased(key);
		frames(1);
	}

	/** Presses and releases keys through the emulator's display, a frame apart. */
	public static void press(int... codes) {
		for (int code : codes) {
			display().keyPressed(code);
			frames(1);
			display().keyReleased(code);
			frames(1);
		}
	}

	public static void frames(int count) {
		try {
			Thread.sleep(count * 1000L / 16 + 10);
		} catch (InterruptedException ex) {
			throw new RuntimeException(ex);
		}
	}

	public static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting until " + what);
			frames(1);
		}
	}

	/** Paints the canvas as the phone would and returns the pixel at x, y (RRGGBB). */
	public static int pixel(int x, int y) {
		Image image = Image.createImage(176, 220);
		canvas().paint(image.getGraphics());
		return rgb(image, x, y);
	}

	/** Paints the canvas over what the screen already shows, as each frame of the phone does. */
	public static Image paint(Image screen) {
		canvas().paint(screen.getGraphics());
		return screen;
	}

	/** The pixel at x, y of an image (RRGGBB). */
	public static int rgb(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}
}
