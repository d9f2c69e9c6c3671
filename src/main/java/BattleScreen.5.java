import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BattleScreen {
    public static boolean musicEnabled = true;
    private static boolean battleMode;
    public static final String[] effectNames = {"qingjian3_0", "qingjian3_1", "qingjian3_2", "qingjian3_3"}; // Lookup indexed by save slot
    static Image[] images;
    static Sprite[] sprites;
    static String[] itemNames;
    static int lastIndex;
    static int current = -1;
    private static Cursor cursor;
    private static Cursor optionSprite;
    private static Sprite menuPanel;
    private static Sprite categorySprite1;
    private static Image background;
    private static int[] drawRect = new int[6]; // UI Panel States
    private static int[] barRect = new int[6];
    private static BitmapFont[] fonts;
    private static FontMetrics fontMetrics;
    private static boolean isPaused;
    static boolean debugMode;
    private static boolean needRepaint;
    private static int cursorY;
    private static int commandSource;
    private static boolean messageShown;
    static boolean fadeOut;
    private static int actionType;
    static int cooldown;
    static boolean playerSide;
    private static int pendingState;
    private static Player2 currentSession;
    static int rowCount;
    static int colCount;
    static final short[][] defaultTable = {{74, 0, 1, 110, 330}};
    static boolean soundOn;
    private static int cameraY;
    private static int menuChoice;
    static int nextLevel;
    private static boolean actionDone;
    private static boolean actionPending;
    private static int actorIndex;
    static int currentPage = 0;
    private static int hoverIndex;
    private static int clickIndex;
    static boolean showCredits = false;
    public static Image logoImage;
    public static String[] creditLines;
    public static int creditsY;
    static boolean autoConfirm = false;
    private static int colorBg = 1426063360;
    private static short[][] cachedRows = new short[200][4];
    private static boolean fresh = true;
    static boolean popupShown = false;
    static int[] customData;
    private static boolean inSubMenu = false;
    private static boolean changeEquipOpen;
    private boolean inBattle;
    private static int battleRound;
    private static int battleTurn;
    private Player2 focusActor;
    /**
     * An empty label marks an empty save slot.
     */
    public static String[] saveLabels = {"", "", "", ""};
    public static int currentSlot;
    private static int expMultiplier = 1;
    private static int goldMultiplier = 1;
    public static boolean autoSave = false;
    private static String[] mapNames;
    public static boolean escaped;
    static int noticeIndex;

    /**
     * Draws and updates one frame of the page in currentPage. This always returns true.
     */
    public final boolean render(Graphics g) {
        g.setFont(GameCanvas.font);
        // The music toggle key works only while autoSave is set.
        if (autoSave
                && GameCanvas.isKeyPressed(42)) {
            musicEnabled = !musicEnabled;
        }
        cameraY++;
        switch (currentPage) {
            case 0:
                // Case 0 only creates the first animation and advances. Painting starts on the
                // next frame.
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
                    optionSprite = Cursor.create(126, 3, 0, 0);
                    optionSprite.setPosition(GameCanvas.centerX, GameCanvas.screenHeight - 10);
                    currentPage = 188;
                }
                break;

            case 4: // Main Menu
            {
                hoverIndex = navigate(hoverIndex, 0, clickIndex, 3);
                GameCanvas.clearScreen(0);
                g.drawImage(background, GameCanvas.centerX, 0, 17);
                int i2 = 0;
                // Menu entries map to itemNames 0, 1, 3, 4, ..., so itemNames[2] is skipped. For
                // example, hoverIndex 3 shows itemNames[4].
                if (hoverIndex >= 2) {
                    i2 = 1;
                }
                String s4 = itemNames[0 + hoverIndex + i2];
                if (hoverIndex == 2) {
                    // The sound entry shows itemNames[7] or itemNames[8] depending on soundOn.
                    s4 = s4 + (soundOn ? itemNames[7] : itemNames[8]);
                }
                fonts[1].drawString(
                        s4,
                        g,
                        GameCanvas.centerX,
                        GameCanvas.screenHeight - (GameCanvas.screenHeight > 220 ? 13 : 23),
                        17);
                if (!GameCanvas.isKeyPressed(32772)
                        && !GameCanvas.isKeyPressed(16389)) {
                    break;
                }
                switch (hoverIndex) {
                    case 0:
                        fresh = true;
                        // The multipliers and flags are reset after loadLevel, so the new game
                        // starts from these values.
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
                        // The assignment toggles soundOn first, and playback then follows the new
                        // value.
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
                // cameraY is rewritten here after the increment at the top of render. The
                // transition ends only when it equals exactly 100.
                cameraY = matchesCategory(current, cameraY);
                GameCanvas.clearScreen(0);
                drawRect[0] = 0;
                drawRect[1] = 0;
                drawRect[2] = GameCanvas.screenWidth;
                drawRect[3] = GameCanvas.screenHeight;
                drawRect[4] = 120;
                drawRect[5] = 0;
                int progress = cameraY;
                barRect[0] += 3;
                barRect[1] += 3;
                barRect[2] -= 6;
                barRect[4] = 0;
                barRect[5] = 0;
                int clipWidth;
                // The fill width is progress percent of the bar width. For example, progress 50 on
                // a 200-pixel bar gives 100.
                if ((clipWidth = progress * barRect[2] / 100) < 2 && progress > 0) {
                    clipWidth = 2; // 确保最小宽度为2像素，使进度条至少可见。
                }
                g.setClip(barRect[0], barRect[1], clipWidth, barRect[3]);
                GameCanvas.drawBackdrop(g);
                // 100 one-pixel steps draw the empty track. The filled frame's step is scaled by
                // cameraY/100, so at 50 the filled stamps cover the first 50 pixels.
                for (int i2 = 0; i2 < 100; i2++) {
                    menuPanel.drawFrame(g, 6, (GameCanvas.screenWidth - 100) / 2 + i2, GameCanvas.centerY, false);
                    menuPanel.drawFrame(g, 3, (GameCanvas.screenWidth - 100) / 2 + i2 * cameraY / 100, GameCanvas.centerY, false);
                }
                menuPanel.drawFrame(g, 2, (GameCanvas.screenWidth - 100) / 2 - 2, GameCanvas.centerY, false);
                menuPanel.drawFrame(g, 7, (GameCanvas.screenWidth - 100) / 2 + 100, GameCanvas.centerY, false);
                g.setColor(0xffffff);
                int mapIndex;
                // A negative current still shows the first map name.
                if ((mapIndex = current) < 0) {
                    mapIndex = 0;
                }
                g.drawString(mapNames[mapIndex], GameCanvas.centerX, GameCanvas.centerY - 30, 33); // 获取地图名称
                if (cameraY == 100) {
                    Player2.targetId = -1;
                    Camera.reset();
                    setPage(7, 0);
                }
                break;
            }

            case 6: // Map Selection Menu
                if (!GameCanvas.isKeyPressed(32772)
                        && !GameCanvas.isKeyPressed(16390)) {
                    if (GameCanvas.isKeyPressed(16389)) {
                        setPage(4, 0);
                    }
                    break;
                }
                current = hoverIndex;
                setPage(14, 0);
                break;

            case 7: // 地图页面
                if (!inSubMenu) {
                    if (!showCredits) {
                        if (noticeIndex >= 0) {
                            GameCanvas.resetInput();
                        }
                        Camera.paint(g);
                        if (autoConfirm) {
                            // The overlay buffer is built once per screen size and shared with the
                            // popup branch below. Both paths fill it with the same value, so
                            // either one can build it for the other.
                            if (customData == null) {
                                customData = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int i1 = 0; i1 < GameCanvas.screenWidth * GameCanvas.screenHeight; i1++) {
                                    customData[i1] = colorBg;
                                }
                            }
                            g.drawRGB(customData, 0, GameCanvas.screenWidth, 0, 0,
                                    GameCanvas.screenWidth, GameCanvas.screenHeight, true);
                        }
                        if (popupShown) {
                            if (customData == null) {
                                customData = new int[GameCanvas.screenWidth * GameCanvas.screenHeight];
                                for (int i1 = 0; i1 < GameCanvas.screenWidth * GameCanvas.screenHeight; i1++) {
                                    customData[i1] = 1426063360;
                                }
                            }
                            g.drawRGB(customData, 0, GameCanvas.screenWidth, 0, 0,
                                    GameCanvas.screenWidth, GameCanvas.screenHeight, true);
                            drawPopup(g);
                        } else if (!fresh && cachedRows != null) {
                            cachedRows = null;
                            customData = null;
                        }
                        if (messageShown) {
                            drawMessage(g);
                            if (GameCanvas.isKeyPressed(16390)) {
                                closeMessage();
                            }
                        }
                        if (fadeOut) {
                            drawFade(g);
                        }
                        if (debugMode) {
                            paintScript(g);
                        }
                        if (noticeIndex >= 0) {
                            drawNotice(g);
                        }
                        if (Camera.finished) {
                            popupShown = false;
                            Camera.clear();
                            // Camera exit codes: an index in [0, lastIndex) moves to that map, -2
                            // opens page 12, anything else advances to the next row of
                            // defaultTable. With the single shown row, that advance returns to the
                            // main menu.
                            if (Camera.exitTarget >= 0 && Camera.exitTarget < lastIndex) {
                                current = Camera.exitTarget;
                                setPage(5, 0);
                                break;
                            }
                            if (Camera.exitTarget == -2) {
                                setPage(12, 0);
                                break;
                            }
                            if (rowCount == defaultTable.length - 1) {
                                setPage(4, 0);
                                break;
                            }
                            rowCount++;
                            loadLevel(-1);
                            break;
                        }
                        // Player input is ignored while a fade, script, busy actor or popup is
                        // active.
                        if (!fadeOut && !debugMode && !Player2.busy && !popupShown) {
                            if (GameCanvas.isKeyPressed(16389)) {
                                setPage(8, 0);
                                break;
                            }
                            if (!GameCanvas.isKeyPressed(16390)) {
                                if (GameCanvas.isKeyPressed(55)) {
                                    battleRound = 0;
                                    battleTurn = 0;
                                    battleMode = true;
                                    setPage(22, 0);
                                    break;
                                }
                                // An interaction fires on a key press or simply on touching the
                                // player. Kind 111 goes to interact, and every other kind goes to
                                // the handler and its event.
                                if (Player2.nearby != null
                                        && (GameCanvas.isKeyPressed(32772)
                                        || Player2.nearby.touches(Player2.player))) {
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
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // Credits scroll up 2 pixels per frame at 25 pixels per line and stop when the
                    // last line reaches the bottom. For example, with a height of 320 and 10 lines
                    // they stop at 70.
                    creditsY -= 2;
                    if (logoImage != null) {
                        if (creditsY < GameCanvas.screenHeight - creditLines.length * 25) {
                            creditsY = GameCanvas.screenHeight - creditLines.length * 25;
                        }
                    } else if (creditsY < GameCanvas.screenHeight - creditLines.length * 25) {
                        creditsY = GameCanvas.screenHeight - creditLines.length * 25;
                    }
                    // The exit keys are accepted only after the scroll has come to rest.
                    if (creditsY == GameCanvas.screenHeight - creditLines.length * 25) {
                        if (GameCanvas.isKeyPressed(16389) || GameCanvas.isKeyPressed(16388)) {
                            showCredits = false;
                        }
                        menuPanel.drawFrame(g, 24, 0, GameCanvas.screenHeight, false);
                    }
                    g.setColor(0xffffff);
                    if (creditLines != null) {
                        for (int i1 = 0; i1 < creditLines.length; i1++) {
                            // Only lines whose baseline lies on screen are drawn.
                            if (creditsY + i1 * 25 <= GameCanvas.screenHeight && creditsY + i1 * 25 >= 0) {
                                g.drawString(creditLines[i1], GameCanvas.centerX, creditsY + i1 * 25, 17);
                            }
                        }
                    }
                    // The logo and its black strip are painted after the text, so lines scroll
                    // underneath them.
                    if (logoImage != null) {
                        g.setColor(0);
                        g.fillRect(0, 0, GameCanvas.screenWidth, logoImage.getHeight() + 20);
                        g.drawImage(logoImage, GameCanvas.screenWidth / 2, logoImage.getHeight() / 2, 3);
                    }
                    break;
                }
                if (inSubMenu) {
                    if (battleMode) {
                        Camera.paint(g);
                        drawScreen(g, 8);
                        if (debugMode) {
                            paintScript(g);
                        }
                        if (GameCanvas.isKeyPressed(55)) {
                            resetScroll();
                            battleRound = 0;
                            battleTurn = 0;
                            battleMode = false;
                            inSubMenu = false;
                            Camera.active = true;
                        }
                        break;
                    }
                    Camera.paint(g);
                    drawScreen(g, nextLevel);
                    if (debugMode) {
                        paintScript(g);
                    }
                    // nextLevel 0..4 are the top-level tabs and wrap at both ends. Confirming adds
                    // 5 to open the matching sub-page, 5..9.
                    if (nextLevel < 5) {
                        if (GameCanvas.isKeyPressed(16386) && --nextLevel < 0) {
                            nextLevel = 4;
                        }
                        if (GameCanvas.isKeyPressed(16387) && ++nextLevel > 4) {
                            nextLevel = 0;
                        }
                        if (GameCanvas.isKeyPressed(16389)
                                || GameCanvas.isKeyPressed(16388)) {
                            // The last tab also resets hoverIndex and sets clickIndex to 9 before
                            // entering its sub-page.
                            if (nextLevel == 4) {
                                hoverIndex = 0;
                                clickIndex = 9;
                            }
                            nextLevel += 5;
                            battleTurn = 0;
                            battleRound = 0;
                            actorIndex = 0;
                            if (nextLevel == 7) {
                                listItems((Player2) null);
                            }
                            inBattle = false;
                            focusActor = Player2.getActor(0, 0);
                        }
                        if (GameCanvas.isKeyPressed(16390)) {
                            inSubMenu = false;
                            Camera.active = true;
                        }
                        break;
                    }
                    if (!changeEquipOpen) {
                        if (GameCanvas.isKeyPressed(16390) && !inBattle) {
                            resetScroll();
                            // Cancel first steps hoverIndex back by 5 while it is above 5. Only
                            // after that does it leave the sub-page back to its tab.
                            if (hoverIndex > 5) {
                                hoverIndex -= 5;
                            } else {
                                nextLevel -= 5;
                            }
                            actorIndex = 0;
                        }
                        break;
                    }
                    if (GameCanvas.isKeyPressed(16390)) {
                        changeEquipOpen = false;
                        battleTurn = 0;
                        battleRound = 0;
                        actorIndex = 0;
                    }
                }
                break;

            case 9: // Help Menu
            case 10:
                drawPanel(
                        g, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 0xf0e69e, false);
                if (GameCanvas.isKeyHeld(32768)) {
                    fontMetrics.scroll(-4);
                } else if (GameCanvas.isKeyHeld(32769)) {
                    fontMetrics.scroll(4);
                }
                drawPage(g, currentPage == 9 ? 8 : 9, 0, 0, false);
                if (!GameCanvas.isKeyPressed(16389)
                        && !GameCanvas.isKeyPressed(32772)
                        && !GameCanvas.isKeyPressed(16390)) {
                    break;
                }
                // Returning to page 8 always reopens tab 3. Other callers get argument 3 from help
                // page 9 and argument 4 from page 10.
                if (menuChoice == 8) {
                    setPage(menuChoice, 3);
                    nextLevel = 3;
                    break;
                }
                setPage(menuChoice, currentPage == 9 ? 3 : 4);
                break;

            case 12:
                drawDialog(g, itemNames[19], itemNames[23], itemNames[24], true);
                if (GameCanvas.isKeyPressed(16390)) {
                    setPage(4, 0);
                    break;
                }
                if (GameCanvas.isKeyPressed(16389)) {
                    setPage(21, 0);
                }
                break;

            case 13: // Exit Game Dialog
                drawDialog(g, itemNames[17], itemNames[23], itemNames[24], true);
                if (GameCanvas.isKeyPressed(16390)) {
                    setPage(4, 0);
                    break;
                }
                if (GameCanvas.isKeyPressed(16389)) {
                    // Clearing running is the only exit path shown. The page still finishes this
                    // frame.
                    GameCanvas.running = false;
                }
                break;

            case 14:
            {
                Graphics gfx = g;
                GameCanvas.clearScreen(0);
                fonts[1].drawString(
                        itemNames[rowCount + 43],
                        gfx,
                        GameCanvas.centerX,
                        8,
                        17);
                fonts[1].drawString(
                        itemNames[rowCount + 44],
                        gfx,
                        GameCanvas.centerX,
                        24,
                        17);
                drawRect[0] = 0;
                drawRect[1] = 50;
                drawRect[2] = GameCanvas.screenWidth;
                drawRect[3] = GameCanvas.screenHeight - 50;
                drawRect[4] = 0;
                drawRect[5] = 0;
                GameCanvas.drawBackdrop(gfx);
                drawCentered("返回", gfx); // Back
                drawCentered("继续", gfx); // Continue
                drawRect[4] = 0;
                drawRect[5] = 0;
                // The text area is shrunk by 20 in height and 8 in width before setupMenu. The
                // layout is rebuilt only when actionDone is set.
                drawRect[3] -= 20;
                drawRect[2] -= 8;
                if (actionDone) {
                    actionDone = false;
                    setupMenu(drawRect, 10);
                }
                // Text auto-scrolls one pixel per frame after a 5-frame delay while cameraY-5
                // stays within maxScroll. For example, cameraY 25 gives offset 20. After that the
                // keys scroll by 4.
                int i2 = cameraY < 5 ? 0 : cameraY - 5;
                if (i2 >= 0 && i2 <= fontMetrics.maxScroll) {
                    fontMetrics.scrollTo(i2);
                } else if (GameCanvas.isKeyHeld(32768)) {
                    fontMetrics.scroll(-4);
                } else if (GameCanvas.isKeyHeld(32769)) {
                    fontMetrics.scroll(4);
                }
                gfx.setColor(13407540);
                fontMetrics.paint(gfx, false);
                if (GameCanvas.isKeyPressed(16389)) {
                    setPage(4, 0);
                } else if (GameCanvas.isKeyPressed(16390)
                        || GameCanvas.isKeyPressed(32772)) {
                    setPage(5, 0);
                }
                break;
            }

            case 15:
                drawDialog(g, itemNames[28], itemNames[23], itemNames[24], true);
                if (!GameCanvas.isKeyPressed(16390)
                        && !GameCanvas.isKeyPressed(32772)) {
                    if (GameCanvas.isKeyPressed(16389)) {
                        // Confirm turns sound on, and either cancel key turns it off. Both paths
                        // then open the main menu.
                        soundOn = true;
                        setPage(4, 0);
                    }
                    break;
                }
                soundOn = false;
                setPage(4, 0);
                break;

            case 16:
                drawPage(g, nextLevel, 4, 5, false);
                // While a script is shown, the page draws but takes no input.
                if (debugMode) {
                    paintScript(g);
                    break;
                }
                switch (nextLevel) {
                    case 4:
                    case 5:
                    {
                        int i2;
                        if ((GameCanvas.isKeyPressed(32772)
                                || GameCanvas.isKeyPressed(16389))
                                && (i2 = fontMetrics.getSelected(0)) > 0) {
                            if (nextLevel == 5) {
                                loadOptions(4, i2, ParseTables.recordTable[i2 + 4]);
                            } else if (ParseTables.recordTable[i2 + 7] <= Player2.money) {
                                loadOptions(3, i2, ParseTables.recordTable[i2 + 4]);
                            }
                        } else {
                            handleInput(fontMetrics);
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (GameCanvas.isKeyPressed(16386)
                        || GameCanvas.isKeyPressed(16387)) {
                    nextLevel = MathUtil.wrap(++nextLevel, 4, 6);
                    actionDone = true;
                    actionPending = true;
                } else if (GameCanvas.isKeyPressed(16390)) {
                    setPage(7, 0);
                }
                break;

            case 17:
                drawPage(g, nextLevel, nextLevel, nextLevel, false);
                handleInput(fontMetrics);
                if (GameCanvas.isKeyPressed(32772)
                        || GameCanvas.isKeyPressed(16389)) {
                    cooldown = fontMetrics.getSelected(0);
                    Player2 np12 = Player2.getActor(0, actorIndex);
                    // In page 6 the actor's stat 13 must reach recordTable[cooldown+7] and money
                    // must reach recordTable[cooldown+9].
                    if ((nextLevel != 6)
                            || ((np12.getStat(13)
                            >= ParseTables.recordTable[cooldown + 7])
                            && (Player2.money >= ParseTables.recordTable[cooldown + 9]))) {
                        if ((nextLevel == 12)
                                && (Player2.money
                                - ParseTables.recordTable[cooldown + 7]
                                > 0)) {
                            cooldown = fontMetrics.getSelected(0);
                        } else if ((nextLevel == 12)
                                && (Player2.money
                                - ParseTables.recordTable[cooldown + 7]
                                < 0)) {
                            break;
                        }
                        actionType = 2;
                        // The target comes from side 1 when the source is not 8 and the entry is
                        // negative or the index is not positive. Otherwise the acting side-0 actor
                        // targets itself.
                        if ((playerSide
                                = (commandSource != 8)
                                && ((ParseTables.recordTable[cooldown]) < 0
                                || (cooldown <= 0)))) {
                            pendingState = Player2.findTarget(1, false);
                            currentSession = Player2.getActor(1, pendingState);
                        } else {
                            pendingState = actorIndex;
                            currentSession = Player2.getActor(0, pendingState);
                        }
                        setPage(7, 0);
                    }
                } else if (GameCanvas.isKeyPressed(16390)
                        && !escaped) {
                    setPage(7, 0);
                    actionType = 0;
                }
                break;

            case 18:
                drawDialog(g, itemNames[20], itemNames[23], itemNames[24], true);
                if (GameCanvas.isKeyPressed(16389)) {
                    Camera.clear();
                    setPage(4, 0);
                } else if (GameCanvas.isKeyPressed(16390)) {
                    // The overlay buffer is dropped with autoConfirm so that it is rebuilt on next
                    // use.
                    if (autoConfirm) {
                        autoConfirm = false;
                        customData = null;
                    }
                    setPage(8, 0);
                    nextLevel = 9;
                    hoverIndex = 4;
                }
                break;

            case 19:
                drawDialog(g, itemNames[21], itemNames[23], itemNames[24], true);
                if (GameCanvas.isKeyPressed(16389)) {
                    setPage(21, 0);
                } else if (GameCanvas.isKeyPressed(16390)) {
                    setPage(8, 0);
                    nextLevel = 3;
                    hoverIndex = 4;
                }
                break;

            case 21: // Load slot
                drawSlots(g);
                if ((GameCanvas.isKeyPressed(16388)
                        || GameCanvas.isKeyPressed(16389))
                        && !saveLabels[currentSlot].equals("")) {
                    String s4 = effectNames[currentSlot];
                    try {
                        // The store is created if it does not exist, so an empty store is handled
                        // by the record-count check.
                        RecordStore rs =
                                RecordStore.openRecordStore(
                                        s4 + "personstate", true);
                        if (rs.getNumRecords() != 0) {
                            try {
                                byte[] dest = rs.getRecord(1);
                                ByteArrayInputStream bais =
                                        new ByteArrayInputStream(dest);
                                DataInputStream dis = new DataInputStream(bais);
                                // Shorts are read row by row into the existing personStates
                                // arrays. If the record is shorter than the tables, the inner
                                // catch stops the read and leaves the remaining entries unchanged.
                                for (int i2 = 0; i2 < Player2.personStates.length; i2++) {
                                    for (int i6 = 0; i6 < Player2.personStates[i2].length; i6++) {
                                        Player2.personStates[i2][i6] = dis.readShort();
                                    }
                                }
                            } catch (Exception e2) {
                                System.out.println("loadPersonState error");
                            }
                            rs.closeRecordStore();
                        }
                    } catch (Exception e2) {
                        System.out.println("loadPersonState error");
                        e2.printStackTrace();
                    }

                    // The save is loaded and the level started whether or not the person-state
                    // read succeeded.
                    Player2.loadSave(effectNames[currentSlot]);
                    loadLevel(-2);
                    inSubMenu = false;
                }
                // Cancelling returns to the calling page, and the sub-menu is reopened when that
                // page was 7.
                if (GameCanvas.isKeyPressed(16390)) {
                    setPage(menuChoice, 0);
                    if (menuChoice == 7) {
                        inSubMenu = true;
                    }
                }
                break;

            case 188:
                GameCanvas.clearScreen(0);
                cursor.paint(g, 0, 0);
                optionSprite.paint(g, 0, 0);
                if (cursor.finished) {
                    // The animation's image slot and both sprites are released only after it
                    // finishes. cursor is read here before being set to null.
                    images[cursor.animation.imageIndex] = null;
                    cursor.release(true);
                    cursor = null;
                    optionSprite.release(true);
                    optionSprite = null;
                    System.gc(); // 触发垃圾处理
                    // After the intro the sound prompt on page 15 is shown.
                    setPage(15, 0); // 进入下一阶段
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Levels: -3 starts a new game, -2 loads the current slot and -1 advances to the map of
     * rowCount. A failed -2 load falls back to a new game, and both then reach the -1 branch
     * because colCount is reset to -1. For example, a new game enters map defaultTable[0][0] = 74.
     * Any other level only stores colCount.
     */
    private static void loadLevel(int level) {
        colCount = level;
        if ((level == -3)
                || ((colCount == -2)
                && !Player2.loadRecord(effectNames[currentSlot], 2, 1, null))) {
            Player2.resetState();
            Player2.events.removeAllElements();
            rowCount = 0;
            colCount = -1;
        } else if (colCount == -2) {
            rowCount = Player2.recordData[1];
            current = Player2.recordData[2];
            setPage(5, 0); // Go to Screen Transition Animation
        }
        // This runs after the branches above, so a new game or a failed load lands here too.
        if (colCount == -1) {
            current = defaultTable[rowCount][0];
            setPage(5, 0); // Go to Screen Transition Animation
        }
    }

    /**
     * Switches page with a second argument of 0.
     */
    public static void gotoScene(int scene) {
        setPage(scene, 0);
    }
}
