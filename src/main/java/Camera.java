import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The map scene: tiles, the actors of the pool, exits and the view. A level file /res/l<N> holds:
 * the map index (byte), floor and wall colours (ints), rain (byte), columns and rows (shorts) and a
 * byte per 16-pixel tile (0 floor, 1 wall); then a byte count of actors, each an id (byte), an
 * animation template (short), x and y (shorts), facing and kind (bytes), an event id (short), solid
 * (byte) and two conditions, each a switch (short, -1 for none) and the value it must have (byte);
 * then a byte count of exits, each a box (four shorts), the target map (byte), the place the hero
 * enters at (two shorts) and his facing (byte); last a byte count of troops, each a no-escape flag
 * (byte) and a byte count of enemy record ids (shorts).
 */
public final class Camera {

	static final int TILE = 16;

	static int cameraX, cameraY;

	/** The scene runs: false while a menu is open over it. */
	static boolean active = true;

	/** The hero takes keys: false while a box, a dialogue or a wipe holds the input. */
	static boolean inputEnabled = true;

	static boolean finished;

	static int exitTarget;

	private static int viewWidth, viewHeight;

	private static int mapIndex;

	private static int floorColor, wallColor;

	private static boolean rainy;

	private static int cols, rows;

	private static byte[] tiles;

	private static short[][] conditions = new short[0][];

	private static short[][] exits = new short[0][];

	private static short[][] troops = new short[0][];

	private static int entryX = -1, entryY, entryDir;

	private static int followId;

	private static boolean panning;

	private static int panX, panY, panSpeed;

	public static void setViewport(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	/** The hero enters the next map at (x, y) facing dir; x below 0 uses the chapter's start. */
	static void enterAt(int x, int y, int dir) {
		entryX = x;
		entryY = y;
		entryDir = dir;
	}

	public static void load(DataInputStream dis) throws IOException {
		mapIndex = dis.readByte();
		floorColor = dis.readInt();
		wallColor = dis.readInt();
		rainy = dis.readByte() != 0;
		cols = dis.readShort();
		rows = dis.readShort();
		tiles = new byte[cols * rows];
		dis.readFully(tiles);
		int count = dis.readByte();
		conditions = new short[count + 1][];
		conditions[0] = new short[] { -1, 0, -1, 0 };
		Player2 hero = (Player2) Cursor.actors[0];
		Player2.player = hero;
		Player2.handler = hero;
		hero.id = 0;
		hero.kind = 0;
		hero.eventId = -1;
		hero.setTemplate(Player2.units[0][0].template, 2);
		for (int i = 1; i <= count; i++) {
			Player2 actor = (Player2) Cursor.actors[i];
			actor.id = dis.readByte();
			int template = dis.readShort();
			actor.setPosition(dis.readShort(), dis.readShort());
			actor.dir = dis.readByte();
			actor.kind = dis.readByte();
			actor.eventId = dis.readShort();
			actor.solid = dis.readByte() != 0;
			conditions[i] = new short[] { dis.readShort(), dis.readByte(), dis.readShort(), dis.readByte() };
			actor.setTemplate(template, actor.dir);
			actor.walking = actor.moving = false;
			if (Player2.personState[mapIndex][actor.id] != 0) {
				actor.release(false);
			}
		}
		exits = new short[dis.readByte()][8];
		for (int i = 0; i < exits.length; i++) {
			for (int k = 0; k < 4; k++) {
				exits[i][k] = dis.readShort();
			}
			exits[i][4] = dis.readByte();
			exits[i][5] = dis.readShort();
			exits[i][6] = dis.readShort();
			exits[i][7] = dis.readByte();
		}
		troops = new short[dis.readByte()][];
		for (int i = 0; i < troops.length; i++) {
			int noEscape = dis.readByte();
			short[] troop = troops[i] = new short[dis.readByte() + 1];
			troop[0] = (short) noEscape;
			for (int k = 1; k < troop.length; k++) {
				troop[k] = dis.readShort();
			}
		}
	}

	/** Starts the loaded map: the hero at his entry, the view on him, the scene running. */
	public static void reset() {
		Player2 hero = Player2.player;
		if (entryX < 0) {
			short[] start = BattleScreen.chapterStarts[BattleScreen.chapter];
			entryX = start[3];
			entryY = start[4];
			entryDir = start[2];
		}
		hero.setPosition(entryX, entryY);
		hero.place(11, entryDir, false);
		entryX = -1;
		finished = false;
		active = true;
		inputEnabled = true;
		panning = false;
		followId = 0;
		Player2.busy = false;
		BattleScreen.raining = rainy;
		centreOn(hero.x, hero.y, 0);
		BattleScreen.playMusic();
	}

	/** Unloads the map; exitTarget stays for the caller. */
	public static void clear() {
		tiles = null;
		cols = rows = 0;
		finished = false;
		Player2.resetAll();
	}

	/** -2 ends the scene after a lost battle. */
	public static void exitTo(int target) {
		exitTarget = target;
		finished = true;
	}

	static short[] troopOf(int index) {
		short[] troop = new short[troops[index].length - 1];
		System.arraycopy(troops[index], 1, troop, 0, troop.length);
		return troop;
	}

	static boolean troopBlocksEscape(int index) {
		return troops[index][0] != 0;
	}

	static int switchValue(int id) {
		return Player2.events.contains(new Integer(id)) ? 1 : 0;
	}

	/** True when the actor of pool slot i is on the map now. */
	private static boolean present(int i) {
		Cursor actor = Cursor.actors[i];
		if (!actor.inUse) {
			return false;
		}
		short[] c = i < conditions.length ? conditions[i] : null;
		return c == null || (c[0] < 0 || switchValue(c[0]) == c[1]) && (c[2] < 0 || switchValue(c[2]) == c[3]);
	}

	static boolean blocked(Player2 mover, int px, int py) {
		if (px - 8 < 0 || py - 12 < 0 || px + 8 > cols * TILE || py > rows * TILE) {
			return true;
		}
		for (int ty = (py - 12) / TILE; ty <= (py - 1) / TILE; ty++) {
			for (int tx = (px - 8) / TILE; tx <= (px + 7) / TILE; tx++) {
				if (tiles[ty * cols + tx] != 0) {
					return true;
				}
			}
		}
		for (int i = 0; i < Cursor.actors.length; i++) {
			Player2 other = (Player2) Cursor.actors[i];
			if (other != mover && other.solid && present(i) && other.kind != Player2.KIND_TRIGGER
					&& Math.abs(other.x - px) < 16 && Math.abs(other.y - py) < 12) {
				return true;
			}
		}
		return false;
	}

	/** Moves an actor one step along its facing unless something blocks it. */
	static void step(Player2 actor, int speed) {
		int nx = actor.x + (actor.dir == 0 ? -speed : actor.dir == 1 ? speed : 0);
		int ny = actor.y + (actor.dir == 3 ? -speed : actor.dir == 2 ? speed : 0);
		if (!blocked(actor, nx, ny)) {
			actor.setPosition(nx, ny);
		}
	}

	/**
	 * An event actor: the actor with the id, or else a free pool actor from the end, takes the id,
	 * template and place.
	 */
	static void spawn(int id, int template, int action, int x, int y) {
		Cursor same = Cursor.lookup(id);
		for (int i = Cursor.actors.length - 1; i > 0; i--) {
			Player2 actor = (Player2) Cursor.actors[i];
			if (same == null ? !actor.inUse && i >= conditions.length : actor == same) {
				actor.id = id;
				actor.kind = 0;
				actor.eventId = -1;
				actor.solid = false;
				actor.moving = actor.walking = false;
				actor.dir = 2;
				actor.setTemplate(template, action < 0 ? 2 : action);
				actor.setPosition(x, y);
				return;
			}
		}
	}

	static boolean anyMoving() {
		for (int i = 0; i < Cursor.actors.length; i++) {
			if (Cursor.actors[i].inUse && ((Player2) Cursor.actors[i]).moving) {
				return true;
			}
		}
		return false;
	}

	static void follow(int actorId) {
		followId = actorId;
		panning = false;
	}

	static void panTo(int x, int y, int speed) {
		panX = x;
		panY = y;
		panSpeed = speed;
		panning = true;
	}

	private static void centreOn(int x, int y, int speed) {
		int tx = Math.max(0, Math.min(x - (viewWidth >> 1), cols * TILE - viewWidth));
		int ty = Math.max(0, Math.min(y - (viewHeight >> 1), rows * TILE - viewHeight));
		if (speed <= 0) {
			cameraX = tx;
			cameraY = ty;
		} else {
			cameraX += Math.max(-speed, Math.min(speed, tx - cameraX));
			cameraY += Math.max(-speed, Math.min(speed, ty - cameraY));
		}
	}

	/** One frame of the map: keys, actors, events and exits. */
	private static void update() {
		Player2 hero = Player2.player;
		if (Player2.busy) {
			BattleScreen.stepEvent();
		} else if (inputEnabled && !BattleScreen.boxOpen) {
			int dir = -1;
			for (int d = 0; d < 4 && dir < 0; d++) {
				// a key's auto-repeat releases it between repeats, so a press this frame counts too
				int code = 0x8000 + (d < 2 ? 2 + d : 3 - d);
				if (GameCanvas.isKeyHeld(code) || GameCanvas.isPressed(code)) {
					dir = d;
				}
			}
			if (dir >= 0 && (!hero.walking || dir != hero.dir)) {
				hero.place(10, dir, false);
			} else if (dir < 0 && hero.walking) {
				hero.place(11, -1, false);
			}
		}
		Player2.nearby = null;
		for (int i = 0; i < Cursor.actors.length; i++) {
			Player2 actor = (Player2) Cursor.actors[i];
			if (!present(i)) {
				continue;
			}
			if (actor.moving) {
				int dx = actor.destX - actor.x;
				int dy = actor.destY - actor.y;
				int dir = dx != 0 ? (dx < 0 ? 0 : 1) : (dy < 0 ? 3 : 2);
				if (!actor.walking || dir != actor.dir) {
					actor.place(10, dir, false);
				}
				actor.x += Math.max(-2, Math.min(2, dx));
				actor.y += dx == 0 ? Math.max(-2, Math.min(2, dy)) : 0;
				if (actor.x == actor.destX && actor.y == actor.destY) {
					actor.moving = false;
					actor.place(11, -1, false);
				}
			} else if (actor.walking) {
				step(actor, i == 0 ? 3 : 2);
			}
			if (i > 0 && Math.abs(actor.x - hero.x) <= 20 && Math.abs(actor.y - hero.y) <= 16
					&& (actor.kind != Player2.KIND_TRIGGER || actor.touches(hero))) {
				Player2.nearby = actor;
			}
		}
		for (int i = 0; i < exits.length && !Player2.busy; i++) {
			short[] e = exits[i];
			if (hero.x >= e[0] && hero.x < e[0] + e[2] && hero.y >= e[1] && hero.y < e[1] + e[3]) {
				exitTarget = e[4];
				enterAt(e[5], e[6], e[7]);
				finished = true;
			}
		}
		Cursor target = Cursor.lookup(followId);
		if (panning) {
			centreOn(panX, panY, panSpeed);
		} else if (target != null) {
			centreOn(target.x, target.y, Player2.busy ? 4 : 0);
		}
	}

	/** Draws the map and its actors, or the two sides during a battle, and runs one frame. */
	public static void paint(Graphics g) {
		if (tiles == null) {
			return;
		}
		if (active) {
			if (BattleScreen.battleRunning) {
				for (int side = 0; side < 2; side++) {
					for (int i = 0; i < Player2.partyCounts[side]; i++) {
						Player2.units[side][i].updateBattle();
					}
				}
			} else {
				update();
			}
		}
		g.setColor(0);
		g.fillRect(0, 0, viewWidth, viewHeight);
		int firstCol = Math.max(0, cameraX / TILE);
		int firstRow = Math.max(0, cameraY / TILE);
		for (int ty = firstRow; ty < rows && ty * TILE < cameraY + viewHeight; ty++) {
			for (int tx = firstCol; tx < cols && tx * TILE < cameraX + viewWidth; tx++) {
				int color = tiles[ty * cols + tx] != 0 ? wallColor : floorColor;
				g.setColor(((tx + ty) & 1) == 0 ? color : color - 0x080808 & 0xffffff);
				g.fillRect(tx * TILE - cameraX, ty * TILE - cameraY, TILE, TILE);
			}
		}
		if (BattleScreen.battleRunning) {
			for (int side = 0; side < 2; side++) {
				for (int i = 0; i < Player2.partyCounts[side]; i++) {
					Player2.units[side][i].paint(g, cameraX, cameraY);
				}
			}
			return;
		}
		for (int i = 0; i < Cursor.actors.length; i++) {
			Player2 actor = (Player2) Cursor.actors[i];
			if (present(i) && actor.kind != Player2.KIND_TRIGGER) {
				actor.paint(g, cameraX, cameraY);
			}
		}
	}
}
