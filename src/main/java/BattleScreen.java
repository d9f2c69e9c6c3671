import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class BattleScreen {

	
	private static boolean initialized = false;

	
	public static boolean musicEnabled = true;

	
	private static boolean battleMode, flagN;

	
	public static int[] screenSize = new int[2];

	
	private static short[][] spawnTable = new short[][] { { 514, 0, -30, 30,
			0, 16389, 4626, -30, -30, 0, 0, 16390 }, { 12850, -80, -50, -35,
			0, 16386, 12850, 35, -50, 80, 0, 16387, 12850, -35, -50, 35, 0,
			16388 }, { 0, 0, 0, 50, 30, 16386, 4112, -50, 0, 0, 30, 16387, 514,
			0, -30, 50, 0, 16389, 4626, -50, -30, 0, 0, 16390 },
			{ 514, 0, -30, 30, 0, 16389 }, { 4626, -50, -30, 0, 0, 16390, 530,
					0, -60, 0, 0, 16388 } };

	
	public static final String[] effectNames = { "qingjian3_0", "qingjian3_1",
			"qingjian3_2", "qingjian3_3" };

	
	static int imageCount; 
	
	static Image[] images; 

	
	static int[] frameCoords;

	
	private static int spriteCount; 
	
	
	static Sprite[] sprites; 
	
	
	static String[] itemNames; 
	
	private static char[] charBuffer = new char[512]; 
	
	static int lastIndex; 

	
	static int current = -1;

	private static int pendingIndex;

	private static Cursor cursor;

	private static Cursor secondaryCursor;

	private static Sprite menuPanel, bgPanel, categorySprite0;

	private static Sprite categorySprite1;

	static Sprite cursorSprites;

	private static Sprite categorySprite2, categorySprite3,
			backgroundSprite, bagPanel;

	private static Image background;
	private static byte[] keyBuffer = new byte[4];
	private static int[] drawRect = new int[6];
	private static int[] barRect = new int[6];
	private static int[] itemRect = new int[6];
	private static BitmapFont[] fonts; 

	private static Menu bottomMenu;
	private static FontMetrics fontMetrics;
	private static boolean needRepaint;
	private static int[] infoRect = new int[6];
	private static String currentTitle;
	private static int infoTextWidth;

	
	static boolean debugMode;

	private static String currentMapName;

	private static String[] menuLabels = new String[5];
	private static String[] infoLabels = new String[8];
	private static boolean isPaused;

	private static byte[] flagBytes = new byte[8];
	private static int itemOffset;
	private static int cursorX;
	private static int menuType;

	private static int[] hpValues = new int[6];
	
	static int counter = 0; 
	
	private static int posX;
	private static int actionType;
	private static boolean isDirty;
	private static int frameIndex;
	private static int animTick;
	private static boolean active2;

	
	static boolean active;

	private static int bestLevel;
	private static int cursorY;

	static int cooldown;

	static boolean playerSide;

	private static int pendingState;

	private static Player2 currentSession;

	static int rowCount;

	static int colCount;

	static final short[][] defaultTable = new short[][] { 
			{ 74, 0, 1, 110, 330 },};

	static boolean soundOn;

	private static Player[] players;

	
	private static byte[][] soundData;

	
	private static int cameraX;

	private static int cameraY; 

	private static int stateTimer;

	static int gameState;

	private static boolean loadingDone;

	private static boolean showHint;

	private static int hintTimer;

	static int selectIndex = 0;

	private static int scrollTop;

	private static int scrollMax;

	private static int[][] buttonMap = new int[][] { { 50, 16384 },
			{ 56, 16385 }, { 52, 16386 }, { 54, 16387 }, { 53, 16388 } };

	public static boolean fullScreen = false;

	static boolean netReady = false;

	public static Image splashImage;

	public static String[] helpLines;

	public static int helpPage;

	static boolean inShop = false;

	private static int colorBg = 0x55000000;

	private static int gravityDiv = 1774;

	/**
	 * Each drop row holds x, y, streak length and fall speed.
	 */
	private static short[][] cachedRows = new short[200][4];

	private static boolean fresh = true;

	static boolean fadeOut = false;

	private static boolean dialogOpen = false;

	static int[] customData;

	private static Image backgroundImage;

	private static boolean inSubMenu = false; 
	
	private String mainMenuItems[] = { "角色", "装备", "物品", "任务", "系统" };

	private String equipMenuItems[] = { "装备", "药物", "剑谱", "信物" };

	private String systemMenuItems[] = { "返回游戏", "保存游戏", "声音", "读取游戏",
			"回主菜单" };

	private static int itemCursor;

	private static boolean isOnline;

	private static boolean changeEquipOpen;

	private boolean officialRole;

	private static int battleRound;

	private static int battleTurn;

	private int[] indices; 
	
	private boolean itemsVisible;

	private int itemCount;

	private int itemCursorPos;

	private Player2 focusActor;

	
	public static String[] saveLabels = { "", "", "", "" };
	
	public static int currentSlot;

	private static int expMultiplier = 1;

	private static int goldMultiplier = 1;

	public static boolean autoSave = false;

	private static String mapNames[] = { "大地图", "习武场", "武当派", "武当正堂", "藏经阁",
			"武当西院", "武当精舍", "武当仓房", "武当前山", "武当后山", "摩云顶", "天玑洞", "禁地水道",
			"水雾洞天", "青冥剑冢", "封魔洞", "天师冢", "安阳城", "安阳客栈", "安阳赌场", "铁匠铺",
			"安阳药店", "安阳民居", "水井密道", "藏宝室", "客栈二楼", "黑风洞", "黑风寨", "黑风谷",
			"黑风大厅", "黑风仓房", "黑风武库", "黑风后院", "废弃的茅屋", "废屋外山坡", "草庙村",
			"草庙村客栈", "客栈二楼", "客房", "铁匠铺", "药店", "黑木林", "河阳城", "河阳客栈",
			"客栈二楼", "客房一", "客房二", "河阳赌场", "河阳药店", "河阳铁匠铺", "河阳城镖局", "天香阁",
			"天香阁二楼", "天香阁密室", "河阳民居", "桃花林南", "桃花谷", "桃花林北", "云青家", "铁匠铺",
			"药店", "民居一", "民居二", "迷踪林", "幽林小谷", "暗月总坛", "暗月仓房", "暗月武库",
			"暗月厢房一", "暗月厢房二", "暗月大堂", "暗月祭坛", "武当后山", "天玑洞", "孟淮安梦中" };

	private static int mapPrices[] = { 5869, 2317, 4213, 2528, 6788 };

	private static byte[] musicIds = { 2, 4, 4, 4, 4, 4, 4, 4, 2, 2, 2, 3, 2, 2,
			2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 3, 2, 2, 3, 3, 3, 3, 3, 3, 2, 3, 3,
			3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2, 3, 3,
			3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

	private static String menuLabels2[] = { "状态", "物品", "任务", "系统", "买入",
			"卖出", "技能", "使用", "帮助", "关于", "美眉", "美眉", "买入技能" };

	private static short[][] optionTable = { { 33, 2, 22, 0 }, { 34, 1, 22, 0 },
			{ 35, 3, 22, 0 }, { 36, 4, 22, 0 }, { 37, 5, 22, 0 },
			{ 38, 6, 39, 7, 40, 8, 41, 9, 42, 10, 22, 0, 36, 12 } };

	private static int lastLevel;

	private static int maxTurns;

	private static int[] markerOffsets = { 6, 0, 0, -1024, 0, 8, 2, 887, -512,
			1, 9, 3, 887, 512, 2, 11, 5, 0, 1024, 3, 10, 4, -887, 512, 4, 7, 1,
			-887, -512, 5 };

	
	private static int maxLevel = 30;

	public static boolean escaped = false;

	private static int stepSize = 1;

	private static int rowBase = 0;

	private static int[][] equipTable = new int[][] { { 0, 0, 0 },
			{ 0, 0, 0 }, { 0, 0, 1 }, { 0, 0, 2 }, { 0, 0, 4 } };

	private static String[] textLines;

	private static int cursorRow = 0;

	private static int cursorCol = 0;

	private static String attributeNames[][] = {
			{ "[ ", "] ", "{ ", "} " }, { "武器", "盔甲", "坐骑" } };

	static int lastSlot = -1;

	private static int lastKey;

	private static int tickCount = 0;

	private static boolean isFullLoad;

	private static int selectedSlot = 0;

	static {
		int[] levelIds = { 1, 2, 3, 20, 21, 23, 37 };
		int[][] buildings = { { 149, 169, 174, 194 },
				{ 175, 195, 149, 169 }, { 148, 168, 122, 142 }, { 125, 145, 151, 171 } };
		int[] colors = { 0, 0, 14325802, 7875080, 14403208, 15529661 };
	}
	
	public BattleScreen() {
		String[] titleMenu = { "新游戏", "继续游戏", "声音", "帮助", "关于",
				"退出游戏" };
		itemsVisible = false;
		focusActor = null;
		String[] shopMenu = { "购买金钱", "购买等级", "三倍金钱", "双倍经验",
				"解除等级上限", "不遇敌", "大礼包", "进入神器商店" };
		backgroundImage = GameCanvas.loadImage("/res/js.png");
	}

	/** 加载游戏方法，主要进行一些与界面有关的相关初始化 */
	public final void loadGame() {
		GameCanvas.setSpawnTable(spawnTable);
		Camera.setViewport(GameCanvas.screenWidth, GameCanvas.screenHeight);
		Cursor.allocate(60, 10);
		// This fills actors 0 to 59, the same count that is passed to Cursor.allocate.
		for (int i = 0; i < 60; i++) {
			Cursor.setActor(i, new Player2());
		}
		// Each buttonMap pair is bound under its row index, so the row order sets the binding
		// index.
		for (int i = 0; i < buttonMap.length; i++) {
			GameCanvas.bindKey(i, buttonMap[i]);
		}
		try {
			// 读取游戏资源
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream("/res/cfg"));
			// The three counts are read as signed bytes, in this order, and must match the layout
			// of /res/cfg.
			sprites = new Sprite[BattleScreen.spriteCount = dis.readByte()];
			images = new Image[BattleScreen.imageCount = dis.readByte()];
			BattleScreen.lastIndex = dis.readByte();
			frameCoords = MathUtil.readBits(dis, imageCount * lastIndex);
			Cursor.load(dis);
			MathUtil.load(dis);
			// Fonts are read here while sprites still holds only nulls. They are bound to their
			// sprites after loadSprites has run.
			loadSections(dis);
			dis.close();
			loadStrings();
			loadSprites();
			loadSounds();
			int FONT_COUNT = fonts.length;
			for (int i = 0; i < FONT_COUNT; i++) {
				fonts[i].bindSprite(sprites[fonts[i].charTable[0]]);
				loadImage(fonts[i].source.data);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println("initok");
	}

	/** 加载全部文本数据 */
	private void loadStrings() throws IOException {
		DataInputStream dis = new DataInputStream(getClass()
				.getResourceAsStream("/res/t"));
		// The string count and each length are unsigned shorts. No string may be longer than the
		// 512 chars of charBuffer.
		itemNames = new String[dis.readShort() & 0xffff];
		for (int i = 0, j = itemNames.length; i < j; i++) {
			int length2 = dis.readShort() & 0xffff;
			for (int k = 0; k < length2; k++) {
				charBuffer[k] = dis.readChar();
			}
			itemNames[i] = new String(charBuffer, 0, length2);
		}
		dis.close();
	}

	/** 加载序列帧数据 */
	private void loadSprites() throws IOException {
		int SPRITE_COUNT;
		// 读取序列帧数据
		DataInputStream dis = new DataInputStream(getClass()
				.getResourceAsStream("/res/a"));
		// Sprites are read one after another from a single stream, so the order of sprites in
		// /res/a must match the indices.
		for (int i = 0, j = SPRITE_COUNT = spriteCount; i < j; i++) {
			sprites[i] = new Sprite();
			sprites[i].load(dis);
		}
		dis.close();
	}

	/** 从输入流中读取字体数据 */
	private static void loadSections(DataInputStream dis) throws IOException {
		int count;
		// The count is read unsigned, from 0 to 255. With a zero count fonts keeps its previous
		// value.
		if ((count = dis.readByte() & 0xff) > 0) {
			fonts = new BitmapFont[count];
			for (int i = 0; i < count; i++) {
				fonts[i] = BitmapFont.read(dis, sprites);
			}
		}
	}

	/**
	 * 加载指定索引的图片
	 * 
	 * @param index
	 *            要加载的图片在索引中的位置
	 */
	public static void loadImage(int index) {
		// Index 0 is never loaded. A loaded image stays cached until releaseImage clears it, so
		// repeated calls do not reload it. For example, index 7 reads "/res/i7.png".
		if (images[index] == null && index != 0) {
			images[index] = GameCanvas
					.loadImage(new StringBuffer().append("/res/i")
							.append(index).append(".png").toString());
		}
	}

	/**
	 * 释放指定索引的图片
	 * 
	 * @param index
	 *            要释放的图片在索引中的位置
	 */
	public static void releaseImage(int index) {
		images[index] = null;
	}

	/** 分步加载关卡，返回下一步的序号 */
	private static int handleAction(int slot, int action) {
		try {
			if (action == -1) {
				// Each call returns the step it just handled and the i++ moves on to the next
				// step. Step 0 returns 9, so the next step is 10, the first image. After the last
				// image the level file is read and 100 is returned, so i becomes 101 and the loop
				// ends.
				for (int i = 0; i <= 100; i = BattleScreen.handleAction(slot, i), i++) {
				}
				return 100;
			}
			if (action == 0) {
				Player2.resetAll();
				return 9;
			}
			if (action >= 10 && action < 10 + BattleScreen.imageCount) {
				int imageIndex = action - 10;
				// frameCoords holds imageCount rows of lastIndex bits, one row per image. For
				// example, with lastIndex 8, image 3 in slot 2 tests bit 3*8+2 = 26.
				if (MathUtil.testBit(frameCoords, imageIndex * BattleScreen.lastIndex
						+ slot)) {
					BattleScreen.loadImage(imageIndex);
				}
				return action;
			}
			// Steps 1 to 9, and negative steps other than -1, do nothing and return themselves.
			if (action < 10 + BattleScreen.imageCount) {
				return action;
			}
			// The level file is named after the slot, so slot 3 reads "/res/l3". current is set
			// only after Camera.load returns; any exception returns step 0 instead.
			DataInputStream dis = new DataInputStream("".getClass()
					.getResourceAsStream(
							new StringBuffer().append("/res/l")
									.append(slot).toString()));
			Camera.load(dis);
			dis.close();
			BattleScreen.current = slot;
			return 100;
		} catch (Exception ex) {
			return 0;
		}
	}

	/** 绘制闪光与雨滴效果 */
	private static void drawRain(Graphics g) {
		int j;
		// The screen flashes white only on frames where the roll falls strictly between 10 and 15.
		if ((j = MathUtil.random(0, 50)) > 10 && j < 15) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

		// Drops are scattered across the whole screen only on the first call. After that they are
		// recycled one by one.
		if (fresh) {
			if (cachedRows == null) {
				cachedRows = new short[200][4];
			}
			int i = 0, k = cachedRows.length;
			while (i < k) {
				cachedRows[i][0] = (short) MathUtil.random(20, GameCanvas.screenWidth + 50);
				cachedRows[i][1] = (short) MathUtil.random(0, GameCanvas.screenHeight);
				cachedRows[i][2] = (short) MathUtil.random(1, 10);
				cachedRows[i][3] = (short) MathUtil.random(1, 8);
				i++;
			}

			fresh = false;
		}

		int l = 0;

		for (int i1 = cachedRows.length; l < i1; l++) {
			// A drop that falls below the screen or drifts past the left edge restarts at y = -10
			// with a new x, length and speed.
			if (cachedRows[l][1] > GameCanvas.screenHeight || cachedRows[l][0] < 0) {
				cachedRows[l][0] = (short) MathUtil.random(20, GameCanvas.screenWidth + 50);
				cachedRows[l][1] = -10;
				cachedRows[l][2] = (short) MathUtil.random(1, 15);
				cachedRows[l][3] = (short) MathUtil.random(3, 10);
			}

			// Each frame a drop falls by its speed in [3] and drifts 3 pixels to the left.
			cachedRows[l][1] += cachedRows[l][3];
			cachedRows[l][0] -= 3;
			g.setColor(0xffffff);
			// The streak slants left by (length << 10) / gravityDiv. A length of 10 gives 10240 /
			// 1774 = 5 pixels.
			g.drawLine(cachedRows[l][0], cachedRows[l][1],
					cachedRows[l][0] - ((cachedRows[l][2] << 10) / gravityDiv),
					cachedRows[l][1] + cachedRows[l][2]);
		}

	}

	
	/**
	 * j, k is the top-left corner, l the width, i1 the height and j1 the fill colour. drawMini
	 * chooses a thin double border instead of the five banded lines at the top and bottom.
	 */
	private static void drawPanel(Graphics g, int j, int k, int l, int i1,
			int j1, boolean drawMini) {
		g.setColor(j1);

		// The fill is l + 1 wide so that it covers the right border line drawn at j + l.
		g.fillRect(j, k, l + 1, i1);

		if (!drawMini) {
			g.setColor(7815946);
			g.drawLine(j, k, j + l, k);
			g.drawLine(j, k + i1, j + l, k + i1);
			g.setColor(6305288);
			g.drawLine(j, k + 1, j + l, k + 1);
			g.drawLine(j, (k + i1) - 1, j + l, (k + i1) - 1);
			g.setColor(15787678);
			g.drawLine(j, k + 2, j + l, k + 2);
			g.drawLine(j, (k + i1) - 2, j + l, (k + i1) - 2);
			g.setColor(15120444);
			g.drawLine(j, k + 3, j + l, k + 3);
			g.drawLine(j, (k + i1) - 3, j + l, (k + i1) - 3);
			g.setColor(11760929);
			g.drawLine(j, k + 4, j + l, k + 4);
			g.drawLine(j, (k + i1) - 4, j + l, (k + i1) - 4);
		} else {

			g.setColor(6305288);
			g.drawRect(j - 1, k, l + 1, i1 + 1);
			g.setColor(11760929);
			g.drawRect(j + 1, k + 2, l - 3, i1 - 4);

		}
		g.setColor(11760929);
		g.drawLine(j + 3, k + 7, j + 3, (k + i1) - 7);
		g.drawLine(j + 5, k + 13, j + 5, (k + i1) - 13);
		g.drawLine((j + l) - 4, k + 7, (j + l) - 4, (k + i1) - 7);
		g.drawLine((j + l) - 6, k + 13, (j + l) - 6, (k + i1) - 13);
		// Frames 8 to 11 of menuPanel are drawn at the four inner corners.
		menuPanel.drawFrame(g, 10, j + 3, k + 14, false);
		menuPanel.drawFrame(g, 11, j + 3, (k + i1) - 6,
				false);
		menuPanel.drawFrame(g, 8, (j + l) - 11, k + 14,
				false);
		menuPanel.drawFrame(g, 9, (j + l) - 11,
				(k + i1) - 6, false);
	}

	
	private static void drawLabelButton(Graphics g, int i, int j, int k, int l,
			String content, boolean flag) {
		drawPanel(g, 58, j, 122, 34, 15787678, false);
		if (flag) {
			g.setColor(15120444);
			g.fillRect(73, j + 8, 94, 18);
		}
		fonts[1].drawString(content, g, GameCanvas.centerX,
				j + 11 + fonts[1].getHeight(), 17);
	}

	/** 判断角色类型是否能使用该类别的物品 */
	private static boolean matchesCategory(int value, int category) {
		switch (category) {
		case 0:
			if (value == 0) {
				return true;
			} else {
				return false;
			}
		case 1:
			if (value == 0) {
				return true;
			} else {
				return false;
			}
		case 2:
			if (value == 2) {
				return true;
			} else {
				return false;
			}
		case 3:
			if (value == 3) {
				return true;
			} else {
				return false;
			}
		case 4:
			if (value == 0 || value == 1) {
				return true;
			} else
				return false;
		case 5:
			if (value == 2 || value == 3) {
				return true;
			} else
				return false;

		case 6:
			if (value == 0 || value == 1 || value == 2 || value == 3) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	
	/**
	 * The first pass counts matching items so that indices is sized exactly. The second pass fills
	 * it in the same order. Item 0 is never listed. A null actor leaves indices unchanged.
	 */
	private void listItems(Player2 actor, int slot) {
		if (actor == null) {
			return;
		}
		int role = actor.role;
		int j = 0;
		for (int k = 1, len = Player2.itemCounts.length; k < len; k++) {
			if (Player2.itemCounts[k] <= 0) {
				continue;
			}

			// recordTable holds 12 entries per item. Offset 6 is the slot, offset 9 the category
			// and offset 4 the index into itemNames.
			if (ParseTables.recordTable[k * 12 + 6] != slot) {
				continue;
			}

			if (matchesCategory(
					role,
					ParseTables.recordTable[k * 12 + 9])) {
				j++;
			}
		}

		indices = new int[j];

		int i3 = 0;

		// slot indexes this array, so it must be 0, 1 or 2.
		String titlestr[] = { "武器:", "装备:", "饰品:" };

		for (int k = 1, len = Player2.itemCounts.length; k < len; k++) {
			if (Player2.itemCounts[k] <= 0) {
				continue;
			}

			if (ParseTables.recordTable[k * 12 + 6] != slot) {
				continue;
			}
			if (!matchesCategory(
					role,
					ParseTables.recordTable[k * 12 + 9])) {
				continue;
			}

			indices[i3++] = k;

			System.out.println(new StringBuffer().append(titlestr[slot]).append(k)
					.append(",").append((itemNames)[ParseTables.recordTable[(k * 12) + 4]]).toString());

		}

	}
}
