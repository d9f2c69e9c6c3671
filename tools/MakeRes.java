/*
 * Generates the game's resource files from data written in code: item, skill, party and enemy
 * records, sprite sheets drawn as flat boxes, glyph fonts rendered from a system font, looping
 * MIDI clips and tile maps. main runs readStrings, records, levels, sprites, fonts and templates
 * in that order. records adds to the shared strings map and fonts reads it, levels uses the enemy
 * ids that records sets, and fonts inserts its sheets at positions 0 to 5 ahead of the sheets
 * already added. Each builder fills a static list, and main then writes the lists with
 * DataOutputStream as big-endian binary files.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/**
 * Writes every file of src/main/resources/res: the strings (/res/t), the sprites (/res/a) and their
 * placeholder images (/res/iN.png), the configuration (/res/cfg: counts, image bits, animation
 * templates, tables and fonts), the sound clips (/res/snd), the levels (/res/lN) and the menu
 * images. Run from the project root with "java tools/MakeRes.java"; the glyphs are drawn with the
 * WenQuanYi Micro Hei font (Debian package fonts-wqy-microhei).
 */
public class MakeRes {

	/**
	 * Output directory, relative to the working directory; main creates it before anything is
	 * written, and each write replaces any file of the same name.
	 */
	static final String OUT = "src/main/resources/res/";

	/**
	 * Number of map slots in each image's row of the bit table in cfg; every level index must be
	 * below it, and the largest used here is 74.
	 */
	static final int LAST_INDEX = 75;

	/**
	 * Shared string table keyed by index: readStrings fills it from tools/strings.txt, rec adds
	 * names and descriptions, and fonts collects every character it holds.
	 */
	static TreeMap<Integer, String> strings = new TreeMap<>();

	/**
	 * Next free string index for rec; each name or description takes one and advances it.
	 */
	static int nextName = 100;

	// ---------------------------------------------------------------- records

	static List<short[]> records = new ArrayList<>();

	/**
	 * Adds a record; its name (+4) and description (+5) go into the strings from index 100 on. A
	 * null description keeps the value given for +5.
	 */
	static int rec(String name, String desc, int... f) {
		// f must hold at least twelve values: fewer throw ArrayIndexOutOfBoundsException, extra
		// ones are ignored, and each is cut to a short.
		short[] r = new short[12];
		for (int i = 0; i < 12; i++) {
			r[i] = (short) f[i];
		}
		// A name overwrites f[4] with its new string index; since readStrings has run first, a key
		// also present in tools/strings.txt is replaced.
		if (name != null) {
			r[4] = (short) nextName;
			strings.put(nextName++, name);
		}
		if (desc != null) {
			r[5] = (short) nextName;
			strings.put(nextName++, desc);
		}
		records.add(r);
		// The returned id is the record's position, which later records, the shop lists and the
		// troops use to refer to it.
		return records.size() - 1;
	}

	// kinds
	static final int WEAPON = 0, ARMOUR = 1, TRINKET = 2, MEDICINE = 3, MANUAL = 4, TOKEN = 5, ENEMY = 6, HERO = 7;

	/**
	 * Value of an item's +9 role rule for items open to every role; the iron sword, the dagger,
	 * the green sword and the mail give 0, 1 or 4 there instead.
	 */
	static final int ANYONE = 6;

	/**
	 * Record ids offered for sale, in listing order; set by records and written into cfg.
	 */
	static int[] shop;

	/**
	 * Enemy record ids set by records and used by levels for the troops on map 9, so records must
	 * run first.
	 */
	static int bandit, wolf, chief;

	/**
	 * Skill ids written after the shop list in cfg; both have -1 in +10 and 0 in +11.
	 */
	static int[] buySkills;

	/**
	 * Ids follow the order of the rec calls: 0 is the empty slot, the items run from 1 to 14, the
	 * skills from 15 to 22, the two heroes are 23 and 24, and the enemies are 25 to 27.
	 */
	static void records() {
		// 0: the empty slot and the plain attack
		rec(null, null, 0, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0);
		// items: +0 hp, +1 mp, +2 attack, +3 defence, +6 kind, +7 price, +8 icon, +9 role rule or
		// skill taught, +10 crit rate, +11 crit bonus
		int woodSword = rec("木剑", "一柄练功用的木剑。", 0, 0, 5, 0, 0, 0, WEAPON, 60, 1, ANYONE, 5, 6);
		int ironSword = rec("铁剑", "寻常铁匠打造的长剑,只有男子使得顺手。", 0, 0, 12, 0, 0, 0, WEAPON, 240, 2, 0, 8, 10);
		int cloth = rec("布衣", "粗布缝制的衣衫。", 0, 0, 0, 3, 0, 0, ARMOUR, 50, 6, ANYONE, 0, 0);
		int dagger = rec("柳叶刀", "轻巧的短刀,女子所用。", 0, 0, 10, 0, 0, 0, WEAPON, 200, 4, 1, 15, 8);
		int greenSword = rec("青钢剑", "青钢百炼而成,锋利无比。", 0, 0, 22, 0, 0, 0, WEAPON, 800, 3, 4, 12, 16);
		int leather = rec("皮甲", "鞣制兽皮做成的护甲。", 0, 0, 0, 8, 0, 0, ARMOUR, 220, 7, ANYONE, 0, 0);
		int mail = rec("锁子甲", "铁环相扣的重甲。", 0, 0, 0, 15, 0, 0, ARMOUR, 700, 8, 4, 0, 0);
		int jade = rec("玉佩", "温润的玉佩,佩在身上心神安宁。", 0, 0, 2, 2, 0, 0, TRINKET, 150, 9, ANYONE, 0, 0);
		int charm = rec("护身符", "道观求来的护身符。", 0, 0, 0, 5, 0, 0, TRINKET, 260, 10, ANYONE, 0, 0);
		int salve = rec("金创药", "外伤良药,恢复体力50点。", 50, 0, 0, 0, 0, 0, MEDICINE, 30, 11, 0, 0, 0);
		int pill = rec("回气丹", "调息用的丹药,恢复真气30点。", 0, 30, 0, 0, 0, 0, MEDICINE, 45, 12, 0, 0, 0);
		int elixir = rec("大还丹", "少林秘制的灵丹,恢复体力150点、真气50点。", 150, 50, 0, 0, 0, 0, MEDICINE, 200, 13, 0, 0, 0);
		int manual = rec("太极剑谱", "记载太极剑法的秘籍,读后可学会太极剑。", 0, 0, 0, 0, 0, 0, MANUAL, 500, 14, 0, 0, 0);
		rec("武当令牌", "武当派的令牌,是出入山门的信物。", 0, 0, 0, 0, 0, 0, TOKEN, 0, 15, 0, 0, 0);
		// the event scripts give items 4 and 9 and ask for 9 and 12 by these numbers
		check(dagger == 4 && greenSword == 5 && charm == 9 && elixir == 12);
		// skills: +0 hp effect, +1 mp effect, +6 -1 one target or -2 a whole side, +7 mp cost (or
		// price in the buy list), +9 money cost, +10 role that learns it, +11 at which level
		rec("回春术", "以真气疗伤,恢复一人体力60点。", 60, 0, 0, 0, 0, 0, -1, 10, 0, 0, 0, 1);
		rec("清心诀", "运功为全队疗伤,恢复体力40点。", 40, 0, 0, 0, 0, 0, -2, 18, 0, 0, 1, 1);
		rec("剑气斩", "以剑气伤敌,造成40点伤害。", -40, 0, 0, 0, 0, 0, -1, 8, 0, 0, 0, 2);
		rec("烈焰掌", "掌风如火,伤及全部敌人。", -30, 0, 0, 0, 0, 0, -2, 15, 0, 0, 1, 2);
		rec("破风式", "快剑破风,造成70点伤害。", -70, 0, 0, 0, 0, 0, -1, 20, 0, 0, 0, 4);
		// taiji is record 20; the next line stores 20 in the manual's +9, so the manual refers to
		// this skill.
		int taiji = rec("太极剑", "以柔克刚的剑法,造成55点伤害。", -55, 0, 0, 0, 0, 0, -1, 14, 0, 0, -1, 0);
		records.get(manual)[9] = (short) taiji;
		// thunder (21) and spring (22) carry 200 and 150 in +7, which is their price in buySkills.
		int thunder = rec("天雷诀", "借天雷之威,伤及全部敌人。花费200两。", -90, 0, 0, 0, 0, 0, -2, 200, 0, 0, -1, 0);
		int spring = rec("回天术", "起死回生的秘法,恢复一人体力300点。花费150两。", 300, 0, 0, 0, 0, 0, -1, 150, 0, 0, -1, 0);
		// the party: +0 hp, +1 mp, +2 attack, +3 defence, +5 portrait frame, +8 template, +9 role,
		// +10 weapon, +11 armour
		rec("孟淮安", null, 120, 40, 10, 5, 0, 0, HERO, 0, 0, 0, woodSword, cloth);
		// +5 and +9 are both 1 here, where the first hero has 0, and +10 starts her with the
		// dagger, whose role rule is also 1.
		rec("云青", null, 95, 60, 8, 4, 0, 1, HERO, 0, 1, 1, dagger, cloth);
		// enemies: +0 hp, +1 mp, +2 attack, +3 defence, +5 exp, +7 gold, +8 template, +9 drop,
		// +10 drop chance in percent, +11 skill
		bandit = rec("山贼", null, 60, 0, 16, 4, 0, 40, ENEMY, 40, 80, salve, 60, 0);
		wolf = rec("野狼", null, 45, 0, 14, 2, 0, 30, ENEMY, 15, 81, pill, 40, 0);
		// The chief's +11 is 17, the id of 剑气斩 by the order above.
		chief = rec("黑风头目", null, 220, 40, 22, 8, 0, 150, ENEMY, 200, 82, elixir, 100, 17);
		// Filler records of kind 9 with -1 names take ids 28 to 188, so the next record lands at
		// id 189.
		while (records.size() < 189) {
			rec(null, null, 0, 0, 0, 0, -1, -1, 9, 0, 0, 0, 0, 0);
		}
		// Id 189, the only item after the filler; it is not in the shop list.
		rec("紫电剑", "剑身隐有紫电流转,是老道人珍藏的宝剑。", 0, 0, 30, 0, 0, 0, WEAPON, 1500, 16, ANYONE, 20, 20);
		shop = new int[] { woodSword, ironSword, greenSword, dagger, cloth, leather, mail, jade, charm, salve, pill,
				elixir, manual };
		buySkills = new int[] { thunder, spring };
	}

	/**
	 * Stops the build with an IllegalStateException, without a message, when a consistency
	 * condition is false.
	 */
	static void check(boolean ok) {
		if (!ok) {
			throw new IllegalStateException();
		}
	}

	// ---------------------------------------------------------------- sprites

	static class Sheet {
		/**
		 * Number in the PNG name iN.png and in the sheet's entry of /res/a.
		 */
		int imageIndex;
		BufferedImage img;
		List<int[]> frames = new ArrayList<>();
		/**
		 * Next free column: frames are laid out left to right along the top row, and each box
		 * advances it by its width.
		 */
		int x;

		/**
		 * width and height only bound the layout; finished trims the unused part on the right.
		 */
		Sheet(int image, int width, int height) {
			this.imageIndex = image;
			img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		}

		/** A flat box with a darker border; offset places it against the point it is drawn at. */
		int box(int w, int h, int offX, int offY, int rgb) {
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(rgb));
			g.fillRect(x, 0, w, h);
			// Boxes two pixels or less across get no border, so one-pixel bar columns stay a
			// single flat colour.
			if (w > 2 && h > 2) {
				g.setColor(new Color(rgb).darker());
				g.drawRect(x, 0, w - 1, h - 1);
			}
			g.dispose();
			// Frame entry: draw offset x and y, size, then source x and y in the image; an offY of
			// -h puts the box's bottom on the draw point.
			frames.add(new int[] { offX, offY, w, h, x, 0 });
			x += w;
			return frames.size() - 1;
		}

		/**
		 * A 1 by 1 transparent frame taking one column, for an action step that shows nothing.
		 */
		int empty() {
			frames.add(new int[] { 0, 0, 1, 1, x++, 0 });
			return frames.size() - 1;
		}

		/** The image cut to the frames laid out so far. */
		BufferedImage finished() {
			// Returns the whole image when nothing was laid out or the layout fills it exactly;
			// the sub-image shares pixels with img.
			return x > 0 && x < img.getWidth() ? img.getSubimage(0, 0, x, img.getHeight()) : img;
		}
	}

	/**
	 * Sheets in sprite order: a sheet's position is its sprite number in the templates, which is
	 * why fonts inserts its six sheets at the front after sprites has added the rest.
	 */
	static List<Sheet> sheets = new ArrayList<>();

	/**
	 * Flattened templates as built by template, written into cfg by main.
	 */
	static List<short[]> templates = new ArrayList<>();

	/** A template: id, sprite, then per action a loop flag and (frame, ticks) pairs. */
	static void template(int id, int sprite, int[]... actions) {
		// Example: template(127, 7, {1, 6, 1}) becomes 127, 7, 1, then 1 (loop), 1 (one pair), 6,
		// 1.
		List<Short> t = new ArrayList<>();
		t.add((short) id);
		t.add((short) sprite);
		t.add((short) actions.length);
		for (int[] a : actions) {
			t.add((short) a[0]);
			t.add((short) ((a.length - 1) / 2));
			for (int i = 1; i < a.length; i++) {
				t.add((short) a[i]);
			}
		}
		short[] s = new short[t.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = t.get(i);
		}
		templates.add(s);
	}

	/**
	 * Frames per colour in the characters' sheet: four standing, four stepping, one flinch and two
	 * lying, matching the 11 actions that templates builds.
	 */
	static final int PEOPLE_FRAMES = 11;

	/**
	 * Base colours of the characters' sheet, one block of PEOPLE_FRAMES frames each in this order;
	 * the first six also colour the six portrait sheets.
	 */
	static final int[] PEOPLE = { 0x3355cc, 0xcc4477, 0x998866, 0x66aa55, 0xaa7733, 0x777777, 0x44aaaa, 0xbbaa33,
			0x8855bb, 0x557799, 0xdd8866, 0x336633, 0x663333, 0x444466, 0x996644, 0xeeeeee };

	/**
	 * Builds sprites 6 onward; each Sheet's first argument is its image number, so sprite 6 uses
	 * image 7 and the characters' sprite 16 uses image 17.
	 */
	static void sprites() {
		// sprites 0 to 5 are the fonts, made by fonts()
		Sheet panel = new Sheet(7, 1000, 40);
		int c = 0x8a5a2b, light = 0xd9b36c;
		panel.box(7, 7, 0, -7, 0x33aa33); // 0 up arrow
		panel.box(7, 7, 0, -7, 0xcc3333); // 1 down arrow
		panel.box(2, 6, 0, -6, c); // 2 bar left cap
		panel.box(1, 6, 0, -6, 0xdd2222); // 3 hp column
		panel.box(1, 6, 0, -6, 0x2255dd); // 4 mp column
		panel.box(1, 6, 0, -6, 0x22aa44); // 5 exp column
		panel.box(1, 6, 0, -6, 0x444444); // 6 empty column
		panel.box(2, 6, 0, -6, c); // 7 bar right cap
		for (int i = 8; i <= 11; i++) {
			panel.box(8, 8, 0, -8, c); // 8 to 11 panel corner ornaments
		}
		panel.box(9, 9, 0, -9, c); // 12 scrollbar top cap
		panel.box(5, 1, 0, -1, light); // 13 scrollbar track
		panel.box(9, 9, 0, -9, c); // 14 scrollbar bottom cap
		panel.box(5, 1, 0, -1, 0x6b3d13); // 15 scrollbar thumb
		panel.box(8, 8, 0, -8, 0xcc3322); // 16 selection marker
		panel.box(44, 22, 0, -22, light); // 17 tab highlight
		panel.box(4, 4, 0, -4, c); // 18
		panel.box(22, 22, 0, -22, light); // 19 icon box
		panel.box(20, 20, 0, -20, c); // 20
		panel.box(8, 36, 0, -36, c); // 21 tab bar left cap
		panel.box(16, 36, 0, -36, 0xb08040); // 22 tab bar tile
		panel.box(8, 36, 0, -36, c); // 23 tab bar right cap
		panel.box(15, 15, 0, -15, 0x6b3d13); // 24 left soft key corner
		panel.box(15, 15, 0, -15, 0x6b3d13); // 25 right soft key corner
		panel.box(10, 8, -5, -8, 0xcc3322); // 26 marker arrow
		panel.box(5, 5, 0, -5, c); // 27 corner
		panel.box(5, 5, 0, -5, c); // 28 corner
		panel.box(32, 4, 0, -4, c); // 29 bottom edge
		panel.box(32, 4, 0, -4, c); // 30 top edge
		panel.box(5, 5, 0, -5, c); // 31
		panel.box(5, 5, 0, -5, c); // 32 corner
		panel.box(5, 5, 0, -5, c); // 33 corner
		panel.box(5, 5, 0, -5, c); // 34
		panel.box(16, 3, 0, -3, c); // 35 top strip
		panel.box(16, 3, 0, -3, c); // 36 bottom strip
		panel.box(5, 16, 0, -16, c); // 37 left strip
		panel.box(5, 16, 0, -16, c); // 38 right strip
		sheets.add(panel); // sprite 6

		// Twelve 24 by 24 frames centred on the draw point, the first six in a lighter colour.
		Sheet ring = new Sheet(8, 24 * 12, 24);
		for (int i = 0; i < 12; i++) {
			ring.box(24, 24, -12, -12, i < 6 ? 0xffcc33 : 0x996622);
		}
		sheets.add(ring); // sprite 7

		Sheet icons = new Sheet(9, 16 * 80, 16);
		for (int i = 0; i < 80; i++) {
			// Masking with 0x3f3f3f keeps each channel's added part at most 0x3f, so adding it to
			// 0x808080 never carries into the next channel.
			icons.box(16, 16, 0, 0, 0x808080 + (i * 0x0a1f2d & 0x3f3f3f));
		}
		sheets.add(icons); // sprite 8

		// Portrait p is image 10 + p, with four frames anchored at their bottom right corner, each
		// 0x10 higher per channel than the one before.
		for (int p = 0; p < 6; p++) {
			Sheet portrait = new Sheet(10 + p, 88 * 4, 96);
			for (int f = 0; f < 4; f++) {
				portrait.box(88, 96, -88, -96, PEOPLE[p] + f * 0x101010 & 0xffffff);
			}
			sheets.add(portrait); // sprites 9 to 14
		}

		// The width leaves room for three 160 by 80 panels, the 80-wide bar and the empty frame;
		// finished trims the one spare column.
		Sheet intro = new Sheet(16, 160 * 3 + 80 + 2, 80);
		intro.box(160, 80, -80, -40, 0x9fb8d0);
		intro.box(160, 80, -80, -40, 0xc0a080);
		intro.box(160, 80, -80, -40, 0x80a070);
		intro.box(80, 10, -40, -10, 0x808080);
		intro.empty();
		sheets.add(intro); // sprite 15

		// Sized at 24 pixels per frame, more than the 16 to 24 each frame uses, so finished trims
		// the unused right part.
		Sheet people = new Sheet(17, 24 * PEOPLE_FRAMES * PEOPLE.length, 24);
		for (int rgb : PEOPLE) {
			for (int d = 0; d < 4; d++) {
				person(people, rgb, d, false);
			}
			for (int d = 0; d < 4; d++) {
				person(people, rgb, d, true);
			}
			// Frame 8 of the block, the flinch pose, then frames 9 and 10, lying poses at half the
			// figure's height anchored at their bottom centre.
			people.box(16, 24, -8, -24, 0xff9090);
			people.box(24, 12, -12, -12, rgb & 0x7f7f7f);
			people.box(24, 12, -12, -12, rgb & 0x7f7f7f);
		}
		sheets.add(people); // sprite 16
	}

	/** A 16 by 24 figure standing on its feet point, darker on the side it faces. */
	static void person(Sheet s, int rgb, int dir, boolean step) {
		int f = s.box(16, 24, -8, -24, step ? new Color(rgb).brighter().getRGB() & 0xffffff : rgb);
		Graphics2D g = s.img.createGraphics();
		g.setColor(new Color(rgb).darker().darker());
		// Reads back the source x of the box just added, so the facing strip lands inside that
		// frame.
		int x = s.frames.get(f)[4];
		// Direction 0 darkens a strip on the left and 1 one on the right; 2 and 3 mark the top
		// centre, 3 with a thinner band at the very top.
		if (dir == 0) {
			g.fillRect(x, 4, 4, 8);
		} else if (dir == 1) {
			g.fillRect(x + 12, 4, 4, 8);
		} else if (dir == 2) {
			g.fillRect(x + 4, 2, 8, 6);
		} else {
			g.fillRect(x + 4, 0, 8, 2);
		}
		g.dispose();
	}

	/**
	 * Ids 126, 127, 128 and 109 show frames of sprites 15, 7, 6 and 8; ids 113 to 118 show frame 0
	 * of portraits 9 to 14; the people list maps each character template id to a colour block of
	 * sprite 16.
	 */
	static void templates() {
		// Actions 0 to 2 show one intro panel each for 20 ticks without looping; action 3 loops
		// the bar and the empty frame, 8 ticks each.
		template(126, 15, new int[] { 0, 0, 20 }, new int[] { 0, 1, 20 }, new int[] { 0, 2, 20 },
				new int[] { 1, 3, 8, 4, 8 });
		template(127, 7, new int[] { 1, 6, 1 });
		template(128, 6, new int[] { 1, 26, 1 });
		template(109, 8, new int[] { 1, 5, 1 });
		for (int p = 0; p < 6; p++) {
			template(113 + p, 9 + p, new int[] { 1, 0, 1 });
		}
		// characters: 0 to 3 stand facing left, right, down, up; 4 to 7 walk; 8 flinch; 9 and 10 lie
		int[][] people = { { 0, 0 }, { 1, 1 }, { 5, 2 }, { 7, 3 }, { 10, 4 }, { 11, 5 }, { 12, 6 }, { 13, 7 },
				{ 14, 8 }, { 15, 9 }, { 64, 1 }, { 65, 10 }, { 66, 3 }, { 73, 11 }, { 76, 7 }, { 79, 15 },
				{ 80, 12 }, { 81, 13 }, { 82, 14 } };
		for (int[] p : people) {
			// b is the first frame of the colour block; for {80, 12} it is 132, so standing left
			// is frame 132 and walking left alternates frames 136 and 132.
			int b = p[1] * PEOPLE_FRAMES;
			int[][] actions = new int[11][];
			for (int d = 0; d < 4; d++) {
				actions[d] = new int[] { 1, b + d, 1 };
				// Walking loops the stepping frame and the standing frame for 3 ticks each.
				actions[4 + d] = new int[] { 1, b + 4 + d, 3, b + d, 3 };
			}
			actions[8] = new int[] { 1, b + 8, 1 };
			actions[9] = new int[] { 1, b + 9, 1 };
			actions[10] = new int[] { 1, b + 10, 1 };
			template(p[0], 16, actions);
		}
	}

	// ---------------------------------------------------------------- fonts

	static List<char[]> fontTables = new ArrayList<>();

	/**
	 * The set covers printable ASCII, every character of the strings and non-ASCII characters in
	 * the game sources, so fonts 0 and 1 get a glyph for each of them; this must run after
	 * readStrings and records.
	 */
	static void fonts() throws IOException {
		TreeSet<Character> set = new TreeSet<>();
		for (char ch = 32; ch < 127; ch++) {
			set.add(ch);
		}
		for (String s : strings.values()) {
			for (char ch : s.toCharArray()) {
				set.add(ch);
			}
		}
		for (File f : new File("src/main/java").listFiles()) {
			String src = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
			for (int i = 0; i < src.length(); i++) {
				char ch = src.charAt(i);
				if (ch == '\\' && i + 5 < src.length() && src.charAt(i + 1) == 'u') {
					try {
						ch = (char) Integer.parseInt(src.substring(i + 2, i + 6), 16);
					} catch (NumberFormatException e) {
					}
				}
				if (ch >= 0x80 && !Character.isISOControl(ch)) {
					set.add(ch);
				}
			}
		}
		// Fonts 0 and 1 are text at 11 and 12 points on images 1 and 2; fonts 2 to 5 are 16-point
		// digit sets on images 3 to 6, one colour each.
		glyphFont(0, 1, set, 11, 0x431500);
		glyphFont(1, 2, set, 12, 0x431500);
		TreeSet<Character> digits = new TreeSet<>();
		// In the digit fonts the keys 'a' and 'j' are drawn as - and + by glyphFont, so a lookup
		// of 'a' yields the minus glyph.
		for (char ch : "0123456789aj".toCharArray()) {
			digits.add(ch);
		}
		int[] colours = { 0xffee00, 0x3399ff, 0x33dd33, 0xff3322 };
		for (int i = 0; i < 4; i++) {
			glyphFont(2 + i, 3 + i, digits, 16, colours[i]);
		}
	}

	/**
	 * A glyph sheet: frame 0 is a blank of the font's height, then one frame per character. Glyphs
	 * stand on the point they are drawn at, like text on a line.
	 */
	static void glyphFont(int sprite, int image, TreeSet<Character> chars, int size, int rgb) {
		// Sizes over 14, here only the digit fonts, are bold.
		Font font = new Font("WenQuanYi Micro Hei", size > 14 ? Font.BOLD : Font.PLAIN, size);
		BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		FontMetrics fm = probe.createGraphics().getFontMetrics(font);
		// a cell of the font's size and two: CJK glyphs fill it, the baseline sits two rows up
		int h = size + 2;
		int base = size - 1;
		// perRow * cell sets the image width: 64 cells of size + 4 pixels, for example 960 at size
		// 11.
		int perRow = 64;
		int cell = size + 4;
		// (n + 1) / 64 + 1 rows always leave at least one cell after the last glyph, so the bottom
		// right cell used by the blank stays empty; for the 12 digit keys that is one row, with
		// glyphs in cells 1 to 12.
		Sheet s = new Sheet(image, perRow * cell, ((chars.size() + 1) / perRow + 1) * h);
		Graphics2D g = s.img.createGraphics();
		g.setFont(font);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g.setColor(new Color(rgb));
		// Frame 0: a blank half the size wide, taken from the image's bottom right cell.
		s.frames.add(new int[] { 0, -h, size / 2, h, s.img.getWidth() - cell, s.img.getHeight() - h });
		// Table layout: sprite number, character count n, the n characters in ascending order,
		// then their n frame numbers; the k-th character maps to frame k + 1.
		char[] table = new char[2 + chars.size() * 2];
		table[0] = (char) sprite;
		table[1] = (char) chars.size();
		int n = 0;
		for (char ch : chars) {
			int index = n + 1;
			int cx = index % perRow * cell;
			int cy = index / perRow * h;
			String text = ch == 'a' && sprite >= 2 ? "-" : ch == 'j' && sprite >= 2 ? "+" : String.valueOf(ch);
			// The advance width of the string, at least 1 so that a zero-width character still
			// gets a frame.
			int w = Math.max(1, fm.stringWidth(text));
			g.drawString(text, cx, cy + base);
			s.frames.add(new int[] { 0, -h, w, h, cx, cy });
			table[2 + n] = ch;
			table[2 + chars.size() + n] = (char) index;
			n++;
		}
		g.dispose();
		// Inserting at index sprite shifts the later sheets up; called with sprites 0 to 5 in
		// rising order after sprites, this leaves the panel sheet at sprite 6.
		sheets.add(sprite, s);
		// fontTables is filled in the same order, so table i belongs to font sprite i.
		fontTables.add(table);
	}

	// ---------------------------------------------------------------- sounds

	/** A MIDI file of exactly length bytes: a melody looped, padded by a text event. */
	static byte[] midi(int length, int[] notes, int program, int tempo) throws IOException {
		// Track events, each led by a delta time: set tempo in microseconds per quarter note, a
		// program change on channel 0, then the melody twice.
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		track.write(new byte[] { 0, (byte) 0xff, 0x51, 3, (byte) (tempo >> 16), (byte) (tempo >> 8), (byte) tempo });
		track.write(new byte[] { 0, (byte) 0xc0, (byte) program });
		for (int rep = 0; rep < 2; rep++) {
			for (int note : notes) {
				// Each note is a note-on at once with velocity 90, then a note-off 0x60 = 96 ticks
				// later, one quarter note at the header's 96 ticks per quarter.
				track.write(new byte[] { 0, (byte) 0x90, (byte) note, 90 });
				track.write(new byte[] { 0x60, (byte) 0x80, (byte) note, 0 });
			}
		}
		byte[] body = track.toByteArray();
		// Tries text event lengths 0, 1, 2 and so on until header plus track reach length exactly;
		// check throws once the file is already longer than length.
		for (int pad = 0;; pad++) {
			ByteArrayOutputStream t = new ByteArrayOutputStream();
			t.write(body);
			t.write(0);
			t.write(0xff);
			t.write(0x01);
			writeVar(t, pad);
			for (int i = 0; i < pad; i++) {
				t.write('.');
			}
			t.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
			byte[] tr = t.toByteArray();
			// The 14-byte MThd chunk and the 8-byte MTrk header come before the track data.
			if (14 + 8 + tr.length == length) {
				ByteArrayOutputStream f = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(f);
				// Header: format 0, one track, 96 ticks per quarter note.
				d.writeBytes("MThd");
				d.writeInt(6);
				d.writeShort(0);
				d.writeShort(1);
				d.writeShort(96);
				d.writeBytes("MTrk");
				d.writeInt(tr.length);
				d.write(tr);
				return f.toByteArray();
			}
			check(14 + 8 + tr.length < length);
		}
	}

	/**
	 * MIDI variable-length quantity: seven bits per byte with the high bit set on all but the
	 * last, for values below 2^21; for example, 200 becomes 0x81 0x48.
	 */
	static void writeVar(ByteArrayOutputStream out, int v) {
		if (v >= 1 << 14) {
			out.write(0x80 | v >> 14 & 0x7f);
		}
		if (v >= 1 << 7) {
			out.write(0x80 | v >> 7 & 0x7f);
		}
		out.write(v & 0x7f);
	}

	/**
	 * All five clips use a tempo of 500000 microseconds per quarter note, 120 beats per minute,
	 * and lengths fixes each file's exact byte size.
	 */
	static void sounds() throws IOException {
		int[] lengths = { 5869, 2317, 4213, 2528, 6788 };
		int[][] tunes = { { 60, 62, 64, 67, 69, 67, 64, 62 }, { 64, 64, 67, 64, 69, 67, 64, 62 },
				{ 57, 60, 62, 64, 62, 60, 57, 55 }, { 62, 65, 69, 67, 65, 64, 62, 60 },
				{ 55, 57, 60, 62, 64, 62, 60, 57 } };
		int[] programs = { 0, 48, 73, 24, 104 };
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		// snd layout: clip count, an int 0, then the MIDI files back to back, with no per-clip
		// sizes written.
		d.writeShort(lengths.length);
		d.writeInt(0);
		for (int i = 0; i < lengths.length; i++) {
			d.write(midi(lengths[i], tunes[i], programs[i], 500000));
		}
		write("snd", out.toByteArray());
	}

	// ---------------------------------------------------------------- levels

	static List<int[]> bits = new ArrayList<>();

	/** Map art: '#' wall, anything else floor; the actors, exits and troops follow. */
	static class Level {
		/**
		 * index is the map number used in exits, in the l<index> file name and in the bit table;
		 * floor and wall are RGB colours written as ints.
		 */
		int index, floor, wall;
		boolean rain;
		String[] rows;
		List<int[]> actors = new ArrayList<>();
		List<int[]> exits = new ArrayList<>();
		List<int[]> troops = new ArrayList<>();

		Level(int index, int floor, int wall, boolean rain, String... rows) {
			this.index = index;
			this.floor = floor;
			this.wall = wall;
			this.rain = rain;
			this.rows = rows;
		}

		/** id, template, x, y, facing, kind, event id, solid, switch 1, value 1, switch 2, value 2 */
		Level actor(int... a) {
			// Takes the twelve values as given; bytes writes them with mixed byte and short
			// widths, so each value must fit its width.
			actors.add(a);
			return this;
		}

		/**
		 * An actor on the tile marked c in the map art, standing on the tile's bottom centre: id,
		 * template, facing, kind, event id, solid, then up to two (switch, value) conditions.
		 */
		Level at(char c, int... a) {
			// Uses the first row containing c, at its first occurrence; a character used twice
			// puts both actors on one tile, as 'W' does on map 2.
			for (int y = 0; y < rows.length; y++) {
				int x = rows[y].indexOf(c);
				if (x >= 0) {
					// Missing conditions default to switch -1 with value 0; a call needs six to
					// ten values, or arraycopy throws.
					int[] cond = { -1, 0, -1, 0 };
					System.arraycopy(a, 6, cond, 0, a.length - 6);
					// Bottom centre of the 16-pixel tile: 'S' at column 6, row 20 of map 74 gives
					// x 104 and y 336.
					return actor(a[0], a[1], x * 16 + 8, y * 16 + 16, a[2], a[3], a[4], a[5], cond[0], cond[1], cond[2],
							cond[3]);
				}
			}
			throw new IllegalStateException("no " + c);
		}

		/** A villager in a niche who runs talk row `row` and faces dir, the side he is met from. */
		Level talk(char c, int id, int template, int row, int dir) {
			// Facing dir, kind 0, event id row, solid 1 and no conditions; the template sets his
			// look.
			return at(c, id, template, dir, 0, row, 1);
		}

		/** An invisible trigger of cutscene `row`, there while cutscene `row - 31` (switch) is done and its own is not. */
		Level cutscene(char c, int id, int row) {
			// For row 33 own is 3, so the trigger needs switch 2 at 1 and switch 3 at 0; row 31
			// only needs switch 1 at 0. Each one uses template 14, facing 2, kind 1 and solid 0.
			int own = row - 30;
			return own == 1 ? at(c, id, 14, 2, 1, row, 0, own, 0) : at(c, id, 14, 2, 1, row, 0, own - 1, 1, own, 0);
		}

		/** x, y, w, h (the hero's feet point enters it), target map, entry x, entry y, facing */
		Level exit(int... e) {
			exits.add(e);
			return this;
		}

		/** no-escape flag, enemy record ids */
		Level troop(int... t) {
			troops.add(t);
			return this;
		}

		/**
		 * Layout: byte index, int floor, int wall, byte rain, short width and height, one byte per
		 * tile (1 for '#'), then byte-counted lists of actors, exits and troops.
		 */
		byte[] bytes() throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.writeByte(index);
			d.writeInt(floor);
			d.writeInt(wall);
			d.writeByte(rain ? 1 : 0);
			d.writeShort(rows[0].length());
			d.writeShort(rows.length);
			for (String row : rows) {
				// Every row must be as long as the first, or the build stops.
				check(row.length() == rows[0].length());
				for (char ch : row.toCharArray()) {
					d.writeByte(ch == '#' ? 1 : 0);
				}
			}
			d.writeByte(actors.size());
			for (int[] a : actors) {
				d.writeByte(a[0]);
				d.writeShort(a[1]);
				d.writeShort(a[2]);
				d.writeShort(a[3]);
				d.writeByte(a[4]);
				d.writeByte(a[5]);
				d.writeShort(a[6]);
				d.writeByte(a[7]);
				d.writeShort(a[8]);
				d.writeByte(a[9]);
				d.writeShort(a[10]);
				d.writeByte(a[11]);
			}
			d.writeByte(exits.size());
			for (int[] e : exits) {
				// x, y, w and h as shorts, then the target map as a byte, the entry point as
				// shorts and the facing as a byte.
				for (int k = 0; k < 4; k++) {
					d.writeShort(e[k]);
				}
				d.writeByte(e[4]);
				d.writeShort(e[5]);
				d.writeShort(e[6]);
				d.writeByte(e[7]);
			}
			d.writeByte(troops.size());
			for (int[] t : troops) {
				d.writeByte(t[0]);
				// The enemy count, then each enemy record id as a short.
				d.writeByte(t.length - 1);
				for (int k = 1; k < t.length; k++) {
					d.writeShort(t[k]);
				}
			}
			return out.toByteArray();
		}
	}

	/**
	 * Each level becomes /res/l<index> and sets its map's bit for the characters' image in cfg.
	 */
	static List<Level> levels = new ArrayList<>();

	/** Talk rows and the side each villager is met from (the direction the hero steps back). */
	static void levels() {
		// Map 74: the cutscene trigger at 'S' and one exit in row 1's gap, leading to map 1 at
		// (184, 440) facing 3.
		levels.add(new Level(74, 0x404868, 0x202030, false,
				"####################",
				"########...#########",
				"#..................#",
				"#..................#",
				"#...####....####...#",
				"#...#..........#...#",
				"#...#..........#...#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#.......####.......#",
				"#.......#..#.......#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..##..........##..#",
				"#..##..........##..#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#.....S............#",
				"#..................#",
				"#..................#",
				"#..................#",
				"#..................#",
				"####################")
				.cutscene('S', 40, 31)
				.exit(128, 16, 48, 16, 1, 184, 440, 3));
		// Map 1: villagers in wall niches, actors at k, X and Y, two cutscene triggers, and exits
		// south to 74, north to 2, east to 8 and west to 9.
		levels.add(new Level(1, 0xa08c60, 0x5a4630, false,
				"##########...###########",
				"###a##b###...###c##d####",
				"##.......#...#........##",
				"##.......#.U.#........##",
				"##.......#...#........##",
				"##.............##.....g#",
				"##.............##.....##",
				"##....................##",
				"#e....................##",
				"##....................h#",
				"##....................##",
				"##................k...##",
				"......................##",
				"........................",
				"........................",
				"........................",
				"##....................##",
				"##....................##",
				"#f....................##",
				"##....................##",
				"##.........X..........i#",
				"##..............##....##",
				"##..............##....##",
				"##....................##",
				"##..Y....#...#........##",
				"##.......#.T.#........##",
				"##.......#...#........##",
				"##.......#...#........##",
				"#####j####...###########",
				"##########...###########")
				.talk('a', 1, 10, 3, 2).talk('b', 2, 11, 4, 2).talk('c', 3, 12, 8, 2).talk('d', 4, 13, 10, 2)
				.talk('g', 5, 10, 1, 0).talk('h', 6, 11, 5, 0).talk('i', 7, 15, 7, 0)
				.talk('e', 8, 12, 0, 1).talk('f', 9, 13, 11, 1).talk('j', 10, 15, 2, 3)
				.at('k', 33, 12, 2, 111, 0, 1)
				.at('X', 14, 13, 2, 0, 25, 1).at('Y', 32, 13, 2, 0, 26, 1)
				.cutscene('T', 40, 32).cutscene('U', 41, 34)
				.exit(160, 464, 48, 16, 74, 152, 56, 2)
				.exit(160, 0, 48, 16, 2, 328, 680, 3)
				.exit(368, 208, 16, 49, 8, 40, 216, 1)
				.exit(0, 192, 16, 49, 9, 280, 216, 0));
		// Map 2: 'W' holds both the cutscene of row 36 and that of row 38, and the single exit in
		// the bottom gap returns to map 1.
		levels.add(new Level(2, 0x9a9a8a, 0x4a4a40, false,
				"########################################",
				"####a###b###c#############d###e###f#####",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##.............#########.............###",
				"##.............#########.............g##",
				"##.............#########.............###",
				"##.............#########.............###",
				"##.............#########.............###",
				"##...................................###",
				"##...................................###",
				"##...................................h##",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##...................................i##",
				"##...................................###",
				"##...................................###",
				"##.........................W.........###",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##.......V...........................###",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##..................Z................###",
				"##...................................###",
				"##...................................###",
				"##...................................###",
				"##...................................j##",
				"##..............######...............###",
				"##..............######........#####..###",
				"##..............######........#####..###",
				"##..............######........#####..###",
				"##...................................###",
				"##...................................k##",
				"##...................................###",
				"##..................R................###",
				"##..................Q................###",
				"#####l####m########...##########n#######",
				"###################...##################")
				.talk('a', 11, 10, 13, 2).talk('b', 12, 11, 14, 2).talk('c', 13, 12, 17, 2)
				.talk('d', 15, 13, 18, 2).talk('e', 16, 15, 19, 2).talk('f', 17, 10, 21, 2)
				.talk('g', 18, 11, 9, 0).talk('h', 19, 12, 12, 0).talk('i', 20, 13, 15, 0)
				.talk('j', 21, 15, 16, 0).talk('k', 22, 10, 20, 0)
				.talk('l', 23, 11, 6, 3).talk('m', 24, 12, 22, 3).talk('n', 25, 13, 23, 3)
				.at('Z', 28, 13, 2, 0, 27, 1)
				.cutscene('R', 40, 33).cutscene('Q', 41, 35).cutscene('W', 42, 36).cutscene('V', 43, 37)
				.cutscene('W', 44, 38)
				.exit(304, 704, 48, 16, 1, 184, 40, 2));
		// Map 8 has one exit back to map 1 and no actors or troops.
		levels.add(new Level(8, 0x3c5a3c, 0x1e321e, true,
				"####################",
				"####################",
				"##................##",
				"##....###......##.##",
				"##....###......##.##",
				"##................##",
				"##................##",
				"##................##",
				"##................##",
				"##................##",
				"##................##",
				"##................##",
				"..................##",
				"..................##",
				"..................##",
				"##................##",
				"##....##......##..##",
				"##....##......##..##",
				"##................##",
				"##................##",
				"##................##",
				"####################",
				"####################")
				.exit(0, 192, 16, 49, 1, 344, 232, 0));
		// the rain holds back every meeting on map 8 (render reads raining), so the people and
		// the enemies of the mountain are here, west of map 1
		levels.add(new Level(9, 0x5a7a48, 0x2e4024, false,
				"####################",
				"#####a########b#####",
				"##................##",
				"##....###......##.##",
				"##....###......##.##",
				"##................##",
				"##................##",
				"##................##",
				"##....E.....F.....##",
				"##................##",
				"##..................",
				"##..................",
				"##..................",
				"##................##",
				"##....##......##..##",
				"##....##......##..##",
				"##................##",
				"##.G..............##",
				"##................##",
				"##................##",
				"##................##",
				"####c##########d####",
				"####################")
				.talk('a', 26, 14, 29, 2).talk('b', 27, 15, 30, 2).talk('c', 29, 10, 24, 3).talk('d', 30, 11, 28, 3)
				.at('E', 45, 80, 1, 2, 0, 1).at('F', 46, 81, 0, 2, 1, 1).at('G', 47, 82, 2, 2, 2, 1)
				.troop(0, bandit, wolf).troop(0, wolf, wolf).troop(1, chief, bandit)
				.exit(304, 192, 16, 49, 1, 40, 216, 1));
	}

	// ---------------------------------------------------------------- output

	static void write(String name, byte[] data) throws IOException {
		// Writes data as the whole file OUT + name, closing the stream even when the write fails.
		try (FileOutputStream f = new FileOutputStream(OUT + name)) {
			f.write(data);
		}
	}

	/**
	 * A flat w by h PNG of one colour, with no alpha channel.
	 */
	static void image(String name, int w, int h, int rgb) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, "png", new File(OUT + name));
	}

	/**
	 * Lines are index, tab, text; '#' lines and blank lines are skipped, a literal backslash-n
	 * becomes a newline, and a line without a tab throws.
	 */
	static void readStrings() throws IOException {
		for (String line : Files.readAllLines(Paths.get("tools/strings.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			int tab = line.indexOf('\t');
			strings.put(Integer.parseInt(line.substring(0, tab)), line.substring(tab + 1).replace("\\n", "\n"));
		}
	}

	public static void main(String[] args) throws IOException {
		// Creates the output directory first, so every later write has somewhere to go.
		new File(OUT).mkdirs();
		readStrings();
		records();
		levels();
		sprites();
		fonts();
		templates();

		ByteArrayOutputStream t = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(t);
		// Indices run from 0 to the largest key, with no gaps in the file.
		int count = strings.lastKey() + 1;
		d.writeShort(count);
		for (int i = 0; i < count; i++) {
			// Missing indices are written as empty strings, so each string's index is its
			// position; writeChars writes two bytes per char.
			String s = strings.getOrDefault(i, "");
			d.writeShort(s.length());
			d.writeChars(s);
		}
		write("t", t.toByteArray());

		ByteArrayOutputStream a = new ByteArrayOutputStream();
		d = new DataOutputStream(a);
		// /res/a: per sheet, the image number, the frame count and six shorts per frame; each
		// sheet's PNG is written alongside it.
		for (Sheet s : sheets) {
			d.writeShort(s.imageIndex);
			d.writeShort(s.frames.size());
			for (int[] f : s.frames) {
				for (int v : f) {
					d.writeShort(v);
				}
			}
			ImageIO.write(s.finished(), "png", new File(OUT + "i" + s.imageIndex + ".png"));
		}
		write("a", a.toByteArray());

		// The image numbers used above run up to 17, so there are 18 rows.
		int imageCount = 18;
		ByteArrayOutputStream c = new ByteArrayOutputStream();
		d = new DataOutputStream(c);
		d.writeByte(sheets.size());
		d.writeByte(imageCount);
		d.writeByte(LAST_INDEX);
		// One bit per image and map: 18 rows of 75 bits, rounded up to 169 bytes.
		byte[] bitBytes = new byte[(imageCount * LAST_INDEX + 7) / 8];
		for (Level level : levels) {
			int bit = 17 * LAST_INDEX + level.index; // the characters' sheet is needed on every map
			// For map 74 this gives bit 17 * 75 + 74 = 1349, which is byte 168, bit 5.
			bitBytes[bit >> 3] |= 1 << (bit & 7);
		}
		d.write(bitBytes);
		// Templates: id and sprite as shorts, then the action count, loop flag and frame count as
		// bytes, and each frame as a short frame number and a byte of ticks.
		d.writeShort(templates.size());
		for (short[] tp : templates) {
			d.writeShort(tp[0]);
			d.writeShort(tp[1]);
			d.writeByte(tp[2]);
			int p = 3;
			for (int k = 0; k < tp[2]; k++) {
				d.writeByte(tp[p++]);
				int frames = tp[p++];
				d.writeByte(frames);
				for (int f = 0; f < frames; f++) {
					d.writeShort(tp[p++]);
					d.writeByte(tp[p++]);
				}
			}
		}
		// The count is of shorts, not records: 190 records of 12 values give 2280.
		d.writeShort(records.size() * 12);
		for (short[] r : records) {
			for (short v : r) {
				d.writeShort(v);
			}
		}
		// 51 values for levels 0 to 50: 1 for level 0, else 12 * L * (L + 1), for example 72 at
		// level 2 and 30600 at level 50.
		d.writeShort(51);
		for (int level = 0; level <= 50; level++) {
			d.writeShort(level == 0 ? 1 : 12 * level * (level + 1));
		}
		d.writeByte(1);
		d.writeShort(shop.length);
		for (int id : shop) {
			d.writeShort(id);
		}
		d.writeShort(buySkills.length);
		for (int id : buySkills) {
			d.writeShort(id);
		}
		// Font tables in sprite order, each as its length followed by its chars as shorts.
		d.writeByte(fontTables.size());
		for (char[] table : fontTables) {
			d.writeShort(table.length);
			for (char ch : table) {
				d.writeShort(ch);
			}
		}
		write("cfg", c.toByteArray());

		for (Level level : levels) {
			write("l" + level.index, level.bytes());
		}
		// The sound clips and the two menu images come last; none of them reads the lists built
		// above.
		sounds();
		image("js.png", 240, 40, 0x7a4a1c);
		image("splash.png", 240, 320, 0xc9a66b);
	}
}
