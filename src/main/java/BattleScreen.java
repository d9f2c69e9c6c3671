/*
 * Drives the game's screens from static state. loadGame reads the resource files; render then runs
 * once per frame and dispatches on currentPage: the intro animation, main menu, staged map
 * loading, the map view with its overlays, confirmation dialogs, save slots and list pages. The
 * map page delegates to the in-game menu (drawScreen), the event interpreter (runEvent,
 * stepEvent), option boxes (openMenu, paintMenu, executeAction), dialogue scripts, and the
 * turn-based battle in paintBattle. Item, equipment and skill data come from
 * ParseTables.recordTable as records of 12 shorts, and lists hold either record ids or their
 * offsets (id * 12).
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Only the in-game menu's list (indices), its popup flags and its label arrays are instance
 * fields; everything else is static. Static helpers such as setPage, showMessage, playSound and
 * stepEvent therefore work on the same state that render and drawScreen use through an instance.
 * loadGame must run on that instance before the first render, because the pages index strings,
 * sprites and fonts without checking them.
 */
public final class BattleScreen {

	
	private static boolean initialized = false;

	
	/**
	 * render flips this flag when KEY_STAR is pressed, but only while autoSave is set; a new game
	 * clears autoSave, so the toggle is then inert.
	 */
	public static boolean musicEnabled = true;

	
	/**
	 * taskViewOpen makes page 7 draw the task page (drawScreen 8) over the map, and KEY_NUM7
	 * closes it. savingGame is set by the system menu's save entry and cleared by its load entry,
	 * and drawSlots reads it to decide whether slot 0 can be selected.
	 */
	private static boolean taskViewOpen, savingGame;

	
	/**
	 * The two item ids a yes/no box from event op 1030 refers to. When that box has menuType 0,
	 * paintMenu describes boxRowItems[boxSelectedRow], one entry for each of the box's two rows.
	 */
	public static int[] boxRowItems = new int[2];

	
	/**
	 * Passed to GameCanvas.resolveTouchRegions in loadGame. Each row's length is a multiple of
	 * six. setPage and openScript copy one row into GameCanvas.touchRegions: row 0 for dialogs, 1
	 * for the main menu, 2 for list and menu pages, 3 for the map, and 4 while a dialogue script
	 * is open.
	 */
	private static short[][] touchRegionTable = new short[][] { { 514, 0, -30, 30,
			0, 16389, 4626, -30, -30, 0, 0, 16390 }, { 12850, -80, -50, -35,
			0, 16386, 12850, 35, -50, 80, 0, 16387, 12850, -35, -50, 35, 0,
			16388 }, { 0, 0, 0, 50, 30, 16386, 4112, -50, 0, 0, 30, 16387, 514,
			0, -30, 50, 0, 16389, 4626, -50, -30, 0, 0, 16390 },
			{ 514, 0, -30, 30, 0, 16389 }, { 4626, -50, -30, 0, 0, 16390, 530,
					0, -60, 0, 0, 16388 } };

	
	/**
	 * Record store names of the four save slots, indexed by currentSlot. savePersonState and page
	 * 21 add "personstate" to a name to form a second store for the same slot, and setPage(11)
	 * writes highestMap under the plain name.
	 */
	public static final String[] saveRecordNames = { "qingjian3_0", "qingjian3_1",
			"qingjian3_2", "qingjian3_3" };

	
	/**
	 * The second byte of /res/cfg, after the sprite count. loadLevelStep treats steps 10 through 9
	 * + imageCount as image steps. With 20 images, steps 10 to 29 load images and step 30 reads
	 * the level file.
	 */
	static int imageCount; 
	
	/**
	 * Filled on demand by loadImage and emptied by releaseImage. Entry 0 is never loaded by
	 * loadImage.
	 */
	static Image[] images; 

	
	/**
	 * Bit set read from /res/cfg holding imageCount * mapCount bits. loadLevelStep tests it to
	 * load only the images a map needs.
	 */
	static int[] mapImageBits;

	
	/**
	 * The first byte of /res/cfg. loadSprites reads exactly this many sprites from /res/a.
	 */
	private static int spriteCount; 
	
	
	static Sprite[] sprites; 
	
	
	/**
	 * Every text string, read by loadStrings. Many places index it with fixed numbers (7 and 8 for
	 * the sound state, 449 + 2n for task titles, 600 onward for the credits) or with name indices
	 * taken from recordTable.
	 */
	static String[] strings; 
	
	/**
	 * Scratch buffer for loadStrings. Every string in /res/t must therefore be at most 512
	 * characters long.
	 */
	private static char[] charBuffer = new char[512]; 
	
	/**
	 * The third byte of /res/cfg. It sets the row length of mapImageBits, and page 7 treats a
	 * Camera.exitTarget in [0, mapCount) as a move to that map.
	 */
	static int mapCount; 

	
	/**
	 * Stays -1 until the first level file loads. loadLevelStep sets it only after Camera.load
	 * succeeds; loadLevel and page 6 set it beforehand to choose what page 5 loads.
	 */
	static int currentMap = -1;

	/**
	 * The highest map index written to the save record by setPage(11). Smaller values never
	 * overwrite it.
	 */
	private static int highestMap;

	/**
	 * Holds the intro animation during pages 0 to 2 and 188, and is nulled when the intro ends.
	 * setPage(4) then recreates it from template 128 and takes menuPanel from its sprite, so a
	 * null cursor means the menu assets are not built yet.
	 */
	private static Cursor cursor;

	/**
	 * The prompt drawn near the bottom of the screen during page 188. It is released together with
	 * the intro cursor.
	 */
	private static Cursor introPrompt;

	/**
	 * menuPanel supplies every panel, bar, arrow and corner frame. ringSprite draws the battle
	 * action ring. portraitSprite0 to portraitSprite5 are the portrait sets chosen by role type or
	 * script code. All are set up on the first entry to page 4.
	 */
	private static Sprite menuPanel, ringSprite, portraitSprite0;

	private static Sprite portraitSprite1;

	/**
	 * Sprite for item icons. Item records give the frame number at offset 8.
	 */
	static Sprite iconSprite;

	private static Sprite portraitSprite2, portraitSprite3,
			portraitSprite4, portraitSprite5;

	/**
	 * Background of the main menu. It is loaded when page 4 opens and dropped when page 5 starts
	 * loading.
	 */
	private static Image splashImage;
	/**
	 * One-byte buffer for writing highestMap to the save record.
	 */
	private static byte[] recordBuffer = new byte[4];
	/**
	 * drawRect, barRect and portraitRect are six-int rectangles: x, y, width, height and two extra
	 * slots. Several drawing methods reuse them as scratch, so a value is only meaningful within
	 * the call that set it. setupMenu, for instance, receives drawRect as laid out by drawPage
	 * earlier in the same call.
	 */
	private static int[] drawRect = new int[6];
	private static int[] barRect = new int[6];
	private static int[] portraitRect = new int[6];
	/**
	 * Bitmap fonts read from /res/cfg. The code indexes fonts 0 to 5, so the config must define at
	 * least six.
	 */
	private static BitmapFont[] fonts; 

	/**
	 * Text box shared by dialogue scripts (openScript, paintScript) and the dialog pages
	 * (drawDialog). Each of them sets its bounds again before using it.
	 */
	private static Menu textBox;
	/**
	 * The one list widget used by every list page. openMenu and openScript also read its
	 * lineHeight for their row spacing.
	 */
	private static Menu pageList;
	/**
	 * setPage sets this for the dialog pages. drawDialog then lays out textBox once on the next
	 * frame and clears it.
	 */
	private static boolean needRepaint;
	/**
	 * Bounds of the info strip under the list, computed by drawPage for pages that show one.
	 */
	private static int[] infoRect = new int[6];
	/**
	 * Info text for the selected entry. updateInfoText builds it for list pages and the equipment
	 * page builds its own; drawPage draws it.
	 */
	private static String currentTitle;
	/**
	 * Pixel width of currentTitle, summed one character at a time. drawPage compares it with the
	 * strip width to decide whether the text scrolls.
	 */
	private static int infoTextWidth;

	
	/**
	 * True while an option box is open. paintMenu draws it and endPhase clears it. The battle,
	 * page 16 and the tab and row taps in drawPage check the flag, so input goes only to the box.
	 */
	static boolean boxOpen;

	private static String boxTitle;

	private static String[] infoLabels = new String[5];
	/**
	 * Row labels of the open box, filled by loadOptions, applyResult, showMessage, showDialog or
	 * showTaskUpdate. openMenu shows boxRowCount of them, so a box has at most eight rows.
	 */
	private static String[] menuLabels = new String[8];
	private static boolean boxLeftAligned;

	/**
	 * Action code for each row. On confirm, paintMenu passes the selected row's code to
	 * executeAction. Codes 1 and 3 also display a party-member selector on that row.
	 */
	private static byte[] boxRowActions = new byte[8];
	/**
	 * Record offset of the item a box acts on, which executeAction divides by 12 to get the id.
	 * For option set 5 (the battle ring), loadOptions stores the acting party index here instead.
	 */
	private static int itemOffset;
	private static int boxRowCount;
	/**
	 * The box type given to openMenu. Type 5 draws the battle ring, type 0 adds an item
	 * description panel, and other types draw the plain box.
	 */
	private static int menuType;

	/**
	 * Box rectangle computed by openMenu. openScript reuses it for the script area, with slot 5
	 * holding the text height.
	 */
	private static int[] boxRect = new int[6];
	
	/**
	 * A value of -1 marks a box with no selection, which closes on any confirm or on a tap inside
	 * it.
	 */
	static int boxSelectedRow = 0; 
	
	/**
	 * Party member chosen with the side keys on a selector row. executeAction applies actions 1
	 * and 3 to this member.
	 */
	private static int boxMemberIndex;
	/**
	 * The last action passed to executeAction. openMenu resets it to -1, so the battle's
	 * skill-select state waits until a box row is confirmed.
	 */
	private static int actionType;
	private static boolean scriptOpen;
	/**
	 * Row of ScriptData.entries that the open dialogue reads. scriptRowOffset steps through it
	 * five values at a time.
	 */
	private static int scriptId;
	private static int scriptRowOffset;
	/**
	 * Set from bit 1024 of the current script row's first value. When set, paintScript draws the
	 * portrait at the left.
	 */
	private static boolean portraitOnLeft;

	
	/**
	 * While set, page 7 calls paintBattle every frame. setActive sets it.
	 */
	static boolean battleRunning;

	/**
	 * Party index whose experience box is shown during settlement. During the drop step it is
	 * instead the index into Player2.rewards, starting at 2.
	 */
	private static int settleIndex;
	private static int battleState;

	/**
	 * cooldown does double duty. During an action it is the offset of the chosen record in
	 * ParseTables.recordTable; records are 12 entries apart, so offset 24 is record 2. In the escape
	 * and settling states it counts frames, and resetting it there also moves later record lookups
	 * back to offset 0.
	 */
	static int cooldown;

	/**
	 * true aims at side 1 (the enemies) and false at side 0 (the party). Target selection, the
	 * effect loops and the cursor drawing all read it.
	 */
	static boolean targetsEnemies;

	/**
	 * Targeting index during target selection. In STATE_SETTLING it is reused as the settlement
	 * step number.
	 */
	private static int selectedIndex;

	private static Player2 targetUnit;

	/**
	 * Row of chapterStarts. loadLevel(-1) enters the first map of that row.
	 */
	static int chapter;

	static int loadMode;

	/**
	 * Only the first value of each row (the chapter's start map) is read in this class.
	 */
	static final short[][] chapterStarts = new short[][] { 
			{ 74, 0, 1, 110, 330 },};

	/**
	 * Master sound switch. playSound does nothing while it is off, and the main and system menus
	 * toggle it.
	 */
	static boolean soundOn;

	/**
	 * One Player per clip, created by playSound when that clip is requested.
	 */
	private static Player[] players;

	
	/**
	 * Raw clip bytes read by loadSounds, sized by soundLengths.
	 */
	private static byte[][] soundData;

	
	/**
	 * Index of the clip playSound last started, or -1. stopSound uses it to find the player to
	 * stop.
	 */
	private static int playingIndex;

	/**
	 * render advances this once per frame. setPage resets it for some pages, and page 5 overwrites
	 * it with the loading step.
	 */
	private static int pageTicks; 

	/**
	 * The page to go back to from help or about (pages 9 and 10) and from the slot page (21).
	 * setPage records it from currentPage.
	 */
	private static int returnPage;

	/**
	 * In the in-game menu it selects the tab (0 to 4) or the open page (5 to 9). drawPage and page
	 * 16 use it as the list page id. The battle also reuses it, as explained at paintBattle.
	 */
	static int subPage;

	/**
	 * When set, drawPage and page 14 rebuild pageList on their next frame and clear the flag.
	 */
	private static boolean rebuildList;

	/**
	 * Makes setupMenu select row 0. executeAction clears it, so a list rebuilt after an action
	 * keeps its current row.
	 */
	private static boolean selectFirstRow;

	/**
	 * Party member whose turn or page is shown. On the item page (drawScreen 7) it is reused as
	 * the category tab from 0 to 3.
	 */
	private static int actorIndex;

	static int currentPage = 0;

	/**
	 * Selection on the current page. setPage sets it from its selection argument. On the system
	 * page, values above 4 mean a slot screen is open.
	 */
	private static int hoverIndex;

	/**
	 * Upper bound used by navigate on the main menu. setPage(4) sets it to 6.
	 */
	private static int hoverCount;

	/**
	 * Each row is passed unchanged to GameCanvas.bindKey together with its row index during
	 * loadGame.
	 */
	private static int[][] buttonMap = new int[][] { { 50, 16384 },
			{ 56, 16385 }, { 52, 16386 }, { 54, 16387 }, { 53, 16388 } };

	public static boolean fullScreen = false;

	/**
	 * While set, page 7 shows the scrolling credits instead of the map. The story's final event
	 * sets it, and confirm clears it once the list has stopped.
	 */
	static boolean showCredits = false;

	public static Image logoImage;

	public static String[] creditLines;

	/**
	 * Y position of the first credit line. It moves up 2 pixels per frame until the list bottom
	 * reaches the floor computed in page 7.
	 */
	public static int creditsY;

	/**
	 * While set, page 7 darkens the map with colorBg. Loading from the system menu and leaving
	 * through page 18 clear it along with overlayPixels.
	 */
	static boolean autoConfirm = false;

	/**
	 * ARGB fill for the darkening overlay. Its top byte is the alpha that drawRGB applies because
	 * its alpha flag is set.
	 */
	private static int colorBg = 0x55000000;

	/**
	 * Divisor for the slant of rain streaks. A streak of length L is drawn (L << 10) / 1774 pixels
	 * to the left of its drop, so length 10 gives 10240 / 1774 = 5.
	 */
	private static int gravityDiv = 1774;

	/**
	 * Four shorts per drop: x, y, streak length and fall speed. Page 7 sets the array to null when
	 * rain stops, and drawRain recreates it.
	 */
	private static short[][] rainDrops = new short[200][4];

	/**
	 * When set, the next drawRain call places every drop at a random position and then clears the
	 * flag.
	 */
	private static boolean scatterDrops = true;

	/**
	 * Turns on the rain overlay in page 7. Any map exit clears it, and page 7 blocks map input
	 * while it is set.
	 */
	static boolean raining = false;

	private static boolean dialogOpen = false;

	/**
	 * Full-screen ARGB buffer shared by the darkening and the rain overlays. Whichever one builds
	 * it first sets its colour; setting it to null makes the next overlay rebuild it.
	 */
	static int[] overlayPixels;

	/**
	 * The strip drawn at the top and bottom of the menu pages. The constructor loads it.
	 */
	private static Image backgroundImage;

	/**
	 * True while page 7 shows the in-game menu in place of the map. setPage clears it on every
	 * page change except 8 and 22, which set it.
	 */
	private static boolean inSubMenu = false; 
	
	/**
	 * The five tab labels of the in-game menu, drawn 46 pixels apart.
	 */
	private String mainMenuItems[] = { "角色", "装备", "物品", "任务", "系统" };

	/**
	 * The four category tabs of the item page, selected by actorIndex.
	 */
	private String equipMenuItems[] = { "装备", "药物", "剑谱", "信物" };

	/**
	 * Entries of the system page. Entry 2 also shows the sound state after its label.
	 */
	private String systemMenuItems[] = { "返回游戏", "保存游戏", "声音", "读取游戏",
			"回主菜单" };

	/**
	 * Horizontal offset of the scrolling background strip, shared by drawScreen and drawPage. Each
	 * of them moves it 2 pixels per frame.
	 */
	private static int backgroundScroll;

	/**
	 * Switches the skill page from the party overview to the skill list of focusActor.
	 */
	private static boolean skillListOpen;

	/**
	 * Switches the equipment page from the slot overview to the list of owned items for the chosen
	 * slot.
	 */
	private static boolean changeEquipOpen;

	/**
	 * True while the "use on whom" popup covers the skill or item page. Back keys close it first.
	 */
	private boolean targetPopupOpen;

	/**
	 * First visible list entry. The selected entry is always indices[listTop + listRow].
	 */
	private static int listTop;

	/**
	 * Row of the selection within the visible window. Most lists show three rows, so it stays
	 * between 0 and 2; the equipment list allows up to visibleRows.
	 */
	private static int listRow;

	/**
	 * Entries of the current in-game list. refreshIndices(player) stores record offsets, while
	 * refreshIndices(null) and listItems store item ids, so each page must index recordTable to
	 * match.
	 */
	private int[] indices; 
	
	private boolean itemsVisible;

	/**
	 * Party member chosen in the target popup. Up and down keys clamp it to the party size.
	 */
	private int targetMember;

	/**
	 * Vertical offset of the equipment description. Setting it to 110 restarts the text below its
	 * clip, so it scrolls in.
	 */
	private int descriptionScroll;

	/**
	 * The party member the skill and equipment pages show and act on. Each frame of the overview
	 * stage sets it from actorIndex.
	 */
	private Player2 focusActor;

	
	/**
	 * Display label for each save slot: the save time, or the empty string for an unused slot.
	 * drawSlots and page 21 test it with equals(""), so entries must never be null.
	 */
	public static String[] saveStr = { "", "", "", "" };
	
	/**
	 * Selected slot, 0 to 3. It indexes saveStr and saveRecordNames.
	 */
	public static int currentSlot;

	/**
	 * A new game resets both multipliers to 1. applyResult multiplies experience and money by
	 * them.
	 */
	private static int expMultiplier = 1;

	private static int goldMultiplier = 1;

	/**
	 * A new game clears it. While it is set, KEY_STAR toggles musicEnabled.
	 */
	public static boolean autoSave = false;

	/**
	 * Map names indexed by map number. The loading screen shows the current one.
	 */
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

	/**
	 * Byte length of each clip in /res/snd, in file order. loadSounds reads exactly this many
	 * bytes per clip.
	 */
	private static int soundLengths[] = { 5869, 2317, 4213, 2528, 6788 };

	/**
	 * Clip index for each map, used by playMusic. The array has one entry for each map name.
	 */
	private static byte[] musicIds = { 2, 4, 4, 4, 4, 4, 4, 4, 2, 2, 2, 3, 2, 2,
			2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 3, 2, 2, 3, 3, 3, 3, 3, 3, 2, 3, 3,
			3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 2, 3, 3,
			3, 3, 3, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };

	/**
	 * Page titles indexed by drawPage's page id. Indices 4 and 5 form the buy/sell pair drawn side
	 * by side.
	 */
	private static String pageTitles[] = { "状态", "物品", "任务", "系统", "买入",
			"卖出", "技能", "使用", "帮助", "关于", "美眉", "美眉", "买入技能" };

	/**
	 * Option sets for loadOptions. Each row is a series of (string index, action code) pairs, so
	 * set 5 has seven rows.
	 */
	private static short[][] optionTable = { { 33, 2, 22, 0 }, { 34, 1, 22, 0 },
			{ 35, 3, 22, 0 }, { 36, 4, 22, 0 }, { 37, 5, 22, 0 },
			{ 38, 6, 39, 7, 40, 8, 41, 9, 42, 10, 22, 0, 36, 12 } };

	/**
	 * lastLevel is the level before the last experience gain. gainedLevel is the level a
	 * multi-level jump reached. Settlement step 4 raises lastLevel until it equals gainedLevel.
	 */
	private static int lastLevel;

	private static int gainedLevel;

	/**
	 * The x and y offsets lie on a circle of radius 1024 (887² + 512² is close to 1024²), so
	 * paintMenu scales them by ringRadius / 1024 and ringRadius becomes the ring's radius in
	 * pixels.
	 */
	private static int[] markerOffsets = { 6, 0, 0, -1024, 0, 8, 2, 887, -512,
			1, 9, 3, 887, 512, 2, 11, 5, 0, 1024, 3, 10, 4, -887, 512, 4, 7, 1,
			-887, -512, 5 };

	
	private static int ringRadius = 30;

	/**
	 * While set, STATE_PLAYER_TURN opens the action ring without waiting for a key, paintMenu runs
	 * the guide phases instead of normal ring input, and page 17's back key is ignored.
	 */
	public static boolean escaped = false;

	/**
	 * Guide state used by paintMenu while escaped is set. 1 preselects a row, 0 pages through
	 * dialogLines, and -1 waits for confirm.
	 */
	private static int guidePhase = 1;

	private static int guideStep = 0;

	/**
	 * One row per guide step. Index 1 is set to 1 when the step's lines are done, and index 2 is
	 * the ring row the step preselects.
	 */
	private static int[][] guideSteps = new int[][] { { 0, 0, 0 },
			{ 0, 0, 0 }, { 0, 0, 1 }, { 0, 0, 2 }, { 0, 0, 4 } };

	/**
	 * Guide text shown two lines at a time. A null value ends the current guide step on the next
	 * key press.
	 */
	private static String[] dialogLines;

	private static int cursorRow = 0;

	private static int cursorCol = 0;

	/**
	 * describeStats writes attributeNames[0][i] before the value at record offset i, for i from 0
	 * to 3.
	 */
	private static String attributeNames[][] = {
			{ "[ ", "] ", "{ ", "} " }, { "武器", "盔甲", "坐骑" } };

	/**
	 * -1 when no wipe runs. Otherwise it is the bars' offset, and page 7 clears input every frame
	 * while it is non-negative.
	 */
	static int wipeOffset = -1;

	private static int lastKey;

	private static int tickCount = 0;

	/**
	 * scrollStarted, scrollOffset and scrollTicks are the auto-scroll state shared by drawPage's
	 * info strip and drawWrappedText. resetScroll clears all three. Scrolling starts on the 30th
	 * frame.
	 */
	private static boolean scrollStarted;

	private static int selectedSlot = 0;

	private static int scrollOffset;
	private static int scrollTicks;
	/**
	 * Index of the first guide line on screen. It advances two at a time.
	 */
	private static int guideLineIndex;
	/**
	 * Battle states for battleState. paintBattle runs exactly one state per call. The two
	 * out-of-sequence values, 17 and 100, are entered only through the escape failure and through
	 * nextUnit.
	 */
	private static final int STATE_PLAYER_TURN = 0;
	private static final int STATE_PLAYER_SKILL_SELECT = 1;
	private static final int STATE_PLAYER_TARGET_SELECT = 2;
	private static final int STATE_PLAYER_ACTION = 3;
	private static final int STATE_PLAYER_ACTION_RESULT = 4;
	private static final int STATE_ENEMY_TURN = 5;
	private static final int STATE_ENEMY_ACTION = 6;
	private static final int STATE_SETTLING = 7;
	private static final int STATE_ESCAPE_SUCCESS = 8;
	private static final int STATE_ENEMY_TURN_TRANSITION = 100;
	private static final int STATE_WAIT_SHOW_OTHER_ROLE_INFO = 17;
	/**
	 * Pixels the wipe advances per frame: screenWidth >> 4. The bars cover the screen after 16
	 * frames and clear after 32.
	 */
	private static int wipeStep;
	private static int soundVolume;
	private static int resultFlag;
	/**
	 * Counts frames after a failed escape. On the 8th frame the turn passes to the enemies.
	 */
	private static int escapeWaitTimer;

	/**
	 * Only loads the background strip for the menu pages. loadGame must still run before the first
	 * render.
	 */
	public BattleScreen() {
		itemsVisible = false;
		focusActor = null;
		String[] shopMenu = { "购买金钱", "购买等级", "三倍金钱", "双倍经验",
				"解除等级上限", "不遇敌", "大礼包", "进入神器商店" };
		backgroundImage = GameCanvas.loadImage("/res/js.png");
	}

	/** 加载游戏方法，主要进行一些与界面有关的相关初始化 */
	public final void loadGame() {
		// The touch table is resolved once at startup, before any page copies a row of it into
		// GameCanvas.touchRegions.
		GameCanvas.resolveTouchRegions(touchRegionTable);
		Camera.setViewport(GameCanvas.screenWidth, GameCanvas.screenHeight);
		// Sixty actor slots are allocated and each is filled with a Player2 at startup. Event and
		// battle code later look actors up by id in this pool.
		Cursor.allocate(60, 10);
		for (int i = 0; i < 60; i++) {
			Cursor.setActor(i, new Player2());
		}
		// Each buttonMap row is bound under its own index, 0 to 4.
		for (int i = 0; i < buttonMap.length; i++) {
			GameCanvas.bindKey(i, buttonMap[i]);
		}
		// /res/cfg is read in a fixed order: sprite count, image count, map count, the map-image
		// bits, then Cursor, MathUtil and font data. sprites and images are sized before any of
		// that data is used.
		try {
			// 读取游戏资源
			DataInputStream dis = new DataInputStream(getClass()
					.getResourceAsStream("/res/cfg"));
			// The sprite and image counts are signed bytes read with readByte, so each must be
			// below 128.
			sprites = new Sprite[BattleScreen.spriteCount = dis.readByte()];
			images = new Image[BattleScreen.imageCount = dis.readByte()];
			BattleScreen.mapCount = dis.readByte();
			mapImageBits = MathUtil.readBits(dis, imageCount * mapCount);
			Cursor.load(dis);
			MathUtil.load(dis);
			loadFonts(dis);
			dis.close();
			// Strings, sprites and sounds each come from their own resource file, read only after
			// /res/cfg is closed.
			loadStrings();
			loadSprites();
			loadSounds();
			// Fonts are attached to their sprites only after loadSprites has filled the array, and
			// each font's image is loaded at the same time.
			for (int i = 0; i < fonts.length; i++) {
				fonts[i].attach(sprites[fonts[i].charTable[0]]);
				loadImage(fonts[i].source.imageIndex);
			}
		} catch (Exception ex) {
			// Any failure is only printed. Loading stops at that point, and "initok" is still
			// printed afterward.
			ex.printStackTrace();
		}
		System.out.println("initok");
	}

	/** 加载全部文本数据 */
	private void loadStrings() throws IOException {
		DataInputStream dis = new DataInputStream(getClass()
				.getResourceAsStream("/res/t"));
		// Format: an unsigned 16-bit count, then for each string an unsigned 16-bit length
		// followed by that many chars.
		strings = new String[dis.readShort() & 0xffff];
		for (int i = 0, j = strings.length; i < j; i++) {
			int length = dis.readShort() & 0xffff;
			for (int k = 0; k < length; k++) {
				charBuffer[k] = dis.readChar();
			}
			// The characters are copied out of the shared charBuffer, so the buffer can be reused
			// for the next string.
			strings[i] = new String(charBuffer, 0, length);
		}
		dis.close();
	}

	/** 加载序列帧数据 */
	private void loadSprites() throws IOException {
		// 读取序列帧数据
		DataInputStream dis = new DataInputStream(getClass()
				.getResourceAsStream("/res/a"));
		// Sprites are read in order, each consuming its own data from the stream. The count must
		// match the data in /res/a.
		for (int i = 0, j = spriteCount; i < j; i++) {
			sprites[i] = new Sprite();
			sprites[i].load(dis);
		}
		dis.close();
	}

	/** 从输入流中读取字体数据 */
	private static void loadFonts(DataInputStream dis) throws IOException {
		int count;
		// The count byte is read unsigned. A count of 0 leaves fonts unassigned.
		if ((count = dis.readByte() & 0xff) > 0) {
			fonts = new BitmapFont[count];
			for (int i = 0; i < count; i++) {
				fonts[i] = BitmapFont.load(dis, sprites);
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
		// An image that is already loaded is kept, and index 0 is never loaded here. Image 7, for
		// example, is read from /res/i7.png.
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
		// Drops the reference so the image can be collected. A later loadImage for the same index
		// reloads it.
		images[index] = null;
	}

	/** 分步加载关卡，返回下一步的序号 */
	private static int loadLevelStep(int level, int step) {
		try {
			// Step -1 runs every step in one call. render's page 5 passes one step per frame
			// instead, so the loading bar can advance.
			if (step == -1) {
				// Each call returns the step it just handled and the i++ moves on to the next
				// step. Step 0 returns 9, so the next step is 10, the first image. After the last
				// image the level file is read and 100 is returned, so i becomes 101 and the loop
				// ends.
				// A failed step returns 101, which ends it as well.
				for (int i = 0; i <= 100; i = BattleScreen.loadLevelStep(level, i), i++) {
				}
				// Reached after the synchronous loop finishes, whether or not a step failed.
				return 100;
			}
			// Step 0 resets all actors and returns 9, so the caller's increment moves on to step
			// 10, the first image.
			if (step == 0) {
				Player2.resetAll();
				return 9;
			}
			// With 20 images and level 2, step 13 handles image 3 and loads it only when its bit
			// for map 2 is set. The step is returned unchanged either way.
			if (step >= 10 && step < 10 + BattleScreen.imageCount) {
				int imageIndex = step - 10;
				// mapImageBits holds imageCount rows of mapCount bits, one row per image. For
				// example, with mapCount 8, image 3 on map 2 tests bit 3*8+2 = 26.
				if (MathUtil.testBit(mapImageBits, imageIndex * BattleScreen.mapCount
						+ level)) {
					BattleScreen.loadImage(imageIndex);
				}
				return step;
			}
			// Steps 1 to 9 and any other value below the image range are returned as they are, so
			// the caller simply counts past them.
			if (step < 10 + BattleScreen.imageCount) {
				return step;
			}
			// The level file is named after the level, so level 3 reads "/res/l3". currentMap is set
			// only after Camera.load returns; any exception ends the loading at the main menu.
			DataInputStream dis = new DataInputStream(BattleScreen.class
					.getResourceAsStream(
							new StringBuffer().append("/res/l")
									.append(level).toString()));
			Camera.load(dis);
			dis.close();
			BattleScreen.currentMap = level;
			return 100;
		} catch (Exception ex) {
			ex.printStackTrace();
			setPage(4, 0);
			return 101;
		}
	}

	/** 绘制闪光与雨滴效果 */
	private static void drawRain(Graphics g) {
		// Called every frame while raining. It draws an occasional white flash, then moves and
		// draws every drop.
		int roll;
		// A roll strictly between 10 and 15 fills the screen white for that single frame, which
		// gives the occasional flash.
		if ((roll = MathUtil.random(0, 50)) > 10 && roll < 15) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}

		// Drops are scattered across the whole screen only once per rain spell, so they do not all
		// start from the top.
		if (scatterDrops) {
			// Page 7 sets the array to null when rain stops, so it is recreated here before
			// scattering.
			if (rainDrops == null) {
				rainDrops = new short[200][4];
			}
			int i = 0, k = rainDrops.length;
			while (i < k) {
				rainDrops[i][0] = (short) MathUtil.random(20, GameCanvas.screenWidth + 50);
				rainDrops[i][1] = (short) MathUtil.random(0, GameCanvas.screenHeight);
				rainDrops[i][2] = (short) MathUtil.random(1, 10);
				rainDrops[i][3] = (short) MathUtil.random(1, 8);
				i++;
			}

			scatterDrops = false;
		}

		int drop = 0;

		for (int dropCount = rainDrops.length; drop < dropCount; drop++) {
			// A drop that falls below the screen or drifts past the left edge respawns at y -10,
			// with x between 20 and width + 50, and its length and speed are drawn again with
			// wider ranges than the first scatter.
			if (rainDrops[drop][1] > GameCanvas.screenHeight || rainDrops[drop][0] < 0) {
				rainDrops[drop][0] = (short) MathUtil.random(20, GameCanvas.screenWidth + 50);
				rainDrops[drop][1] = -10;
				rainDrops[drop][2] = (short) MathUtil.random(1, 15);
				rainDrops[drop][3] = (short) MathUtil.random(3, 10);
			}

			// Each frame a drop falls by its own speed and drifts 3 pixels left. The streak is
			// drawn from the drop toward the lower left, in proportion to its length.
			rainDrops[drop][1] += rainDrops[drop][3];
			rainDrops[drop][0] -= 3;
			g.setColor(0xffffff);
			g.drawLine(rainDrops[drop][0], rainDrops[drop][1],
					rainDrops[drop][0] - ((rainDrops[drop][2] << 10) / gravityDiv),
					rainDrops[drop][1] + rainDrops[drop][2]);
		}

	}

	
	/**
	 * x, y is the top-left corner. drawMini chooses a thin double border instead of the five banded
	 * lines at the top and bottom.
	 */
	private static void drawPanel(Graphics g, int x, int y, int width, int height,
			int fillColor, boolean drawMini) {
		// The fill is drawn first so the border lines and corner frames land on top of it.
		g.setColor(fillColor);

		// The fill is width + 1 wide so that it covers the right border line drawn at x + width.
		g.fillRect(x, y, width + 1, height);

		// The banded style draws five coloured lines inward from the top edge, and the same five
		// inward from the bottom edge, to form the thick border.
		if (!drawMini) {
			g.setColor(7815946);
			g.drawLine(x, y, x + width, y);
			g.drawLine(x, y + height, x + width, y + height);
			g.setColor(6305288);
			g.drawLine(x, y + 1, x + width, y + 1);
			g.drawLine(x, (y + height) - 1, x + width, (y + height) - 1);
			g.setColor(15787678);
			g.drawLine(x, y + 2, x + width, y + 2);
			g.drawLine(x, (y + height) - 2, x + width, (y + height) - 2);
			g.setColor(15120444);
			g.drawLine(x, y + 3, x + width, y + 3);
			g.drawLine(x, (y + height) - 3, x + width, (y + height) - 3);
			g.setColor(11760929);
			g.drawLine(x, y + 4, x + width, y + 4);
			g.drawLine(x, (y + height) - 4, x + width, (y + height) - 4);
		} else {

			g.setColor(6305288);
			g.drawRect(x - 1, y, width + 1, height + 1);
			g.setColor(11760929);
			g.drawRect(x + 1, y + 2, width - 3, height - 4);

		}
		// Both styles share the inner vertical rules, at 3 and 5 pixels in from each side, and the
		// four corner frames 8 to 11.
		g.setColor(11760929);
		g.drawLine(x + 3, y + 7, x + 3, (y + height) - 7);
		g.drawLine(x + 5, y + 13, x + 5, (y + height) - 13);
		g.drawLine((x + width) - 4, y + 7, (x + width) - 4, (y + height) - 7);
		g.drawLine((x + width) - 6, y + 13, (x + width) - 6, (y + height) - 13);
		menuPanel.drawFrame(g, 10, x + 3, y + 14, false);
		menuPanel.drawFrame(g, 11, x + 3, (y + height) - 6,
				false);
		menuPanel.drawFrame(g, 8, (x + width) - 11, y + 14,
				false);
		menuPanel.drawFrame(g, 9, (x + width) - 11,
				(y + height) - 6, false);
	}

	
	/**
	 * The button is drawn at the fixed x 58 with a size of 122 by 34. Only y and the highlight
	 * flag vary, so the system page's rows, drawn 34 pixels apart, stack edge to edge. The
	 * highlight is a 94 by 18 band inside the border.
	 */
	private static void drawLabelButton(Graphics g, int x, int y, int width, int height,
			String content, boolean highlighted) {
		drawPanel(g, 58, y, 122, 34, 15787678, false);
		if (highlighted) {
			g.setColor(15120444);
			g.fillRect(73, y + 8, 94, 18);
		}
		fonts[1].drawString(content, g, GameCanvas.centerX,
				y + 11 + fonts[1].getHeight(), 17);
	}

	/** 判断角色类型是否能使用该类别的物品 */
	private static boolean matchesCategory(int role, int category) {
		// Categories 0 to 3 admit only the role with the same number. Category 4 admits roles 0
		// and 1, 5 admits roles 2 and 3, and 6 admits any of roles 0 to 3. Any other category
		// admits none. For example, role 2 with category 5 gives true, and role 1 with category 5
		// gives false.
		switch (category) {
		case 0:
			if (role == 0) {
				return true;
			} else {
				return false;
			}
		case 1:
			if (role == 1) {
				return true;
			} else {
				return false;
			}
		case 2:
			if (role == 2) {
				return true;
			} else {
				return false;
			}
		case 3:
			if (role == 3) {
				return true;
			} else {
				return false;
			}
		case 4:
			if (role == 0 || role == 1) {
				return true;
			} else
				return false;
		case 5:
			if (role == 2 || role == 3) {
				return true;
			} else
				return false;

		case 6:
			if (role == 0 || role == 1 || role == 2 || role == 3) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	
	/**
	 * Fills indices with the ids (not offsets) of owned items whose slot (record offset 6) equals
	 * slot and whose category (offset 9) suits the actor's role. It uses two passes: one counts
	 * the matches so the array is sized exactly, and one fills it. Item 0 is never listed. A null
	 * actor returns early and leaves indices as it was.
	 */
	private void listItems(Player2 actor, int slot) {
		if (actor == null) {
			return;
		}
		int role = actor.roleType;
		int matchCount = 0;
		// The count starts at item 1, matching the fill loop below, so both passes see the same
		// set.
		for (int k = 1, len = Player2.itemCounts.length; k < len; k++) {
			if (Player2.itemCounts[k] <= 0) {
				continue;
			}

			// recordTable holds 12 entries per item. Offset 6 is the slot, offset 9 the category
			// and offset 4 the index into strings.
			if (ParseTables.recordTable[k * 12 + 6] != slot) {
				continue;
			}

			if (matchesCategory(
					role,
					ParseTables.recordTable[k * 12 + 9])) {
				matchCount++;
			}
		}

		// A fresh array replaces the old one, so a list with no matches becomes empty rather than
		// null.
		indices = new int[matchCount];

		int fillIndex = 0;

		// Labels for the debug print below. slot must therefore be 0, 1 or 2.
		String slotTitles[] = { "武器:", "装备:", "饰品:" };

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

			indices[fillIndex++] = k;

			System.out.println(new StringBuffer().append(slotTitles[slot]).append(k)
					.append(",").append((strings)[ParseTables.recordTable[(k * 12) + 4]]).toString());

		}

	}

    // Fills indices with the party's owned records, or with the owned items of the current category.
    private void refreshIndices(Player2 player) {
        // A non-null player lists that player's skills. A null player lists the bag for the item
        // page's current tab.
        if (player != null) {
            int count = 0;

            // slots[29] holds the skill count and skill ids start at index 30. Each record
            // spans 12 table entries, so id * 12 is its offset.
            for(int slot = 0; slot < player.slots[29]; ++slot) {
                // Skills whose record's first value is not positive are left out. The same test
                // runs in both passes, so the count matches the fill.
                if (ParseTables.recordTable[player.slots[slot + 30] * 12] > 0) {
                    ++count;
                }
            }

            this.indices = new int[count];
            count = 0;

            for(int slot = 0; slot < player.slots[29]; ++slot) {
                int record = player.slots[slot + 30] * 12;
                if (ParseTables.recordTable[record] > 0) {
                    // This branch stores record offsets, while the item branch stores item
                    // ids.
                    this.indices[count++] = record;
                }
            }
        } else {
            // The count pass and the fill pass below apply identical tests, which keeps the array
            // exactly full.
            int count = 0;

            for(int item = 0; item < Player2.itemCounts.length; ++item) {
                // Item 0 is never listed.
                if (Player2.itemCounts[item] > 0 && item != 0) {
                    // actorIndex is the item page's tab here. Tab 0 lists slot types 0 to 2
                    // (equipment), and tabs 1 to 3 list slot types 3 to 5, so tab 2 lists type 4.
                    // Any other tab yields an empty list.
                    switch (actorIndex) {
                        case 0: {
                            if (ParseTables.recordTable[item * 12 + 6] >= 0 && ParseTables.recordTable[item * 12 + 6] <= 2) {
                                ++count;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            if (ParseTables.recordTable[item * 12 + 6] == actorIndex + 2) {
                                ++count;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }

            this.indices = new int[count];
            count = 0;

            for(int item = 0; item < Player2.itemCounts.length; ++item) {
                if (Player2.itemCounts[item] > 0 && item != 0) {
                    switch (actorIndex) {
                        case 0: {
                            if (ParseTables.recordTable[item * 12 + 6] >= 0 && ParseTables.recordTable[item * 12 + 6] <= 2) {
                                this.indices[count++] = item;
                            }
                            break;
                        }
                        case 1:
                        case 2:
                        case 3: {
                            if (ParseTables.recordTable[item * 12 + 6] == actorIndex + 2) {
                                this.indices[count++] = item;
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }

    // Draws a vertical scroll bar whose thumb follows the current list position.
    private static void drawScrollbar(Sprite sprite, Graphics g, int x, int y, int height, int total) {
        // The track is stamped one pixel row at a time with frame 13, for height rows.
        for(int row = 0; row < height; ++row) {
            sprite.drawFrame(g, 13, x + 2, y + row, false);
        }

        int position;
        // position is clamped to total. With height 45, total 10 and position 4, the seven-pixel
        // thumb starts 4 * 45 / 10 = 18 pixels down. total must not be 0.
        if ((position = listTop + listRow) >= total) {
            position = total;
        }

        for(int row = 0; row < 7; ++row) {
            sprite.drawFrame(g, 15, x + 2, y + row + position * height / total, false);
        }

        // The end caps go at the top and 11 pixels below the track.
        sprite.drawFrame(g, 12, x, y, false);
        sprite.drawFrame(g, 14, x, y + height + 11, false);
    }

    // Builds the bonus text for the equipment slot of the given kind.
    private static String describeBonus(Player2 player, int kind) {
        // kind is the equipment slot from 0 to 2, and the item comes from attribute kind + 2. Zero
        // values are left out, so an empty string means the slot adds nothing. Any other kind also
        // returns the empty string.
        String text = "";
        switch (kind) {
            // Slot 0 reports record offsets 2 and 11. Slot 1 reports offset 3 only. Slot 2 reports
            // offsets 2 and 3 together.
            case 0: {
                short attack = ParseTables.recordTable[player.getAttr(kind + 2) * 12 + 2];
                short critical = ParseTables.recordTable[player.getAttr(kind + 2) * 12 + 11];
                if (attack != 0) {
                    text = new StringBuffer().append("\u653b\u51fb+").append(attack).append(".").toString();
                }

                if (critical == 0) {
                    break;
                }

                text = new StringBuffer().append(text).append("\u66b4\u51fb+").append(critical).toString();
                break;
            }
            case 1: {
                short defense = ParseTables.recordTable[player.getAttr(kind + 2) * 12 + 3];
                if (defense == 0) {
                    break;
                }

                text = new StringBuffer().append("\u9632\u5fa1+").append(defense).toString();
                break;
            }
            case 2: {
                short attack = ParseTables.recordTable[player.getAttr(kind + 2) * 12 + 2];
                if (attack != 0) {
                    text = new StringBuffer().append("\u653b\u51fb+").append(attack).append(".").toString();
                }

                short defense = ParseTables.recordTable[player.getAttr(kind + 2) * 12 + 3];
                if (defense == 0) {
                    break;
                }

                text = new StringBuffer().append(text).append("\u9632\u5fa1+").append(defense).toString();
                break;
            }
            default: {
                break;
            }
        }

        return text;
    }

    // In-game menu screens: tab bar, skills, equipment, items, tasks and the system menu.

    // Pages below 5 are the tab bar; 5 to 9 are the skill, equipment, item, task and system pages.
    private void drawScreen(Graphics graphics, int screen) {
        // Scratch frame rectangle filled by getFrameRect. Index 3 serves as the y position for the
        // tab bar pieces, and index 2 as a width for the corner frame at the end.
        int[] offsets = new int[6];
        // Screens 0 to 4 are the tab bar over the map. Screens 5 and up are full pages with the
        // scrolling background.
        if (screen < 5) {
            menuPanel.getFrameRect(offsets, 21);
            menuPanel.drawFrame(graphics, 21, 0, offsets[3], false);
            menuPanel.drawFrame(graphics, 23, GameCanvas.screenWidth - 8, offsets[3], false);
            menuPanel.getFrameRect(offsets, 22);
            // The tab bar's middle is tiled from 16-pixel pieces between 8-pixel end caps. The
            // marker at 8 + screen * 46 lines up with the labels at 13 + index * 46.
            for (int index = 0; index < (GameCanvas.screenWidth - 16) / 16; index++) {
                menuPanel.drawFrame(graphics, 22, 8 + index * 16, offsets[3], false);
            }
            menuPanel.getFrameRect(offsets, 17);
            menuPanel.drawFrame(graphics, 17, 8 + screen * 46, offsets[3] + 5, false);
            for (int index = 0; index < 5; index++) {
                fonts[0].drawString(mainMenuItems[index], graphics, 13 + index * 46, fonts[0].getHeight() + 5, 20);
            }
        } else {
            // backgroundScroll is the background scroll offset here. It moves 2 pixels left each frame
            // and wraps to 0 once a full screen width has passed. The two copies drawn at
            // backgroundScroll and backgroundScroll + screenWidth tile without a gap.
            if ((backgroundScroll -= 2) < -GameCanvas.screenWidth) {
                backgroundScroll = 0;
            }
            graphics.setColor(11760929);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            // The system page (9) reverses the layout. Transform 1 is the MIDP vertical flip, so
            // there the flipped strip is at the top and the plain one is anchored to the bottom
            // (anchor 36, BOTTOM|LEFT); other pages do the opposite.
            if (screen == 9) {
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll, 0, 0);
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll + GameCanvas.screenWidth, 0, 0);
                graphics.drawImage(backgroundImage, backgroundScroll, GameCanvas.screenHeight, 36);
                graphics.drawImage(backgroundImage, backgroundScroll + GameCanvas.screenWidth, GameCanvas.screenHeight, 36);
            } else {
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll, GameCanvas.screenHeight - backgroundImage.getHeight(), 0);
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll + GameCanvas.screenWidth, GameCanvas.screenHeight - backgroundImage.getHeight(),
                        0);
                graphics.drawImage(backgroundImage, backgroundScroll, 0, 20);
                graphics.drawImage(backgroundImage, backgroundScroll + GameCanvas.screenWidth, 0, 20);
            }
            switch (screen) {
                case 5:
                    {
                        // Overview stage: name tabs for the party, then the portrait, level, stats
                        // and three bars for the member at actorIndex. Confirm switches to that
                        // member's skill list.
                        if (!skillListOpen) {
                            graphics.setColor(16777215);
                            graphics.drawString("确定进入技能", GameCanvas.centerX, GameCanvas.screenHeight - 5, 33);
                            drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                            drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 124, 15787678, false);
                            menuPanel.drawFrame(graphics, 20, 13, 196, false);
                            // focusActor is assigned while drawing, so it follows actorIndex on
                            // every frame of this stage. The list stage then uses the last member
                            // shown.
                            for (int member = 0; member < Player2.partyCounts[0]; member++) {
                                if (member == actorIndex) {
                                    focusActor = Player2.getPlayer(0, member);
                                    menuPanel.drawFrame(graphics, 16, 11 + member * 75, 50 + fonts[0].getHeight(), false);
                                    int portraitFrame = focusActor.getAttr(5);
                                    Sprite sprite;
                                    // Roles 0 to 5 each have their own portrait sprite, and
                                    // attribute 5 selects the frame. Any other role falls back to
                                    // portraitSprite0.
                                    switch (focusActor.roleType) {
                                        case 0:
                                            sprite = portraitSprite0;
                                            break;
                                        case 1:
                                            sprite = portraitSprite1;
                                            break;
                                        case 2:
                                            sprite = portraitSprite2;
                                            break;
                                        case 3:
                                            sprite = portraitSprite3;
                                            break;
                                        case 4:
                                            sprite = portraitSprite4;
                                            break;
                                        case 5:
                                            sprite = portraitSprite5;
                                            break;
                                        default:
                                            sprite = portraitSprite0;
                                            break;
                                    }
                                    // The portrait is anchored at (16, 187) whatever the screen
                                    // height.
                                    sprite.drawFrame(graphics, portraitFrame, 16, 187, true);
                                    // Stat lines sit on rules 19 pixels apart. statY is shifted up
                                    // 13 after the level line so the remaining rows begin closer
                                    // to it.
                                    int statY = 78 + fonts[0].getHeight();
                                    fonts[0].drawString(new StringBuffer().append("等级: ").append(focusActor.getAttr(0)).toString(),
                                            graphics, 115, statY + 11, 0);
                                    graphics.setColor(11760929);
                                    graphics.drawLine(115, statY + 13, 215, statY + 13);
                                    statY -= 13;
                                    graphics.drawLine(115, statY + 46, 215, statY + 46);
                                    fonts[1].drawString(new StringBuffer().append("金钱: ").append(Player2.money).toString(),
                                            graphics, 115, statY + 46, 0);
                                    graphics.drawLine(115, statY + 65, 215, statY + 65);
                                    fonts[1].drawString(new StringBuffer().append("暴击: ").append(ParseTables.recordTable[focusActor.equipRecordBase(2) + 10])
                                            .toString(), graphics, 115, statY + 65, 0);
                                    graphics.drawLine(115, statY + 84, 215, statY + 84);
                                    fonts[1].drawString(new StringBuffer().append("攻击: ").append(focusActor.getAttr(18))
                                            .toString(), graphics, 115, statY + 84, 0);
                                    graphics.drawLine(115, statY + 103, 215, statY + 103);
                                    fonts[1].drawString(new StringBuffer().append("防御: ").append(focusActor.getAttr(23))
                                            .toString(), graphics, 115, statY + 103, 0);
                                    // The bars panel sits 77 pixels above the bottom strip image,
                                    // so it moves with the screen height.
                                    int infoY = GameCanvas.screenHeight - backgroundImage.getHeight() - 77;
                                    drawPanel(graphics, 0, infoY, GameCanvas.screenWidth, 77, 15787678, false);
                                    fonts[1].drawString("体力:", graphics, 26, infoY + 27, 0);
                                    String hpText = new StringBuffer().append(focusActor.getAttr(8)).append("/").append(focusActor.getAttr(9))
                                            .toString();
                                    fonts[1].drawString(hpText, graphics, GameCanvas.centerX - fonts[1].measure(hpText), infoY + 16, 0);
                                    graphics.drawLine(26, infoY + 27, 214, infoY + 27);
                                    menuPanel.drawFrame(graphics, 2, 63, infoY + 27, false);
                                    menuPanel.drawFrame(graphics, 2, 63, infoY + 48, false);
                                    menuPanel.drawFrame(graphics, 2, 63, infoY + 69, false);
                                    menuPanel.drawFrame(graphics, 7, 167, infoY + 27, false);
                                    menuPanel.drawFrame(graphics, 7, 167, infoY + 48, false);
                                    menuPanel.drawFrame(graphics, 7, 167, infoY + 69, false);
                                    for (int tick = 0; tick < 102; tick++) {
                                        menuPanel.drawFrame(graphics, 6, tick + 65, infoY + 27, false);
                                        // The bar has 102 ticks, but the fill is scaled by 103.
                                        // For example, 50/100 fills 51 ticks and 100/100 gives
                                        // 103, which fills all 102. Attribute 9 must be nonzero,
                                        // or the integer division throws.
                                        // A level past the end of thresholdValues divides by 1.
                                        if (tick < focusActor.getAttr(8) * 103 / focusActor.getAttr(9)) {
                                            menuPanel.drawFrame(graphics, 3, tick + 65, infoY + 27, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, tick + 65, infoY + 48, false);
                                        if (tick < focusActor.getAttr(13) * 103 / focusActor.getAttr(14)) {
                                            menuPanel.drawFrame(graphics, 4, tick + 65, infoY + 48, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, tick + 65, infoY + 69, false);
                                        if (tick < focusActor.getAttr(1) * 103
                                                / (focusActor.getAttr(0) >= ParseTables.thresholdValues.length ? 1 : ParseTables.thresholdValues[focusActor.getAttr(0)])) {
                                            menuPanel.drawFrame(graphics, 5, tick + 65, infoY + 69, false);
                                        }
                                    }
                                    // The HP, MP and experience texts are drawn as x/y and centred
                                    // left of the middle of the screen by their measured width.
                                    String mpText = new StringBuffer().append(focusActor.getAttr(13)).append("/").append(focusActor.getAttr(14))
                                            .toString();
                                    fonts[1].drawString(mpText, graphics, GameCanvas.centerX - fonts[1].measure(mpText), infoY + 38, 0);
                                    fonts[1].drawString("真气:", graphics, 26, infoY + 48, 0);
                                    graphics.drawLine(26, infoY + 48, 214, infoY + 48);
                                    String expText = new StringBuffer().append(focusActor.getAttr(1)).append("/")
                                            .append(focusActor.getAttr(0) >= ParseTables.thresholdValues.length ? 0 : ParseTables.thresholdValues[focusActor.getAttr(0)])
                                            .toString();
                                    fonts[1].drawString(expText, graphics, GameCanvas.centerX - fonts[1].measure(expText), infoY + 59, 0);
                                    fonts[1].drawString("经验:", graphics, 26, infoY + 69, 0);
                                    graphics.drawLine(26, infoY + 69, 214, infoY + 69);
                                }
                                // Names go at 75-pixel intervals, so at most three members fit
                                // across a 240-pixel screen.
                                fonts[0].drawString(strings[Player2.getPlayer(0, member).getAttr(6)], graphics, 11 + member * 75 + 6, 47 + fonts[0].getHeight(), 0);
                            }
                            // Side keys cycle through the party with wrap-around and reset the
                            // list position, so a member's skill list always opens at its top.
                            if (GameCanvas.isPressed(16386)) {
                                if (--actorIndex < 0) {
                                    actorIndex = Player2.partyCounts[0] - 1;
                                }
                                listTop = 0;
                                listRow = 0;
                            }
                            if (GameCanvas.isPressed(16387)) {
                                if (++actorIndex >= Player2.partyCounts[0]) {
                                    actorIndex = 0;
                                }
                                listTop = 0;
                                listRow = 0;
                            }
                            // Confirm builds indices from focusActor's skills as record offsets
                            // before the list stage draws them.
                            if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                                break;
                            }
                            skillListOpen = true;
                            refreshIndices(focusActor);
                            break;
                        }
                        // List stage: an MP bar, a three-row window of skill names, and the
                        // wrapped description of the selected skill.
                        int panelY = backgroundImage.getHeight();
                        drawPanel(graphics, 0, panelY, GameCanvas.screenWidth, 37, 15787678, false);
                        String mpText = new StringBuffer().append(focusActor.getAttr(13)).append("/").append(focusActor.getAttr(14)).toString();
                        fonts[1].drawString(mpText, graphics, 162, panelY + 25, 0);
                        fonts[1].drawString("真气:", graphics, 22, panelY + 25, 0);
                        graphics.drawLine(22, panelY + 26, 207, panelY + 26);
                        // This bar has 103 ticks and is scaled by 103, so full MP fills all of
                        // them. For example, 40 of 80 MP fills 51.
                        for (int index = 0; index < 103; index++) {
                            menuPanel.drawFrame(graphics, 6, index + 55, panelY + 25, false);
                            if (index < focusActor.getAttr(13) * 103 / focusActor.getAttr(14)) {
                                menuPanel.drawFrame(graphics, 4, index + 55, panelY + 25, false);
                            }
                        }
                        menuPanel.drawFrame(graphics, 2, 53, panelY + 25, false);
                        menuPanel.drawFrame(graphics, 7, 158, panelY + 25, false);
                        int listY = panelY + 37;
                        drawPanel(graphics, 0, listY, GameCanvas.screenWidth, 85, 15787678, false);
                        int[] skillOffsets = new int[6];
                        menuPanel.getFrameRect(skillOffsets, 19);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3], false);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3] + 22, false);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3] + 44, false);
                        iconSprite.drawFrame(graphics, 5, 33, listY + 12, false);
                        iconSprite.drawFrame(graphics, 5, 33, listY + 12 + 22, false);
                        iconSprite.drawFrame(graphics, 5, 33, listY + 12 + 44, false);
                        // total is the skill count. The overview only opens this stage through
                        // refreshIndices, which can produce 0, and drawScrollbar divides by that
                        // value.
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 26, listY + 21, 45, indices.length);
                        for (int row = 0; row < 3; row++) {
                            if (row == listRow) {
                                graphics.setColor(15120444);
                                graphics.fillRect(66, listY + 28 + row * 24 - GameCanvas.font.getHeight(), 144, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(66, listY + 28 + row * 24, 208, listY + 28 + row * 24);
                        }
                        graphics.setColor(4396288);
                        int row = 0;
                        // indices holds record offsets on this page, so the name index is read at
                        // indices[cursor] + 4 with no * 12.
                        int cursor = listTop;
                        while (cursor < listTop + 3) {
                            if (cursor < indices.length) {
                                graphics.drawString(strings[ParseTables.recordTable[indices[cursor] + 4]], 66, listY + 28 + row * 24, 36);
                            }
                            cursor++;
                            row++;
                        }
                        panelY += 122;
                        drawPanel(graphics, 0, panelY, GameCanvas.screenWidth, 116, 15787678, false);
                        graphics.setColor(4396288);
                        // This reads indices[listRow + listTop] without checking the
                        // length, so the skill list must hold at least one entry while this page
                        // is open.
                        String detailText = new StringBuffer().append(" 真气:").append(ParseTables.recordTable[indices[listRow + listTop] + 7])
                                .append(",").append(strings[ParseTables.recordTable[indices[listRow + listTop] + 5]]).toString();
                        int lineIndex = 0;
                        // Wrapping uses a fixed grid of wide-glyph cells, as many as fit in
                        // screenWidth - 46. Every character is placed in a cell whatever its own
                        // width.
                        int charsPerLine = (GameCanvas.screenWidth - 46) / GameCanvas.font.charWidth('情');
                        for (int index = 0; index < detailText.length(); index++) {
                            if (index % charsPerLine == 0 && index != 0) {
                                lineIndex++;
                            }
                            graphics.drawChar(detailText.charAt(index), 23 + index % charsPerLine * GameCanvas.font.charWidth('情'),
                                    panelY + 20 + lineIndex * GameCanvas.font.getHeight(), 20);
                        }
                        // Target popup: lists the party with HP and MP bars, and on confirm spends
                        // the skill's cost and applies its effect.
                        if (targetPopupOpen) {
                            int popX = GameCanvas.centerX - 85;
                            int popY = GameCanvas.centerY - 66;
                            drawPanel(graphics, popX, popY, 170, 132, 15120444, true);
                            menuPanel.drawFrame(graphics, 24, popX + 17, popY + 132 - 8, false);
                            menuPanel.drawFrame(graphics, 25, popX + 170 - 30, popY + 132 - 8, false);
                            // An offset-6 value of -2 marks a skill for the whole party, so every
                            // member is highlighted and every member receives the effect.
                            int allTarget = ParseTables.recordTable[indices[listRow + listTop] + 6] == -2 ? 1 : 0;
                            for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                Player2 targetActor;
                                if ((targetActor = Player2.getPlayer(0, target)) != null) {
                                    if (target == targetMember || allTarget != 0) {
                                        menuPanel.drawFrame(graphics, 16, popX + 20, popY + 55 + target * 26, false);
                                    }
                                    fonts[0].drawString(strings[targetActor.getAttr(6)], graphics, popX + 24, popY + 52 + target * 26, 0);
                                    for (int bar = 0; bar < 64; bar++) {
                                        menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                        // These bars are 64 pixels long, so value << 6 / max gives
                                        // the fill. For example, 30 of 60 MP fills 32 pixels.
                                        if (bar < (targetActor.getAttr(13) << 6) / targetActor.getAttr(14)) {
                                            menuPanel.drawFrame(graphics, 4, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + target * 26, false);
                                        if (bar < (targetActor.getAttr(8) << 6) / targetActor.getAttr(9)) {
                                            menuPanel.drawFrame(graphics, 3, popX + 85 + bar, popY + 43 + target * 26, false);
                                        }
                                    }
                                    menuPanel.drawFrame(graphics, 2, popX + 83, popY + 43 + 9 + target * 26, false);
                                    menuPanel.drawFrame(graphics, 7, popX + 85 + 64, popY + 43 + 9 + target * 26, false);
                                    menuPanel.drawFrame(graphics, 2, popX + 83, popY + 43 + target * 26, false);
                                    menuPanel.drawFrame(graphics, 7, popX + 85 + 64, popY + 43 + target * 26, false);
                                }
                            }
                            for (int line = 0; line < 3; line++) {
                                graphics.setColor(11760929);
                                graphics.drawLine(popX + 24, popY + 53 + line * 26, popX + 170 - 24, popY + 53 + line * 26);
                            }
                            graphics.drawLine(popX + 24, popY + 22, popX + 170 - 24, popY + 22);
                            fonts[1].drawString("给谁使用:", graphics, popX + 24, popY + 22, 0);
                            // Back closes only the popup. The list stage stays open underneath.
                            if (GameCanvas.isPressed(16390)) {
                                targetPopupOpen = false;
                            }
                            if (GameCanvas.isPressed(16384)) {
                                targetMember--;
                                if (targetMember < 0) {
                                    targetMember = 0;
                                }
                            }
                            if (GameCanvas.isPressed(16385)) {
                                targetMember++;
                                if (targetMember > Player2.partyCounts[0] - 1) {
                                    targetMember = Player2.partyCounts[0] - 1;
                                }
                            }
                            if (!GameCanvas.isPressed(16389) && !GameCanvas.isPressed(16388) && !GameCanvas.isPressed(Canvas.KEY_NUM5)) {
                                break;
                            }
                            // The cost at offset 7 must be positive and no more than the caster's
                            // attribute 13. Otherwise confirm leaves the popup open and spends
                            // nothing. The record's first value is added to attribute 8 of the
                            // target or targets.
                            short cost = ParseTables.recordTable[indices[listRow + listTop] + 7];
                            if (focusActor.getAttr(13) >= cost && cost > 0) {
                                focusActor.addAttr(13, -cost);
                                short effect = ParseTables.recordTable[indices[listRow + listTop]];
                                if (allTarget == 0) {
                                    Player2.getPlayer(0, targetMember).addAttr(8, effect);
                                } else {
                                    for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                        Player2.getPlayer(0, target).addAttr(8, effect);
                                    }
                                }
                                targetPopupOpen = false;
                            }
                            break;
                        }
                        // Outside the popup, confirm opens it and back returns to the overview
                        // stage.
                        if (GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) {
                            targetPopupOpen = true;
                        }
                        if (GameCanvas.isPressed(16390)) {
                            skillListOpen = false;
                        }
                        // The checks read the old listRow before it changes, so the window scrolls
                        // only when the cursor was already on row 0.
                        if (GameCanvas.isPressed(16384)) {
                            // Moving up from the top visible row scrolls the window up one entry
                            // first. The check runs before listRow is decremented, so it sees
                            // the old row.
                            if (listRow == 0 && --listTop < 0) {
                                listTop = 0;
                            }
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            // listRow is clamped to the 3-row window and then to the list
                            // length. The window advances only when the cursor is already on row
                            // 2, and listTop is capped at length - 3 so the last page stays
                            // full.
                            if (listRow == 2 && ++listTop > indices.length - 3) {
                                listTop = indices.length - 3;
                            }
                            if (++listRow > 2) {
                                listRow = 2;
                            }
                            if (listRow > indices.length - 1) {
                                listRow = indices.length - 1;
                            }
                        }
                        break;
                    }
                // Overview stage: the three equipped items of focusActor, the selected slot's
                // description and bonus, and party tabs. Confirm opens the list of owned items
                // that fit the selected slot.
                case 6:
                    {
                        if (!changeEquipOpen) {
                            graphics.setColor(16777215);
                            graphics.drawString("确定更换装备", GameCanvas.centerX, GameCanvas.screenHeight - 5, 33);
                            drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                            for (int member = 0; member < Player2.partyCounts[0]; member++) {
                                if (member == actorIndex) {
                                    focusActor = Player2.getPlayer(0, member);
                                    menuPanel.drawFrame(graphics, 16, 11 + member * 75, 50 + fonts[0].getHeight(), false);
                                }
                                fonts[0].drawString(strings[Player2.getPlayer(0, member).getAttr(6)], graphics, 11 + member * 75 + 6, 47 + fonts[0].getHeight(), 0);
                            }
                            drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 84, 15787678, false);
                            for (int row = 0; row < 3; row++) {
                                if (row == listRow) {
                                    graphics.setColor(15120444);
                                    graphics.fillRect(67, 88 + row * 23, 144, GameCanvas.font.getHeight() + 2);
                                }
                                menuPanel.drawFrame(graphics, 19, 32, 107 + row * 24, false);
                                graphics.setColor(11760929);
                                graphics.drawLine(67, 107 + row * 23, 211, 107 + row * 23);
                            }
                            iconSprite.drawFrame(graphics, 5, 37, 90, false);
                            iconSprite.drawFrame(graphics, 25, 37, 113, false);
                            iconSprite.drawFrame(graphics, 76, 37, 137, false);
                            for (int row = 0; row < 3; row++) {
                                short nameIndex;
                                // A name index of -1 marks an empty slot. It draws an empty name
                                // and clears currentTitle, so no description appears.
                                graphics.drawString((nameIndex = ParseTables.recordTable[focusActor.getAttr(row + 2) * 12 + 4]) == -1 ? "" : strings[nameIndex], 67,
                                        107 + row * 23, 36);
                                if (row == listRow && nameIndex != -1) {
                                    currentTitle = strings[ParseTables.recordTable[focusActor.getAttr(row + 2) * 12 + 5]];
                                }
                                if (row == listRow && nameIndex == -1) {
                                    currentTitle = null;
                                }
                            }
                            drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                            // The description is clipped to 100 pixels below the panel top. It
                            // scrolls up one pixel per frame only when its height exceeds that,
                            // and starts again from 110 once it has fully passed.
                            graphics.setClip(0, 171, GameCanvas.screenWidth, 100);
                            String descriptionText = currentTitle;
                            int lineIndex = 0;
                            int charsPerLine = (GameCanvas.screenWidth - 24) / GameCanvas.font.charWidth('情');
                            int bonusX = 0;
                            if (descriptionText != null) {
                                if (descriptionText.length() / charsPerLine * GameCanvas.font.getHeight() > 100) {
                                    descriptionScroll--;
                                    if (descriptionScroll < -descriptionText.length() / charsPerLine * GameCanvas.font.getHeight()) {
                                        descriptionScroll = 110;
                                    }
                                } else {
                                    descriptionScroll = 0;
                                }
                                for (int index = 0; index < descriptionText.length(); index++) {
                                    if (index % charsPerLine == 0 && index != 0) {
                                        lineIndex++;
                                    }
                                    graphics.drawChar(descriptionText.charAt(index), 12 + index % charsPerLine * GameCanvas.font.charWidth('情'),
                                            descriptionScroll + 78 + 86 + 10 + lineIndex * GameCanvas.font.getHeight(), 20);
                                }
                                // The bonus follows on the line after the description, in its own
                                // colour. It advances by each character's real width rather than
                                // the fixed grid.
                                String bonusText = describeBonus(focusActor, listRow);
                                graphics.setColor(16711680);
                                if (bonusText != null) {
                                    for (int index = 0; index < bonusText.length(); index++) {
                                        if (index % charsPerLine == 0 && index != 0) {
                                            lineIndex++;
                                        }
                                        graphics.drawChar(bonusText.charAt(index), bonusX + 12,
                                                descriptionScroll + 78 + 86 + 10 + (lineIndex + 1) * GameCanvas.font.getHeight(), 20);
                                        bonusX += GameCanvas.font.charWidth(bonusText.charAt(index));
                                    }
                                }
                            }
                            GameCanvas.resetClip(graphics);
                            // Changing the slot resets descriptionScroll to 110, so the new text
                            // scrolls in from below.
                            if (GameCanvas.isPressed(16384)) {
                                if (--listRow < 0) {
                                    listRow = 0;
                                }
                                descriptionScroll = 110;
                            }
                            if (GameCanvas.isPressed(16385)) {
                                if (++listRow > 2) {
                                    listRow = 2;
                                }
                                descriptionScroll = 110;
                            }
                            // The side keys move between members with wrap-around, like on the
                            // skill page.
                            if (GameCanvas.isPressed(16386) && --actorIndex < 0) {
                                actorIndex = Player2.partyCounts[0] - 1;
                            }
                            if (GameCanvas.isPressed(16387) && ++actorIndex >= Player2.partyCounts[0]) {
                                actorIndex = 0;
                            }
                            if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                                break;
                            }
                            // listItems refills indices with item ids for slot listRow, so the
                            // list stage below indexes records with * 12.
                            changeEquipOpen = true;
                            listItems(focusActor, listRow);
                            listTop = 0;
                            listRow = 0;
                            break;
                        }
                        // visibleRows is the number of rows, each font height + 4, that fit in
                        // screenHeight - 160. The loop draws visibleRows + 1 rows starting at
                        // listTop.
                        int visibleRows = (GameCanvas.screenHeight - 160) / (GameCanvas.font.getHeight() + 4);
                        drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 10577963, true);
                        graphics.setColor(4204047);
                        graphics.drawString("装备列表", GameCanvas.centerX, 10, 17);
                        if (indices != null && indices.length > 0) {
                            for (int cursor = listTop; cursor < listTop + visibleRows + 1; cursor++) {
                                if (cursor < indices.length) {
                                    if (listTop + listRow == cursor) {
                                        graphics.setColor(16769384);
                                        graphics.fillRect(10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop), GameCanvas.screenWidth - 18,
                                                GameCanvas.font.getHeight() + 4);
                                    }
                                    graphics.setColor(4204047);
                                    String nameText = strings[ParseTables.recordTable[indices[cursor] * 12 + 4]];
                                    short attackBonus = ParseTables.recordTable[indices[cursor] * 12 + 2];
                                    short defenseBonus = ParseTables.recordTable[indices[cursor] * 12 + 3];
                                    graphics.drawString(nameText, 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop), 0);
                                    // Only positive bonuses are listed, right-aligned (anchor 24,
                                    // TOP|RIGHT). An item with neither bonus shows just its name.
                                    if (attackBonus > 0 && defenseBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("攻击+").append(attackBonus)
                                                .append(" 防御+").append(defenseBonus).toString(), GameCanvas.screenWidth - 10,
                                                50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop), 24);
                                    } else if (attackBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("攻击+").append(attackBonus)
                                                .toString(), GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop), 24);
                                    } else if (defenseBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("防御+").append(defenseBonus)
                                                .toString(), GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop), 24);
                                    }
                                    graphics.drawLine(10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop + 1) - 4, GameCanvas.screenWidth - 10,
                                            50 + (GameCanvas.font.getHeight() + 4) * (cursor - listTop + 1) - 4);
                                }
                            }
                        }
                        // Equipping swaps items. The item in slot attribute 2 + type goes back to
                        // the bag, the chosen one leaves the bag and is set, stats are
                        // recalculated, and the list is rebuilt for the same type. listRow is
                        // pulled back if the list shrank.
                        if ((GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) && indices != null && indices.length > 0) {
                            Player2.addItem(focusActor.getAttr(2 + ParseTables.recordTable[indices[listRow + listTop] * 12 + 6]), 1);
                            int itemIndex;
                            Player2.addItem(itemIndex = indices[listRow + listTop], -1);
                            focusActor.setAttr(2 + ParseTables.recordTable[indices[listRow + listTop] * 12 + 6], itemIndex);
                            focusActor.recalcStats(true, true);
                            listItems(focusActor, ParseTables.recordTable[indices[listRow + listTop] * 12 + 6]);
                            if (listRow + listTop > indices.length - 1) {
                                listRow = indices.length - 1 - listTop;
                            }
                        }
                        // The cursor moves up and the window scrolls exactly as on the skill list.
                        if (GameCanvas.isPressed(16384)) {
                            if (listRow == 0 && --listTop < 0) {
                                listTop = 0;
                            }
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            // With the cursor on the last visible row, moving down scrolls the
                            // window instead. listTop is capped so the final window ends on
                            // the last entry.
                            if (listRow != indices.length - 1 && listRow == visibleRows && ++listTop + visibleRows >= indices.length - 1) {
                                listTop = indices.length - visibleRows - 1;
                            }
                            if (++listRow > visibleRows) {
                                listRow = visibleRows;
                            }
                            if (listRow > indices.length - 1) {
                                listRow = indices.length - 1;
                            }
                        }
                        break;
                    }
                // Items page: four category tabs (actorIndex), a three-row list of item ids from
                // refreshIndices(null), the selected item's description, and a popup that picks
                // the member who uses or equips it.
                case 7:
                    {
                        drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                        for (int index = 0; index < 4; index++) {
                            if (index == actorIndex) {
                                menuPanel.drawFrame(graphics, 17, 21 + index * 52, 50 + fonts[0].getHeight(), false);
                            }
                            fonts[0].drawString(equipMenuItems[index], graphics, 21 + index * 50 + 6, 47 + fonts[0].getHeight(), 0);
                        }
                        drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 85, 15787678, false);
                        // An empty list passes 1 as the total, so the scrollbar never divides by
                        // zero.
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 26, 99, 45, indices.length > 0 ? indices.length : 1);
                        for (int row = 0; row < 3; row++) {
                            if (row == listRow) {
                                graphics.setColor(15120444);
                                graphics.fillRect(66, 106 + row * 24 - GameCanvas.font.getHeight(), 144, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(66, 106 + row * 24, 208, 106 + row * 24);
                        }
                        int row = 0;
                        int cursor = listTop;
                        while (cursor < listTop + 3) {
                            menuPanel.drawFrame(graphics, 19, 29, 107 + 22 * (cursor - listTop), false);
                            if (cursor < indices.length) {
                                int recordBase = indices[cursor] * 12;
                                iconSprite.drawFrame(graphics, ParseTables.recordTable[recordBase + 8], 33, 88 + (cursor - listTop) * 22, false);
                                graphics.drawString(strings[ParseTables.recordTable[recordBase + 4]], 66, 106 + row * 24, 36);
                                // Counts are right-aligned (anchor 40, BOTTOM|RIGHT) at 208/240 of
                                // the screen width, which is x 208 on a 240-pixel screen.
                                graphics.drawString(new StringBuffer().append("x").append(Player2.itemCounts[indices[cursor]]).toString(),
                                        208 * GameCanvas.screenWidth / 240, 106 + row * 24, 40);
                            }
                            cursor++;
                            row++;
                        }
                        drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                        graphics.setColor(4396288);
                        if (indices.length > 0) {
                            String statText = "";
                            int recordBase = indices[listRow + listTop] * 12;
                            // The stats shown depend on the slot type at offset 6. Types 0 to 2
                            // are equipment, type 3 is a consumable with optional values at
                            // offsets 0 and 1, and every listed type includes its price.
                            switch (ParseTables.recordTable[recordBase + 6]) {
                                case 0:
                                    statText = new StringBuffer().append(",暴击率:").append(ParseTables.recordTable[recordBase + 10])
                                            .append("%,暴击:+").append(ParseTables.recordTable[recordBase + 11]).append(",攻击:+")
                                            .append(ParseTables.recordTable[recordBase + 2]).append(",价格:").append(ParseTables.recordTable[recordBase + 7])
                                            .toString();
                                    break;
                                case 1:
                                    statText = new StringBuffer().append(",防御:+").append(ParseTables.recordTable[recordBase + 3])
                                            .append(",价格:").append(ParseTables.recordTable[recordBase + 7]).toString();
                                    break;
                                case 2:
                                    statText = new StringBuffer().append(",防御力:+").append(ParseTables.recordTable[recordBase + 3])
                                            .append(",价格:").append(ParseTables.recordTable[recordBase + 7]).toString();
                                    break;
                                case 3:
                                    if (ParseTables.recordTable[recordBase] > 0) {
                                        statText = new StringBuffer().append(statText).append(",血:+").append(ParseTables.recordTable[recordBase])
                                                .toString();
                                    }
                                    if (ParseTables.recordTable[recordBase + 1] > 0) {
                                        statText = new StringBuffer().append(statText).append(",魔:+").append(ParseTables.recordTable[recordBase + 1])
                                                .toString();
                                    }
                                    statText = new StringBuffer().append(statText).append(",价格:").append(ParseTables.recordTable[recordBase + 7])
                                            .toString();
                                    break;
                                default:
                                    break;
                            }
                            // The description is the string at record offset 5 followed by the
                            // stats text, drawn with the colour markers of the auto-wrapping mode.
                            drawWrappedText(graphics,
                                    new StringBuffer().append(strings[ParseTables.recordTable[indices[listRow + listTop] * 12 + 4 + 1]]).append(statText).toString(),
                                    13, 178, 210, 90, 0, true);
                        }
                        GameCanvas.resetClip(graphics);
                        if (targetPopupOpen) {
                            int popX = GameCanvas.centerX - 85;
                            int popY = GameCanvas.centerY - 66;
                            drawPanel(graphics, popX, popY, 170, 132, 15120444, true);
                            menuPanel.drawFrame(graphics, 24, popX + 17, popY + 132 - 8, false);
                            menuPanel.drawFrame(graphics, 25, popX + 170 - 30, popY + 132 - 8, false);
                            for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                Player2 targetActor;
                                if ((targetActor = Player2.getPlayer(0, target)) != null) {
                                    if (target == targetMember) {
                                        menuPanel.drawFrame(graphics, 16, popX + 20, popY + 55 + target * 26, false);
                                    }
                                    fonts[0].drawString(strings[targetActor.getAttr(6)], graphics, popX + 24, popY + 52 + target * 26, 0);
                                    // leftState compares the candidate's attack (offset 2) with
                                    // the member's item in the same slot, and rightState compares
                                    // defence (offset 3). 1 means better and 2 means worse.
                                    int leftState = 0;
                                    int rightState = 0;
                                    switch (ParseTables.recordTable[indices[listRow + listTop] * 12 + 6]) {
                                        case 0:
                                            {
                                                int equippedId = targetActor.getAttr(2);
                                                short equippedAttack = ParseTables.recordTable[equippedId * 12 + 2];
                                                int itemRef = indices[listRow + listTop];
                                                short candidateAttack;
                                                if ((candidateAttack = ParseTables.recordTable[itemRef * 12 + 2]) > equippedAttack) {
                                                    leftState = 1;
                                                } else if (candidateAttack < equippedAttack) {
                                                    leftState = 2;
                                                }
                                                short equippedDefense = ParseTables.recordTable[equippedId * 12 + 3];
                                                short candidateDefense;
                                                if ((candidateDefense = ParseTables.recordTable[indices[listRow + listTop] * 12 + 3]) > equippedDefense) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (candidateDefense < equippedDefense) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                int equippedId = targetActor.getAttr(3);
                                                short equippedAttack = ParseTables.recordTable[equippedId * 12 + 2];
                                                int itemRef = indices[listRow + listTop];
                                                short candidateAttack;
                                                if ((candidateAttack = ParseTables.recordTable[itemRef * 12 + 2]) > equippedAttack) {
                                                    leftState = 1;
                                                } else if (candidateAttack < equippedAttack) {
                                                    leftState = 2;
                                                }
                                                short equippedDefense = ParseTables.recordTable[equippedId * 12 + 3];
                                                short candidateDefense;
                                                if ((candidateDefense = ParseTables.recordTable[indices[listRow + listTop] * 12 + 3]) > equippedDefense) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (candidateDefense < equippedDefense) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                int equippedId = targetActor.getAttr(4);
                                                short equippedAttack = ParseTables.recordTable[equippedId * 12 + 2];
                                                int itemRef = indices[listRow + listTop];
                                                short candidateAttack;
                                                if ((candidateAttack = ParseTables.recordTable[itemRef * 12 + 2]) > equippedAttack) {
                                                    leftState = 1;
                                                } else if (candidateAttack < equippedAttack) {
                                                    leftState = 2;
                                                }
                                                short equippedDefense = ParseTables.recordTable[equippedId * 12 + 3];
                                                short candidateDefense;
                                                if ((candidateDefense = ParseTables.recordTable[indices[listRow + listTop] * 12 + 3]) > equippedDefense) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (candidateDefense < equippedDefense) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // The comparison arrows appear only on the equipment tab
                                    // (actorIndex 0). The medicine tab (1) shows HP and MP bars
                                    // instead.
                                    if (actorIndex < 1) {
                                        if (leftState == 1) {
                                            menuPanel.drawFrame(graphics, 0, popX + 93, popY + 52 + target * 26, false);
                                        } else if (leftState == 2) {
                                            menuPanel.drawFrame(graphics, 1, popX + 93, popY + 52 + target * 26, false);
                                        }
                                        if (rightState == 1) {
                                            menuPanel.drawFrame(graphics, 0, popX + 119, popY + 52 + target * 26, false);
                                        } else if (rightState == 2) {
                                            menuPanel.drawFrame(graphics, 1, popX + 119, popY + 52 + target * 26, false);
                                        }
                                    }
                                    if (actorIndex == 1) {
                                        for (int bar = 0; bar < 64; bar++) {
                                            menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                            if (bar < (targetActor.getAttr(13) << 6) / targetActor.getAttr(14)) {
                                                menuPanel.drawFrame(graphics, 4, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                            }
                                            menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + target * 26, false);
                                            if (bar < (targetActor.getAttr(8) << 6) / targetActor.getAttr(9)) {
                                                menuPanel.drawFrame(graphics, 3, popX + 85 + bar, popY + 43 + target * 26, false);
                                            }
                                        }
                                        menuPanel.drawFrame(graphics, 2, popX + 83, popY + 43 + 9 + target * 26, false);
                                        menuPanel.drawFrame(graphics, 7, popX + 85 + 64, popY + 43 + 9 + target * 26, false);
                                        menuPanel.drawFrame(graphics, 2, popX + 83, popY + 43 + target * 26, false);
                                        menuPanel.drawFrame(graphics, 7, popX + 85 + 64, popY + 43 + target * 26, false);
                                    }
                                }
                            }
                            for (int line = 0; line < 3; line++) {
                                graphics.setColor(11760929);
                                graphics.drawLine(popX + 24, popY + 53 + line * 26, popX + 170 - 24, popY + 53 + line * 26);
                            }
                            graphics.drawLine(popX + 24, popY + 22, popX + 170 - 24, popY + 22);
                            // Tabs 0 and 2 show the "equip to whom" label, and tabs 1 and 3 show
                            // the "use on whom" label.
                            fonts[1].drawString(actorIndex != 0 && actorIndex != 2 ? "给谁使用:" : "给谁装备:",
                                    graphics, popX + 24, popY + 22, 0);
                            if (GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389) || GameCanvas.isPressed(Canvas.KEY_NUM5)) {
                                short kind;
                                // Slot types above 2 close the popup at once. Equipment closes it
                                // only after the role check below passes.
                                if ((kind = ParseTables.recordTable[indices[listRow + listTop] * 12 + 6]) > 2) {
                                    targetPopupOpen = false;
                                }
                                switch (kind) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        {
                                            Player2 targetActor;
                                            // The member's current item for that slot is read
                                            // before the role check, so a refused item changes
                                            // nothing.
                                            int oldItemId = (targetActor = Player2.getPlayer(0, targetMember)).getAttr(kind + 2);
                                            int itemRef = indices[listRow + listTop];
                                            // Equipment may be restricted to certain character roles
                                            switch (ParseTables.recordTable[itemRef * 12 + 9]) {
                                                case 0:
                                                    if (targetActor.roleType != 0) {
                                                        return;
                                                    }
                                                    break;
                                                case 1:
                                                    if (targetActor.roleType != 1) {
                                                        return;
                                                    }
                                                    break;
                                                case 2:
                                                    if (targetActor.roleType != 2) {
                                                        return;
                                                    }
                                                    break;
                                                case 3:
                                                    if (targetActor.roleType != 3) {
                                                        return;
                                                    }
                                                    break;
                                                case 4:
                                                    if (targetActor.roleType != 0 && targetActor.roleType != 1) {
                                                        return;
                                                    }
                                                    break;
                                                case 5:
                                                    if (targetActor.roleType != 2 && targetActor.roleType != 3) {
                                                        return;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // The old item goes back to the bag and stats are
                                            // recalculated before the new item is put in. indices
                                            // is rebuilt after each half, so the list always
                                            // matches the bag.
                                            targetPopupOpen = false;
                                            System.out.println(new StringBuffer().append("personwepon: ").append(oldItemId)
                                                    .toString());
                                            Player2.getPlayer(0, targetMember).setAttr(kind + 2, 0);
                                            Player2.addItem(oldItemId, 1);
                                            Player2.getPlayer(0, targetMember).recalcStats(true, true);
                                            refreshIndices(null);
                                            int slotItem;
                                            if ((slotItem = Player2.getPlayer(0, targetMember).getAttr(kind + 2)) != 0) {
                                                Player2.addItem(slotItem, 1);
                                            }
                                            Player2.getPlayer(0, targetMember).setAttr(kind + 2, itemRef);
                                            Player2.addItem(itemRef, -1);
                                            Player2.getPlayer(0, targetMember).recalcStats(true, true);
                                            refreshIndices(null);
                                            break;
                                        }
                                    // A consumable: one leaves the bag, and offsets 0 and 1 are
                                    // added to the member's attributes 8 and 13. The list is
                                    // rebuilt only when the last one is used.
                                    case 3:
                                        {
                                            int itemRef = indices[listRow + listTop];
                                            Player2.itemCounts[itemRef]--;
                                            if (Player2.itemCounts[itemRef] == 0) {
                                                refreshIndices(null);
                                            }
                                            short hpGain = ParseTables.recordTable[itemRef * 12];
                                            short mpGain = ParseTables.recordTable[itemRef * 12 + 1];
                                            Player2.getPlayer(0, targetMember).addAttr(8, hpGain);
                                            Player2.getPlayer(0, targetMember).addAttr(13, mpGain);
                                            break;
                                        }
                                    // Type 4 items name a skill id at offset 9, which the member
                                    // learns. The item is spent the same way as a consumable.
                                    case 4:
                                        {
                                            int itemRef = indices[listRow + listTop];
                                            Player2.itemCounts[itemRef]--;
                                            if (Player2.itemCounts[itemRef] == 0) {
                                                refreshIndices(null);
                                            }
                                            short skillId = ParseTables.recordTable[itemRef * 12 + 9];
                                            Player2.getPlayer(0, targetMember).learnSkill(skillId);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                // After any confirmed use the list returns to its top, since the
                                // entry may have disappeared.
                                listTop = 0;
                                listRow = 0;
                            }
                            // While the popup is open, up and down choose the member and also
                            // restart the description scroll.
                            if (GameCanvas.isPressed(16384)) {
                                resetScroll();
                                targetMember--;
                                if (targetMember < 0) {
                                    targetMember = 0;
                                }
                                descriptionScroll = 110;
                            }
                            if (GameCanvas.isPressed(16385)) {
                                resetScroll();
                                targetMember++;
                                if (targetMember > Player2.partyCounts[0] - 1) {
                                    targetMember = Player2.partyCounts[0] - 1;
                                }
                                descriptionScroll = 110;
                            }
                            if (GameCanvas.isPressed(16390)) {
                                targetPopupOpen = false;
                            }
                            break;
                        }
                        // Only tabs 0 to 2 open the popup, and only when the list has entries.
                        if ((GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) && indices.length > 0 && actorIndex < 3) {
                            targetPopupOpen = true;
                        }
                        if (GameCanvas.isPressed(16384)) {
                            resetScroll();
                            if (listRow == 0 && --listTop < 0) {
                                listTop = 0;
                            }
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                        }
                        // With fewer than three entries, listTop can become negative here, while
                        // listRow is limited to the last entry or 0.
                        if (GameCanvas.isPressed(16385)) {
                            resetScroll();
                            if (listRow == 2 && ++listTop > indices.length - 3) {
                                listTop = indices.length - 3;
                            }
                            if (++listRow >= 2) {
                                listRow = 2;
                            }
                            if (listRow > indices.length - 1) {
                                listRow = indices.length - 1 < 0 ? 0 : indices.length - 1;
                            }
                        }
                        // The tab keys clamp at 0 and 3 instead of wrapping. Each change rebuilds
                        // indices for the new tab and resets the window.
                        if (GameCanvas.isPressed(16386)) {
                            resetScroll();
                            if (--actorIndex < 0) {
                                actorIndex = 0;
                            }
                            refreshIndices(null);
                            listRow = 0;
                            listTop = 0;
                        }
                        if (GameCanvas.isPressed(16387)) {
                            resetScroll();
                            if (++actorIndex > equipMenuItems.length - 1) {
                                actorIndex = equipMenuItems.length - 1;
                            }
                            refreshIndices(null);
                            listRow = 0;
                            listTop = 0;
                        }
                        break;
                    }
                // Tasks page: titles of the active tasks in a three-row window, and the wrapped
                // text of the selected task.
                case 8:
                    {
                        drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                        graphics.setColor(4396288);
                        graphics.drawString(taskViewOpen ? "当前任务(按7键返回)"
                                : "未完成的任务!", GameCanvas.centerX, 40 + (34 - GameCanvas.font.getHeight()) / 2, 17);
                        drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 84, 15787678, false);
                        for (int row = 0; row < 3; row++) {
                            if (row == listRow) {
                                graphics.setColor(15120444);
                                graphics.fillRect(31, 105 + row * 23 - GameCanvas.font.getHeight(), 177, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(31, 108 + row * 23, 208, 108 + row * 23);
                        }
                        // An empty task list passes 10 to the scrollbar, so it has something to
                        // divide by and the thumb stays at the top.
                        int size;
                        if ((size = Player2.taskList.size()) == 0) {
                            size = 10;
                        }
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 25, 99, 43, size);
                        graphics.setColor(4396288);
                        int row = 0;
                        int taskIndex = listTop;
                        // Task n's title is strings[449 + 2n] and its text is strings[450 + 2n].
                        // Task 3, for example, uses 455 and 456. Task list entries are parsed from
                        // their string form.
                        while (taskIndex < listTop + 3) {
                            if (taskIndex < Player2.taskList.size()) {
                                graphics.drawString(strings[449 + (Integer.parseInt(Player2.taskList.elementAt(taskIndex).toString()) << 1)],
                                        33, 107 + row * 23, 36);
                            }
                            if (Player2.taskList.size() == 0) {
                                graphics.drawString("当前无任务", 33, 107, 36);
                            }
                            taskIndex++;
                            row++;
                        }
                        drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                        if (Player2.taskList.size() > 0) {
                            drawWrappedText(graphics, strings[450 + (Integer.parseInt(Player2.taskList.elementAt(listTop + listRow).toString()) << 1)], 18, 180,
                                    206, 84, 4396288, false);
                        }
                        if (GameCanvas.isPressed(16384)) {
                            resetScroll();
                            if (listRow == 0 && --listTop < 0) {
                                listTop = 0;
                            }
                            if (--listRow < 0) {
                                listRow = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            resetScroll();
                            // listTop is capped at size - 3 and never goes below 0, so lists of up
                            // to three tasks never scroll.
                            if (listRow == 2 && ++listTop > Player2.taskList.size() - 3 && (listTop = Player2.taskList.size() - 3) < 0) {
                                listTop = 0;
                            }
                            if (++listRow > 2) {
                                listRow = 2;
                            }
                            if (listRow > Player2.taskList.size() - 1 && (listRow = Player2.taskList.size() - 1) < 0) {
                                listRow = 0;
                            }
                        }
                        break;
                    }
                case 9:
                    // hoverIndex above 4 means a slot screen is open. It is 6 after the save
                    // entry, and confirm then writes the save.
                    if (hoverIndex > 4) {
                        drawSlots(graphics);
                        if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                            break;
                        }
                        if (hoverIndex == 6) {
                            // Saving writes the slot label first and then the save record, the
                            // person state and the party, all under the slot's record name.
                            saveStr[currentSlot] = formatCurrentTime();
                            saveSlotNames();
                            Player2.writeSave(saveRecordNames[currentSlot], 2);
                            savePersonState(saveRecordNames[currentSlot]);
                            Player2.saveParty(saveRecordNames[currentSlot]);
                            break;
                        }
                        if (hoverIndex == 8 && saveStr[currentSlot] != null) {
                            gotoScene(21);
                            Player2.deleteSave(saveRecordNames[currentSlot]);
                        }
                        break;
                    }
                    // The five entries are drawn as stacked buttons. The sound entry shows its
                    // current on or off state.
                    for (int index = 0; index < systemMenuItems.length; index++) {
                        String label = systemMenuItems[index];
                        if (index == 2) {
                            label = new StringBuffer().append(label).append(soundOn ? ": 开" : ": 关").toString();
                        }
                        drawLabelButton(graphics, 58, 65 + index * 34, 122, 34, label, hoverIndex == index);
                    }
                    // Up and down wrap between entries 0 and 4.
                    if (GameCanvas.isPressed(16384) && --hoverIndex < 0) {
                        hoverIndex = 4;
                    }
                    if (GameCanvas.isPressed(16385) && ++hoverIndex > 4) {
                        hoverIndex = 0;
                    }
                    if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                        break;
                    }
                    switch (hoverIndex) {
                        // Entry 0 closes the menu and gives the camera back its input.
                        case 0:
                            inSubMenu = false;
                            Camera.active = true;
                            break;
                        case 1:
                            // Saving starts at slot 1 because savingGame keeps slot 0 out of the
                            // cycle. hoverIndex becomes 6, so the slot screen shows from the next
                            // frame.
                            savingGame = true;
                            currentSlot = 1;
                            hoverIndex += 5;
                            loadSlotNames();
                            break;
                        case 2:
                            // Turning sound on replays the effect loop while battleRunning is set and
                            // the music otherwise.
                            if (!(soundOn = !soundOn)) {
                                stopSound();
                                break;
                            }
                            if (battleRunning) {
                                playSound(1, -1);
                                break;
                            }
                            playMusic();
                            break;
                        case 3:
                            // Loading clears the darkening overlay first, then opens the slot page
                            // with the labels read fresh.
                            if (autoConfirm) {
                                autoConfirm = false;
                                overlayPixels = null;
                            }
                            savingGame = false;
                            loadSlotNames();
                            gotoScene(21);
                            break;
                        // Entry 4 opens the return-to-title confirmation (page 18).
                        case 4:
                            gotoScene(18);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
        // The corner frames 24 and 25 are hidden while a popup covers the page.
        if (!targetPopupOpen) {
            menuPanel.drawFrame(graphics, 24, 0, GameCanvas.screenHeight, false);
            menuPanel.getFrameRect(offsets, 25);
            menuPanel.drawFrame(graphics, 25, GameCanvas.screenWidth - offsets[2], GameCanvas.screenHeight, false);
        }
    }

    //游戏保存与载入
    private static void drawSlots(Graphics g) {
        // Slot 0 sits alone under the first heading at y 65. Slots 1 to 3 start 150 pixels lower,
        // one font height + 10 apart. With a 16-pixel font, slot 2's label is at 80 + 26 * 2 + 5 +
        // 70 = 207.
        drawPanel(g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 10577963, false);
        for (int j = 0; j < saveStr.length; j++) {
            if (j == currentSlot) {
                g.setColor(4203535);
                if (j == 0) {
                    g.fillRoundRect(5, 65, GameCanvas.screenWidth - 10, GameCanvas.font.getHeight() + 10, 5, 5);
                } else {
                    g.fillRoundRect(5, 80 + (GameCanvas.font.getHeight() + 10) * j + 70, GameCanvas.screenWidth - 10, GameCanvas.font.getHeight() + 10, 5, 5);
                }
            }
            g.setColor(16771471);
            // An empty label shows the unused-slot text instead.
            if (!saveStr[j].equals("")) {
                if (j == 0) {
                    g.drawString(saveStr[0], GameCanvas.centerX, 70, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString(saveStr[j], GameCanvas.centerX, 80 + (GameCanvas.font.getHeight() + 10) * j + 5 + 70, Graphics.TOP | Graphics.HCENTER);
                }
                continue;
            } else {
                if (j == 0) {
                    g.drawString("未使用存档", GameCanvas.centerX, 70, Graphics.TOP | Graphics.HCENTER);
                } else {
                    g.drawString("未使用存档", GameCanvas.centerX, 80 + (GameCanvas.font.getHeight() + 10) * j + 5 + 70, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // The heading rules run from x 14 to eight wide-glyph widths.
        int glyphWidth = GameCanvas.font.charWidth('游');
        int h = GameCanvas.font.getHeight();
        //点存
        g.drawString("游戏地图点存储", 14, 40 - h, Graphics.TOP | Graphics.LEFT);
        g.drawLine(14, 40, glyphWidth * 8, 40);
        //即时存储
        g.drawString("游戏中即时存储", 14, 156 - h, Graphics.TOP | Graphics.LEFT);
        g.drawLine(14, 156, glyphWidth * 8, 156);
        g.setColor(12813119);
        menuPanel.drawFrame(g, 25, GameCanvas.screenWidth - 12, GameCanvas.screenHeight, false);
        menuPanel.drawFrame(g, 24, 0, GameCanvas.screenHeight, false);

        // 16384 / 16385: up / down keys
        if (GameCanvas.isPressed(16384)) {
            // Slots wrap at both ends, and which slot is first depends on savingGame.
            currentSlot--;
            // With savingGame set, slot 0 is left out of the cycle: moving up from 1 wraps to 3 instead
            // of reaching 0.
            if (currentSlot < (savingGame ? 1 : 0)) {
                currentSlot = 3;
            }
        }
        if (GameCanvas.isPressed(16385)) {
            currentSlot++;
            if (currentSlot > 3) {
                // Moving down past slot 3 wraps to the first selectable slot, which is 1 when
                // savingGame is set and 0 otherwise.
                currentSlot = savingGame ? 1 : 0;
            }
        }
    }

    /**
     * Writes the four labels as UTF strings into record 1 of the "timesave" store, adding the
     * record when the store is empty. If a write fails partway, the bytes produced so far are
     * still stored.
     */
    public static void saveSlotNames() {
        try {
            RecordStore rs = RecordStore.openRecordStore("timesave", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            try {
                // Writes all four slots as UTF strings in index order. loadSlotNames reads them back in
                // the same order, so both methods must change together.
                for (int i = 0; i < saveStr.length; i++) {
                    ds.writeUTF(saveStr[i]);
                }
            } catch (Exception e) {
                System.out.println("saveTime error");
            }
            byte[] buf = bs.toByteArray();
            // Record ids start at 1, so once added, the single record is always id 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(1, buf, 0, buf.length);
            }
            // Errors are printed and never rethrown, so the caller continues saving the rest of
            // the slot.
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("saveTime error " + e.toString());
        }
        System.out.println("saveTime end");
    }

    /**
     * Reads the labels back from "timesave". An empty store leaves saveStr unchanged, and a short
     * or damaged record stops the read silently, keeping the labels read so far.
     */
    private static void loadSlotNames() {
        try {
            RecordStore rs = RecordStore.openRecordStore("timesave", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return;
            }
            try {
                byte[] buf = rs.getRecord(1);
                ByteArrayInputStream bs = new ByteArrayInputStream(buf);
                DataInputStream ds = new DataInputStream(bs);
                for (int i = 0; i < saveStr.length; i++) {
                    // Each label is read into the shared saveStr, so drawSlots sees the result
                    // immediately.
                    saveStr[i] = String.valueOf(ds.readUTF());
                }
            } catch (Exception e) {
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores every personState row, in order, as shorts in record 1 of "<filename>personstate".
     * Page 21 reads the same layout back, so the row sizes must match between saving and loading.
     */
    public static void savePersonState(String filename) {

        try {
            // The store is created if missing. An existing record 1 is replaced rather than added
            // to.
            RecordStore rs = RecordStore.openRecordStore(filename + "personstate", true);
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            DataOutputStream ds = new DataOutputStream(bs);
            try {
                for (int i = 0; i < Player2.personState.length; i++) {
                    for (int j = 0; j < Player2.personState[i].length; j++) {
                        ds.writeShort(Player2.personState[i][j]);
                    }
                }
            } catch (Exception e) {
                System.out.println("savepersonstate error");
            }
            byte[] buf = bs.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(buf, 0, buf.length);
            } else {
                rs.setRecord(1, buf, 0, buf.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            System.out.println("savepersonstate error " + e.toString());
        }
        System.out.println("savepersonstate end");
    }

    /**
     * Builds the label shown for a save slot from the device's local time.
     */
    public static String formatCurrentTime() {
        TimeZone timeZone = TimeZone.getDefault();

        Calendar calendar = Calendar.getInstance(timeZone);

        int y = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, hence the + 1.
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int hh = calendar.get(Calendar.HOUR_OF_DAY);
        int mm = calendar.get(Calendar.MINUTE);
        int ss = calendar.get(Calendar.SECOND);

        // Fields are not zero-padded, so 9:05:03 appears as 9:5:3.
        String formattedDate =
                String.valueOf(y) + "年" +
                        String.valueOf(m) + "月" +
                        String.valueOf(d) + "日" +
                        String.valueOf(hh) + ":" +
                        String.valueOf(mm) + ":" +
                        String.valueOf(ss);

        return formattedDate;
    }

    /**
     * Called once per frame. It updates and draws the page in currentPage and always returns true.
     * Pages change through setPage, which takes effect from the next frame.
     */
    public final boolean render(Graphics g) {
        g.setFont(GameCanvas.font);
        if (autoSave
                && GameCanvas.isPressed(Canvas.KEY_STAR)) {
            musicEnabled = !musicEnabled;
        }
        // pageTicks counts frames since the page was entered, for pages that reset it. Page 5
        // overwrites it right after this increment.
        pageTicks++;
        switch (currentPage) {
            // Intro: pages 0, 1, 2 and 188 chain the cursor's actions, each page waiting for
            // cursor.finished before starting the next action.
            case 0:
                cursor = Cursor.create(126, 0, 0, 0);
                cursor.setPosition(GameCanvas.centerX, GameCanvas.centerY);
                currentPage = 1;
                break;

            case 1:
                GameCanvas.clearScreen(0xffffff);
                cursor.paint(g, 0, 0);
                if (cursor.finished) {
                    cursor.setAction(1, 15);
                    cursor.setPosition(GameCanvas.centerX, GameCanvas.centerY);
                    currentPage = 2;
                }
                break;

            case 2:
                GameCanvas.clearScreen(0xffffff);
                cursor.paint(g, 0, 0);
                if (cursor.finished) {
                    cursor.setAction(2, 15);
                    cursor.setPosition(GameCanvas.centerX, GameCanvas.centerY);
                    // The bottom prompt is created here so page 188 can draw it under the final
                    // action.
                    introPrompt = Cursor.create(126, 3, 0, 0);
                    introPrompt.setPosition(GameCanvas.centerX, GameCanvas.screenHeight - 10);
                    currentPage = 188;
                }
                break;

            case 4: // Main Menu
            {
                // Both axes move the selection, and navigate clamps it to 0..hoverCount.
                hoverIndex = navigate(hoverIndex, 0, hoverCount, 3);
                GameCanvas.clearScreen(0);
                g.drawImage(splashImage, GameCanvas.centerX, 0, 17);
                int skipOffset = 0;
                // Menu entries map to strings 0, 1, 3, 4, ..., so strings[2] is skipped. For
                // example, hoverIndex 3 shows strings[4].
                if (hoverIndex >= 2) {
                    skipOffset = 1;
                }
                String label = strings[0 + hoverIndex + skipOffset];
                if (hoverIndex == 2) {
                    // The sound entry shows strings[7] or strings[8] depending on soundOn.
                    label = label + (soundOn ? strings[7] : strings[8]);
                }
                // On screens taller than 220 the label sits 13 pixels above the bottom, and
                // otherwise 23.
                fonts[1].drawString(
                        label,
                        g,
                        GameCanvas.centerX,
                        GameCanvas.screenHeight - (GameCanvas.screenHeight > 220 ? 13 : 23),
                        17);
                if (!GameCanvas.isPressed(32772)
                        && !GameCanvas.isPressed(16389)) {
                    break;
                }
                // Entry 0 starts a new game, 1 opens the load page, 2 toggles sound, 3 and 4 open
                // help and about (pages 9 and 10), and 5 opens the exit dialog.
                switch (hoverIndex) {
                    case 0:
                        // A new game re-scatters the rain and resets the multipliers and flags.
                        // loadLevel has already switched to page 5, so this frame's remaining
                        // statements still run first.
                        scatterDrops = true;
                        loadLevel(-3);
                        expMultiplier = 1;
                        goldMultiplier = 1;
                        Player2.eventActive = false;
                        autoSave = false;
                        break;
                    case 1:
                        setPage(21, 0);
                        break;
                    case 2:
                        if (soundOn = !soundOn) {
                            playSound(0, -1);
                            break;
                        }
                        stopSound();
                        break;
                    case 3:
                        setPage(9, 0);
                        break;
                    case 4:
                        setPage(10, 0);
                        break;
                    case 5:
                        setPage(13, 0);
                        break;
                    default:
                        break;
                }
                break;
            }

            case 5: // Map Transition Screen
            {
                // pageTicks is rewritten here after the increment at the top of render. The
                // transition ends only when it equals exactly 100.
                pageTicks = loadLevelStep(currentMap, pageTicks);
                // The loading screen is redrawn from black each frame: a 100-pixel bar centred on
                // the screen and the name of the map being loaded.
                GameCanvas.clearScreen(0);
                drawRect[0] = 0;
                drawRect[1] = 0;
                drawRect[2] = GameCanvas.screenWidth;
                drawRect[3] = GameCanvas.screenHeight;
                drawRect[4] = 120;
                drawRect[5] = 0;
                int progress = pageTicks;
                System.arraycopy(drawRect, 0, barRect, 0, 6);
                barRect[0] += 3;
                barRect[1] += 3;
                barRect[2] -= 6;
                barRect[4] = 0;
                barRect[5] = 0;
                int clipWidth;
                if ((clipWidth = progress * barRect[2] / 100) < 2 && progress > 0) {
                    clipWidth = 2; // 确保最小宽度为2像素，使进度条至少可见。
                }
                g.setClip(barRect[0], barRect[1], clipWidth, barRect[3]);
                GameCanvas.resetClip(g);
                // 100 one-pixel steps draw the empty track. The filled frame's step is scaled by
                // pageTicks/100, so at 50 the filled stamps cover the first 50 pixels.
                for (int step = 0; step < 100; step++) {
                    menuPanel.drawFrame(g, 6, (GameCanvas.screenWidth - 100) / 2 + step, GameCanvas.centerY, false);
                    menuPanel.drawFrame(g, 3, (GameCanvas.screenWidth - 100) / 2 + step * pageTicks / 100, GameCanvas.centerY, false);
                }
                menuPanel.drawFrame(g, 2, (GameCanvas.screenWidth - 100) / 2 - 2, GameCanvas.centerY, false);
                menuPanel.drawFrame(g, 7, (GameCanvas.screenWidth - 100) / 2 + 100, GameCanvas.centerY, false);
                g.setColor(0xffffff);
                int mapIndex;
                // A negative currentMap still shows the first map name.
                if ((mapIndex = currentMap) < 0) {
                    mapIndex = 0;
                }
                g.drawString(mapNames[mapIndex], GameCanvas.centerX, GameCanvas.centerY - 30, 33); // 获取地图名称
                // On completion the player's target is cleared and the camera is reset before the
                // map page takes over.
                if (pageTicks == 100) {
                    Player2.targetId = -1;
                    Camera.reset();
                    setPage(7, 0);
                }
                break;
            }

            // Map selection: confirm (32772 or 16390) loads the highlighted map through page 14,
            // which setPage turns into page 5. Key 16389 returns to the main menu.
            case 6: // Map Selection Menu
                if (!GameCanvas.isPressed(32772)
                        && !GameCanvas.isPressed(16390)) {
                    if (GameCanvas.isPressed(16389)) {
                        setPage(4, 0);
                    }
                    break;
                }
                currentMap = hoverIndex;
                setPage(14, 0);
                break;

            // Map page. It draws the map and its overlays, runs the battle, box and script layers,
            // handles map exits and, when nothing else is active, map input.
            case 7: // 地图页面
                if (!inSubMenu) {
                    if (!showCredits) {
                        // Input is discarded each frame while a wipe runs, so the covered map does
                        // not react.
                        if (wipeOffset >= 0) {
                            GameCanvas.resetInput();
                        }
                        Camera.paint(g);
                        // Both overlays are drawn with drawRGB's alpha flag over the map. The
                        // darkening overlay comes first, so if it built the buffer, the rain
                        // reuses its colour.
                        if (autoConfirm) {
                            if (overlayPixels == null) {
                                overlayPixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int pixel = 0; pixel < GameCanvas.screenWidth * GameCanvas.screenHeight; pixel++) {
                                    overlayPixels[pixel] = colorBg;
                                }
                            }
                            g.drawRGB(overlayPixels, 0, GameCanvas.screenWidth, 0, 0,
                                    GameCanvas.screenWidth, GameCanvas.screenHeight, true);
                        }
                        // Rain draws the translucent overlay and then the drops.
                        if (raining) {
                            if (overlayPixels == null) {
                                overlayPixels = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int pixel = 0; pixel < GameCanvas.screenWidth * GameCanvas.screenHeight; pixel++) {
                                    overlayPixels[pixel] = 1426063360;
                                }
                            }
                            g.drawRGB(overlayPixels, 0, GameCanvas.screenWidth, 0, 0,
                                    GameCanvas.screenWidth, GameCanvas.screenHeight, true);
                            drawRain(g);
                        } else if (!scatterDrops && rainDrops != null) {
                            // When rain stops, the drops and overlay are freed and scatterDrops is
                            // set, so the next rain starts fresh. The scatterDrops test makes this
                            // happen only once.
                            rainDrops = null;
                            overlayPixels = null;
                            scatterDrops = true;
                        }
                        // Layers are drawn in order: script, battle, option box, and the wipe on
                        // top.
                        if (scriptOpen) {
                            paintScript(g);
                            if (GameCanvas.isPressed(16390)) {
                                closeScript();
                            }
                        }
                        if (battleRunning) {
                            paintBattle(g);
                        }
                        if (boxOpen) {
                            paintMenu(g);
                        }
                        if (wipeOffset >= 0) {
                            drawWipe(g);
                        }
                        if (Camera.finished) {
                            // Any map exit stops the rain.
                            raining = false;
                            Camera.clear();
                            // Camera exit codes: an index in [0, mapCount) moves to that map, -2
                            // opens page 12, anything else advances to the next row of
                            // chapterStarts. With the single shown row, that advance returns to the
                            // main menu.
                            if (Camera.exitTarget >= 0 && Camera.exitTarget < mapCount) {
                                currentMap = Camera.exitTarget;
                                setPage(5, 0);
                                break;
                            }
                            if (Camera.exitTarget == -2) {
                                setPage(12, 0);
                                break;
                            }
                            if (chapter == chapterStarts.length - 1) {
                                setPage(4, 0);
                                break;
                            }
                            chapter++;
                            loadLevel(-1);
                            break;
                        }
                        // Map input runs only with no battle, box, event or rain active. 16389
                        // opens the in-game menu (setPage(8) keeps page 7 with inSubMenu set),
                        // KEY_NUM7 opens the task view, and confirm or touching a nearby object
                        // interacts with it.
                        if (!battleRunning && !boxOpen && !Player2.busy && !raining) {
                            if (GameCanvas.isPressed(16389)) {
                                setPage(8, 0);
                                break;
                            }
                            if (!GameCanvas.isPressed(16390)) {
                                if (GameCanvas.isPressed(Canvas.KEY_NUM7)) {
                                    listTop = 0;
                                    listRow = 0;
                                    taskViewOpen = true;
                                    setPage(22, 0);
                                    break;
                                }
                                if (Player2.nearby != null
                                        && (GameCanvas.isPressed(32772)
                                        || Player2.nearby.touches(Player2.player))) {
                                    // Kind 111 is handled by Player2.interact. Any other kind goes
                                    // to the handler and then starts its event with runEvent.
                                    switch (Player2.nearby.kind) {
                                        case 111:
                                            Player2.interact(Player2.nearby);
                                            break;
                                        default:
                                            System.out.println("boxx");
                                            Player2.handler.handle(Player2.nearby);
                                            runEvent(Player2.nearby.getEventId());
                                            break;
                                    }
                                }
                            }
                        }
                        break;
                    }
                    // Scrolling credits
                    g.setColor(0);
                    // The screen is cleared to black each frame and the list moves up 2 pixels.
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Both branches clamp creditsY to the same floor: screenHeight minus 25 pixels
                    // per line. With 9 lines on a 320-pixel screen, the list stops at y 95.
                    creditsY -= 2;
                    if (logoImage != null) {
                        if (creditsY < GameCanvas.screenHeight - creditLines.length * 25) {
                            creditsY = GameCanvas.screenHeight - creditLines.length * 25;
                        }
                    } else if (creditsY < GameCanvas.screenHeight - creditLines.length * 25) {
                        creditsY = GameCanvas.screenHeight - creditLines.length * 25;
                    }
                    // Confirm closes the credits only after the list has stopped, and frame 24
                    // then appears as a prompt.
                    if (creditsY == GameCanvas.screenHeight - creditLines.length * 25) {
                        if (GameCanvas.isPressed(16389) || GameCanvas.isPressed(16388)) {
                            showCredits = false;
                        }
                        menuPanel.drawFrame(g, 24, 0, GameCanvas.screenHeight, false);
                    }
                    g.setColor(0xffffff);
                    if (creditLines != null) {
                        for (int line = 0; line < creditLines.length; line++) {
                            // Only lines whose y lies on the screen are drawn.
                            if (creditsY + line * 25 <= GameCanvas.screenHeight && creditsY + line * 25 >= 0) {
                                g.drawString(creditLines[line], GameCanvas.centerX, creditsY + line * 25, 17);
                            }
                        }
                    }
                    // The logo covers the top of the list with a black band 20 pixels taller than
                    // itself, drawn centred (anchor 3).
                    if (logoImage != null) {
                        g.setColor(0);
                        g.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight() + 20);
                        g.drawImage(logoImage, GameCanvas.screenWidth / 2, logoImage.getHeight() / 2, 3);
                    }
                    break;
                }
                if (inSubMenu) {
                    // Task view over the map. KEY_NUM7 closes it and returns straight to the map.
                    if (taskViewOpen) {
                        Camera.paint(g);
                        drawScreen(g, 8);
                        if (boxOpen) {
                            paintMenu(g);
                        }
                        if (GameCanvas.isPressed(Canvas.KEY_NUM7)) {
                            resetScroll();
                            listTop = 0;
                            listRow = 0;
                            taskViewOpen = false;
                            inSubMenu = false;
                            Camera.active = true;
                        }
                        break;
                    }
                    // The in-game menu draws over the map, which stays visible behind the tab bar.
                    Camera.paint(g);
                    drawScreen(g, subPage);
                    if (boxOpen) {
                        paintMenu(g);
                    }
                    // subPage 0..4 are the top-level tabs and wrap at both ends. Confirming adds
                    // 5 to open the matching sub-page, 5..9.
                    if (subPage < 5) {
                        // Tabs wrap at both ends. Confirm opens the matching page and resets the
                        // list position, the member and the popup.
                        if (GameCanvas.isPressed(16386) && --subPage < 0) {
                            subPage = 4;
                        }
                        if (GameCanvas.isPressed(16387) && ++subPage > 4) {
                            subPage = 0;
                        }
                        if (GameCanvas.isPressed(16389)
                                || GameCanvas.isPressed(16388)) {
                            // The last tab also resets hoverIndex and sets hoverCount to 9 before
                            // entering its sub-page.
                            if (subPage == 4) {
                                hoverIndex = 0;
                                hoverCount = 9;
                            }
                            subPage += 5;
                            listRow = 0;
                            listTop = 0;
                            actorIndex = 0;
                            if (subPage == 7) {
                                // The item page's list is built on entry. The other pages build
                                // their lists when they are confirmed or drawn.
                                refreshIndices(null);
                            }
                            targetPopupOpen = false;
                            focusActor = Player2.getPlayer(0, 0);
                        }
                        // Back on the tab bar returns to the map and re-enables the camera.
                        if (GameCanvas.isPressed(16390)) {
                            inSubMenu = false;
                            Camera.active = true;
                        }
                        break;
                    }
                    // Inside a page, back (with no popup open) goes back to the system list when a
                    // slot screen is open, and otherwise to the page's tab.
                    if (!changeEquipOpen) {
                        if (GameCanvas.isPressed(16390) && !targetPopupOpen) {
                            resetScroll();
                            if (hoverIndex > 5) {
                                hoverIndex -= 5;
                            } else {
                                subPage -= 5;
                            }
                            actorIndex = 0;
                        }
                        break;
                    }
                    // Back in the equipment list closes it and resets the position, leaving the
                    // equipment page open.
                    if (GameCanvas.isPressed(16390)) {
                        changeEquipOpen = false;
                        listRow = 0;
                        listTop = 0;
                        actorIndex = 0;
                    }
                }
                break;

            // Help (9) and about (10) scroll their text with the held keys. Confirm or back
            // returns to returnPage, reselecting the main menu entry that opened the page: 3 for
            // help, 4 for about.
            case 9: // Help Menu
            case 10:
                drawPanel(
                        g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xf0e69e, false);
                if (GameCanvas.isKeyHeld(32768)) {
                    pageList.scroll(-4);
                } else if (GameCanvas.isKeyHeld(32769)) {
                    pageList.scroll(4);
                }
                drawPage(g, currentPage == 9 ? 8 : 9, 0, 0, false);
                if (!GameCanvas.isPressed(16389)
                        && !GameCanvas.isPressed(32772)
                        && !GameCanvas.isPressed(16390)) {
                    break;
                }
                if (returnPage == 8) {
                    setPage(returnPage, 3);
                    subPage = 3;
                    break;
                }
                setPage(returnPage, currentPage == 9 ? 3 : 4);
                break;

            // Reached when the camera exits with -2, for example after a lost battle. Confirm
            // opens the load page and back returns to the main menu.
            case 12:
                drawDialog(g, strings[19], strings[23], strings[24], true);
                if (GameCanvas.isPressed(16390)) {
                    setPage(4, 0);
                    break;
                }
                if (GameCanvas.isPressed(16389)) {
                    setPage(21, 0);
                }
                break;

            case 13: // Exit Game Dialog
                drawDialog(g, strings[17], strings[23], strings[24], true);
                if (GameCanvas.isPressed(16390)) {
                    setPage(4, 0);
                    break;
                }
                if (GameCanvas.isPressed(16389)) {
                    // Confirm clears GameCanvas.running, which ends the game loop.
                    GameCanvas.running = false;
                }
                break;

            // Chapter text: two headings from strings[chapter + 43] and strings[chapter + 44],
            // then a text list that scrolls by itself. Confirm returns to the menu, and back or
            // 32772 starts the chapter's map.
            case 14:
            {
                GameCanvas.clearScreen(0);
                fonts[1].drawString(
                        strings[chapter + 43],
                        g,
                        GameCanvas.centerX,
                        8,
                        17);
                fonts[1].drawString(
                        strings[chapter + 44],
                        g,
                        GameCanvas.centerX,
                        24,
                        17);
                drawRect[0] = 0;
                drawRect[1] = 50;
                drawRect[2] = GameCanvas.screenWidth;
                drawRect[3] = GameCanvas.screenHeight - 50;
                drawRect[4] = 0;
                drawRect[5] = 0;
                GameCanvas.resetClip(g);
                drawCentered("返回", g); // Back
                drawCentered("继续", g); // Continue
                drawRect[4] = 0;
                drawRect[5] = 0;
                // The text area is shrunk by 20 in height and 8 in width before setupMenu. The
                // layout is rebuilt only when rebuildList is set.
                drawRect[3] -= 20;
                drawRect[2] -= 8;
                if (rebuildList) {
                    rebuildList = false;
                    setupMenu(drawRect, 10);
                }
                // Text auto-scrolls one pixel per frame after a 5-frame delay while pageTicks-5
                // stays within maxScroll. For example, pageTicks 25 gives offset 20. After that the
                // keys scroll by 4.
                int autoScrollOffset = pageTicks < 5 ? 0 : pageTicks - 5;
                // Auto-scroll runs until it reaches the list's maximum. Only after that do the
                // held keys scroll.
                if (autoScrollOffset >= 0 && autoScrollOffset <= pageList.maxScroll) {
                    pageList.scrollTo(autoScrollOffset);
                } else if (GameCanvas.isKeyHeld(32768)) {
                    pageList.scroll(-4);
                } else if (GameCanvas.isKeyHeld(32769)) {
                    pageList.scroll(4);
                }
                g.setColor(13407540);
                pageList.paint(g, false);
                if (GameCanvas.isPressed(16389)) {
                    setPage(4, 0);
                } else if (GameCanvas.isPressed(16390)
                        || GameCanvas.isPressed(32772)) {
                    setPage(5, 0);
                }
                break;
            }

            // Sound prompt after the intro. 16389 turns sound on, and back or 32772 turns it off.
            // Both open the main menu, whose playSound(0) plays only if sound is on.
            case 15:
                drawDialog(g, strings[28], strings[23], strings[24], true);
                if (!GameCanvas.isPressed(16390)
                        && !GameCanvas.isPressed(32772)) {
                    if (GameCanvas.isPressed(16389)) {
                        soundOn = true;
                        setPage(4, 0);
                    }
                    break;
                }
                soundOn = false;
                setPage(4, 0);
                break;

            // Shop: subPage 4 buys and 5 sells. The list shows whichever subPage is current, and
            // the side keys switch between them.
            case 16:
                drawPage(g, subPage, 4, 5, false);
                // While an option box is open, the page draws but takes no input.
                if (boxOpen) {
                    // While an option box is open, the page still draws but takes no input.
                    paintMenu(g);
                    break;
                }
                switch (subPage) {
                    case 4:
                    case 5:
                    {
                        int selected;
                        // getSelected returns the row's record offset, so item 0 (offset 0) is
                        // never acted on. Buying opens option set 3 only when money covers the
                        // price at offset 7, and selling always opens set 4.
                        if ((GameCanvas.isPressed(32772)
                                || GameCanvas.isPressed(16389))
                                && (selected = pageList.getSelected(0)) > 0) {
                            if (subPage == 5) {
                                loadOptions(4, selected, ParseTables.recordTable[selected + 4]);
                            } else if (ParseTables.recordTable[selected + 7] <= Player2.money) {
                                loadOptions(3, selected, ParseTables.recordTable[selected + 4]);
                            }
                        } else {
                            handleInput(pageList);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Switching pages rebuilds the list with row 0 selected.
                if (GameCanvas.isPressed(16386)
                        || GameCanvas.isPressed(16387)) {
                    subPage = MathUtil.wrap(++subPage, 4, 6);
                    rebuildList = true;
                    selectFirstRow = true;
                } else if (GameCanvas.isPressed(16390)) {
                    setPage(7, 0);
                }
                break;

            // Battle chooser for skills (subPage 6), items (7) and skills to buy (12). Confirm
            // stores the chosen record offset in cooldown and then goes to target selection. A
            // skill needs enough attribute 13 for offset 7 and money for offset 9.
            case 17:
                drawPage(g, subPage, subPage, subPage, false);
                handleInput(pageList);
                if (GameCanvas.isPressed(32772)
                        || GameCanvas.isPressed(16389)) {
                    cooldown = pageList.getSelected(0);
                    Player2 actor = Player2.getPlayer(0, actorIndex);
                    if ((subPage != 6)
                            || ((actor.getAttr(13)
                            >= ParseTables.recordTable[cooldown + 7])
                            && (Player2.money >= ParseTables.recordTable[cooldown + 9]))) {
                        if ((subPage == 12)
                                && (Player2.money
                                - ParseTables.recordTable[cooldown + 7]
                                > 0)) {
                            cooldown = pageList.getSelected(0);
                        } else if ((subPage == 12)
                                && (Player2.money
                                - ParseTables.recordTable[cooldown + 7]
                                < 0)) {
                            break;
                        }
                        // Targets are enemies when the record's first value is negative or the
                        // offset is 0, except for item use (action 8), which always targets the
                        // party, starting with the actor.
                        battleState = STATE_PLAYER_TARGET_SELECT;
                        if ((targetsEnemies
                                = (actionType != 8)
                                && ((ParseTables.recordTable[cooldown]) < 0
                                || (cooldown <= 0)))) {
                            selectedIndex = Player2.firstAliveIndex(1, false);
                            targetUnit = Player2.getPlayer(1, selectedIndex);
                        } else {
                            selectedIndex = actorIndex;
                            targetUnit = Player2.getPlayer(0, selectedIndex);
                        }
                        setPage(7, 0);
                    }
                } else if (GameCanvas.isPressed(16390)
                        && !escaped) {
                    // Back returns to the battle's first state, unless the party is escaping.
                    setPage(7, 0);
                    battleState = STATE_PLAYER_TURN;
                }
                break;

            // Return-to-title confirmation. Confirm clears the camera and opens the main menu.
            // Back reopens the in-game menu on the system page with entry 4 selected.
            case 18:
                drawDialog(g, strings[20], strings[23], strings[24], true);
                if (GameCanvas.isPressed(16389)) {
                    Camera.clear();
                    setPage(4, 0);
                } else if (GameCanvas.isPressed(16390)) {
                    if (autoConfirm) {
                        autoConfirm = false;
                        overlayPixels = null;
                    }
                    setPage(8, 0);
                    subPage = 9;
                    hoverIndex = 4;
                }
                break;

            // Confirm opens the load page. Back reopens the in-game menu with entry 4 selected.
            case 19:
                drawDialog(g, strings[21], strings[23], strings[24], true);
                if (GameCanvas.isPressed(16389)) {
                    setPage(21, 0);
                } else if (GameCanvas.isPressed(16390)) {
                    setPage(8, 0);
                    subPage = 3;
                    hoverIndex = 4;
                }
                break;

            case 21: // Load slot
                drawSlots(g);
                // Confirm on a used slot restores personState from the slot's personstate store,
                // then the party, and then the level. loadLevel(-2) falls back to a new game when
                // the save record cannot be read.
                if ((GameCanvas.isPressed(16388)
                        || GameCanvas.isPressed(16389))
                        && !saveStr[currentSlot].equals("")) {
                    String saveName = saveRecordNames[currentSlot];
                    try {
                        RecordStore rs =
                                RecordStore.openRecordStore(
                                        saveName + "personstate", true);
                        if (rs.getNumRecords() != 0) {
                            try {
                                byte[] buf = rs.getRecord(1);
                                ByteArrayInputStream bais =
                                        new ByteArrayInputStream(buf);
                                DataInputStream dis = new DataInputStream(bais);
                                // Shorts are read row by row into the existing personState
                                // arrays. If the record is shorter than the tables, the inner
                                // catch stops the read and leaves the remaining entries unchanged.
                                for (int i = 0; i < Player2.personState.length; i++) {
                                    for (int j = 0; j < Player2.personState[i].length; j++) {
                                        Player2.personState[i][j] = dis.readShort();
                                    }
                                }
                            } catch (Exception e2) {
                                System.out.println("loadPersonState error");
                            }
                        }
                        rs.closeRecordStore();
                    } catch (Exception e2) {
                        System.out.println("loadPersonState error");
                        e2.printStackTrace();
                    }

                    // The party is loaded before the level, so the map is built with the restored
                    // members.
                    Player2.loadParty(saveRecordNames[currentSlot]);
                    loadLevel(-2);
                    inSubMenu = false;
                }
                // Back returns to whatever page opened the slots. inSubMenu is set after setPage
                // because setPage clears it, which reopens the in-game menu when returning to the
                // map.
                if (GameCanvas.isPressed(16390)) {
                    setPage(returnPage, 0);
                    if (returnPage == 7) {
                        inSubMenu = true;
                    }
                }
                break;

            case 188:
                GameCanvas.clearScreen(0);
                cursor.paint(g, 0, 0);
                introPrompt.paint(g, 0, 0);
                if (cursor.finished) {
                    // cursor must be null once the intro ends, because setPage(4) builds the menu
                    // assets only while cursor is null. The intro image is dropped and the garbage
                    // collector is asked to run.
                    images[cursor.sprite.imageIndex] = null;
                    cursor.release(true);
                    cursor = null;
                    introPrompt.release(true);
                    introPrompt = null;
                    System.gc(); // 触发垃圾处理
                    setPage(15, 0); // 进入下一阶段
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Modes: -3 starts a new game, -2 loads the current slot and -1 advances to the start map of
     * chapter. A failed -2 load falls back to a new game, and both then reach the -1 branch
     * because loadMode is reset to -1. For example, a new game enters map chapterStarts[0][0] = 74.
     * Any other mode only stores loadMode.
     */
    private static void loadLevel(int mode) {
        // loadMode is kept for later reads. The tests below use the updated value, so a new game
        // continues into the -1 branch.
        loadMode = mode;
        if ((mode == -3)
                || ((loadMode == -2)
                && !Player2.loadRecord(saveRecordNames[currentSlot], 2, 1, null))) {
            Player2.resetState();
            Player2.events.removeAllElements();
            chapter = 0;
            loadMode = -1;
        } else if (loadMode == -2) {
            // A loaded save restores the chapter and the map from recordData[1] and recordData[2],
            // then loads that map.
            chapter = Player2.recordData[1];
            currentMap = Player2.recordData[2];
            setPage(5, 0); // Go to Screen Transition Animation
        }
        if (loadMode == -1) {
            // Every other path enters the first map of the current chapter.
            currentMap = chapterStarts[chapter][0];
            setPage(5, 0); // Go to Screen Transition Animation
        }
    }

    /** The event row that runs, where it stands, and the frames it still waits. */
    private static short[] eventRow;

    /**
     * Index of the next opcode in eventRow. Each instruction advances it by 1 + arity(op).
     */
    private static int eventPc;

    /**
     * Frames left to wait after op 1. While it is positive, stepEvent only counts it down.
     */
    private static int eventWait;

    /** Inside a 1023 .. 1022 block ops 10 and 11 walk, and removals wait for the walks. */
    private static boolean eventMoves;

    /**
     * Pan speed set by op 12 and used by camera pans in ops 13 and 21.
     */
    private static int eventSpeed;

    /**
     * Up to eight removals queued inside a move block and applied at op 1022. Further removals
     * happen at once.
     */
    private static int[] eventRemovals = new int[8];

    private static int eventRemovalCount;

    /** Starts row id of ScriptData.table; stepEvent runs it a frame at a time. */
    private static void runEvent(int id) {
        // An event is ignored while another runs. Player2.busy also stops map input until the
        // event ends.
        if (id < 0 || id >= ScriptData.table.length || Player2.busy) {
            return;
        }
        eventRow = ScriptData.table[id];
        eventPc = 0;
        eventWait = 0;
        eventMoves = false;
        eventRemovalCount = 0;
        Player2.busy = true;
    }

    /** The operand count of an event opcode. */
    private static int arity(int op) {
        // Each instruction is its opcode followed by arity(op) operands, so op 2 takes six shorts
        // and op 26 just one. Unlisted opcodes take no operands.
        switch (op) {
            case 1: case 4: case 5: case 12: case 14: case 16: case 17: case 21: case 1012: case 1024: case 1025:
                return 1;
            case 10: case 11: case 13: case 15: case 24: case 25: case 32: case 1035: case 1039:
                return 2;
            case 0: case 3: case 7: case 1010: case 1015:
                return 3;
            case 1038:
                return 4;
            case 2:
                return 5;
            case 1030:
                return 6;
            default:
                return 0;
        }
    }

    /** Steps over instructions to just past the target marker of this block, nested blocks included. */
    private static void skipTo(int target) {
        // The depth check keeps a matching marker inside a nested block from ending the skip.
        // Skipping to 1032 from a 1016 passes an inner 1016 ... 1032 pair and stops after the
        // outer 1032. If the row ends first, stepEvent finishes the event.
        int depth = 0;
        while (eventPc < eventRow.length) {
            int op = eventRow[eventPc];
            eventPc += 1 + arity(op);
            if (depth == 0 && op == target) {
                return;
            }
            if (op == 1016 || op == 1025 || op == 1029) {
                depth++;
            } else if (op == 1032 || op == 1033) {
                depth--;
            }
        }
    }

    /** An actor leaves the scene; a map actor (positive id) leaves it for good. */
    private static void removeActor(int id) {
        // The actor's sprite is released if it is present on the map. The record is updated either
        // way.
        Cursor actor = Player2.lookup(id);
        if (actor != null) {
            actor.release(false);
        }
        if (id > 0) {
            // The mark is stored in personState, which savePersonState writes, so the actor stays
            // gone on later visits to this map.
            Player2.personState[currentMap][id] = 1;
        }
    }

    /**
     * Runs the event until it waits: a number of frames (op 1), a dialogue script (op 5), a box
     * (16, 1010, 1015, 1030) or the walks of a move block (1022). Every 26 or -1 ends the row.
     */
    static void stepEvent() {
        // Op 1 with n sets n - 1 here. Together with the frame that read it, the event pauses for
        // n frames: for n = 3, it resumes on the fourth frame.
        if (eventWait > 0) {
            eventWait--;
            return;
        }
        // Instructions run until one waits. An open script or box pauses the loop, and a later
        // call resumes it once the script or box has closed.
        while (Player2.busy && !scriptOpen && !boxOpen) {
            int op = eventPc < eventRow.length ? eventRow[eventPc] : -1;
            // Running past the row's end reads -1, so a row without op 26 still ends. The camera
            // goes back to following actor 0.
            if (op == -1 || op == 26) {
                Player2.busy = false;
                Camera.follow(0);
                if (eventRow == ScriptData.table[ScriptData.table.length - 1]) {
                    // the story's last event: the credits
                    creditLines = new String[9];
                    // The credits are strings 600 to 608.
                    System.arraycopy(strings, 600, creditLines, 0, creditLines.length);
                    logoImage = GameCanvas.loadImage("/res/js.png");
                    creditsY = GameCanvas.screenHeight;
                    showCredits = true;
                }
                return;
            }
            // Op 1022 stays at the same pc while any actor is moving, so it is retried every frame
            // until the walks finish.
            if (op == 1022 && Camera.anyMoving()) {
                return;
            }
            int at = eventPc + 1;
            eventPc = at + arity(op);
            short[] r = eventRow;
            // For every opcode with operands, the first operand is also looked up as an actor id.
            // Opcodes that use an actor check for null.
            Player2 actor = arity(op) > 0 ? (Player2) Player2.lookup(r[at]) : null;
            switch (op) {
                case 0:
                    if (actor != null) {
                        actor.place(r[at + 1], r[at + 2], false);
                    }
                    break;
                case 1:
                    eventWait = r[at] - 1;
                    return;
                case 2:
                    Camera.spawn(r[at], r[at + 1], r[at + 2], r[at + 3], r[at + 4]);
                    break;
                case 3:
                    if (actor != null) {
                        actor.setPosition(r[at + 1], r[at + 2]);
                    }
                    break;
                case 4:
                    if (eventMoves && eventRemovalCount < eventRemovals.length) {
                        eventRemovals[eventRemovalCount++] = r[at];
                    } else {
                        removeActor(r[at]);
                    }
                    break;
                case 5:
                    openScript(r[at]);
                    return;
                case 7:
                    if (actor != null && r[at + 1] >= 0) {
                        actor.setTemplate(r[at + 1], r[at + 2]);
                    } else if (actor != null) {
                        actor.setAction(r[at + 2], 0);
                    }
                    break;
                case 10:
                case 11:
                    if (actor != null) {
                        // Op 10 sets x and op 11 sets y. The other coordinate keeps the moving
                        // actor's destination, so a 10 followed by an 11 combines into one walk.
                        int x = op == 10 ? r[at + 1] : actor.moving ? actor.destX : actor.x;
                        int y = op == 11 ? r[at + 1] : actor.moving ? actor.destY : actor.y;
                        if (eventMoves) {
                            actor.moveTo(x, y, false);
                        } else {
                            actor.setPosition(x, y);
                        }
                    }
                    break;
                case 12:
                    eventSpeed = r[at];
                    break;
                case 13:
                    Camera.panTo(r[at], r[at + 1], eventSpeed);
                    break;
                case 14:
                    Camera.follow(r[at]);
                    break;
                case 15:
                    Player2.taskList.removeElement(new Integer(r[at]));
                    break;
                case 16:
                    showMessage(strings[r[at]]);
                    return;
                case 21:
                    if (actor != null) {
                        Camera.panTo(actor.x, actor.y, eventSpeed);
                    }
                    break;
                case 24:
                    Player2.addItem(r[at], r[at + 1]);
                    break;
                case 25:
                    // Op 25 removes an event flag, then adds it back at the end when the second
                    // operand is non-zero.
                    Player2.events.removeElement(new Integer(r[at]));
                    if (r[at + 1] != 0) {
                        Player2.events.addElement(new Integer(r[at]));
                    }
                    break;
                case 1010:
                case 1030:
                    // a yes/no box; row 0 sets Player2.confirmFlag, row 1 clears it
                    boxRowActions[0] = boxRowActions[1] = 0;
                    // Op 1030 also stores the two items that a type-0 box describes in its panel.
                    // Its box type comes from the fourth operand, while op 1010 always uses -1.
                    if (op == 1030) {
                        boxRowItems[0] = r[at + 4];
                        boxRowItems[1] = r[at + 5];
                    }
                    showDialog(strings[r[at]], strings[r[at + 1]], strings[r[at + 2]], op == 1030 ? r[at + 3] : -1);
                    return;
                case 1015:
                    // the task in the first operand is done and the one in the third begins
                    Player2.taskList.removeElement(new Integer(r[at]));
                    Player2.taskList.addElement(new Integer(r[at + 2]));
                    showTaskUpdate(r[at + 2]);
                    return;
                case 1016:
                    // The block after 1016 runs when the last yes/no answer was yes, and otherwise
                    // execution jumps past its 1032. Op 1029 below does the reverse.
                    if (!Player2.confirmFlag) {
                        skipTo(1032);
                    }
                    break;
                case 1022:
                    // End of a move block: walks have finished (the check above), so the queued
                    // removals are applied in reverse order.
                    eventMoves = false;
                    while (eventRemovalCount > 0) {
                        removeActor(eventRemovals[--eventRemovalCount]);
                    }
                    break;
                case 1023:
                    eventMoves = true;
                    break;
                case 1025:
                    // the branch is taken when the bag holds the item named
                    if (Player2.itemCounts[r[at]] <= 0) {
                        skipTo(1028);
                    }
                    break;
                case 1028:
                    // The 1028 marker ends the taken branch of 1025 by skipping to its 1033, so
                    // the else part is not run.
                    skipTo(1033);
                    break;
                case 1029:
                    if (Player2.confirmFlag) {
                        skipTo(1032);
                    }
                    break;
                default:
                    // 17, 32, 1006, 1012, 1017, 1024, 1035, 1038 and 1039: nothing in the game
                    // shows what they do, so they are stepped over with their operands. 1026,
                    // 1027, 1031, 1032 and 1033 only mark the branches.
                    break;
            }
        }
    }

    public static void gotoScene(int scene) {
        setPage(scene, 0);
    }

    private static void setPage(int page, int selection)
    {
        // Page 14 is always entered as page 5, the loading page.
        if(page == 14)
            page = 5;
        // The first entry to page 4 builds the cursor, panels and category sprites once; a
        // non-null cursor skips this on later entries. ringSprite and textBox are kept if they
        // already exist.
        if(page == 4 && cursor == null)
        {
            cursor = Cursor.create(128, -1, 0, 0);
            menuPanel = cursor.sprite;
            if(ringSprite == null)
                ringSprite = Cursor.create(127, -1, 0, 0).sprite;
            loadImage((portraitSprite0 = sprites[Cursor.spriteIndex(113)]).imageIndex);
            loadImage((portraitSprite1 = sprites[Cursor.spriteIndex(114)]).imageIndex);
            loadImage((portraitSprite2 = sprites[Cursor.spriteIndex(115)]).imageIndex);
            loadImage((portraitSprite3 = sprites[Cursor.spriteIndex(116)]).imageIndex);
            loadImage((portraitSprite4 = sprites[Cursor.spriteIndex(117)]).imageIndex);
            loadImage((portraitSprite5 = sprites[Cursor.spriteIndex(118)]).imageIndex);
            loadImage((iconSprite = sprites[Cursor.spriteIndex(109)]).imageIndex);
            pageList = new Menu(128, menuPanel, fonts[0], GameCanvas.font);
            if(textBox == null)
                textBox = new Menu(20, 0, GameCanvas.font);
        }
        // hoverIndex takes the selection argument before the per-page setup below, which can
        // override related state.
        hoverIndex = selection;
        switch(page)
        {
        // Main menu: resets the frame counter and the entry limit, starts clip 0 (if sound is on),
        // and uses touch row 1.
        case 4:
            pageTicks = 0;
            hoverCount = 6;
            if(splashImage == null)
                splashImage = GameCanvas.loadImage("/res/splash.png");
            playSound(0, -1);
            GameCanvas.touchRegions = touchRegionTable[1];
            break;

        // pageTicks is set to -1 so that render's increment makes the first loading step 0.
        case 5:
            stopSound();
            splashImage = null;
            System.gc();
            pageTicks = -1;
            break;

        // Map selection offers every map.
        case 6:
            hoverCount = mapCount;
            break;

        case 7:
            GameCanvas.touchRegions = touchRegionTable[3];
            break;

        // Pages 8 and 22 open the in-game menu over the map: tabs from 0, member 0, an empty info
        // line, and the camera paused.
        case 8:
        case 22:
            subPage = 0;
            rebuildList = true;
            selectFirstRow = true;
            actorIndex = 0;
            hoverCount = 5;
            currentTitle = "";
            GameCanvas.touchRegions = touchRegionTable[2];
            currentPage = 7;
            inSubMenu = true;
            Camera.active = false;
            // Pages 8 and 22 return here, so currentPage stays 7, inSubMenu stays true and
            // resetInput is not called, unlike every other page.
            return;

        // returnPage records the page being left, so help, about and the chapter text return
        // there.
        case 9:
        case 10:
        case 14:
            rebuildList = true;
            returnPage = currentPage;
            pageTicks = 0;
            GameCanvas.touchRegions = touchRegionTable[2];
            break;

        case 11:
            // Page 11 saves the new highest map reached under the current slot's record.
            if(highestMap < currentMap)
            {
                // Only a higher value is stored, so the record keeps the highest value reached. It
                // is sent as one signed byte, so values above 127 wrap negative. currentSlot must
                // be 0..3 to index saveRecordNames.
                highestMap = currentMap;
                recordBuffer[0] = (byte)highestMap;
                GameCanvas.writeRecord(saveRecordNames[currentSlot], true, 1, recordBuffer, 0, 1);
            }
            break;

        // Dialog pages set needRepaint so drawDialog lays out their text once, and they use touch
        // row 0.
        case 12:
        case 13:
        case 15:
        case 18:
        case 19:
            needRepaint = true;
            GameCanvas.touchRegions = touchRegionTable[0];
            break;

        // Battle chooser and shop start on subPage 4 with a fresh list.
        case 16:
        case 17:
            subPage = 4;
            rebuildList = true;
            selectFirstRow = true;
            break;

        // The slot page starts at slot 0 and reads the labels again each time it opens.
        case 21:
            returnPage = currentPage;
            currentSlot = 0;
            loadSlotNames();
            break;

        default:
            break;
        }
        // Any other page change leaves the in-game menu and clears pending input, so the key that
        // caused the change does not act again on the new page.
        if(inSubMenu)
            inSubMenu = false;
        currentPage = page;
        GameCanvas.resetInput();
    }

    /**
     * Reads every clip from /res/snd into soundData and sizes players to match. A failure is only
     * printed, leaving the clips read so far.
     */
    private void loadSounds() {
        try {
            playingIndex = -1;
            DataInputStream stream;
            int count;
            // The clip count is an unsigned 16-bit value (0..65535), and the int after it is
            // skipped. Each clip's byte length comes from soundLengths, so soundLengths needs at least
            // count entries.
            players = new Player[count = (stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/snd")))
                    .readShort() & 0xffff];
            BattleScreen.soundData = new byte[count][];
            stream.readInt();
            for (int i = 0; i < count; i++) {
                // readFully throws if the file holds fewer bytes than soundLengths lists, which
                // ends loading in the catch.
                soundData[i] = new byte[soundLengths[i]];
                stream.readFully(soundData[i]);
            }
            stream.close();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    public static void playSound(int id, int loops) {
        // Every clip plays with loop count -1, which the Mobile Media API treats as endless
        // looping. The loops argument is not consulted.
        int loopCount = -1;
        if (soundOn) {
            try {
                // Asking for the clip that is already loaded only restarts it when it is not in
                // the STARTED state, so it is not rebuilt or restarted mid-play.
                if (id == playingIndex && players[id] != null) {
                    if (players[id].getState() != Player.STARTED) {
                        players[id].setLoopCount(loopCount);
                        players[id].start();
                    }
                    return;
                }
                // Switching clips stops and closes the current player before a new one is built.
                stopSound();
                if (playingIndex >= 0 && players[playingIndex] != null) {
                    players[playingIndex].close();
                    playingIndex = -1;
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        BattleScreen.soundData[id]);
                // Clips 0 to 4 are created as MIDI and any higher id as WAV, so /res/snd must keep
                // that order.
                players[id] = Manager.createPlayer(stream, id <= 4 ? "audio/midi"
                        : "audio/x-wav");
                players[id].realize();
                players[id].setLoopCount(loopCount);
                players[id].start();
                playingIndex = id;
                stream.close();
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }
        }
    }

    public static void playMusic()
    {
        // A negative entry in musicIds means the level has no music. currentMap must be non-negative
        // here.
        if(currentMap < musicIds.length && musicIds[currentMap] >= 0)
            playSound(musicIds[currentMap], -1);
    }

    public static void stopSound()
    {
        // Only stops the player. It stays realized, so playSound can restart the same clip without
        // rebuilding it.
        if(playingIndex < 0)
            return;
        try
        {
            players[playingIndex].stop();
            return;
        }
        catch(Exception ex)
        {
            return;
        }
    }

    /**
     * Draws a list page for pageid. It paints the scrolling background and header, lays out
     * drawRect, barRect and infoRect, draws page-specific stats, rebuilds pageList once after a
     * page change, paints it and handles taps, and finally draws the info strip for pages that
     * show one.
     */
    private static void drawPage(Graphics graphics, int pageid, int i, int j, boolean hasItem)
    {
        // scroll the background strip to the left and wrap around
        backgroundScroll -= 2;
        if(backgroundScroll < -GameCanvas.screenWidth)
            backgroundScroll = 0;
        graphics.setColor(0xb37521);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll, 0, 0);
        graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, backgroundScroll + GameCanvas.screenWidth, 0, 0);
        graphics.drawImage(backgroundImage, backgroundScroll, GameCanvas.screenHeight, 0x24);
        graphics.drawImage(backgroundImage, backgroundScroll + GameCanvas.screenWidth, GameCanvas.screenHeight, 0x24);
        drawRect[0] = 0;
        drawRect[1] = 0;
        drawRect[2] = GameCanvas.screenWidth;
        drawRect[3] = GameCanvas.screenHeight;
        drawRect[4] = 0;
        drawRect[5] = 0;
        // drawRect starts as the screen inset by one pixel on each side, with 55 pixels taken off
        // the top for the header.
        drawRect[3] -= 2;
        drawRect[2] -= 2;
        drawRect[0]++;
        drawRect[1]++;
        drawRect[3] -= 55;
        drawRect[1] += 55;
        // Header: a centred title for pages 8, 9, 11 and 12; the tab row for 0 to 3 and 10; the
        // buy/sell pair for 4 and 5; and a title at y 60 for 6 and 7.
        if(pageid >= 8 && pageid != 10)
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            fonts[1].drawString(pageTitles[pageid], graphics, GameCanvas.centerX, 46 + fonts[1].getHeight() + (0x25 - fonts[1].getHeight()) / 2, 3);
        } else
        if(pageid < 4 || pageid == 10)
        {
            // tab row: the selected tab is wide, the others can be tapped to switch page
            int tabX = 27;
            // Tab index 4 stands for page 10. Setting tabPage to 10 on the last pass also ends the
            // loop. The selected tab takes 72 px and the others 28 px, each with a ±13 px touch
            // box around tabX.
            for(int tabPage = 0; tabPage < 5; tabPage++)
            {
                // The selected tab takes 72 pixels and every other tab 28, so the title of the
                // selected tab fits beside its marker.
                boolean isSelected = tabPage == pageid || tabPage == 4 && pageid == 10;
                if(tabPage == 4)
                    tabPage = 10;
                if(isSelected)
                {
                    drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
                    fonts[1].drawString(pageTitles[tabPage], graphics, tabX + 34, 14, 20);
                    tabX += 72;
                } else
                if(!boxOpen && GameCanvas.inRect(tabX - 13, 10, tabX + 13, 30))
                {
                    // Tapping an unselected tab switches subPage and redraws the whole page for it
                    // at once. The recursive call's result replaces the rest of this frame.
                    subPage = tabPage;
                    rebuildList = true;
                    selectFirstRow = true;
                    drawPage(graphics, subPage, i, j, hasItem);
                    return;
                } else
                {
                    tabX += 28;
                }
            }

        } else
        if(pageid < 6)
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            for(int page = 4; page < 6; page++)
            {
                graphics.setColor(0x431500);
                if(page == pageid)
                    graphics.setColor(0xff0000);
                // The second label is placed one label width + 15 to the right of the first. The
                // current one is drawn in a different colour.
                graphics.drawString(pageTitles[page], 15 + (GameCanvas.font.stringWidth(pageTitles[4]) + 15) * (page - 4), 0x28 + (0x25 - GameCanvas.font.getHeight()) / 2, 20);
            }

        } else
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            fonts[1].drawString(pageTitles[pageid], graphics, GameCanvas.centerX, 60, 17);
        }
        // The body panel is 201 pixels tall for help and about, 110 for the shop and 156
        // otherwise, starting 38 below the background strip.
        if(pageid == 8 || pageid == 9)
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 201, 0xf0e69e, false);
        else
        if(pageid == 5 || pageid == 4)
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 110, 0xf0e69e, false);
        else
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 156, 0xf0e69e, false);
        menuPanel.drawFrame(graphics, 25, GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 8, false);
        menuPanel.drawFrame(graphics, 24, 0, GameCanvas.screenHeight - 8, false);
        drawRect[3] -= 43;
        drawRect[4] = 0;
        drawRect[5] = 0;
        System.arraycopy(drawRect, 0, barRect, 0, 6);
        barRect[0] += 4;
        barRect[2] -= 8;
        // Pages below 8 other than 2 and 3, and page 12, reserve a 53-pixel info strip at the
        // bottom of barRect and shrink the list area to make room for it.
        if((pageid < 8 && pageid != 2 && pageid != 3) || pageid == 12)
        {
            infoRect[0] = barRect[0];
            infoRect[2] = barRect[2];
            infoRect[3] = 53;
            infoRect[1] = (barRect[1] + barRect[3]) - infoRect[3] - 1;
            barRect[3] -= infoRect[3] + 2;
            drawRect[3] -= infoRect[3] + 2;
        }
        Player2 player = Player2.getPlayer(0, actorIndex);
        GameCanvas.resetClip(graphics);
        switch(pageid)
        {
        default:
            break;

        case 0:
        {
            int textX;
            // Screens 320 pixels or taller show a portrait box and the name. Smaller screens show
            // a single frame chosen by attribute 7.
            if(GameCanvas.screenHeight >= 320)
            {
                barRect[3] = 117;
                Sprite sprite = portraitSprite1;
                int frame = player.getAttr(5);
                String actorName = strings[player.getAttr(6)];
                portraitRect[0] = barRect[0] + 10;
                portraitRect[1] = barRect[1];
                graphics.setColor(0x544484);
                graphics.fillRect(portraitRect[0], portraitRect[1], portraitRect[2], portraitRect[3]);
                sprite.drawFrame(graphics, frame, portraitRect, 3, null);
                cursor.setPosition(portraitRect[0], portraitRect[1], false);
                cursor.paint(graphics, 0, 0);
                fonts[1].drawString(actorName, graphics, portraitRect[0] + (portraitRect[2] >> 1), portraitRect[1] + portraitRect[3] + 2, 17);
                textX = barRect[0] + (barRect[2] >> 1) - 10;
            } else
            {
                barRect[3] = 97;
                menuPanel.drawFrame(graphics, player.getAttr(7), barRect[0] + 8, barRect[1] + 30, false);
                textX = barRect[0] + (barRect[2] >> 1) - 30;
            }
            // The stats block is taken off the top of drawRect, so the list below starts under it.
            drawRect[3] -= barRect[3];
            drawRect[1] += barRect[3];
            int level = player.getAttr(0);
            fonts[0].drawString((new StringBuffer()).append("\u7B49\u7EA7:").append(level).toString(), graphics, textX, barRect[1] + 2, 20);
            // A level at or past the end of thresholdValues shows 0 as the experience target.
            fonts[0].drawString((new StringBuffer()).append("\u7ECF\u9A8C:").append(player.getAttr(1)).append("|").append(level >= ParseTables.thresholdValues.length ? 0 : ParseTables.thresholdValues[level]).toString(), graphics, textX, barRect[1] + 17, 20);
            fonts[0].drawString((new StringBuffer()).append("\u4F53\u529B:").append(player.getAttr(8)).append("|").append(player.getAttr(9)).toString(), graphics, textX, barRect[1] + 32, 20);
            fonts[0].drawString((new StringBuffer()).append("\u9B54\u529B:").append(player.getAttr(13)).append("|").append(player.getAttr(14)).toString(), graphics, textX, barRect[1] + 47, 20);
            fonts[0].drawString((new StringBuffer()).append("\u653B:").append(player.getAttr(18)).toString(), graphics, textX, barRect[1] + 62, 20);
            fonts[0].drawString((new StringBuffer()).append("\u9632:").append(player.getAttr(23)).toString(), graphics, textX, barRect[1] + 77, 20);
            break;
        }

        case 1:
        case 4:
        case 5:
        case 6:
        case 12:
            // The skill page shows the actor's attribute 13. The other pages show money,
            // right-aligned.
            if(pageid == 6)
            {
                fonts[1].drawString("\u771F\u6C14:", graphics, barRect[0] + 15, barRect[1] + 6, 20);
                fonts[1].drawString((new StringBuffer()).append(player.getAttr(13)).append("/").append(player.getAttr(14)).toString(), graphics, barRect[0] + 55, barRect[1] + 6, 20);
            } else
            {
                fonts[1].drawString((new StringBuffer()).append("\u91D1\u94B1: ").append(Player2.money).toString(), graphics, GameCanvas.screenWidth - 15, barRect[1] + 6, 24);
            }
            barRect[3] = 26;
            drawRect[3] -= barRect[3];
            drawRect[1] += barRect[3];
            // The shop pages fix the list area at y 83 with a height of 83.
            if(pageid == 4 || pageid == 5)
            {
                barRect[3] = 26;
                drawRect[3] = 83;
                drawRect[1] = 83;
            }
            break;

        case 2:
        case 8:
        case 9:
            graphics.setColor(0xfef473);
            break;

        // System rows are centred vertically in drawRect. Tapping a row selects it, and tapping
        // the selected row again sends 16388 to confirm it.
        case 3:
        {
            int fontHeight = fonts[0].getHeight();
            int freeSpace = drawRect[3] - (fontHeight + 6) * 5;
            int rowY = drawRect[1] + (freeSpace >> 1);
            for(int row = 0; row < 5; row++)
            {
                String label = strings[row + 10];
                if(row == 2)
                    label = (new StringBuffer()).append(label).append(strings[soundOn ? 7 : 8]).toString();
                fonts[0].drawString(label, graphics, GameCanvas.centerX, rowY, 17);
                if(!boxOpen && GameCanvas.inRect(GameCanvas.centerX - 60, rowY, GameCanvas.centerX + 60, rowY + 20))
                {
                    if(hoverIndex == row)
                        GameCanvas.sendKey(2, 16388);
                    hoverIndex = row;
                }
                rowY += fonts[1].getHeight() + 6;
            }

            break;
        }
        }
        System.out.println((new StringBuffer()).append("pageid: ").append(pageid).toString());
        // rebuildList is one-shot: the list is rebuilt only on the first frame after a page change,
        // not every frame.
        if(rebuildList)
        {
            rebuildList = false;
            // Help, about and page 7 get an extra inset. Pages 6 and 12 lose 15 more pixels of
            // height.
            if(pageid == 8 || pageid == 9 || pageid == 7)
            {
                drawRect[0] += 5;
                drawRect[1] += 20;
                drawRect[3] -= 45;
            }
            if(pageid == 6 || pageid == 12)
                drawRect[3] -= 15;
            setupMenu(drawRect, pageid);
        }
        graphics.setColor(0x431500);
        pageList.paint(graphics, false);
        // Key 63 is a tap here. On help and about any tap sends 16388. On list pages a tap on the
        // selected row confirms it and a tap on another row selects it and refreshes the info
        // text.
        if(!boxOpen && GameCanvas.isPressed(63))
        {
            if(pageid == 8 || pageid == 9)
            {
                GameCanvas.sendKey(2, 16388);
            } else if(pageid != 2 && pageid != 3)
            {
                int tappedRow = pageList.hitTest(GameCanvas.pointerX, GameCanvas.pointerY);
                if(tappedRow >= 0)
                    if(tappedRow == pageList.selectedIndex)
                    {
                        GameCanvas.sendKey(2, 16388);
                    } else
                    {
                        pageList.select(tappedRow, false);
                        updateInfoText(pageList);
                    }
            }
        }
        if((pageid < 8 && pageid != 2 && pageid != 3) || pageid == 12)
        {
            GameCanvas.resetClip(graphics);
            // The info panel is 43 pixels tall at y 233, except on the shop pages, where it is 90
            // pixels tall at y 191 to hold wrapped text.
            if(subPage != 4 && subPage != 5)
                drawPanel(graphics, 0, 233, GameCanvas.screenWidth, 43, 0xf0e69e, false);
            else
                drawPanel(graphics, 0, 191, GameCanvas.screenWidth, 90, 0xf0e69e, false);
            graphics.setColor(0x431500);
            int textHeight = GameCanvas.font.getHeight();
            int stripWidth = infoRect[2] - 4;
            // long info text scrolls after a short delay
            if(infoTextWidth > stripWidth && subPage != 4 && subPage != 5)
            {
                // A line wider than the strip starts scrolling left on its 30th frame and
                // re-enters from the right edge once it has passed completely. Text that fits
                // stays at offset 0.
                scrollTicks++;
                if(scrollTicks == 30)
                    scrollStarted = true;
                if(scrollStarted)
                    scrollOffset--;
                if(scrollOffset + infoTextWidth < 0)
                    scrollOffset = stripWidth;
            } else
            {
                scrollOffset = 0;
            }
            // Pages reached with subPage 4 or 5 show the text wrapped in a larger box instead of
            // one scrolling line.
            if(subPage == 4 || subPage == 5)
            {
                drawWrappedText(graphics, currentTitle, 15, 203, GameCanvas.screenWidth - 35, 85, 0, true);
                return;
            }
            // The single line is clipped to the strip and vertically centred in its 43 pixels.
            graphics.setClip(6, 233, GameCanvas.screenWidth - 12, 43);
            graphics.drawString(currentTitle, infoRect[0] + scrollOffset + 4, 233 + (43 - textHeight) / 2, 20);
        }
    }

    private static void setupMenu(int bounds[], int pageid)
    {
        // bounds is moved 9 right and 6 down and shrunk by 4 in each size, then pageList is
        // emptied and refilled for the page. The caller's array is modified in place.
        bounds[0] += 9;
        bounds[2] -= 4;
        bounds[1] += 6;
        bounds[3] -= 4;
        pageList.rowHeight = 27;
        pageList.x = bounds[0];
        pageList.y = bounds[1];
        pageList.width = bounds[2];
        pageList.height = bounds[3];
        pageList.clear();
        pageList.centerText = false;
        Player2 player = Player2.getPlayer(0, actorIndex);
        switch(pageid)
        {
        default:
            break;

        // The status page lists the actor's two equipment records from equipRecordBase.
        case 0:
            pageList.addOption(player.equipRecordBase(2), 0);
            pageList.addOption(player.equipRecordBase(3), 0);
            break;

        case 1:
        case 5:
            pageList.circular = false;
            // recordTable holds 12 shorts per entry, so an option id is the entry's base offset.
            // Pages 1 and 5 list owned items except type 5 and skip entry 0. Page 7 lists only
            // type 3.
            for(int itemId = 1; itemId < Player2.itemCounts.length; itemId++)
                if(Player2.itemCounts[itemId] > 0 && ParseTables.recordTable[itemId * 12 + 6] != 5)
                    pageList.addOption(itemId * 12, Player2.itemCounts[itemId]);

            break;

        case 4:
            pageList.circular = false;
            // The shop lists the selected group's items as record offsets, with -1 where an item
            // count would go.
            for(int i = 0; i < ParseTables.shopGroups[Player2.selectedGroup].length; i++)
                pageList.addOption(ParseTables.shopGroups[Player2.selectedGroup][i] * 12, -1);

            break;

        case 6:
            pageList.circular = false;
            // Skills are listed with -2 as their count.
            for(int i = 0; i < player.slots[29]; i++)
                pageList.addOption(player.slots[i + 30] * 12, -2);

            break;

        case 7:
            pageList.circular = false;
            for(int itemId = 0; itemId < Player2.itemCounts.length; itemId++)
                if(Player2.itemCounts[itemId] > 0 && ParseTables.recordTable[itemId * 12 + 6] == 3)
                    pageList.addOption(itemId * 12, Player2.itemCounts[itemId]);

            break;

        case 8:
        case 9:
            pageList.centerText = true;
            pageList.lineSpacing = 17;
            pageList.splitChar = '+';
            // The help text is split into rows at each '+'. Page 9 uses strings[30] and page 8
            // uses strings[29].
            pageList.setText(strings[pageid != 8 ? 30 : 29]);
            break;

        case 10:
            pageList.centerText = true;
            pageList.lineSpacing = 17;
            break;

        case 11:
            pageList.centerText = true;
            pageList.splitChar = '+';
            break;

        case 12:
            pageList.circular = false;
            for(int i = 0; i < Player2.buyableSkillIds.length; i++)
                pageList.addOption(Player2.buyableSkillIds[i] * 12, -1);

            break;
        }
        // The list must be refreshed after its options change and before a row can be selected.
        pageList.refresh();
        // Text pages and page 2 start with no selection, scrolled to the top. List pages select
        // row 0 or keep the previous row, depending on selectFirstRow, and then refresh the info
        // text.
        if(pageid >= 8 && pageid <= 11 || pageid == 2)
        {
            pageList.selectedIndex = -1;
            pageList.scrollTo(0);
            return;
        }
        pageList.select(selectFirstRow ? 0 : pageList.selectedIndex, false);
        updateInfoText(pageList);
    }

    private static void drawCentered(String s, Graphics graphics)
    {
        // Centres the text in barRect (anchor 3), so the caller must have laid out barRect first.
        fonts[1].drawString(s, graphics, barRect[0] + (barRect[2] >> 1), barRect[1] + (barRect[3] >> 1), 3);
    }

    private static void handleInput(Menu menu)
    {
        // Keys 0x8000 and 0x8001 move the selection by one. The info scroll restarts and its text
        // is rebuilt for the new row.
        if(GameCanvas.isPressed(0x8000))
        {
            resetScroll();
            menu.move(-1);
            updateInfoText(menu);
            menu.state = 0;
        } else
        if(GameCanvas.isPressed(0x8001))
        {
            resetScroll();
            menu.move(1);
            updateInfoText(menu);
            menu.state = 0;
        }
        if(subPage != 4 && subPage != 5 && !GameCanvas.isPressed(0x8002))
            GameCanvas.isPressed(0x8003);
    }

    private static void updateInfoText(Menu menu)
    {
        // A row of -1 means nothing is selected, and the info text becomes empty.
        int selectedRow = menu.selectedIndex;
        String text;
        if(selectedRow == -1)
        {
            text = "";
        } else
        {
            // recordBase is the base offset of the entry in recordTable. Offset 5 holds its name
            // index and offset 6 its type.
            int recordBase = menu.itemAt(selectedRow, 0);
            short nameIndex = ParseTables.recordTable[recordBase + 5];
            short itemType = ParseTables.recordTable[recordBase + 6];
            String details = "";
            System.out.println(itemType);
            // Types -1 and -2 (skills) show their cost at offset 7. Types 0 to 3 show their stats
            // and price. Other types show only the name.
            switch(itemType)
            {
            default:
                break;

            case -2:
            case -1:
                details = (new StringBuffer()).append(" \u6D88\u8017\u771F\u6C14:").append(ParseTables.recordTable[recordBase + 7]).toString();
                break;

            case 0:
                details = (new StringBuffer()).append(" \u66B4\u51FB\u7387:+").append(ParseTables.recordTable[recordBase + 10]).append(" \u66B4\u51FB:+").append(ParseTables.recordTable[recordBase + 11]).append(" \u653B\u51FB:+").append(ParseTables.recordTable[recordBase + 2]).append(" \u4EF7\u683C:").append(ParseTables.recordTable[recordBase + 7]).toString();
                break;

            case 1:
                details = (new StringBuffer()).append(" \u9632\u5FA1:+").append(ParseTables.recordTable[recordBase + 3]).append(" \u4EF7\u683C:").append(ParseTables.recordTable[recordBase + 7]).toString();
                break;

            case 2:
                details = (new StringBuffer()).append(" \u9632\u5FA1\u529B:+").append(ParseTables.recordTable[recordBase + 3]).append(",\u653B\u51FB\u529B:+").append(ParseTables.recordTable[recordBase + 2]).append(" \u4EF7\u683C:").append(ParseTables.recordTable[recordBase + 7]).toString();
                break;

            case 3:
                if(ParseTables.recordTable[recordBase] > 0)
                    details = (new StringBuffer()).append(details).append(" \u8840:+").append(ParseTables.recordTable[recordBase]).toString();
                if(ParseTables.recordTable[recordBase + 1] > 0)
                    details = (new StringBuffer()).append(details).append("  \u771F\u6C14:+").append(ParseTables.recordTable[recordBase + 1]).toString();
                details = (new StringBuffer()).append(details).append(" \u4EF7\u683C:").append(ParseTables.recordTable[recordBase + 7]).toString();
                break;
            }
            // A name index of -1 gives empty text even when details exist.
            if(nameIndex == -1)
                text = "";
            else
                text = (new StringBuffer()).append(strings[nameIndex]).append(details).toString();
        }
        currentTitle = text;
        // The width is summed per character so drawPage can decide whether the strip scrolls.
        infoTextWidth = 0;
        for(int charIndex = 0; charIndex < text.length(); charIndex++)
            infoTextWidth += GameCanvas.font.charWidth(currentTitle.charAt(charIndex));
    }

    private static void loadOptions(int optionSet, int offset, int titleIndex) {
        // itemOffset records the subject of the box for executeAction: an item's record offset, or
        // the actor index for set 5.
        itemOffset = offset;
        int i = 0;
        // Option rows hold pairs of (label index, action flag)
        while(i < BattleScreen.optionTable[optionSet].length) {
            BattleScreen.menuLabels[i >> 1] = BattleScreen.strings[BattleScreen.optionTable[optionSet][i]];
            BattleScreen.boxRowActions[i >> 1] = ((byte)BattleScreen.optionTable[optionSet][i + 1]);
            i += 2;
        }
        // The row count is half the pair values, so set 5 gives seven rows. Sets 1 and 2 are
        // left-aligned, the set number becomes the box type, and a negative titleIndex means no
        // title.
        BattleScreen.openMenu(i >> 1, (titleIndex >= 0 ? BattleScreen.strings[titleIndex] : null), 0, (optionSet == 1 ? true : optionSet == 2), optionSet);
    }

    /**
     * Sizes and centres the box. Height is (rows + 1 if titled) × line height + 12, so two rows
     * with a title and a 16-pixel line height give 60. A negative selectedRow means no row is
     * selected.
     */
    private static void openMenu(int lineCount, String title, int selectedRow, boolean leftAligned, int boxType) {
        // Input is cleared as the box opens, and camera input stays off until endPhase.
        GameCanvas.resetInput();
        BattleScreen.menuType = boxType;
        BattleScreen.boxTitle = title;
        BattleScreen.boxRowCount = lineCount;
        BattleScreen.boxLeftAligned = leftAligned;
        // With the 16-pixel font, a single untitled row gives a box 28 pixels tall.
        if(BattleScreen.boxRowCount == 1) {
            // A single-line box is measured with the font image height instead of
            // pageList.lineHeight.
            BattleScreen.boxRect[3] = (BattleScreen.boxRowCount + (title != null ? 1 : 0)) * GameCanvas.font.getHeight() + 12;
        }
        else {
            BattleScreen.boxRect[3] = (BattleScreen.boxRowCount + (title != null ? 1 : 0)) * BattleScreen.pageList.lineHeight + 12;
        }
        // A box with a selection is 30 pixels narrower than the screen, while a message box spans
        // the full width.
        BattleScreen.boxRect[2] = selectedRow >= 0 ? GameCanvas.screenWidth - 30 : GameCanvas.screenWidth;
        // Type-0 boxes, which carry the item panel, are fixed at 195 pixels wide.
        if(boxType == 0) {
            BattleScreen.boxRect[2] = 195;
        }
        // The box is centred on the screen in both directions.
        BattleScreen.boxRect[0] = GameCanvas.centerX - (BattleScreen.boxRect[2] >> 1);
        BattleScreen.boxRect[1] = GameCanvas.centerY - (BattleScreen.boxRect[3] >> 1);
        BattleScreen.boxRect[4] = 0;
        BattleScreen.boxRect[5] = 0;
        BattleScreen.boxOpen = true;
        BattleScreen.boxSelectedRow = selectedRow;
        BattleScreen.actionType = -1;
        BattleScreen.boxMemberIndex = 0;
        Camera.inputEnabled = false;
    }

    /**
     * Opens one settlement box with no selection (type -2). Kind 0 covers experience and level-up
     * for member playerIndex, 1 covers money, 2 covers an item drop whose id and count are
     * rewards[playerIndex] and rewards[playerIndex + 1], and 3 checks the next level's skill after
     * a multi-level jump.
     */
    private static void applyResult(int playerIndex, int kind) {
        int lineCount;
        switch(kind) {
            case 0: {
                Player2 player = Player2.units[0][playerIndex];
                BattleScreen.boxTitle = BattleScreen.strings[player.getAttr(6)];
                // Experience is rewards[0] divided by rewardCounts[0]. For example, 90 and 3 give
                // 30.
                int exp = Player2.rewards[0] / Player2.rewardCounts[0];
                lineCount = 1;
                // No experience is given when noReward is set or when stats[1] equals
                // thresholdValues[50]. The box then shows the level-cap message.
                if((!Player2.noReward) && (player.stats[1] != ParseTables.thresholdValues[50])) {
                    // The "*2" form appears only when expMultiplier is exactly 2. The experience
                    // granted always uses the multiplier.
                    BattleScreen.menuLabels[0] = new StringBuffer().append("获得经验").append((BattleScreen.expMultiplier == 2 ? new StringBuffer().append(exp).append("*").append(BattleScreen.expMultiplier).toString() : new StringBuffer().append(exp).append("").toString())).append("点").toString();
                    BattleScreen.lastLevel = player.stats[0];
                    int newLevel = player.tryLevelUp(exp * BattleScreen.expMultiplier);
                    if(newLevel > 0) {
                        ++lineCount;
                        BattleScreen.menuLabels[1] = new StringBuffer().append("升级到").append(newLevel).append("级").toString();
                        // On a jump of more than one level, no skill is learned here. gainedLevel
                        // keeps the new level and selectedIndex becomes 4; kind 3 then raises
                        // lastLevel one step per call. For example, going from 5 to 8 leaves
                        // levels 6, 7 and 8 to be checked one at a time.
                        if(newLevel > BattleScreen.lastLevel + 1) {
                            BattleScreen.gainedLevel = newLevel;
                            BattleScreen.selectedIndex = 4;
                        }
                        else {
                            // A one-level gain learns the skill for that level at once and adds a
                            // third line naming it.
                            int skill = player.findSkill(newLevel);
                            if(skill >= 0) {
                                player.learnSkill(skill);
                                ++lineCount;
                                BattleScreen.menuLabels[2] = new StringBuffer().append("学会技能:").append(BattleScreen.getSkillName(skill * 12)).toString();
                            }
                        }
                    }
                }
                else {
                    BattleScreen.menuLabels[0] = "对不起,您已到达等级上限!";
                }
                break;
            }
            case 1: {
                BattleScreen.boxTitle = null;
                lineCount = 1;
                // The "*3" form appears only when goldMultiplier is 3, while the money added
                // always uses the multiplier.
                BattleScreen.menuLabels[0] = new StringBuffer().append("获得金钱").append((BattleScreen.goldMultiplier == 3 ? new StringBuffer().append(Player2.rewards[1]).append("*").append(BattleScreen.goldMultiplier).toString() : new StringBuffer().append(Player2.rewards[1]).append("").toString())).append("两").toString();
                Player2.money += Player2.rewards[1] * BattleScreen.goldMultiplier;
                break;
            }
            case 2: {
                BattleScreen.boxTitle = null;
                lineCount = 1;
                // The name is read through getSkillName, which works for any record offset, here
                // the item's id * 12.
                BattleScreen.menuLabels[0] = new StringBuffer().append("获得:").append(BattleScreen.getSkillName(Player2.rewards[playerIndex] * 12)).append("x").append(Player2.rewards[playerIndex + 1]).toString();
                Player2.addItem(Player2.rewards[playerIndex], Player2.rewards[playerIndex + 1]);
                break;
            }
            case 3: {
                BattleScreen.boxTitle = null;
                Player2 player = Player2.units[0][playerIndex];
                lineCount = 1;
                // lastLevel advances by one on each call, so levels are checked in order until
                // settlement step 4 sees it equal gainedLevel.
                ++BattleScreen.lastLevel;
                int skill = player.findSkill(BattleScreen.lastLevel);
                if(skill >= 0) {
                    player.learnSkill(skill);
                    BattleScreen.menuLabels[0] = new StringBuffer().append("学会技能:").append(BattleScreen.getSkillName(skill * 12)).toString();
                    break;
                }
                // With no skill at that level the box still opens, and cooldown = 30 makes it
                // advance after 21 frames instead of 51.
                BattleScreen.cooldown = 30;
                break;
            }
            default: {
                lineCount = 0;
                break;
            }
        }

        BattleScreen.openMenu(lineCount, BattleScreen.boxTitle, -1, false, -2);
    }

    public static void showTaskUpdate(int taskIndex) {
        BattleScreen.boxTitle = "任务更新";
        // The box shows the task's title string, 449 + 2 * taskIndex, under a fixed heading, with
        // no selection.
        BattleScreen.menuLabels[0] = BattleScreen.strings[449 + (taskIndex << 1)];
        BattleScreen.openMenu(1, BattleScreen.boxTitle, -1, false, -1);
    }

    public static void showMessage(String message) {
        // A one-row box with no title or selection. Any confirm, or a tap inside the box, closes
        // it.
        BattleScreen.menuLabels[0] = message;
        BattleScreen.openMenu(1, null, -1, false, -1);
    }

    public static void showDialog(String title, String firstLine, String secondLine, int type) {
        BattleScreen.menuLabels[0] = firstLine;
        BattleScreen.menuLabels[1] = secondLine;
        // A selectedRow of 0 starts with the first line selected and makes the box 30 narrower.
        BattleScreen.openMenu(2, title, 0, false, type);
    }

    /**
     * Draws and handles the open box. Type 5 is the battle ring and returns early. Every other
     * type draws a panel with rows, optional member selectors and, for type 0, an item
     * description.
     */
    private static void paintMenu(Graphics g) {
        GameCanvas.resetClip(g);
        if(BattleScreen.menuType == 5) {
            // For the ring, itemOffset holds the acting party index (option set 5), and the ring
            // is centred 40 pixels left of and 80 pixels above that unit on screen.
            Player2 player = Player2.getPlayer(0, BattleScreen.itemOffset);
            int markerIndex = 0;
            int baseX = player.x - Camera.cameraX - 40;
            int baseY = player.y - Camera.cameraY - 80;
            // Each marker entry is five values wide
            for(int i = 0; i < 6; ++i) {
                // A marker entry holds a normal frame, a highlighted frame, an x and y offset and
                // an option id; the highlighted frame is used when boxSelectedRow equals that id.
                // Offsets are scaled by ringRadius/1024, so a ringRadius of 512 turns an x offset of
                // 80 into 40.
                BattleScreen.ringSprite.drawFrame(g, BattleScreen.markerOffsets[BattleScreen.boxSelectedRow == BattleScreen.markerOffsets[markerIndex + 4] ? markerIndex + 1 : markerIndex], baseX + BattleScreen.markerOffsets[markerIndex + 2] * BattleScreen.ringRadius / 1024, baseY + BattleScreen.markerOffsets[markerIndex + 3] * BattleScreen.ringRadius / 1024, false);
                markerIndex += 5;
            }

            if(!BattleScreen.escaped) {
                // Normal ring input: 0x8003 and 0x8002 step the selected row through 0 to 5 with
                // wrap-around.
                if(GameCanvas.isPressed(0x8003)) {
                    if(++BattleScreen.boxSelectedRow > 5) {
                        BattleScreen.boxSelectedRow = 0;
                        return;
                    }

                    return;
                }

                if(GameCanvas.isPressed(0x8002)) {
                    if(--BattleScreen.boxSelectedRow < 0) {
                        BattleScreen.boxSelectedRow = 5;
                        return;
                    }

                    return;
                }

                if((GameCanvas.isPressed(0x8004)) || (GameCanvas.isPressed(16389))) {
                    if(BattleScreen.boxSelectedRow >= 0) {
                        // With set 5 the actions by row are 6, 7, 8, 9, 10, 0 and 12. Ring row 3
                        // is remapped to row 6 (action 12) and ring row 5 to row 3 (action 9). The
                        // checks run in order, so a row-5 choice is not remapped a second time.
                        if(BattleScreen.boxSelectedRow == 3) {
                            BattleScreen.boxSelectedRow = 6;
                        }

                        if(BattleScreen.boxSelectedRow == 5) {
                            BattleScreen.boxSelectedRow = 3;
                        }

                        BattleScreen.executeAction(BattleScreen.boxRowActions[BattleScreen.boxSelectedRow]);
                    }

                    // Confirm closes the ring even when no row is selected.
                    BattleScreen.endPhase();
                }

                return;
            }

            if(BattleScreen.guidePhase == 0) {
                // In phase 0 only the 0x8001 key is read.
                if(GameCanvas.isPressed(0x8001)) {
                    BattleScreen.guideLineIndex += 2;
                    // Each press shows the next two of dialogLines; with none, the entry ends at once.
                    if(BattleScreen.dialogLines == null || BattleScreen.guideLineIndex >= BattleScreen.dialogLines.length) {
                        BattleScreen.guideLineIndex = 0;
                        BattleScreen.guideSteps[BattleScreen.guideStep][1] = 1;
                        // Entry 0 only moves guideStep to 1 and stays in phase 0. Later entries
                        // switch to phase -1 and wait for confirm.
                        if(BattleScreen.guideStep > 0) {
                            BattleScreen.guidePhase = -1;
                        }

                        if(BattleScreen.guideStep == 0) {
                            BattleScreen.guideStep = 1;
                        }

                        BattleScreen.dialogLines = null;
                        return;
                    }

                    return;
                }
            }
            else if(BattleScreen.guidePhase == 1) {
                // Phase 1 preselects the current guide step's ring row, then moves to phase 0 to
                // wait for the lines.
                BattleScreen.boxSelectedRow = BattleScreen.guideSteps[BattleScreen.guideStep][2];
                BattleScreen.guidePhase = 0;
                return;
            }
            else if(BattleScreen.guidePhase == -1) {
                // In phase -1, only 0x8004 confirms the preselected row, and only after the first
                // guide step.
                if((GameCanvas.isPressed(0x8004)) && (BattleScreen.guideStep > 0)) {
                    if(BattleScreen.boxSelectedRow >= 0) {
                        BattleScreen.executeAction(BattleScreen.boxRowActions[BattleScreen.boxSelectedRow]);
                    }

                    BattleScreen.endPhase();
                    return;
                }

                return;
            }

            return;
        }

        // A plain box is drawn with the banded panel style.
        BattleScreen.drawPanel(g, BattleScreen.boxRect[0], BattleScreen.boxRect[1], BattleScreen.boxRect[2], BattleScreen.boxRect[3], 15787678, false);
        // barRect is a copy of the box used for row layout, while the whole boxRect box is used
        // for the no-selection tap test.
        System.arraycopy(BattleScreen.boxRect, 0, BattleScreen.barRect, 0, 4);
        int centerX = BattleScreen.barRect[0] + (BattleScreen.barRect[2] >> 1);
        int lineY = BattleScreen.barRect[1] + 6;
        // A title takes one line at the top and pushes the rows down by pageList.lineHeight.
        if(BattleScreen.boxTitle != null) {
            g.setColor(45567);
            g.drawString(BattleScreen.boxTitle, centerX, lineY, 17);
            lineY += BattleScreen.pageList.lineHeight;
        }

        boolean arrowsShown = false;
        g.setColor(4396288);
        for(int row = 0; row < BattleScreen.boxRowCount; ++row) {
            if(BattleScreen.boxSelectedRow == row) {
                g.setColor(15120444);
                // The highlight uses the font image height, while rows advance by
                // pageList.lineHeight.
                g.fillRect(BattleScreen.barRect[0] + 16, lineY, BattleScreen.barRect[2] - 32, GameCanvas.font.getHeight());
            }

            // Labels are left-aligned at x+15 (anchor 20 is TOP|LEFT). Rows with flag 1 or 3 also
            // show the name of the party member at boxMemberIndex between arrows.
            if(BattleScreen.boxLeftAligned) {
                if(BattleScreen.boxSelectedRow >= 0) {
                    BattleScreen.fonts[1].drawString(BattleScreen.menuLabels[row], g, BattleScreen.barRect[0] + 15, lineY, 20);
                }
                else {
                    g.drawString(BattleScreen.menuLabels[row], BattleScreen.barRect[0] + 15, lineY, 20);
                }

                // Selector rows draw "<" and ">" around the chosen member's name. Tapping near
                // either arrow sends the matching side key.
                byte flag = BattleScreen.boxRowActions[row];
                if((flag == 1) || (flag == 3)) {
                    g.drawString("<", BattleScreen.barRect[0] + 56, lineY, 24);
                    g.drawString(">", BattleScreen.barRect[0] + 144, lineY, 20);
                    g.drawString(BattleScreen.strings[Player2.getPlayer(0, BattleScreen.boxMemberIndex).getAttr(6)], BattleScreen.barRect[0] + 100, lineY, 17);
                    if(BattleScreen.boxSelectedRow == row) {
                        arrowsShown = true;
                        if(GameCanvas.inRect(BattleScreen.barRect[0] + 70, lineY, BattleScreen.barRect[0] + 90, lineY + 20)) {
                            GameCanvas.sendKey(2, 16386);
                        }
                        else if(GameCanvas.inRect(BattleScreen.barRect[0] + 130, lineY, BattleScreen.barRect[0] + 150, lineY + 20)) {
                            GameCanvas.sendKey(2, 16387);
                        }
                    }
                }
            }
            else {
                // Centred rows (anchor 17, TOP|HCENTER) use a different colour when the box has a
                // selection.
                if(BattleScreen.boxSelectedRow >= 0) {
                    g.setColor(6554770);
                }

                g.drawString(BattleScreen.menuLabels[row], centerX, lineY, 17);
            }

            // A box without selection closes on a tap anywhere in boxRect by sending 16388. With a
            // selection, tapping a row selects it and tapping it again confirms it.
            if(BattleScreen.boxSelectedRow < 0) {
                if(GameCanvas.inRect(BattleScreen.boxRect)) {
                    GameCanvas.sendKey(2, 16388);
                }
            }
            else if(GameCanvas.inRect(BattleScreen.barRect[0], lineY, BattleScreen.barRect[0] + BattleScreen.barRect[2], lineY + 20)) {
                if(BattleScreen.boxSelectedRow == row) {
                    GameCanvas.sendKey(2, 16388);
                }

                BattleScreen.boxSelectedRow = row;
            }

            lineY += BattleScreen.pageList.lineHeight;
        }

        // Type 0 adds a bordered description panel at the bottom. boxRowItems has two slots, so
        // boxSelectedRow must be 0 or 1 here.
        if(BattleScreen.menuType == 0) {
            // The description panel is clipped to the bottom 84 pixels and framed with tiled
            // border frames, in the same layout as the script panel.
            int[] frame = new int[6];
            g.setColor(16774307);
            g.setClip(0, GameCanvas.screenHeight - 84, GameCanvas.screenWidth, 84);
            g.fillRect(0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80);
            BattleScreen.menuPanel.getFrameRect(frame, 30);
            for(int i = 0; i < GameCanvas.screenWidth / frame[2] + 1; ++i) {
                BattleScreen.menuPanel.drawFrame(g, 30, frame[2] * i, GameCanvas.screenHeight - 80 + frame[3], false);
                BattleScreen.menuPanel.drawFrame(g, 29, frame[2] * i, GameCanvas.screenHeight - 80 + 80, false);
            }

            for(int i = 0; i < (GameCanvas.screenWidth - 2) / 16 + 1; ++i) {
                BattleScreen.menuPanel.drawFrame(g, 35, i << 4, GameCanvas.screenHeight - 80, false);
                BattleScreen.menuPanel.drawFrame(g, 36, i << 4, GameCanvas.screenHeight - 80 + 80, false);
            }

            for(int i = 0; i < 6; ++i) {
                BattleScreen.menuPanel.drawFrame(g, 37, 0, GameCanvas.screenHeight - 80 + (i << 4), false);
                BattleScreen.menuPanel.drawFrame(g, 38, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 80 + (i << 4), false);
            }

            BattleScreen.menuPanel.getFrameRect(frame, 27);
            BattleScreen.menuPanel.drawFrame(g, 27, 0, GameCanvas.screenHeight - 80 + frame[3] - 5, false);
            BattleScreen.menuPanel.drawFrame(g, 28, GameCanvas.screenWidth - frame[2], GameCanvas.screenHeight - 80 + 80, false);
            BattleScreen.menuPanel.drawFrame(g, 33, 0, GameCanvas.screenHeight - 80 + 80, false);
            BattleScreen.menuPanel.drawFrame(g, 32, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 80, false);
            String text = null;
            // Item records are twelve values wide
            int itemBase = BattleScreen.boxRowItems[BattleScreen.boxSelectedRow] * 12;
            // The description depends on the item's slot type at offset 6. The letters r and g in
            // the text switch drawWrappedText between highlight and normal colour, so names and
            // values stand out.
            int itemType = ParseTables.recordTable[itemBase + 6];
            switch(itemType) {
                case 0: {
                    text = new StringBuffer().append("r").append(BattleScreen.strings[ParseTables.recordTable[itemBase + 4]]).append("g:攻击:r+").append(ParseTables.recordTable[itemBase + 2]).append("g,暴击率:r").append(ParseTables.recordTable[itemBase + 10]).append("%g,暴击:r+").append(ParseTables.recordTable[itemBase + 11]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g金").toString();
                    break;
                }
                case 1: {
                    text = new StringBuffer().append("r").append(BattleScreen.strings[ParseTables.recordTable[itemBase + 4]]).append("g:防御:r+").append(ParseTables.recordTable[itemBase + 3]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g").toString();
                    break;
                }
                case 2: {
                    text = new StringBuffer().append("r").append(BattleScreen.strings[ParseTables.recordTable[itemBase + 4]]).append("g:防御:+r").append(ParseTables.recordTable[itemBase + 3]).append("g:攻击:r+").append(ParseTables.recordTable[itemBase + 2]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g金").toString();
                    break;
                }
                case 3: {
                    text = BattleScreen.strings[ParseTables.recordTable[itemBase + 4]];
                    if(ParseTables.recordTable[itemBase] > 0) {
                        text = new StringBuffer().append(text).append(",血:+").append(ParseTables.recordTable[itemBase]).toString();
                    }

                    if(ParseTables.recordTable[itemBase + 1] > 0) {
                        text = new StringBuffer().append(text).append(",魔:+").append(ParseTables.recordTable[itemBase + 1]).toString();
                    }

                    text = new StringBuffer().append(text).append(",价格:").append(ParseTables.recordTable[itemBase + 7]).toString();
                    break;
                }
                default: {
                    break;
                }
            }

            // Any other slot type leaves text null.
            BattleScreen.drawWrappedText(g, text, 20, GameCanvas.screenHeight - 73, GameCanvas.screenWidth - 30, 63, 0, true);
        }

        if(BattleScreen.boxSelectedRow >= 0) {
            // Up and down move the selection within 0..boxRowCount.
            BattleScreen.boxSelectedRow = BattleScreen.navigate(BattleScreen.boxSelectedRow, 0, BattleScreen.boxRowCount, 1);
        }

        // The side keys cycle boxMemberIndex through the party, but only while a selector row is
        // highlighted.
        if(arrowsShown) {
            // The side keys move boxMemberIndex through the living party members, wrapping round.
            if(GameCanvas.isPressed(0x8003)) {
                BattleScreen.boxMemberIndex = Player2.nextAliveIndex(0, BattleScreen.boxMemberIndex, 1, true);
            }
            else if(GameCanvas.isPressed(0x8002)) {
                BattleScreen.boxMemberIndex = Player2.nextAliveIndex(0, BattleScreen.boxMemberIndex, -1, true);
            }
        }

        if((GameCanvas.isPressed(0x8004)) || (GameCanvas.isPressed(16389))) {
            // Confirm records the answer for event ops 1016 and 1029 (row 0 yes, row 1 no), runs
            // the row's action, and closes the box.
            if(BattleScreen.boxSelectedRow == 0) {
                Player2.confirmFlag = true;
            }

            if(BattleScreen.boxSelectedRow == 1) {
                Player2.confirmFlag = false;
            }

            if(BattleScreen.boxSelectedRow >= 0) {
                BattleScreen.executeAction(BattleScreen.boxRowActions[BattleScreen.boxSelectedRow]);
            }

            BattleScreen.endPhase();
        }
    }

    /**
     * Returns value moved one step and clamped by MathUtil.clamp to min..max. Axis bit 1 reads
     * 0x8000/0x8001 and restarts the info scroll, and bit 2 reads 0x8002/0x8003. When both pairs
     * fire, the second pair's step is used.
     */
    private static int navigate(int value, int min, int max, int axes) {
        int result;
        int step = 0;
        if((axes & 1) != 0) {
            if(GameCanvas.isPressed(0x8000)) {
                BattleScreen.resetScroll();
                step = -1;
            }
            else if(GameCanvas.isPressed(0x8001)) {
                BattleScreen.resetScroll();
                step = 1;
            }
        }

        if((axes & 2) != 0) {
            if(GameCanvas.isPressed(0x8002)) {
                step = -1;
            }
            else if(GameCanvas.isPressed(0x8003)) {
                step = 1;
            }
        }

        // With no key pressed, value comes back unchanged. paintBattle relies on this, using a
        // start of 0 to get a direction of -1, 0 or 1.
        if(step != 0) {
            result = MathUtil.clamp(value + step, min, max);
        }
        else {
            result = value;
        }

        return result;
    }

    /**
     * itemOffset is a twelve-wide record offset. Action 1 equips to the member at boxMemberIndex,
     * 2 unequips from the actor, 3 uses an item, 4 buys and 5 sells.
     */
    private static void executeAction(int action) {
        // actionType is stored first, so the battle's skill-select state sees the chosen action
        // once the box closes.
        Player2 actor = Player2.getPlayer(0, BattleScreen.actorIndex);
        BattleScreen.actionType = action;
        switch(action) {
            case 1: {
                Player2 target = Player2.getPlayer(0, BattleScreen.boxMemberIndex);
                short slotType = ParseTables.recordTable[BattleScreen.itemOffset + 6];
                // The member's current item in the matching slot, if any, goes back to the bag
                // before the new one (id itemOffset / 12) is set and taken from the bag.
                int equipped = target.getAttr(slotType + 2 - 1);
                if(equipped != 0) {
                    Player2.addItem(equipped, 1);
                }

                target.setAttr(slotType + 2 - 1, BattleScreen.itemOffset / 12);
                Player2.addItem(BattleScreen.itemOffset / 12, -1);
                target.recalcStats(true, true);
                break;
            }
            // Unequipping clears the actor's slot and returns the item to the bag.
            case 2: {
                actor.setAttr(ParseTables.recordTable[BattleScreen.itemOffset + 6] + 2 - 1, 0);
                Player2.addItem(BattleScreen.itemOffset / 12, 1);
                actor.recalcStats(true, true);
                break;
            }
            // Using an item adds its positive values at offsets 0 and 1 to attributes 8 and 13,
            // teaches the skill at offset 9 if it is positive, and spends one.
            case 3: {
                Player2 target = Player2.getPlayer(0, BattleScreen.boxMemberIndex);
                short hp = ParseTables.recordTable[BattleScreen.itemOffset];
                if(hp > 0) {
                    target.addAttr(8, hp);
                }

                short mp = ParseTables.recordTable[BattleScreen.itemOffset + 1];
                if(mp > 0) {
                    target.addAttr(13, mp);
                }

                short skill = ParseTables.recordTable[BattleScreen.itemOffset + 9];
                if(skill > 0) {
                    target.learnSkill(skill);
                }

                Player2.addItem(BattleScreen.itemOffset / 12, -1);
                break;
            }
            case 4: {
                short price = ParseTables.recordTable[BattleScreen.itemOffset + 7];
                // Buying needs the price to be no more than the money held. Otherwise nothing
                // happens.
                if(price <= Player2.money) {
                    Player2.money -= price;
                    Player2.addItem(BattleScreen.itemOffset / 12, 1);
                }

                break;
            }
            case 5: {
                short price = ParseTables.recordTable[BattleScreen.itemOffset + 7];
                // Selling returns half the price, rounded down: a price of 25 gives 12.
                Player2.money += price / 2;
                Player2.addItem(BattleScreen.itemOffset / 12, -1);
                break;
            }
            case 12: {
                System.out.println("handlebuy");
                break;
            }
            default: {
                break;
            }
        }

        // Every action except 0 rebuilds the list on the next draw, keeping the current row.
        if(action != 0) {
            BattleScreen.rebuildList = true;
            BattleScreen.selectFirstRow = false;
        }
    }

    public static void openScript(int scriptIndex) {
        BattleScreen.scriptOpen = true;
        Camera.inputEnabled = false;
        BattleScreen.scriptId = scriptIndex;
        // The dialogue starts at its first five-value row.
        BattleScreen.scriptRowOffset = 0;
        // boxRect is reused as a full-screen rectangle. Slot 5 is the text area height: two lines
        // plus 30.
        BattleScreen.boxRect[0] = 6;
        BattleScreen.boxRect[1] = 0;
        BattleScreen.boxRect[2] = GameCanvas.screenWidth - 6;
        BattleScreen.boxRect[3] = GameCanvas.screenHeight - 3;
        BattleScreen.boxRect[4] = 0;
        // Slot 5 is the text area height, two lines + 30. With a 16-pixel line height that is 62.
        BattleScreen.boxRect[5] = (BattleScreen.pageList.lineHeight << 1) + 30;
        // Bit 1024 of the row's first value puts the portrait on the right.
        BattleScreen.portraitOnLeft = (ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset] & 1024) == 0;
        // The text box is two lines tall, inset by 8 pixels, and placed at the bottom of the
        // script area.
        BattleScreen.textBox.setBounds(BattleScreen.boxRect[0] + 8, BattleScreen.boxRect[3] - BattleScreen.boxRect[5] + 6, BattleScreen.boxRect[2] - 16, BattleScreen.pageList.lineHeight << 1, 0);
        BattleScreen.textBox.reset();
        // pageStep is two rows, so each confirm scrolls a full page of the text box.
        BattleScreen.textBox.pageStep = BattleScreen.textBox.rowHeight << 1;
        BattleScreen.textBox.circular = false;
        BattleScreen.textBox.setText(BattleScreen.strings[ScriptData.entries[BattleScreen.scriptId][2]]);
        Player2 speaker;
        // A speaker id other than -1 places that actor at 110 with the row's fifth value as the
        // second coordinate.
        if(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 3] != -1) {
            speaker = (Player2)Player2.lookup(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 3]);
            if(speaker != null) {
                speaker.place(110, ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 4], false);
            }
        }

        // The current touch regions are saved and replaced with row 4. closeScript restores them.
        GameCanvas.savedTouchRegions = GameCanvas.touchRegions;
        GameCanvas.touchRegions = BattleScreen.touchRegionTable[4];
    }

    private static void paintScript(Graphics g) {
        // A negative first value means the row shows no portrait.
        if(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset] >= 0) {
            Sprite portrait;
            // The low byte picks the portrait set. Codes outside 0 to 5 fall back to
            // portraitSprite0.
            switch(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset] & 255) {
                case 5: {
                    portrait = BattleScreen.portraitSprite5;
                    break;
                }
                default: {
                    portrait = BattleScreen.portraitSprite0;
                    break;
                }
                case 4: {
                    portrait = BattleScreen.portraitSprite4;
                    break;
                }
                case 3: {
                    portrait = BattleScreen.portraitSprite3;
                    break;
                }
                case 2: {
                    portrait = BattleScreen.portraitSprite2;
                    break;
                }
                case 1: {
                    portrait = BattleScreen.portraitSprite1;
                    break;
                }
                case 0: {
                    portrait = BattleScreen.portraitSprite0;
                    break;
                }
            }

            // Left portraits go at x 0. Right portraits go just past the script area, at
            // boxRect[2] + 6.
            if(BattleScreen.portraitOnLeft) {
                portrait.drawFrame(g, ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 1], 0, BattleScreen.boxRect[3] - 59, true);
            }
            else {
                portrait.drawFrame(g, ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 1], BattleScreen.boxRect[2] + 6, BattleScreen.boxRect[3] - 59, false);
            }
        }

        // The text panel is clipped to 77 pixels and framed with the same tiled pieces as the
        // type-0 box panel.
        int[] frame = new int[6];
        g.setColor(16774307);
        g.setClip(0, GameCanvas.screenHeight - 84, GameCanvas.screenWidth, 77);
        g.fillRect(0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 73);
        BattleScreen.menuPanel.getFrameRect(frame, 30);
        for(int i = 0; i < GameCanvas.screenWidth / frame[2] + 1; ++i) {
            BattleScreen.menuPanel.drawFrame(g, 30, frame[2] * i, GameCanvas.screenHeight - 80 + frame[3], false);
            BattleScreen.menuPanel.drawFrame(g, 29, frame[2] * i, GameCanvas.screenHeight - 80 + 73, false);
        }

        for(int i = 0; i < (GameCanvas.screenWidth - 2) / 16 + 1; ++i) {
            BattleScreen.menuPanel.drawFrame(g, 35, i << 4, GameCanvas.screenHeight - 80, false);
            BattleScreen.menuPanel.drawFrame(g, 36, i << 4, GameCanvas.screenHeight - 80 + 74, false);
        }

        for(int i = 0; i < 6; ++i) {
            BattleScreen.menuPanel.drawFrame(g, 37, 0, GameCanvas.screenHeight - 80 + (i << 4), false);
            BattleScreen.menuPanel.drawFrame(g, 38, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 80 + (i << 4), false);
        }

        BattleScreen.menuPanel.getFrameRect(frame, 27);
        BattleScreen.menuPanel.drawFrame(g, 27, 0, GameCanvas.screenHeight - 80 + frame[3] - 5, false);
        BattleScreen.menuPanel.drawFrame(g, 28, GameCanvas.screenWidth - frame[2], GameCanvas.screenHeight - 80 + 74, false);
        BattleScreen.menuPanel.drawFrame(g, 33, 0, GameCanvas.screenHeight - 80 + 74, false);
        BattleScreen.menuPanel.drawFrame(g, 32, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 80, false);
        g.setColor(4396032);
        // The skip label is drawn after the clip is reset, so it shows in the bottom-right corner
        // outside the panel.
        BattleScreen.textBox.paint(g, true);
        GameCanvas.resetClip(g);
        BattleScreen.fonts[1].drawString("跳过", g, GameCanvas.screenWidth - BattleScreen.fonts[1].measure("跳过") - 10, GameCanvas.screenHeight - BattleScreen.fonts[1].getHeight(), 0);
        // The continue arrow (frame 26) shows while text remains or more rows follow.
        if((!BattleScreen.textBox.isDone()) || (BattleScreen.scriptRowOffset < ScriptData.entries[BattleScreen.scriptId].length - 5)) {
            BattleScreen.menuPanel.drawFrame(g, 26, GameCanvas.centerX, BattleScreen.boxRect[3] - 10, false);
        }

        // Confirm first pages through the text. When the text is done it moves to the next
        // five-value row, and on the last row it closes the script.
        if((GameCanvas.isPressed(0x8001)) || (GameCanvas.isPressed(0x8004))) {
            if(BattleScreen.textBox.isDone()) {
                if(BattleScreen.scriptRowOffset == ScriptData.entries[BattleScreen.scriptId].length - 5) {
                    BattleScreen.closeScript();
                    return;
                }

                // Script rows are five values wide
                BattleScreen.scriptRowOffset += 5;
                // Each new row resets the text box the same way openScript does, because reset
                // clears its paging settings.
                BattleScreen.textBox.reset();
                BattleScreen.textBox.pageStep = BattleScreen.textBox.rowHeight << 1;
                BattleScreen.textBox.circular = false;
                BattleScreen.portraitOnLeft = (ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset] & 1024) == 0 ? true : false;
                BattleScreen.textBox.setBounds(BattleScreen.boxRect[0] + 8, BattleScreen.boxRect[3] - BattleScreen.boxRect[5] + 6, BattleScreen.boxRect[2] - 16, BattleScreen.pageList.lineHeight << 1, 0);
                BattleScreen.textBox.setText(BattleScreen.strings[ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 2]]);
                if(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 3] != -1) {
                    Player2 speaker = (Player2)Player2.lookup(ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 3]);
                    if(speaker != null) {
                        speaker.place(110, ScriptData.entries[BattleScreen.scriptId][BattleScreen.scriptRowOffset + 4], false);
                    }

                    return;
                }

                return;
            }

            // With text left, confirm scrolls the box by one page.
            BattleScreen.textBox.scrollTo(BattleScreen.textBox.scrollY + BattleScreen.textBox.pageStep);
        }
    }

    /**
     * Restores camera input and the touch regions saved by openScript. stepEvent resumes the event
     * on its next call.
     */
    private static void closeScript() {
        BattleScreen.scriptOpen = false;
        Camera.inputEnabled = true;
        GameCanvas.touchRegions = GameCanvas.savedTouchRegions;
    }

    /**
     * Starts or stops battle mode, always beginning with the party's turn for member 0.
     */
    public static void setActive(boolean isActive, int unusedArg) {
        BattleScreen.battleRunning = isActive;
        BattleScreen.settleIndex = 0;
        BattleScreen.battleState = STATE_PLAYER_TURN;
        BattleScreen.actorIndex = 0;
    }

    /**
     * All state is static. paintBattle both draws the battle and advances its state machine, running
     * one battleState case per call, so a state change takes effect on the next call.
     */

    private static void paintBattle(Graphics g) {
        // currentUnit is recomputed on every call from actorIndex. States that change actorIndex
        // take effect from the next call.
        Player2 currentUnit = Player2.getPlayer(0, actorIndex);
        // 绘制剩余血量
        for (int i = 0; i < Player2.units[1].length; i++) {
            // Enemy HP bars have an 18-pixel fill scaled by HP / max HP and are hidden at 0 HP. 50
            // of 100 HP fills 9 pixels.
            Player2 enemy;
            if ((enemy = Player2.units[1][i]) != null) {
                g.setColor(0x0);
                int lifeValue = enemy.getAttr(8);
                int maxLifeValue = enemy.getAttr(9);
                // Units keep their world position in x and y, hence x minus cameraX and y minus
                // cameraY.
                int barX = enemy.x - Camera.cameraX - 10;
                int barY = enemy.y - Camera.cameraY + 3;
                if (lifeValue != 0) {
                    g.drawRoundRect(barX, barY, 20, 5, 7, 7);
                    g.setColor(0xff0000);
                    g.fillRoundRect(barX + 1, barY + 1, (lifeValue * 18)/ maxLifeValue, 4, 7, 7);
                }
            }
        }
        switch (battleState) {
            case STATE_PLAYER_TURN:
                // The action ring opens on confirm, on a tap (63), or at once while the party is
                // escaping.
                if (!GameCanvas.isPressed(32772) &&
                        !GameCanvas.isPressed(63) &&
                        !escaped &&
                        !GameCanvas.isPressed(16389)) {
                    break;
                }

                // 开始我方行动
                loadOptions(5, actorIndex, currentUnit.getAttr(6));
                // Set 5 is the battle action list, and loadOptions stores the actor's index for
                // the ring.
                battleState = STATE_PLAYER_SKILL_SELECT;
                break;

            case STATE_PLAYER_SKILL_SELECT: {
                // While boxOpen is set the chosen action is held; endPhase clears it.
                if (boxOpen) {
                    break;
                }
                // actionType is -1 until a ring row is confirmed, so unmatched values simply wait
                // here.
                switch (actionType) {

                    // 攻击
                    case 6:
                        battleState = STATE_PLAYER_TARGET_SELECT;
                        targetsEnemies = true;
                        // 显示攻击目标
                        selectedIndex = Player2.firstAliveIndex(1, false);
                        targetUnit = Player2.getPlayer(1, selectedIndex);
                        break;
                    case 0:
                        // 点取消退出选择攻击目标/使用技能/魔法状态
                        battleState = STATE_PLAYER_TURN;
                        break;

                    // 魔法 | 绝招
                    case 7:
                    case 8:
                        setPage(17, 0);
                        // subPage is reused. Here it carries the menu mode (6 for type 7, 7 for
                        // type 8, 12 for type 12); in the enemy states it is the index of the
                        // acting enemy.
                        subPage = actionType == 7 ? 6 : 7;
                        battleState = STATE_PLAYER_TURN;
                        break;

                    // Defending sets the flag on the actor and passes to the next unit.
                    case 9:
                        // 防御
                        currentUnit.defending = true;
                        currentUnit = nextUnit(false);
                        break;

                    case 10:
                        // 逃跑
                        if (!Player2.getPlayer(1, 0).hasStatus(0, 1) && !Player2.isEscapeBlocked(0)
                                && !escaped) {
                            // The escape roll must fall strictly between 0 and 20, and only when
                            // the first enemy lacks status (0, 1), escape is not blocked for side
                            // 0, and no escape is already in progress.
                            int chance;
                            if ((chance = Player2.random(100)) > 0 && chance < 20) {
                                cooldown = 0;
                                battleState = STATE_ESCAPE_SUCCESS;
                                break;
                            }
                        }
                        // A failed attempt shows a message, and after 8 frames the turn passes to
                        // the enemies.
                        escaped = false;
                        showMessage("逃跑失败");
                        battleState = STATE_WAIT_SHOW_OTHER_ROLE_INFO;
                        break;

                    case 12: {
                        setPage(17, 0);
                        subPage = 12;
                        battleState = STATE_PLAYER_TURN;
                        System.out.println("buyskill");
                        break;
                    }
                }
                break;
            }
            case STATE_PLAYER_TARGET_SELECT: {
                // navigate over -2..2 from 0 yields -1, 0 or 1: the direction to step through the
                // living targets.
                int orientation = navigate(0, -2, 2, 3);
                int side = targetsEnemies ? 1 : 0;
                if (orientation != 0) {
                    selectedIndex = Player2.nextAliveIndex(side,
                            selectedIndex, orientation, false);
                    targetUnit = Player2.getPlayer(side, selectedIndex);
                }
                else {
                    // A tap on the already selected target confirms it by sending 16389.
                    if (GameCanvas.isPressed(63)) {
                        int targetIndex;

                        if ((targetIndex = Player2.findTouchedIndex(side, false)) >= 0) {
                            if (selectedIndex == targetIndex) {
                                GameCanvas.sendKey(2, 16389);
                            }
                            else {
                                selectedIndex = targetIndex;
                                targetUnit = Player2.getPlayer(side, selectedIndex);
                            }
                        }
                    }
                }
                if (!GameCanvas.isPressed(32772) && !GameCanvas.isPressed(16389)) {
                    if (GameCanvas.isPressed(16390)) // 退出选择目标
                        battleState = STATE_PLAYER_TURN;
                }
                else {
                    // Confirm starts the action. An attack first walks the actor to 40 pixels
                    // right of the target.
                    battleState = STATE_PLAYER_ACTION;
                    currentUnit.startAction();
                    if (actionType == 6) {
                        currentUnit.moveTo(targetUnit.x + 40, targetUnit.y,
                                false);
                    }
                    soundVolume++;
                }
                break;
            }

            // 执行动作
            case STATE_PLAYER_ACTION: {
                // The actor's target is set every frame of this state, before the effect is
                // applied.
                currentUnit.target = targetUnit;
                switch (actionType) {
                    // 攻击
                    case 6:
                    {
                        // Attacks use record offset 0, and the actor plays action 3 with no stored
                        // HP change.
                        cooldown = 0;
                        currentUnit.hpChange = 0;
                        currentUnit.setAction(3);
                        break;
                    }

                    // 魔法 | 绝招
                    case 7:
                    case 12: {
                        // Skills (7) cost attribute 13 by offset 7 and money by offset 9. Bought
                        // skills (12) cost money by offset 7, floored at 0.
                        if (actionType == 7) {
                            currentUnit.addAttr(0xd,
                                    -ParseTables.recordTable[cooldown + 7]);
                            Player2.money -= ParseTables.recordTable[cooldown + 9];
                        }
                        else {
                            Player2.money -= ParseTables.recordTable[cooldown + 7];
                            if (Player2.money <= 0)
                                Player2.money = 0;
                            System.out.println("money: " + Player2.money);
                        }
                        currentUnit.useSkill(cooldown/12);
                        // A record whose first value is negative is an attack skill: it sets the
                        // actor's hpChange and action 2 and stops here. Other records fall through
                        // to the direct effect below.
                        if (ParseTables.recordTable[cooldown] < 0) {
                            currentUnit.hpChange =
                                    ParseTables.recordTable[cooldown];
                            currentUnit.setAction(2);
                            break;
                        }
                    }
                    // fall through

                    // 魔法 | 绝招
                    case 8: {
                        // Items (8) use up one from the bag. Every case here then adds offsets 0
                        // and 1 to attributes 8 and 13, for every living unit of the side when
                        // offset 6 is -2, and otherwise for the target only.
                        if (actionType == 8) {
                            Player2.addItem(cooldown/12, -1);
                        }
                        currentUnit.setAction(1);
                        currentUnit.effectTimer = 5;
                        if (ParseTables.recordTable[cooldown + 6] == -2) {
                            // 对全体产生影响
                            int side = targetsEnemies ? 1 : 0;
                            for (int i = 0; i < Player2.partyCounts[side]; i++) {
                                Player2 unit = Player2
                                        .units[side][i];
                                if (unit.getAttr(0x8) > 0) {
                                    if (unit != currentUnit)
                                        unit.setAction(8);
                                    unit.effectTimer = 5;
                                    unit.hpChange = ParseTables.recordTable[cooldown];
                                    unit.mpChange = ParseTables.recordTable[cooldown + 1];
                                    unit.addAttr(0x8, unit.hpChange);
                                    unit.addAttr(0xd, unit.mpChange);
                                }
                            }
                        }
                        else {
                            if (targetUnit != currentUnit) {
                                targetUnit.setAction(8);
                            }
                            targetUnit.effectTimer = 0x5;
                            targetUnit.hpChange
                                    = ParseTables.recordTable[cooldown];
                            targetUnit.mpChange
                                    = ParseTables.recordTable[cooldown + 1];
                            targetUnit.addAttr(0x8, targetUnit.hpChange);
                            targetUnit.addAttr(0xd, targetUnit.mpChange);
                        }
                        break;
                    }

                }

                // The result state runs on the next call, once the effect is applied.
                battleState = STATE_PLAYER_ACTION_RESULT;
                break;
            }
            // 查看动作结果
            case STATE_PLAYER_ACTION_RESULT: {
                // Change numbers use the target's effect timer for attacks and the actor's timer
                // for effects.
                if (ParseTables.recordTable[cooldown + 6] == -2) {
                    // 对全体产生影响
                    int side = targetsEnemies ? 1 : 0;
                    for(int i=0;i<Player2.partyCounts[side];i++)
                        drawChangeNumbers(g,
                                Player2.units[side][i],
                                (actionType != 8 && ParseTables.recordTable[cooldown] < 0)
                                        ? currentUnit.target.effectTimer
                                        : currentUnit.effectTimer);
                } else {
                    drawChangeNumbers(g, currentUnit.target,
                        (actionType != 8 && (ParseTables.recordTable[cooldown] < 0 || cooldown <= 0))
                                ? currentUnit.target.effectTimer
                                : currentUnit.effectTimer);
                }
                // When the actor's action is done it walks home. A defeated enemy side starts
                // settlement, and otherwise the next unit acts.
                if (currentUnit.isActionDone()) {
                    // 角色移动回初始位置
                    Player2.critical = false;
                    currentUnit.moveTo(currentUnit.homeX,
                            currentUnit.homeY, false);

                    // On victory, selectedIndex becomes the settlement step and settleIndex the
                    // party index whose result is shown, starting with member 0.
                    if (Player2.isSideDefeated(1)) // 胜利
                    {
                        battleState = STATE_SETTLING;

                        selectedIndex = 0;

                        cooldown = 0;

                        settleIndex = 0;
                        Player2.setSideState(0, 7);
                        Player2.settle();

                        applyResult(settleIndex, 0);
                        break;
                    }
                    // nextUnit either gives the turn to the next party member or starts the enemy
                    // turn.
                    currentUnit = nextUnit(false);

                    Player2 firstEnemy = Player2.units[1][0];
                    // Status 17 on the first enemy clears it to -1 and restarts the party's turn
                    // from its first living member.
                    if (firstEnemy.status == 17)
                    {
                        firstEnemy.status = -1;
                        battleState = STATE_PLAYER_TURN;
                        actorIndex = Player2.firstAliveIndex(0, false);
                        currentUnit = Player2.getPlayer(0, actorIndex);
                        Player2.startTurn(0);
                    }
                }
                break;
            }
            // 敌方开始行动
            case STATE_ENEMY_TURN: {
                System.out.println("enemy: " + null);

                // subPage holds the acting enemy's index. chooseAction picks its move before
                // action 3 starts.
                Player2 enemy = Player2.getPlayer(1, subPage);

                enemy.chooseAction();
                enemy.setAction(3);
                battleState = STATE_ENEMY_ACTION;
                break;
            }
            // 敌方执行动作
            case STATE_ENEMY_ACTION: {
                Player2 enemy = Player2.getPlayer(1, subPage);

                // Whole-party effects from an enemy draw numbers only for living members.
                if (ParseTables.recordTable[cooldown + 6] == -2) {
                    // 对全体产生影响
                    for (int i = 0; i < Player2.partyCounts[0]; i++) {
                        Player2 member = Player2.units[0][i];
                        if (member.getAttr(8) > 0)
                            drawChangeNumbers(
                                    g,
                                    member,
                                    enemy.target.effectTimer);
                    }
                }
                else {
                    drawChangeNumbers(g, enemy.target, enemy.target.effectTimer);
                }
                if (enemy.isActionDone()) {
                    enemy.moveTo(enemy.homeX, enemy.homeY,
                            false);

                    // A defeated party marks the loss and exits the map with -2, which page 7
                    // turns into page 12.
                    if (Player2.isSideDefeated(0)) // 输了
                    {
                        Player2.lost = true;
                        Player2.endBattle(true);
                        Camera.exitTo(-2);
                        break;
                    }

                    // When no later living enemy exists (the next index is not above subPage), the
                    // party's turn begins again. Otherwise the next enemy starts its approach.
                    int nextEnemy = Player2.nextAliveIndex(1, subPage, 1, false);
                    if (subPage >= nextEnemy) {
                        resultFlag = 1;
                        battleState = STATE_PLAYER_TURN;
                        actorIndex = Player2.firstAliveIndex(0, false);
                        currentUnit = Player2.getPlayer(0, actorIndex);
                        Player2.startTurn(0);
                    }
                    else {
                        subPage = nextEnemy;
                        battleState = STATE_ENEMY_TURN_TRANSITION;
                    }
                    Player2.refreshSide(0);
                    Player2.refreshSide(1);
                }
                break;
            }
            case STATE_SETTLING: {
                boolean ok = false;
                // A step advances after 50 frames or on confirm. ok marks this frame as advancing,
                // and cases clear it when they stay on their step to show another box.
                if (++cooldown > 50 || GameCanvas.isPressed(32772) || GameCanvas.isPressed(16389))
                {
                    ok = true;
                    cooldown = 0;
                }

                // Steps: 0 experience per member, 1 money, 2 item drops, 3 end of battle, 4 skill
                // checks after a multi-level jump. Step 4 is entered when applyResult sets
                // selectedIndex to 4.
                switch(selectedIndex) {
                    case 0:
                        if (ok) {
                            int nextMember;

                            // When nextAliveIndex wraps back to an index not above settleIndex,
                            // every living member has been shown.
                            if ((nextMember = Player2.nextAliveIndex(0, settleIndex, 1, true)) > settleIndex) {
                                settleIndex = nextMember;
                                applyResult(nextMember, 0);
                                ok = false;
                                break;
                            }
                            if (Player2.rewardCounts[1] > 0) {
                                applyResult(settleIndex, 1);
                            } else if (Player2.dropEnd > 0) {
                                settleIndex = 2;
                                applyResult(settleIndex, 2);
                                // The first drops are shown, so 0 + 1 plus the increment below
                                // lands on step 2.
                                selectedIndex++;
                            } else {
                                // With no money and no drops, + 2 plus the increment below jumps
                                // straight to step 3.
                                selectedIndex += 2;
                            }
                        }
                        break;

                    case 1:
                        if (ok) {
                            // Drops start at index 2 of rewards; with none, the increment leads on
                            // to step 3.
                            if (Player2.dropEnd > 0) {
                                settleIndex = 2;
                                applyResult(settleIndex, 2);
                            } else {
                                selectedIndex++;
                            }
                        }
                        break;
                    case 2:
                        if (ok){
                            // Drops page two at a time from index 2. With dropEnd 5, pages 2 and
                            // 4 are shown, and reaching 6 lets the step advance.
                            settleIndex+=2;
                            if (settleIndex < Player2.dropEnd) {
                                applyResult(settleIndex, 2);
                                ok = false;
                            }
                        }break;

                    case 3:
                        // Step 3 closes any box and ends the battle.
                        BattleScreen.endPhase();
                        Player2.endBattle(true);
                        break;

                    case 4:
                        if (ok) {
                            // Once lastLevel has caught up, selectedIndex becomes -1 and the
                            // increment returns it to step 0 for the next member. cooldown 30
                            // shortens that box to 21 frames.
                            if (lastLevel == gainedLevel) {
                                selectedIndex = -1;
                                cooldown = 30;
                            } else {
                                applyResult(settleIndex, 3);
                                selectedIndex = 0x4;
                                ok = false;
                            }
                        }break;
                }

                if (ok)
                    selectedIndex++;
                break;
            }
            case STATE_ESCAPE_SUCCESS:
                // After a successful escape, side 0 plays action 8 until the counter passes 15,
                // that is for 16 frames, then the battle ends.
                Player2.setSideAction(0, 0x8, 0);
                cooldown++;
                if (cooldown > 15) {
                    Player2.endBattle(true);
                }
                break;

            case STATE_WAIT_SHOW_OTHER_ROLE_INFO:
                // The failure message stays up for 8 frames before nextUnit(true) hands the turn
                // to the enemies.
                escapeWaitTimer++;
                if (escapeWaitTimer == 8) {
                    escapeWaitTimer = 0;

                    endPhase();
                    currentUnit = nextUnit(true);
                }
                break;

            case STATE_ENEMY_TURN_TRANSITION: {
                // 选择攻击目标
                Player2 enemy = Player2.getPlayer(1, subPage);

                // The enemy stops 50 pixels left of a random living party member;
                // STATE_ENEMY_TURN then picks its action.
                enemy.target = Player2.randomTarget(0, false);
                enemy.startAction();
                enemy.moveTo(
                        enemy.target.x - 50,
                        enemy.target.y, true);
                battleState = BattleScreen.STATE_ENEMY_TURN;
                break;
            }
        }
        // 画出选择光标
        if ( battleState < STATE_PLAYER_ACTION) {
            // Before the action state, the cursor marks the current member while choosing and the
            // target while targeting. For whole-side records it marks every living unit of the
            // side.
            if (battleState == STATE_PLAYER_TURN || battleState == STATE_PLAYER_SKILL_SELECT) {
                cursor.draw(g, 0x1a, currentUnit.x - Camera.cameraX, currentUnit.y - Camera.cameraY - 60);
            }
            else {
                if (actionType == 6 || ParseTables.recordTable[cooldown + 6] != -2) {
                    cursor.draw(g, 0x1a, targetUnit.x - Camera.cameraX,
                            targetUnit.y - Camera.cameraY - 60);
                }
                else {
                    // 对全体产生影响
                    int side = targetsEnemies ? 1 : 0;
                    for (int i = 0; i < Player2.partyCounts[side]; i++) {
                        Player2 unit
                                = Player2.units[side][i];
                        if (unit.getAttr(0x8) > 0)
                            cursor.draw(g, 0x1a, unit.x - Camera.cameraX,
                                    unit.y - Camera.cameraY - 60);
                    }
                }
            }
        }

        // Bottom panel: a 73-pixel strip of tiled border frames showing each party member's name,
        // HP and MP bars, 80 pixels apart.
        drawRect[0] = 0;
        drawRect[2] = GameCanvas.screenWidth;
        drawRect[3] = 64;
        drawRect[1] = GameCanvas.screenHeight - drawRect[3];
        drawRect[4] = 0;
        drawRect[5] = 0;

        int[] frameRect = new int[6];
        // The strip is clipped to the bottom 77 pixels while the tiles are drawn, so pieces
        // hanging past the top do not show.
        g.setColor(0xfff4a3);
        g.setClip(0, GameCanvas.screenHeight - 77, GameCanvas.screenWidth,
                77);

        g.fillRect(0, GameCanvas.screenHeight - 73,
                GameCanvas.screenWidth, 73);

        menuPanel.getFrameRect(frameRect, 30);
        int len = GameCanvas.screenWidth / frameRect[2]
                + 1;
        for (int i = 0; i < len; i++) {
            menuPanel.drawFrame(g, 30, frameRect[2] * i,
                    GameCanvas.screenHeight - 73 + frameRect[3],
                    false);// 画横板
            menuPanel.drawFrame(g, 29, frameRect[2] * i,
                    GameCanvas.screenHeight, false);// 画横板
        }
        len = (GameCanvas.screenWidth - 2) / 0x10 + 1;
        for (int i = 0; i < len; i++) {
            menuPanel.drawFrame(g, 35, i << 0x4,
                    GameCanvas.screenHeight - 73, false);
            menuPanel.drawFrame(g, 36, i << 0x4,
                    GameCanvas.screenHeight + 1, false);
        }
        for (int i = 0; i < 5; i++) {
            menuPanel.drawFrame(g, 0x25, 0,
                    GameCanvas.screenHeight - 73 + (i << 0x4) + 0x10,
                    false);
            menuPanel.drawFrame(g, 0x26, GameCanvas.screenWidth - 5,
                    GameCanvas.screenHeight - 73 + (i << 0x4) + 0x10,
                    false); // 画竖板
        }

        GameCanvas.resetClip(g);

        // The corner pieces are drawn after the clip is reset, since they reach past it.
        menuPanel.getFrameRect(frameRect, 0x1b);
        menuPanel.drawFrame(g, 0x1b, 0, GameCanvas.screenHeight
                - 73 + (frameRect[3]) - 5,
                false);
        menuPanel.drawFrame(g, 0x1c, GameCanvas.screenWidth - frameRect[2],
                GameCanvas.screenHeight + 1, false);
        menuPanel.drawFrame(g, 0x21, 0, GameCanvas.screenHeight + 1, false);
        menuPanel.drawFrame(g, 0x20, GameCanvas.screenWidth - 5, GameCanvas.screenHeight
                - 73, false);

        // 显示我方成员
        int tx = drawRect[0] + 54;
        // The text band starts 6 pixels lower; drawRect is put back after each member.
        drawRect[1] += 6;
        drawRect[3] -= 6;
        for (int i = 0; i < Player2.partyCounts[0]; i++) {
            Player2 member = Player2.units[0][i];
                fonts[1].drawString(strings[member.getAttr(6)], g,
                        0x14 + i * 0x50, drawRect[1] - 0xd
                                + (fonts[1].getHeight() + 0x2), 0x0);
                int y = drawRect[1];
                barRect[1] = drawRect[1] + 0x19;
                barRect[0] = 0xd + i * 0x50;
                barRect[2] = 0x36;
                barRect[3] = 0x3;
                // Bar fill is 54 scaled by current / max. 30 of 120 HP fills 13 pixels. Ticks past
                // the fill use the empty frame 6.
                barRect[2] =
                        barRect[2] * member.getAttr(0x8)
                                / member.getAttr(0x9);
                menuPanel.drawFrame(g, 0x2, barRect[0] - 2,
                        barRect[1], false);
                menuPanel.drawFrame(g, 0x7, barRect[0] + 54,
                        barRect[1], false);
                for (int j = 0; j < 54; j++) {
                    if (j < barRect[2]) {
                        menuPanel.drawFrame(g, 0x3, barRect[0] + j,
                                barRect[1], false);
                    }
                    else
                        menuPanel.drawFrame(g, 0x6, barRect[0] + j,
                                barRect[1], false);
                }

                fonts[1].drawString(member.getAttr(8) + "/"
                                + member.getAttr(9), g,
                        barRect[0], barRect[1] + 0x3, 0x24);

                // The MP bar sits 20 pixels below the HP bar and uses frame 4 for its fill.
                barRect[1] += 0x14;
                barRect[2] = 0x36;
                barRect[2] =
                        barRect[2] * member.getAttr(0xd)
                                / member.getAttr(0xe);
                menuPanel.drawFrame(g, 0x2, barRect[0] - 2,
                        barRect[1], false);
                menuPanel.drawFrame(g, 0x7, barRect[0] + 54,
                        barRect[1], false);
                for (int j = 0; j < 54; j++) {
                    if (j < barRect[2]) {
                        menuPanel.drawFrame(g, 0x4, barRect[0] + j,
                                barRect[1], false);
                    }
                    else
                        menuPanel.drawFrame(g, 0x6, barRect[0] + j,
                                barRect[1], false);
                }
                fonts[1].drawString(
                        (member.getAttr(0xd) + "/")
                                + member.getAttr(0xe), g,
                        barRect[0], barRect[1] + 0x3,
                        0x24);
                drawRect[0] = tx;
                drawRect[4] = 0;
               drawRect[1] = y;
        }

    }

    /**
     * Releases the hold boxOpen puts on action selection and re-enables input.
     */
    private static void endPhase() {
        // Camera input comes back together with the release.
        boxOpen = false;

        Camera.inputEnabled = true;
    }

    /**
     * Nothing is drawn for a null unit or an effectTimer of 0 or less, and the timer also pushes
     * the numbers down by that many pixels.
     */
    private static void drawChangeNumbers(Graphics g, Player2 unit, int effectTimer) {
        if (!(unit != null && effectTimer > 0 ))
            return;

        // Wide units shift the numbers 15 pixels left, and other units 10.
        int xOffset = 0;
        if (unit.wide)
            xOffset = -15;
        else
            xOffset = -10;

        int px = unit.x - Camera.cameraX + xOffset;
        int py = unit.y - Camera.cameraY - 5 - 30 + effectTimer;
        // Gains use font 4 with a j prefix. Losses use font 5, or font 2 on a critical hit, with
        // an a prefix.
        if (unit.hpChange != 0) {
            String hp;
            if (unit.hpChange > 0) {
                hp = "j"+ (unit.hpChange);
                fonts[4].drawString(hp, g, px, py, 20);
            }
            else if (unit.hpChange < 0) {
                hp = "a" + (-(unit.hpChange));
                fonts[(Player2.critical) ? 2
                        : 5].drawString(hp, g, px, py,
                        20);
            }
        }

        // MP changes are drawn 30 pixels lower in font 3, with the same prefixes.
        if (unit.mpChange != 0) {
            String mp = unit.mpChange < 0
                    ? "a" + (-(unit.mpChange))
                    : "j" + unit.mpChange;
            fonts[3].drawString(mp, g, px, py + 30, 20);
        }
    }

    /**
     * forceEnemyTurn true always hands the turn to the enemies. Otherwise the next living party
     * member acts, and when none follows actorIndex the enemy turn starts with the first living
     * enemy.
     * The unit returned is member 0 on an enemy turn.
     */
    private static Player2 nextUnit(boolean forceEnemyTurn) {
        // The next living member is searched after actorIndex. A result not above it means the
        // search wrapped, so the party has finished its turn.
        int nextMember = Player2.nextAliveIndex(0, actorIndex, 1, false);

        if (!forceEnemyTurn && nextMember > actorIndex) {
            battleState = STATE_PLAYER_TURN;
            actorIndex = nextMember;
        } else {
            actorIndex = 0;
            subPage = Player2.firstAliveIndex(1, false);
            battleState = STATE_ENEMY_TURN_TRANSITION;
        }
        // Both sides are refreshed before the returned member is read.
        Player2.refreshSide(1);
        Player2.refreshSide(0);
        return Player2.getPlayer(0, actorIndex);
    }

    private static void drawDialog(Graphics g, String title,
                                   String leftBottomText, String rightBottomText,
                                   boolean instant) {
        // textBox is laid out only on the first frame after setPage sets needRepaint, and the
        // title is centred at the top (anchor 0x11).
        if (needRepaint) {
            needRepaint = false;

            if (textBox == null)
                textBox = new Menu(0x14, 0x0, GameCanvas.font);
            textBox.setBounds(0xa, 0xa, GameCanvas.screenWidth - 0x14,
                    GameCanvas.screenHeight - textBox.lineHeight - 0x14, 0xa);
            textBox.reset();
            textBox.anchor = 0x11;
            textBox.setText(title);
        }
        // The title and the corner labels are drawn every frame. The left label is left-aligned
        // and the right one right-aligned on the bottom line.
        GameCanvas.selectFont(0);
        g.setColor(0xffffff);

        textBox.paint(g, false);
        GameCanvas.resetClip(g);

        if (leftBottomText != null)
            g.drawString(leftBottomText, 2,
                    GameCanvas.screenHeight - textBox.lineHeight, 0x14);
        if (rightBottomText != null)
            g.drawString(rightBottomText, GameCanvas.screenWidth - 2,
                    GameCanvas.screenHeight - textBox.lineHeight, 0x18);
    }

    /**
     * Offset 24 reads the name index at recordTable[28]. A name
     * index of -1 yields an empty string.
     */
    public static String getSkillName(int recordOffset)
    {
        // The name index is at record offset 4.
        short stringIndex = 0;
        if ((stringIndex =
                ParseTables.recordTable[recordOffset + 4]) == -1)
            return "";

        return BattleScreen.strings[(stringIndex)];
    }

    public static String describeStats(int recordOffset)
    {
        // Lists the non-zero values at offsets 0 to 3, each with its attributeNames prefix, a "+"
        // sign for positive values and two trailing spaces. Values 5, 0, -3, 0 produce two
        // entries, the first with "+5" and the second with "-3".
        StringBuffer sb = new StringBuffer(0x1e);
        short value = 0;
        for (int i = 0; i < 4; i++) {
            if ((value = ParseTables.recordTable[recordOffset + i]) != 0) {
                sb.append(attributeNames[0][i]);
                if (value > 0)
                    sb.append("+");
                sb.append(value);
                sb.append("  ");
            }
        }

        return sb.toString();
    }

    public static void startWipe(byte wipeType) {
        wipeOffset = 0;
        // The bars move screenWidth / 16 per frame, and camera input stays off until drawWipe ends
        // the wipe.
        wipeStep = GameCanvas.screenWidth >> 4;
        Camera.inputEnabled = false;
    }

    private static void drawWipe(Graphics g) { // 横条擦除过渡
        // The offset advances before drawing, so the first frame already shows one step.
        wipeOffset += (wipeStep);

        GameCanvas.resetClip(g);
        g.setColor(0x0);

        // Bars are 8 pixels tall. Even rows slide in from the left and odd rows from the right,
        // each one wipeStep wider than the screen. On a 240-pixel screen the step is 15 and they
        // meet after 16 frames.
        int numHorizontalLine = (GameCanvas.screenHeight + 8) / 8;
        for (int i = 0; i < numHorizontalLine; i++) {
            if ((i & 0x1) == 0) {
                g.fillRect(wipeOffset - GameCanvas.screenWidth,
                        i << 3, GameCanvas.screenWidth + wipeStep, 0x8);
            }
            else
                g.fillRect(GameCanvas.screenWidth - BattleScreen.wipeOffset,
                        i << 3, GameCanvas.screenWidth + wipeStep, 0x8);
        }

        // The callback fires once, on the call where wipeOffset first reaches the width and the
        // screen is fully covered. The bars keep sliding until twice the width, then wipeOffset
        // becomes -1 and input is re-enabled.
        if (wipeOffset >=  GameCanvas.screenWidth) {
            if (wipeOffset < GameCanvas.screenWidth + wipeStep) {
                Player2.wipeCallback.onWipe();
                return;
            }
            if (wipeOffset >= GameCanvas.screenWidth << 0x1) {
                wipeOffset = -1;
                Camera.inputEnabled = true;
            }
        }
    }

    /**
     * Restarts the delayed auto-scroll used by drawPage and drawWrappedText. The next long text
     * then waits 30 frames before moving.
     */
    private static void resetScroll() {
        scrollOffset = 0;
        scrollTicks = 0;
        scrollStarted = false;
    }

    /**
     * With isAuto set, text wraps by measured widths and the letters r and g act as colour
     * switches, so they are never drawn. The other mode cuts the text into fixed runs of
     * wide-glyph cells. In both modes, text taller than maxHeight scrolls up 2 pixels per frame
     * after 30 frames and restarts below.
     */
    private static void drawWrappedText(Graphics g, String text, int px, int py,
                                        int maxWidth, int maxHeight, int textColor, boolean isAuto) {

        int textHeight = GameCanvas.font.getHeight();
        int textHeightGap = textHeight + 5;
        // The clip is 15 pixels wider than maxWidth, so the last glyph of a line is not cut off.
        g.setClip(px, py, maxWidth + 15, maxHeight);
        if (isAuto) {
            g.setColor(textColor);
            char[] chars = text.toCharArray();
            int lineX = 0;
            int lineIndex = 0;
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == 'r') {
                    g.setColor(Player2.highlightColor);
                }
                else if (chars[i] == 'g') {
                    g.setColor(textColor);
                }
                else {
                    g.drawChar(chars[i], px + lineX,
                            py + lineIndex * (textHeightGap)
                                    + scrollOffset, 0);

                    lineX += GameCanvas.font.charWidth(chars[i]);
                    // A line breaks as soon as its width reaches maxWidth minus one font height.
                    if (lineX >= (maxWidth - textHeight)) {
                        lineIndex++;
                        lineX = 0;
                    }
                }
            }

            // 竖向滚动画面
            if ((lineIndex + 1)
                    * (textHeightGap) - 5 > maxHeight) {
                // When the lines overflow, the shared scroll state moves the text, and it wraps
                // back to just below the box once fully past.
                scrollTicks++;
                if (scrollTicks == 30)
                    scrollStarted = true;
                if (scrollStarted)
                    scrollOffset -= 2;
                if (((lineIndex + 1) * textHeightGap + scrollOffset) < 0) {
                    scrollOffset = maxHeight + 5;
                }
            }
        }
        else {
            String message[];
            // charsPerLine counts how many wide glyphs fit. Every line but the last holds exactly
            // that many characters.
            int charsPerLine = (maxWidth - 2)
                    / GameCanvas.font.charWidth('游');
            int length = text.length();
            // The line count rounds up: 25 characters at 10 per line make 3 lines.
            int lines = length % charsPerLine == 0
                    ? length / charsPerLine
                    : length / charsPerLine + 1;

            message = new String[lines];

            for (int i = 0; i < lines; i++) {
                if (i < lines - 1) {
                    message[i] = text
                            .substring(i * charsPerLine, (i + 1)
                                    * charsPerLine);
                }
                else {
                    message[i] = text
                            .substring(i * charsPerLine, text
                                    .length());
                }
            }

            // Only overflowing text advances the scroll state. Shorter text is drawn in place
            // without touching it.
            if ((lines + 1) * textHeightGap - 5 > maxHeight) {

                g.setColor(textColor);

                scrollTicks++;
                if (scrollTicks == 30)
                    scrollStarted = true;
                if (scrollStarted)
                    scrollOffset -= 2;
                if ((textHeightGap) * lines + scrollOffset < 0) {
                    scrollOffset = maxHeight + 5;
                }

                for (int i = 0; i < lines; i++) {
                    g.drawString(message[i], px, py
                            + textHeightGap * i + scrollOffset,
                            0x14);
                }
            }
            else {
                g.setColor(textColor);

                for (int i = 0; i < lines; i++) {
                    g.drawString(message[i], px, py
                                    + (textHeightGap)
                                    * i,
                            0x14);
                }
            }
        }
    }
}
