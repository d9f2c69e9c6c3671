import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * An animated object: one template of /res/cfg played on its template's sprite. The templates
 * block is a short count, then per template its id, its sprite index and a byte count of actions;
 * an action is a byte that is 1 when it loops, a byte frame count, and per frame the sprite frame
 * (short) and how many ticks it shows (byte).
 */
public class Cursor {

	private static short[][][] actions = new short[0][][];

	private static int[] spriteOf = new int[0];

	/** The scene's actors, filled with Player2 objects by BattleScreen.loadGame. */
	static Cursor[] actors;

	private static Cursor[] pool;

	Sprite sprite;

	int template = -1;

	int action = -1;

	private int step;

	private int tick;

	private int hold;

	boolean finished;

	boolean inUse;

	/** The actor id that events and scripts name this object by. */
	int id;

	int x;

	int y;

	public static void allocate(int actorCount, int objectCount) {
		actors = new Cursor[actorCount];
		pool = new Cursor[objectCount];
	}

	public static void setActor(int index, Cursor actor) {
		actors[index] = actor;
	}

	public static void load(DataInputStream dis) throws IOException {
		int count = dis.readShort();
		int[] ids = new int[count];
		int[] sprites = new int[count];
		short[][][] table = new short[count][][];
		int maxId = 0;
		for (int i = 0; i < count; i++) {
			ids[i] = dis.readShort();
			sprites[i] = dis.readShort();
			table[i] = new short[dis.readByte()][];
			for (int a = 0; a < table[i].length; a++) {
				int loop = dis.readByte();
				short[] frames = table[i][a] = new short[1 + dis.readByte() * 2];
				frames[0] = (short) loop;
				for (int f = 1; f < frames.length; f += 2) {
					frames[f] = dis.readShort();
					frames[f + 1] = dis.readByte();
				}
			}
			maxId = Math.max(maxId, ids[i]);
		}
		actions = new short[maxId + 1][][];
		spriteOf = new int[maxId + 1];
		for (int i = 0; i < count; i++) {
			actions[ids[i]] = table[i];
			spriteOf[ids[i]] = sprites[i];
		}
	}

	public static int spriteIndex(int templateId) {
		return spriteOf[templateId];
	}

	/**
	 * Takes a free object from the pool and starts the template's action (-1 shows nothing) at
	 * (x, y). The sprite's image is loaded if it is not yet.
	 */
	public static Cursor create(int templateId, int action, int x, int y) {
		int i = 0;
		while (i < pool.length - 1 && pool[i] != null && pool[i].inUse) {
			i++;
		}
		if (pool[i] == null) {
			pool[i] = new Cursor();
		}
		pool[i].setTemplate(templateId, action);
		pool[i].setPosition(x, y);
		return pool[i];
	}

	/** The actor in use with this id, or null. */
	public static Cursor lookup(int actorId) {
		for (int i = 0; i < actors.length; i++) {
			if (actors[i].inUse && actors[i].id == actorId) {
				return actors[i];
			}
		}
		return null;
	}

	void setTemplate(int templateId, int action) {
		template = templateId;
		sprite = BattleScreen.sprites[spriteOf[templateId]];
		BattleScreen.loadImage(sprite.imageIndex);
		inUse = true;
		setAction(action, 0);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(int x, int y, boolean unused) {
		setPosition(x, y);
	}

	/**
	 * Starts an action from its first frame. A one-shot action holds its last frame for holdTicks
	 * more ticks before finished is set.
	 */
	public void setAction(int action, int holdTicks) {
		this.action = action;
		step = 1;
		tick = 0;
		hold = holdTicks;
		finished = action < 0;
	}

	/** Draws the current frame at the position less (dx, dy), then advances one tick. */
	public void paint(Graphics g, int dx, int dy) {
		if (!inUse || action < 0 || action >= actions[template].length) {
			return;
		}
		short[] frames = actions[template][action];
		if (frames.length < 3) {
			finished = true;
			return;
		}
		sprite.drawFrame(g, frames[step], x - dx, y - dy, false);
		boolean last = step + 2 >= frames.length;
		int duration = frames[step + 1] + (last && frames[0] != 1 ? hold : 0);
		if (finished || ++tick < duration) {
			return;
		}
		tick = 0;
		if (!last) {
			step += 2;
		} else if (frames[0] == 1) {
			step = 1;
		} else {
			finished = true;
		}
	}

	/** Draws one frame of the sprite at (x, y). */
	public void draw(Graphics g, int frame, int x, int y) {
		sprite.drawFrame(g, frame, x, y, false);
	}

	public void release(boolean dropSprite) {
		inUse = false;
		if (dropSprite) {
			sprite = null;
		}
	}
}
