import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas and the frame loop. Keys are read as codes: 0x4000 + i and 0x8000 + i for
 * binding i (up, down, left, right, fire), 16389 and 16390 for the left and right soft keys, 63 for
 * a tap, and raw key codes such as '7' under their own value. A code counts as pressed once per
 * press; isKeyHeld tells whether it is still down.
 */
public final class GameCanvas extends Canvas implements Runnable {

	static int screenWidth, screenHeight, centerX, centerY;

	static Font font;

	static boolean running = true;

	/** The touch regions of the current screen: a row of touchRegionTable. */
	static short[] touchRegions;

	static short[] savedTouchRegions;

	static int pointerX, pointerY;

	private static int[][] bindings = new int[5][];

	private static boolean[] pending = new boolean[192];

	private static boolean[] pressed = new boolean[192];

	private static boolean[] held = new boolean[192];

	private static Graphics frameGraphics;

	private BattleScreen screen;

	/** Set once the game has loaded; frames are drawn only after that. */
	boolean ready;

	GameCanvas(BattleScreen screen) {
		this.screen = screen;
		setFullScreenMode(true);
	}

	/** Fixes the screen size once; later size changes are ignored. */
	void start() {
		screenWidth = getWidth();
		screenHeight = getHeight();
		centerX = screenWidth >> 1;
		centerY = screenHeight >> 1;
		font = Font.getDefaultFont();
	}

	public void run() {
		while (running) {
			long begin = System.currentTimeMillis();
			latchInput();
			repaint();
			serviceRepaints();
			long wait = 60 - (System.currentTimeMillis() - begin);
			try {
				Thread.sleep(wait > 5 ? wait : 5);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The presses since the last frame become this frame's presses. */
	static void latchInput() {
		synchronized (pending) {
			for (int i = 0; i < pending.length; i++) {
				pressed[i] = pending[i];
				pending[i] = false;
			}
		}
	}

	protected void paint(Graphics g) {
		if (!ready) {
			return;
		}
		frameGraphics = g;
		resetClip(g);
		screen.render(g);
	}

	private static int slot(int code) {
		if (code >= 0x8000) {
			return 160 + (code & 31);
		}
		if (code >= 0x4000) {
			return 128 + (code & 31);
		}
		return code & 127;
	}

	/** Raises a code and, for a binding's 0x4000 code, its 0x8000 twin as well. */
	private static void raise(boolean[] set, int code, boolean value) {
		set[slot(code)] = value;
		if (code >= 0x4000 && code <= 0x4004) {
			set[slot(code + 0x4000)] = value;
		}
	}

	private int codeOf(int keyCode) {
		if (keyCode == -6) {
			return 16389;
		}
		if (keyCode == -7) {
			return 16390;
		}
		for (int i = 0; i < bindings.length; i++) {
			if (bindings[i] != null && bindings[i][0] == keyCode) {
				return bindings[i][1];
			}
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 0x4000;
		case DOWN:
			return 0x4001;
		case LEFT:
			return 0x4002;
		case RIGHT:
			return 0x4003;
		case FIRE:
			return 0x4004;
		default:
			return -1;
		}
	}

	private void key(int keyCode, boolean down) {
		int code = codeOf(keyCode);
		synchronized (pending) {
			if (code >= 0) {
				if (down) {
					raise(pending, code, true);
				}
				raise(held, code, down);
			}
			if (keyCode > 0 && keyCode < 128) {
				if (down) {
					pending[keyCode] = true;
				}
				held[keyCode] = down;
			}
		}
	}

	protected void keyPressed(int keyCode) {
		key(keyCode, true);
	}

	protected void keyReleased(int keyCode) {
		key(keyCode, false);
	}

	/**
	 * A tap records code 63 and the point, and raises the key of the first region of the current
	 * screen that holds it. A region is six shorts: four anchor nibbles (x1, y1, x2, y2, each 0, the
	 * width, the height or the centre x; all 0 once resolveTouchRegions has resolved them), the four
	 * offsets and the key code.
	 */
	protected void pointerPressed(int px, int py) {
		synchronized (pending) {
			pointerX = px;
			pointerY = py;
			pending[63] = true;
			short[] regions = touchRegions;
			for (int i = 0; regions != null && i + 5 < regions.length; i += 6) {
				int anchors = regions[i];
				if (px >= anchor(anchors >> 12) + regions[i + 1] && py >= anchor(anchors >> 8) + regions[i + 2]
						&& px < anchor(anchors >> 4) + regions[i + 3] && py < anchor(anchors) + regions[i + 4]) {
					raise(pending, regions[i + 5], true);
					break;
				}
			}
		}
	}

	private static int anchor(int nibble) {
		switch (nibble & 15) {
		case 1:
			return screenWidth;
		case 2:
			return screenHeight;
		case 3:
			return centerX;
		default:
			return 0;
		}
	}

	/**
	 * Resolves the anchors of every region to screen coordinates in place, so that the rows
	 * BattleScreen later makes current are ready for pointerPressed.
	 */
	public static void resolveTouchRegions(short[][] table) {
		for (int r = 0; r < table.length; r++) {
			short[] row = table[r];
			for (int i = 0; i + 5 < row.length; i += 6) {
				int anchors = row[i];
				row[i + 1] += anchor(anchors >> 12);
				row[i + 2] += anchor(anchors >> 8);
				row[i + 3] += anchor(anchors >> 4);
				row[i + 4] += anchor(anchors);
				row[i] = 0;
			}
		}
	}

	/** Binds a raw key to a code: binding = { raw key, code }. */
	public static void bindKey(int index, int[] binding) {
		bindings[index] = binding;
	}

	/** True once for each press of the code since the frame began. */
	public static boolean isPressed(int code) {
		int s = slot(code);
		boolean was = pressed[s];
		pressed[s] = false;
		return was;
	}

	public static boolean isKeyHeld(int code) {
		return held[slot(code)];
	}

	/** True when a tap in this frame lies in the box from (x1, y1) to (x2, y2). */
	public static boolean inRect(int x1, int y1, int x2, int y2) {
		return pressed[63] && pointerX >= x1 && pointerX < x2 && pointerY >= y1 && pointerY < y2;
	}

	/** The same test for a box given as x, y, width and height. */
	public static boolean inRect(int[] r) {
		return inRect(r[0], r[1], r[0] + r[2], r[1] + r[3]);
	}

	/** Presses a code for the rest of this frame, as a key or a region would. */
	public static void sendKey(int unused, int code) {
		raise(pressed, code, true);
	}

	/** Drops every press not yet read. */
	public static void resetInput() {
		synchronized (pending) {
			for (int i = 0; i < pressed.length; i++) {
				pressed[i] = false;
				pending[i] = false;
			}
		}
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	public static void clearScreen(int rgb) {
		frameGraphics.setColor(rgb);
		frameGraphics.fillRect(0, 0, screenWidth, screenHeight);
	}

	public static void selectFont(int unused) {
		frameGraphics.setFont(font);
	}

	/** The image, or null when it cannot be read. */
	public static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (IOException e) {
			System.out.println("no image " + name);
			return null;
		}
	}

	/**
	 * Writes data[offset .. offset + length) as record id in the store, adding empty records
	 * before it as needed.
	 */
	public static void writeRecord(String store, boolean create, int id, byte[] data, int offset, int length) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, create);
			while (rs.getNextRecordID() <= id) {
				rs.addRecord(null, 0, 0);
			}
			rs.setRecord(id, data, offset, length);
			rs.closeRecordStore();
		} catch (Exception e) {
			System.out.println("writeRecord error " + e);
		}
	}
}
