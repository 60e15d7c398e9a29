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
	private Bitmap[] menuImages; // Menu images 0m0.png and 0m1.png
	private Thread thread; // Thread running the current game
	private GaugeThread currentLoop; // Currently running mini-game (or null if not in a game)
	private Surface currentScreen; // Currently active menu or screen (MenuScreen, tutorial, score, game)
	private int menuBarY; // Y-offset of menu bar [config]
	private int menuBarHeight; // Height of menu bar [config]
	private int gameCount; // Number of mini-games available [config]
	private LevelProgress manaBar; // Holds current level progress and star counts for games and menu
	private int currentOption; // Currently selected menu option
	private int itemWidths[]; // Pairs of (x offset, width) for each menu item
	private int arrowWidth; // Width of selection arrows in menu
	private int selectedRow; // Selected row indicator index in menu
	private boolean exiting; // Set when quitting

	private int savedIndex; // Saved menu index
	private int tokenX, tokenY; // Token position [config]
	private boolean menuOpen; // Menu flag set through setMenuOpen()
	private boolean pending; // Menu flag set through setPending()

	public BaseGame(int arg) {
		super(arg);
	}

	/**
	 * Called once by the engine to load shared resources.
	 * Loads menu images and the layout values from config.txt.
	 */
	public final void load() {
		try {
			menuImages = new Bitmap[2];
			// Results follow the order of dataNames.
			Object[] obj = loadObjects("/0.bin", dataNames);
			menuImages[0] = (Bitmap) obj[0]; // "0m0.png"
			menuImages[1] = (Bitmap) obj[1]; // "0m1.png"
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
			manaBar = new LevelProgress(this);
			manaBar.lx = (getInt(cfg, "MANABAR_X"));
			manaBar.ly = (getInt(cfg, "MANABAR_Y"));
			manaBar.lh = (getInt(cfg, "MANABAR_HEIGHT"));
			manaBar.lw = (getInt(cfg, "MANABAR_FILL_WIDTH"));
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
			MenuScreen.setSelected(((MenuScreen) currentScreen), LevelProgress.getLevelOf(manaBar));
			return currentScreen;
		} else if (currentScreen instanceof MenuScreen) {
			int option = MenuScreen.getSelected(((MenuScreen) currentScreen));
			// Option gameCount opens the token screen and option gameCount + 3 opens the tutorial.
			// Every other option is treated as a game.
			if (option == (gameCount + 1 - 1)) {
				try {
					RichTextView tutorialScreen = new RichTextView();
					// One text line per \r\n. Each image tag sits on its own line, because
					// RichTextView treats a line starting with '<' as an image row. The images are
					// loaded from the same bundle.
					final String score =
							new String(("\r\n" + "{fc:ffcc00}{sc:996600}" + "MY TOKENS\r\n" + "{fc:ffffff}{sc:808080}"
									+ "\r\n" + "<t0.png>\r\n" + "X" + (LevelProgress.getLevelStars(manaBar))[0]
									+ "\r\n" + "<t1.png>\r\n" + "X" + (LevelProgress.getLevelStars(manaBar))[1]
									+ "\r\n" + "<t2.png>\r\n" + "X" + (LevelProgress.getLevelStars(manaBar))[2]
									+ "\r\n" + "<t3.png>\r\n" + "X" + (LevelProgress.getLevelStars(manaBar))[3]
									+ "\r\n"));
					tutorialScreen.load(score, "/0.bin");
					currentScreen = tutorialScreen;
					return tutorialScreen;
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
			LevelProgress.setLevel(manaBar, option);
			currentLoop = createScreen(manaBar);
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
			MenuScreen.setSelected(((MenuScreen) currentScreen), LevelProgress.getLevelOf(manaBar));
			return currentScreen;
		}
		currentScreen = null;
		return null;
	}

	/**
	 * Stores the canvas dimensions and starts the game thread.
	 */
	public final void
	setPosition
			(int width, int height) {
		// GameScene reads these through getTotal() and getMaxLevels(), so they are stored before
		// its thread starts.
		LevelProgress.setTotal(manaBar, width);
		LevelProgress.setMaxLevels(manaBar, height);
		thread = new Thread(currentLoop);
		// 1 is Thread.MIN_PRIORITY.
		thread.setPriority(1);
		thread.start();
	}

	/** Release the current game and drop its thread. */
	public final void unloadImage() {
		currentLoop.reset();
		thread = null;
	}

	/** Route key-down to the currently active game. */
	public final void setFrame(int keyCode) {
		currentLoop.onKeyDown(keyCode);
	}

	public final void setSpeed(int keyCode) {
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
		// isFinished returns true while the game runs, so the screen stays active until it returns
		// false.
		return currentLoop.isFinished();
	}

	public abstract GaugeThread createScreen
			(LevelProgress arg);

	public abstract String[] getFileNames
			();

	/** Pauses the game progress; the flag is not used. */
	public final void setActive
	(boolean flag) {
		// manaBar is null until load() has run.
		if (manaBar != null)
			manaBar.setPaused(true);
	}

	public final void loadState
			(DataInputStream reader) {
		LevelProgress.readStateFrom(manaBar, reader);
	}

	public final void saveState
			(DataOutputStream writer) {
		LevelProgress.writeStateTo(manaBar, writer);
	}

	public static int getGameCount(BaseGame c) {
		return c.gameCount;
	}

	public static void setMenuOpen(BaseGame c, boolean v) {
		c.menuOpen = v;
	}

	public static boolean isPending(BaseGame c) {
		return c.pending;
	}

	public static void setPending(BaseGame c, boolean v) {
		c.pending = v;
	}

	public static boolean isMenuOpen(BaseGame c) {
		return c.menuOpen;
	}

	public static void setCurrentOption(BaseGame c, int v) {
		c.currentOption = v;
	}

	public static void setSelectedRow(BaseGame c, int v) {
		c.selectedRow = v;
	}

	public static String[] getImageNames() {
		return imageNames;
	}

	public static Bitmap[] getMenuImages(BaseGame c) {
		return c.menuImages;
	}

	public static int getCurrentOption(BaseGame c) {
		return c.currentOption;
	}
	public static LevelProgress getContext(BaseGame c) {
		return c.manaBar;
	}

	public static int[] getItemWidths(BaseGame c) {
		return c.itemWidths;
	}

	public static int getSavedIndex(BaseGame c) {
		return c.savedIndex;
	}

	public static void setSavedIndex(BaseGame c, int v) {
		c.savedIndex = v;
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

	public static int getSelectedRow(BaseGame c) {
		return c.selectedRow;
	}

	public static int getTokenX(BaseGame c) {
		return c.tokenX;
	}

	public static int getTokenY(BaseGame c) {
		return c.tokenY;
	}

	public static void refreshMenu(BaseGame c) {
		c.quit();
	}

}
