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
		canvas.ready = true;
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

	/**
	 * Holds a key until the hero's x (or y, for the up and down keys) passes the target, a wipe,
	 * an event or an exit starts, or 300 frames go by.
	 */
	static void walk(int key, int target) {
		boolean vertical = key == UP || key == DOWN;
		int sign = key == LEFT || key == UP ? -1 : 1;
		canvas.keyPressed(key);
		for (int i = 0; i < 300 && !Player2.busy && intField("wipeOffset") < 0 && BattleScreen.currentPage == 7; i++) {
			Player2 hero = Player2.player;
			if (((vertical ? hero.y : hero.x) - target) * sign >= 0) {
				break;
			}
			frames(1);
		}
		canvas.keyReleased(key);
		frames(1);
	}

	/**
	 * From a new game up map 74 into map 1, where the corridor's cutscene plays through: the hero
	 * stands at (160, 250).
	 */
	static void toMap1() {
		startPlaying();
		hold(UP, 80);
		hold(RIGHT, 14);
		hold(UP, 40);
		until(7, 300);
		hold(UP, 20);
		finishEvent(3000);
	}

	/** From a new game through map 1 to map 9 and into the wolves there: the wipe into their battle runs. */
	static void toBattle() {
		toMap1();
		walk(UP, 232);
		walk(LEFT, 0);
		until(7, 300);
		walk(LEFT, 200);
		walk(UP, 0);
	}

	/** Runs the wipe until the battle stands ready for the first order. */
	static void untilBattle() {
		for (int i = 0; i < 60 && !BattleScreen.battleRunning; i++) {
			frames(1);
		}
		frames(20);
	}

	/** In battle, the party member's turn: opens the action ring and confirms marker n. */
	static void ring(int n) {
		press(FIRE);
		for (int i = 0; i < n; i++) {
			press(RIGHT);
		}
		press(FIRE);
		frames(1);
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
