package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Base menu screen that lets players pick a mini-game.
 * Launches the chosen game and returns here when it ends.
 */
public abstract class BaseGame extends ResourceUtil implements Surface {
	private static final String[] imageNames = {
			"00.png", "01.png", "08.png", "t0.png",
	};
	private static final String[] dataNames = {
			"0m0.png", "0m1.png", "config.txt",
	};
	private Bitmap[] gaugeImages; // Gauge frames 0m0.png (incomplete) and 0m1.png (complete)
	private Thread thread; // Thread running the current game
	private GaugeThread currentLoop; // Currently running mini-game (or null if not in a game)
	private Surface currentScreen; // Currently active menu or screen (MenuScreen, tutorial, score, game)
	private int menuBarY; // Y-offset of menu bar [config]
	private int menuBarHeight; // Height of menu bar [config]
	private int gameCount; // Number of mini-games available [config]
	private LevelProgress progress; // Holds current level progress and star counts for games and menu
	private int screenWidth; // Canvas width, stored when the menu is shown
	private int itemWidths[]; // Pairs of (x offset, width) for each menu item
	private int arrowWidth; // Width of selection arrows in menu
	private int screenHeight; // Canvas height, stored when the menu is shown
	private boolean exiting; // Set when quitting

	private int menuStage; // 0 while the splash shows, then 1 for the menu
	private int tokenX, tokenY; // Token position [config]
	private boolean soundOn; // Sound setting, saved with the state
	private boolean pending; // Set when a completion adds a star, cleared when a game is chosen

	public BaseGame(int arg) {
		super(arg);
	}

	/**
	 * Called once by the engine to load shared resources.
	 * Loads menu images and the layout values from config.txt.
	 */
	public final void load() {
		try {
			gaugeImages = new Bitmap[2];
			// Results follow the order of dataNames.
			Object[] obj = loadObjects("/0.bin", dataNames);
			gaugeImages[0] = (Bitmap) obj[0]; // "0m0.png"
			gaugeImages[1] = (Bitmap) obj[1]; // "0m1.png"
			// Menu layout configuration
			final String cfg = (String) obj[2];
			obj = null;
			menuBarY = ResourceUtil.getInt(cfg, "MENUBAR_Y");
			menuBarHeight = ResourceUtil.getInt(cfg, "MENUBAR_HEIGHT");
			gameCount = getInt(cfg, "GAMES");
			// Holds gameCount + 5 (x, width) pairs. Config keys ITEM_1_WIDTH up to
			// ITEM_<gameCount+5>_WIDTH must all exist.
			itemWidths = new int[((gameCount + 5) << 1)];
			arrowWidth = getInt(cfg, "ARROW_WIDTH");
			// Items start after two arrow widths and each one begins where the previous ends. For
			// example, arrow 10 and widths 40, 30 give pairs (20, 40) and (60, 30).
			int nx = (arrowWidth << 1);
			for (int i = 0; i < gameCount + 5; i++) {
				itemWidths[(i << 1) + 0] = nx;
				itemWidths[(i << 1) + 1] = ResourceUtil.getInt(cfg, ("ITEM_" + ((i + 1)) + "_WIDTH"));
				nx = nx + itemWidths[(i << 1) + 1];
			}
			tokenX = getInt(cfg, "TOKEN_X");
			tokenY = getInt(cfg, "TOKEN_Y");
			// Shared progress and mana bar layout
			progress = new LevelProgress(this);
			progress.gaugeX = getInt(cfg, "MANABAR_X");
			progress.gaugeY = getInt(cfg, "MANABAR_Y");
			progress.gaugeHeight = getInt(cfg, "MANABAR_HEIGHT");
			progress.gaugeWidth = getInt(cfg, "MANABAR_FILL_WIDTH");
			// A failure in start(0) is ignored; other load failures are only printed and leave the
			// remaining fields unset.
			try {
				start(0);
			} catch (final Exception e) {
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Marks exiting, exits and clears the resource cache. */
	private final void quit() {
		exiting = true;
		try {
			// clearCache runs only if exit(0) returns without throwing.
			exit(0);
			ResourceUtil.clearCache();
		} catch (final Exception e) {
		}
	}

	/**
	 * Switch between menus and games.
	 * Menu -> score screen, tutorial or the chosen game; anything else -> menu.
	 */
	public final Surface getNext() {
		if (currentScreen == null) {
			currentScreen = new MenuScreen(this);
			// The menu selection is restored from the level stored in the progress object.
			MenuScreen.setSelected(((MenuScreen) currentScreen), LevelProgress.getLevelOf(progress));
			return currentScreen;
		} else if (currentScreen instanceof MenuScreen) {
			int option = MenuScreen.getSelected(((MenuScreen) currentScreen));
			// Option gameCount opens the token screen and option gameCount + 3 opens the tutorial.
			// Every other option is treated as a game.
			if (option == (gameCount + 1 - 1)) {
				try {
					RichTextView tokensScreen = new RichTextView();
					// One text line per \r\n. Each image tag sits on its own line, because
					// RichTextView treats a line starting with '<' as an image row. The images are
					// loaded from the same bundle.
					final String tokens =
							"\r\n" + "{fc:ffcc00}{sc:996600}" + "MY TOKENS\r\n" + "{fc:ffffff}{sc:808080}"
									+ "\r\n" + "<t0.png>\r\n" + "X" + LevelProgress.getLevelStars(progress)[0]
									+ "\r\n" + "<t1.png>\r\n" + "X" + LevelProgress.getLevelStars(progress)[1]
									+ "\r\n" + "<t2.png>\r\n" + "X" + LevelProgress.getLevelStars(progress)[2]
									+ "\r\n" + "<t3.png>\r\n" + "X" + LevelProgress.getLevelStars(progress)[3]
									+ "\r\n";
					tokensScreen.load(tokens, "/0.bin");
					currentScreen = tokensScreen;
					return tokensScreen;
				} catch (final Exception ex) {
				}
			} else if (option == (gameCount + 4 - 1)) {
				try {
					RichTextView tutorialScreen = new RichTextView();
					final String tutorial = new String(readFile("/tutorial.txt"));
					tutorialScreen.load(tutorial, "/0.bin");
					currentScreen = tutorialScreen;
					return tutorialScreen;
				} catch (final Exception ex) {
					ex.printStackTrace();
					currentScreen = null;
					return null;
				}
			}
			// The level is stored before createScreen so the new game can read it from the
			// progress object.
			LevelProgress.setLevel(progress, option);
			currentLoop = createScreen(progress);
			if (currentLoop == null) {
				currentScreen = null;
				return null;
			} else {
				// This object becomes the screen and forwards frames, keys and drawing to
				// currentLoop.
				currentScreen = this;
				return this;
			}
		} else if ((currentScreen instanceof BaseGame) || (currentScreen instanceof RichTextView)) {
			// After a game or a text view, control always returns to a fresh menu.
			currentScreen = new MenuScreen(this);
			MenuScreen.setSelected(((MenuScreen) currentScreen), LevelProgress.getLevelOf(progress));
			return currentScreen;
		}
		currentScreen = null;
		return null;
	}

	/**
	 * Stores the canvas dimensions and starts the game thread.
	 */
	public final void
	show
			(int width, int height) {
		// GameScene reads these through getWidth() and getHeight(), so they are stored before
		// its thread starts.
		LevelProgress.setWidth(progress, width);
		LevelProgress.setHeight(progress, height);
		thread = new Thread(currentLoop);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
	}

	/** Release the current game and drop its thread. */
	public final void close() {
		currentLoop.reset();
		thread = null;
	}

	/** Route key-down to the currently active game. */
	public final void keyDown(int keyCode) {
		currentLoop.onKeyDown(keyCode);
	}

	public final void keyUp(int keyCode) {
		currentLoop.onKeyUp(keyCode);
	}

	/** Draw the running game. */
	public final void draw(Painter pt) {
		currentLoop.paint(pt);
	}

	/**
	 * Returns false when the game wants to exit.
	 */
	public final boolean
	isActive
			() {
		// isRunning returns true while the game runs, so the screen stays active until it returns
		// false.
		return currentLoop.isRunning();
	}

	public abstract GaugeThread createScreen
			(LevelProgress arg);

	public abstract String[] getKeySequences
			();

	/** Pauses the game progress; the flag is not used. */
	public final void setActive
	(boolean flag) {
		// progress is null until load() has run.
		if (progress != null)
			progress.setPaused(true);
	}

	public final void loadState
			(DataInputStream reader) {
		LevelProgress.readStateFrom(progress, reader);
	}

	public final void saveState
			(DataOutputStream writer) {
		LevelProgress.writeStateTo(progress, writer);
	}

	public static int getGameCount(BaseGame c) {
		return c.gameCount;
	}

	public static void setSoundOn(BaseGame c, boolean v) {
		c.soundOn = v;
	}

	public static boolean isPending(BaseGame c) {
		return c.pending;
	}

	public static void setPending(BaseGame c, boolean v) {
		c.pending = v;
	}

	public static boolean isSoundOn(BaseGame c) {
		return c.soundOn;
	}

	public static void setScreenWidth(BaseGame c, int v) {
		c.screenWidth = v;
	}

	public static void setScreenHeight(BaseGame c, int v) {
		c.screenHeight = v;
	}

	public static String[] getImageNames() {
		return imageNames;
	}

	public static Bitmap[] getGaugeImages(BaseGame c) {
		return c.gaugeImages;
	}

	public static int getScreenWidth(BaseGame c) {
		return c.screenWidth;
	}
	public static LevelProgress getContext(BaseGame c) {
		return c.progress;
	}

	public static int[] getItemWidths(BaseGame c) {
		return c.itemWidths;
	}

	public static int getMenuStage(BaseGame c) {
		return c.menuStage;
	}

	public static void setMenuStage(BaseGame c, int v) {
		c.menuStage = v;
	}

	public static int getMenuBarY(BaseGame c) {
		return c.menuBarY;
	}

	public static int getMenuBarHeight(BaseGame c) {
		return c.menuBarHeight;
	}

	public static int getArrowWidth(BaseGame c) {
		return c.arrowWidth;
	}

	public static int getScreenHeight(BaseGame c) {
		return c.screenHeight;
	}

	public static int getTokenX(BaseGame c) {
		return c.tokenX;
	}

	public static int getTokenY(BaseGame c) {
		return c.tokenY;
	}

	public static void quit(BaseGame c) {
		c.quit();
	}

}
