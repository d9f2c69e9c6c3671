import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * A character: an actor of the scene, a party member, an enemy and a battle unit. Side 0 of units
 * is the party, side 1 the enemies of the current battle.
 *
 * Stats by index: 0 level, 1 experience, 2 to 4 the equipped item ids (weapon, armour, third slot),
 * 5 portrait frame, 6 name index, 7 small portrait frame, 8 hp, 9 max hp, 13 mp, 14 max mp, 18
 * attack, 19 base attack, 23 defence, 24 base defence, 29 the number of skills and 30 on the skill
 * ids (slots is the same array).
 */
public class Player2 extends Cursor {

	/** Kind of an enemy on the map, who starts a battle when met. */
	static final int KIND_ENEMY = 2;

	/** Kind of an invisible trigger that the hero can walk into. */
	static final int KIND_TRIGGER = 1;

	static Player2 player;

	/** The actor within reach of the hero, or null. */
	static Player2 nearby;

	/** True while an event runs. */
	static boolean busy;

	static boolean eventActive;

	static int targetId;

	/** Runs before an event: the hero stops and turns to what he met. */
	static Player2 handler;

	/** Its onWipe runs when the battle wipe covers the screen. */
	static Player2 wipeCallback;

	/** The ids of the event switches that are set. */
	static Vector events = new Vector();

	static Vector taskList = new Vector();

	static boolean confirmFlag;

	/** personState[map][actor id] is 1 once an event has removed that actor for good. */
	static short[][] personState = new short[75][64];

	static Player2[][] units = new Player2[2][4];

	static int[] partyCounts = new int[2];

	static int[] itemCounts = new int[0];

	static int money;

	static int selectedGroup;

	/** The skills that can be bought in battle. */
	static short[] buyableSkillIds;

	static int[] rewards = new int[12];

	static int[] rewardCounts = new int[2];

	static int dropEnd;

	static boolean noReward;

	static boolean critical;

	static boolean lost;

	static int highlightColor = 0xff0000;

	/** [0] version, [1] row of chapterStarts, [2] map, [3] and [4] the hero's place, [5] facing. */
	static int[] recordData = new int[6];

	int[] stats = new int[46];

	int[] slots = stats;

	int roleType;

	int kind;

	int eventId = -1;

	/** Facing: 0 left, 1 right, 2 down, 3 up. */
	int dir = 2;

	boolean walking;

	boolean solid = true;

	Player2 target;

	int hpChange, mpChange, effectTimer, status = -1, homeX, homeY;

	boolean defending, wide;

	int battleAction = -1;

	private int actionTicks;

	/** Frames of the floating numbers, which sink one step every fourth frame. */
	private int frames;

	private int skillId;

	int destX, destY;

	boolean moving;

	private static boolean noEscape;

	private static short[] troop;

	/** A party member from its character record. */
	Player2(int record) {
		int base = record * 12;
		short[] table = ParseTables.recordTable;
		roleType = table[base + 9];
		template = table[base + 8];
		stats[0] = 1;
		stats[5] = table[base + 5];
		stats[6] = table[base + 4];
		stats[7] = table[base + 5];
		stats[9] = stats[8] = table[base];
		stats[14] = stats[13] = table[base + 1];
		stats[19] = table[base + 2];
		stats[24] = table[base + 3];
		stats[2] = table[base + 10];
		stats[3] = table[base + 11];
		for (int level = 0; level <= 1; level++) {
			int skill = findSkill(level);
			if (skill >= 0) {
				learnSkill(skill);
			}
		}
		recalcStats(true, true);
	}

	public Player2() {
	}

	// ---- party and stats ----

	public static Player2 getPlayer(int side, int index) {
		if (index < 0 || index >= units[side].length) {
			return null;
		}
		return units[side][index];
	}

	public int getAttr(int index) {
		return stats[index];
	}

	public void setAttr(int index, int value) {
		stats[index] = value;
	}

	/** Adds to a stat; hp and mp stay within 0 and their maximum. */
	public void addAttr(int index, int delta) {
		stats[index] += delta;
		if (index == 8 || index == 13) {
			stats[index] = Math.max(0, Math.min(stats[index], stats[index + 1]));
		}
	}

	/** Attack and defence from the base values and the three equipped records. */
	public void recalcStats(boolean attack, boolean defence) {
		short[] table = ParseTables.recordTable;
		stats[18] = stats[19];
		stats[23] = stats[24];
		for (int slot = 2; slot <= 4; slot++) {
			stats[18] += table[stats[slot] * 12 + 2];
			stats[23] += table[stats[slot] * 12 + 3];
		}
	}

	/** The record offset of the item in an equipment slot. */
	public int equipRecordBase(int slot) {
		return stats[slot] * 12;
	}

	public void learnSkill(int skill) {
		for (int i = 0; i < slots[29]; i++) {
			if (slots[30 + i] == skill) {
				return;
			}
		}
		if (slots[29] < 16) {
			slots[30 + slots[29]++] = skill;
		}
	}

	/** The skill this character learns at a level (skill records name role +10, level +11), or -1. */
	public int findSkill(int level) {
		short[] table = ParseTables.recordTable;
		for (int id = 1; id * 12 < table.length; id++) {
			if (table[id * 12 + 6] < 0 && table[id * 12 + 10] == roleType && table[id * 12 + 11] == level) {
				return id;
			}
		}
		return -1;
	}

	/**
	 * Adds experience up to the cap of thresholdValues[50]. Returns the new level after a level-up,
	 * else 0. Each level adds to max hp and mp, attack and defence, and refills hp and mp.
	 */
	public int tryLevelUp(int exp) {
		short[] need = ParseTables.thresholdValues;
		stats[1] = Math.min(stats[1] + exp, need[50]);
		int before = stats[0];
		while (stats[0] < 50 && stats[1] >= need[stats[0]]) {
			stats[0]++;
			stats[9] += 10 + stats[9] / 10;
			stats[14] += 4 + stats[14] / 10;
			stats[19] += 2;
			stats[24] += 2;
		}
		if (stats[0] == before) {
			return 0;
		}
		stats[8] = stats[9];
		stats[13] = stats[14];
		recalcStats(true, true);
		return stats[0];
	}

	public static void addItem(int id, int delta) {
		if (id > 0) {
			itemCounts[id] = Math.max(0, itemCounts[id] + delta);
		}
	}

	/**
	 * The bag of a new game, record id and count: a sword, leather armour and a jade pendant, the
	 * three medicines, the sword manual and the sect token.
	 */
	private static final short[] NEW_BAG = { 2, 1, 6, 1, 8, 1, 10, 3, 11, 2, 12, 1, 13, 1, 14, 1 };

	/**
	 * A new game: the party from the character records (kind 7, in order), their starting
	 * equipment, the bag, the money and the first task.
	 */
	public static void resetState() {
		short[] table = ParseTables.recordTable;
		itemCounts = new int[table.length / 12];
		partyCounts[0] = 0;
		for (int id = 1; id < itemCounts.length; id++) {
			if (table[id * 12 + 6] == 7 && partyCounts[0] < units[0].length) {
				units[0][partyCounts[0]++] = new Player2(id);
			}
		}
		for (int i = 0; i < NEW_BAG.length; i += 2) {
			itemCounts[NEW_BAG[i]] = NEW_BAG[i + 1];
		}
		money = 500;
		selectedGroup = 0;
		taskList.removeAllElements();
		taskList.addElement(new Integer(1));
		for (int m = 0; m < personState.length; m++) {
			for (int a = 0; a < personState[m].length; a++) {
				personState[m][a] = 0;
			}
		}
		busy = false;
	}

	// ---- the scene ----

	/** Empties the scene: every actor leaves, the hero is found again by the level. */
	public static void resetAll() {
		for (int i = 0; i < actors.length; i++) {
			actors[i].release(false);
		}
		nearby = null;
		player = null;
	}

	/** The event row this actor runs when met; an enemy runs none (its eventId names its troop). */
	public int getEventId() {
		return kind == KIND_ENEMY ? -1 : eventId;
	}

	/**
	 * True when the two boxes (16 by 12 at the feet) touch or overlap, allowing for the 3-pixel
	 * step that stops short of a solid actor.
	 */
	public boolean touches(Player2 other) {
		return Math.abs(x - other.x) <= 18 && Math.abs(y - other.y) <= 14;
	}

	/**
	 * Sets the actor's state and facing: 10 walks on, any other state (11, 110 and 6 in the
	 * scripts) stands. A negative facing keeps the current one.
	 */
	public void place(int state, int facing, boolean unused) {
		if (facing >= 0 && facing <= 3) {
			dir = facing;
		}
		walking = state == 10;
		setAction(dir + (walking ? 4 : 0), 0);
	}

	/**
	 * The hero stops and faces the one he met; meeting an enemy starts its battle, unless the wipe
	 * into one is already running.
	 */
	public void handle(Player2 other) {
		walking = false;
		dir = other.x < x - 8 ? 0 : other.x > x + 8 ? 1 : other.y > y ? 2 : 3;
		setAction(dir, 0);
		if (other.kind == KIND_ENEMY && BattleScreen.wipeOffset < 0) {
			startBattle(other);
		}
	}

	/**
	 * A shopkeeper opens the shop of his group. The hero steps back out of touch, still within
	 * reach, so that leaving the shop does not open it again.
	 */
	public static void interact(Player2 keeper) {
		selectedGroup = keeper.eventId;
		int dx = player.x - keeper.x;
		int dy = player.y - keeper.y;
		int nx = Math.abs(dx) >= Math.abs(dy) ? keeper.x + (dx < 0 ? -19 : 19) : player.x;
		int ny = Math.abs(dx) < Math.abs(dy) ? keeper.y + (dy < 0 ? -15 : 15) : player.y;
		if (!Camera.blocked(player, nx, ny)) {
			player.setPosition(nx, ny);
		}
		BattleScreen.gotoScene(16);
	}

	// ---- battle ----

	private static Player2 enemyOnMap;

	static void startBattle(Player2 enemy) {
		enemyOnMap = enemy;
		troop = Camera.troopOf(enemy.eventId);
		noEscape = Camera.troopBlocksEscape(enemy.eventId);
		wipeCallback = player;
		BattleScreen.startWipe((byte) 0);
	}

	/** The wipe covers the screen: both sides take their places and the battle begins. */
	public void onWipe() {
		partyCounts[1] = 0;
		for (int i = 0; i < units[1].length; i++) {
			units[1][i] = null;
		}
		for (int i = 0; i < troop.length && i < units[1].length; i++) {
			Player2 enemy = new Player2();
			int base = troop[i] * 12;
			short[] table = ParseTables.recordTable;
			enemy.setTemplate(table[base + 8], 1);
			enemy.stats[9] = enemy.stats[8] = table[base];
			enemy.stats[14] = enemy.stats[13] = Math.max(1, table[base + 1]);
			enemy.stats[18] = table[base + 2];
			enemy.stats[23] = table[base + 3];
			enemy.stats[6] = table[base + 4];
			enemy.eventId = troop[i];
			enemy.dir = 1;
			units[1][partyCounts[1]++] = enemy;
		}
		int top = Camera.cameraY + 110;
		int band = Math.max(1, (GameCanvas.screenHeight - 77 - 110) / Math.max(partyCounts[0], partyCounts[1]));
		for (int side = 0; side < 2; side++) {
			for (int i = 0; i < partyCounts[side]; i++) {
				Player2 unit = units[side][i];
				if (side == 0) {
					unit.setTemplate(unit.template, 0);
					unit.dir = 0;
				}
				unit.homeX = Camera.cameraX + (side == 0 ? GameCanvas.screenWidth - 60 : 60);
				unit.homeY = top + i * band + band / 2;
				unit.setPosition(unit.homeX, unit.homeY);
				unit.battleAction = -1;
				unit.moving = false;
				unit.effectTimer = 0;
				unit.hpChange = unit.mpChange = 0;
				unit.defending = false;
				unit.status = -1;
			}
		}
		lost = false;
		BattleScreen.setActive(true, 0);
		BattleScreen.playSound(1, -1);
	}

	public static int random(int n) {
		return MathUtil.random(0, n);
	}

	public static boolean isEscapeBlocked(int unused) {
		return noEscape;
	}

	public boolean hasStatus(int low, int high) {
		return status >= low && status <= high;
	}

	public static int firstAliveIndex(int side, boolean includeDead) {
		for (int i = 0; i < partyCounts[side]; i++) {
			if (includeDead || units[side][i].stats[8] > 0) {
				return i;
			}
		}
		return 0;
	}

	/** The next unit after from in the direction, wrapping around; from itself when none other. */
	public static int nextAliveIndex(int side, int from, int step, boolean includeDead) {
		int n = partyCounts[side];
		for (int k = 1; k <= n; k++) {
			int i = ((from + step * k) % n + n) % n;
			if (includeDead || units[side][i].stats[8] > 0) {
				return i;
			}
		}
		return from;
	}

	public static Player2 randomTarget(int side, boolean includeDead) {
		int i = random(partyCounts[side]);
		return units[side][includeDead || units[side][i].stats[8] > 0 ? i : firstAliveIndex(side, false)];
	}

	/** The unit of the side under the last tap, or -1. */
	public static int findTouchedIndex(int side, boolean includeDead) {
		for (int i = 0; i < partyCounts[side]; i++) {
			Player2 unit = units[side][i];
			int sx = unit.x - Camera.cameraX;
			int sy = unit.y - Camera.cameraY;
			if ((includeDead || unit.stats[8] > 0) && Math.abs(GameCanvas.pointerX - sx) < 20
					&& GameCanvas.pointerY > sy - 40 && GameCanvas.pointerY < sy + 8) {
				return i;
			}
		}
		return -1;
	}

	public static boolean isSideDefeated(int side) {
		for (int i = 0; i < partyCounts[side]; i++) {
			if (units[side][i].stats[8] > 0) {
				return false;
			}
		}
		return true;
	}

	/** A new round for the side: nobody defends any more. */
	public static void startTurn(int side) {
		for (int i = 0; i < partyCounts[side]; i++) {
			units[side][i].defending = false;
		}
	}

	/** Fallen units lie down, the living stand. */
	public static void refreshSide(int side) {
		for (int i = 0; i < partyCounts[side]; i++) {
			Player2 unit = units[side][i];
			if (!unit.moving && unit.battleAction < 0) {
				unit.setAction(unit.stats[8] > 0 ? unit.dir : 9 + (unit.dir & 1), 0);
			}
		}
	}

	public static void setSideState(int side, int code) {
		for (int i = 0; i < partyCounts[side]; i++) {
			if (units[side][i].stats[8] > 0) {
				units[side][i].setAction(code);
			}
		}
	}

	/** Every living unit of the side takes the action and moves dx. */
	public static void setSideAction(int side, int code, int dx) {
		for (int i = 0; i < partyCounts[side]; i++) {
			Player2 unit = units[side][i];
			if (unit.stats[8] > 0) {
				unit.setAction(code);
				unit.x += dx;
			}
		}
	}

	/** The rewards of a won battle: exp, gold and the drops of every enemy. */
	public static void settle() {
		short[] table = ParseTables.recordTable;
		rewards[0] = rewards[1] = 0;
		dropEnd = 2;
		for (int i = 0; i < partyCounts[1]; i++) {
			int base = units[1][i].eventId * 12;
			rewards[0] += table[base + 5];
			rewards[1] += table[base + 7];
			if (table[base + 9] > 0 && random(100) < table[base + 10] && dropEnd < rewards.length) {
				rewards[dropEnd++] = table[base + 9];
				rewards[dropEnd++] = 1;
			}
		}
		if (dropEnd == 2) {
			dropEnd = 0;
		}
		rewardCounts[0] = Math.max(1, partyCounts[0]);
		rewardCounts[1] = rewards[1];
		if (enemyOnMap != null) {
			personState[BattleScreen.currentMap][enemyOnMap.id] = 1;
			enemyOnMap.release(false);
			enemyOnMap = null;
		}
	}

	/** Leaves the battle and returns to the map; later calls do nothing. */
	public static void endBattle(boolean unused) {
		if (!BattleScreen.battleRunning) {
			return;
		}
		BattleScreen.setActive(false, 0);
		for (int i = 0; i < partyCounts[0]; i++) {
			Player2 member = units[0][i];
			if (member.stats[8] <= 0 && !lost) {
				member.stats[8] = 1;
			}
			member.defending = false;
		}
		if (player != null) {
			player.walking = false;
			player.setAction(player.dir, 0);
			if (enemyOnMap != null) {
				int dx = player.x - enemyOnMap.x;
				int dy = player.y - enemyOnMap.y;
				int nx = player.x + (Math.abs(dx) >= Math.abs(dy) ? (dx < 0 ? -12 : 12) : 0);
				int ny = player.y + (Math.abs(dx) < Math.abs(dy) ? (dy < 0 ? -12 : 12) : 0);
				if (!Camera.blocked(player, nx, ny)) {
					player.setPosition(nx, ny);
				}
			}
		}
		enemyOnMap = null;
		nearby = null;
		BattleScreen.playMusic();
	}

	/**
	 * A battle action: 3 attacks (walking first to where moveTo sent the unit), 2 casts the skill
	 * set by useSkill, 1 uses an item, 8 flinches. Any other value (7 after a victory) is a plain
	 * pose.
	 */
	public void setAction(int code) {
		battleAction = code;
		actionTicks = 0;
		setAction(code == 3 || code == 2 ? 4 + dir : code == 8 ? 8 : dir, 0);
	}

	public void useSkill(int id) {
		skillId = id;
	}

	public void startAction() {
		homeX = x;
		homeY = y;
		battleAction = -1;
		critical = false;
	}

	public void moveTo(int tx, int ty, boolean unused) {
		destX = tx;
		destY = ty;
		moving = true;
	}

	public boolean isActionDone() {
		return !moving && battleAction < 0;
	}

	/** An enemy picks its move: its skill (record +11) one time in three, else a plain attack. */
	public void chooseAction() {
		int skill = ParseTables.recordTable[eventId * 12 + 11];
		BattleScreen.cooldown = skill > 0 && random(3) == 0 ? skill * 12 : 0;
		skillId = BattleScreen.cooldown / 12;
	}

	/** Damage of a hit on target: attack less half its defence, a crit by the weapon record. */
	private void hit(Player2 victim, int power) {
		int damage = Math.max(1, power - victim.stats[23] / 2 + random(5));
		int weapon = equipRecordBase(2);
		if (weapon > 0 && random(100) < ParseTables.recordTable[weapon + 10]) {
			damage += ParseTables.recordTable[weapon + 11];
			critical = true;
		}
		if (victim.defending) {
			damage /= 2;
		}
		victim.addAttr(8, -damage);
		victim.hpChange = -damage;
		victim.effectTimer = 5;
		victim.setAction(8);
	}

	private static boolean isUnit(int side, Player2 unit) {
		for (int i = 0; i < partyCounts[side]; i++) {
			if (units[side][i] == unit) {
				return true;
			}
		}
		return false;
	}

	/** One frame of a unit in battle: moving, then its action, and the floating numbers. */
	void updateBattle() {
		if (effectTimer > 0 && (++frames & 3) == 0) {
			effectTimer--;
		}
		if (moving) {
			int dx = destX - x;
			int dy = destY - y;
			x += Math.max(-8, Math.min(8, dx));
			y += Math.max(-8, Math.min(8, dy));
			moving = x != destX || y != destY;
			if (!moving && battleAction < 0) {
				setAction(stats[8] > 0 ? dir : 9 + (dir & 1), 0);
			}
			return;
		}
		if (battleAction < 0) {
			return;
		}
		if (++actionTicks == 4) {
			if (battleAction == 3 && target != null) {
				if (BattleScreen.cooldown > 0 && isUnit(1, this)) {
					castOn(0, BattleScreen.cooldown);
				} else {
					hit(target, stats[18]);
				}
			} else if (battleAction == 2) {
				castOn(1, skillId * 12);
			}
		}
		if (actionTicks >= 12) {
			battleAction = -1;
			setAction(stats[8] > 0 ? dir : 9 + (dir & 1), 0);
		}
	}

	/** A damaging skill of record offset hits the target, or every living unit of the side. */
	private void castOn(int side, int offset) {
		short[] table = ParseTables.recordTable;
		int power = -table[offset] + stats[18] / 2;
		if (table[offset + 6] == -2) {
			for (int i = 0; i < partyCounts[side]; i++) {
				if (units[side][i].stats[8] > 0) {
					hit(units[side][i], power);
				}
			}
		} else if (target != null) {
			hit(target, power);
		}
	}

	// ---- saves ----

	/**
	 * Writes record `id` of the store: version 1, the chapterStarts row, the map, the hero's place
	 * and facing. Records below it are added empty when missing.
	 */
	public static void writeSave(String store, int id) {
		recordData[0] = 1;
		recordData[1] = BattleScreen.chapter;
		recordData[2] = BattleScreen.currentMap;
		if (player != null) {
			recordData[3] = player.x;
			recordData[4] = player.y;
			recordData[5] = player.dir;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < 6; i++) {
				out.writeInt(recordData[i]);
			}
		} catch (Exception e) {
		}
		byte[] data = bytes.toByteArray();
		GameCanvas.writeRecord(store, true, id, data, 0, data.length);
	}

	/** Record 3 of the store: party, bag, money, tasks and event switches. */
	public static void saveParty(String store) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(partyCounts[0]);
			for (int i = 0; i < partyCounts[0]; i++) {
				Player2 member = units[0][i];
				out.writeByte(member.roleType);
				out.writeShort(member.template);
				for (int s = 0; s < member.stats.length; s++) {
					out.writeInt(member.stats[s]);
				}
			}
			out.writeShort(itemCounts.length);
			for (int i = 0; i < itemCounts.length; i++) {
				out.writeShort(itemCounts[i]);
			}
			out.writeInt(money);
			writeVector(out, taskList);
			writeVector(out, events);
		} catch (Exception e) {
			System.out.println("saveParty error " + e);
		}
		byte[] data = bytes.toByteArray();
		GameCanvas.writeRecord(store, true, 3, data, 0, data.length);
	}

	private static void writeVector(DataOutputStream out, Vector v) throws java.io.IOException {
		out.writeShort(v.size());
		for (int i = 0; i < v.size(); i++) {
			out.writeShort(Integer.parseInt(v.elementAt(i).toString()));
		}
	}

	private static void readVector(DataInputStream in, Vector v) throws java.io.IOException {
		v.removeAllElements();
		for (int i = in.readShort(); i > 0; i--) {
			v.addElement(new Integer(in.readShort()));
		}
	}

	private static byte[] readRecord(String store, int id) {
		try {
			RecordStore rs = RecordStore.openRecordStore(store, false);
			byte[] data = id < rs.getNextRecordID() ? rs.getRecord(id) : null;
			rs.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	/** Restores what saveParty wrote; a missing save leaves everything as it is. */
	public static void loadParty(String store) {
		byte[] data = readRecord(store, 3);
		if (data == null || data.length == 0) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			partyCounts[0] = in.readByte();
			for (int i = 0; i < partyCounts[0]; i++) {
				Player2 member = units[0][i] = new Player2();
				member.roleType = in.readByte();
				member.template = in.readShort();
				for (int s = 0; s < member.stats.length; s++) {
					member.stats[s] = in.readInt();
				}
			}
			itemCounts = new int[in.readShort()];
			for (int i = 0; i < itemCounts.length; i++) {
				itemCounts[i] = in.readShort();
			}
			money = in.readInt();
			readVector(in, taskList);
			readVector(in, events);
		} catch (Exception e) {
			System.out.println("loadParty error " + e);
		}
	}

	/** Reads record id into recordData; false when it is missing or of another version. */
	public static boolean loadRecord(String store, int id, int version, int[] unused) {
		byte[] data = readRecord(store, id);
		if (data == null || data.length < 24) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			for (int i = 0; i < 6; i++) {
				recordData[i] = in.readInt();
			}
		} catch (Exception e) {
			return false;
		}
		if (recordData[0] != version) {
			return false;
		}
		Camera.enterAt(recordData[3], recordData[4], recordData[5]);
		return true;
	}

	public static void deleteSave(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
		}
	}
}
