import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the game inside MicroEmulator's headless device (240x320, RecordStores in memory) and
 * runs it frame by frame, as GameMIDlet and GameCanvas.run do, with keys sent to the canvas.
 */
final class GameHarness {

	static BattleScreen screen;

	static GameCanvas canvas;

	static Image frame;

	static void boot() {
		if (screen != null) {
			return;
		}
		org.microemu.app.Headless.main(new String[] { "--resizableDevice", "240", "320" });
		screen = new BattleScreen();
		canvas = new GameCanvas(screen);
		canvas.start();
		screen.loadGame();
		frame = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/** Runs n frames. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.latchInput();
			Graphics g = frame.getGraphics();
			canvas.paint(g);
		}
	}

	/** Presses and releases a key, one frame each. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		frames(1);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** Holds a key down for n frames. */
	static void hold(int keyCode, int n) {
		canvas.keyPressed(keyCode);
		frames(n);
		canvas.keyReleased(keyCode);
		frames(1);
	}

	/** From a new start through a new game onto its first map, sound on. */
	static void newGame() {
		boot();
		until(15, 500);
		press(SOFT_LEFT);
		press(FIRE);
		until(7, 300);
		frames(2);
	}

	/** A new game with its opening dream played through: the hero stands at (103, 284) on map 74. */
	static void startPlaying() {
		newGame();
		finishEvent(2000);
	}

	/** From the map: opens the in-game menu and enters tab n. */
	static void menuTab(int n) {
		press(SOFT_LEFT);
		for (int i = 0; i < n; i++) {
			press(RIGHT);
		}
		press(FIRE);
	}

	static int intField(String name) {
		return ((Integer) field(name)).intValue();
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		frames(1);
	}

	/**
	 * Runs the event that is running to its end: confirm through each dialogue line and box, the
	 * first box row answering yes. Returns the frames it took, or -1 after max frames.
	 */
	static int finishEvent(int max) {
		for (int i = 0; i < max; i++) {
			if (!Player2.busy) {
				return i;
			}
			if (i % 2 == 0) {
				canvas.keyPressed(FIRE);
				frames(1);
				canvas.keyReleased(FIRE);
			} else {
				frames(1);
			}
		}
		return -1;
	}

	/** Starts a row of ScriptData.table as a touched character would. */
	static void runEvent(int row) {
		call("runEvent", row);
	}

	static void call(String method, int arg) {
		try {
			java.lang.reflect.Method m = BattleScreen.class.getDeclaredMethod(method, new Class[] { int.class });
			m.setAccessible(true);
			m.invoke(null, new Object[] { new Integer(arg) });
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A private field of BattleScreen (of the one screen for instance fields), read as the test's only window on it. */
	static Object field(String name) {
		try {
			java.lang.reflect.Field f = BattleScreen.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : screen);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** From a new start to the main menu, sound off. */
	static void toMainMenu() {
		boot();
		until(15, 500);
		press(SOFT_RIGHT);
	}

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	/** Runs frames until the page is shown, at most max frames. */
	static boolean until(int page, int max) {
		for (int i = 0; i < max && BattleScreen.currentPage != page; i++) {
			frames(1);
		}
		return BattleScreen.currentPage == page;
	}
}
