import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class BattleScreen
{

    private static boolean initialized = false;
    public static final String[] effectNames = {
            "qingjian3_0", "qingjian3_1", "qingjian3_2", "qingjian3_3"
    };
    static Sprite[] sprites;
    static String[] itemNames;
    static int lastIndex;
    static int current = -1;
    private static int pendingIndex;

    private static Cursor cursor;
    private static Sprite menuPanel;
    private static Sprite bgPanel;
    private static Sprite categorySprite0;
    private static Sprite categorySprite1;
    static Sprite cursorSprites;
    private static Sprite categorySprite2;
    private static Sprite categorySprite3;
    private static Sprite backgroundSprite;
    private static Sprite bagPanel;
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
    private static boolean isPaused;
    private static int pendingAction;
    static boolean soundOn;
    private static Player[] players;
    private static byte[][] soundData;
    private static int playingIndex;
    private static int cameraY;
    private static int menuChoice;
    static int nextLevel;
    private static boolean actionDone;
    private static boolean actionPending;
    private static int actorIndex;
    static int currentPage = 0;
    private static int hoverIndex;
    private static int clickIndex;
    private static Image backgroundImage;
    private static boolean inSubMenu = false;
    private static int itemCursor;
    public static int currentSlot;
    private static int[] mapPrices;
    private static byte[] musicIds;
    private static String[] menuLabels2;
    private static int scrollOffset;
    private static boolean isFullLoad;
    private static int scrollTicks;

    private static void setPage(int i, int j)
    {
        // Page 14 becomes page 5 before anything else, so it takes page 5's branch and currentPage
        // is stored as 5.
        if(i == 14)
            i = 5;
        // The first entry to page 4 builds the cursor, panels and category sprites once; a
        // non-null cursor skips this on later entries. bgPanel and bottomMenu are kept if they
        // already exist.
        if(i == 4 && cursor == null)
        {
            cursor = Cursor.create(128, -1, 0, 0);
            menuPanel = cursor.sprite;
            if(bgPanel == null)
                bgPanel = Cursor.create(127, -1, 0, 0).sprite;
            loadSprite((categorySprite0 = sprites[Cursor.spriteIndex(113)]).spriteId);
            loadSprite((categorySprite1 = sprites[Cursor.spriteIndex(114)]).spriteId);
            loadSprite((categorySprite2 = sprites[Cursor.spriteIndex(115)]).spriteId);
            loadSprite((categorySprite3 = sprites[Cursor.spriteIndex(116)]).spriteId);
            loadSprite((backgroundSprite = sprites[Cursor.spriteIndex(117)]).spriteId);
            loadSprite((bagPanel = sprites[Cursor.spriteIndex(118)]).spriteId);
            loadSprite((cursorSprites = sprites[Cursor.spriteIndex(109)]).spriteId);
            fontMetrics = new FontMetrics(128, menuPanel, fonts[0], GameCanvas.font);
            if(bottomMenu == null)
                bottomMenu = new Menu(20, 0, GameCanvas.font);
        }
        hoverIndex = j;
        switch(i)
        {
        case 4: // '\004'
            cameraY = 0;
            clickIndex = 6;
            if(background == null)
                background = GameCanvas.loadImage("/res/splash.png");
            playSound(0, -1);
            GameCanvas.currentScreen = spawnTable[1];
            break;

        case 5: // '\005'
            stopSound();
            background = null;
            System.gc();
            cameraY = -1;
            break;

        case 6: // '\006'
            clickIndex = lastIndex;
            break;

        case 7: // '\007'
            GameCanvas.currentScreen = spawnTable[3];
            break;

        case 8: // '\b'
        case 22: // '\026'
            nextLevel = 0;
            actionDone = true;
            actionPending = true;
            actorIndex = 0;
            clickIndex = 5;
            currentTitle = "";
            GameCanvas.currentScreen = spawnTable[2];
            currentPage = 7;
            inSubMenu = true;
            Camera.active = false;
            // Pages 8 and 22 return here, so currentPage stays 7, inSubMenu stays true and
            // endFrame is not called, unlike every other page.
            return;

        case 9: // '\t'
        case 10: // '\n'
        case 14: // '\016'
            actionDone = true;
            menuChoice = currentPage;
            cameraY = 0;
            GameCanvas.currentScreen = spawnTable[2];
            break;

        case 11: // '\013'
            if(pendingIndex < current)
            {
                // Only a higher value is stored, so the record keeps the highest value reached. It
                // is sent as one signed byte, so values above 127 wrap negative. currentSlot must
                // be 0..3 to index effectNames.
                pendingIndex = current;
                keyBuffer[0] = (byte)pendingIndex;
                GameCanvas.sendRecord(effectNames[currentSlot], true, 1, keyBuffer, 0, 1);
            }
            break;

        case 12: // '\f'
        case 13: // '\r'
        case 15: // '\017'
        case 18: // '\022'
        case 19: // '\023'
            needRepaint = true;
            GameCanvas.currentScreen = spawnTable[0];
            break;

        case 16: // '\020'
        case 17: // '\021'
            nextLevel = 4;
            actionDone = true;
            actionPending = true;
            break;

        case 21: // '\025'
            menuChoice = currentPage;
            currentSlot = 0;
            loadSlotNames();
            break;

        default:
            break;
        }
        if(inSubMenu)
            inSubMenu = false;
        currentPage = i;
        GameCanvas.endFrame();
    }

    private void loadSounds() {
        try {
            playingIndex = -1;
            DataInputStream stream;
            int count;
            // The clip count is an unsigned 16-bit value (0..65535), and the int after it is
            // skipped. Each clip's byte length comes from mapPrices, so mapPrices needs at least
            // count entries.
            players = new Player[count = (stream = new DataInputStream(
                            getClass().getResourceAsStream("/res/snd")))
                    .readShort() & 0xffff];
            BattleScreen.soundData = new byte[count][];
            stream.readInt();
            for (int i = 0; i < count; i++) {
                soundData[i] = new byte[mapPrices[i]];
                stream.read(soundData[i], 0, soundData[i].length);
            }
            stream.close();
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
    }

    public static void playSound(int index, int loops) {
        // The loop count passed to the player is always -1, meaning endless looping.
        int loopCount = -1;
        int id = index;
        if (soundOn) {
            try {
                // Asking for the clip that is already loaded only restarts it when it is not in
                // the STARTED state (400), so it is not rebuilt or restarted mid-play.
                if (id == playingIndex && players[id] != null) {
                    if (players[id].getState() != 400) {
                        players[id].setLoopCount(loopCount);
                        players[id].start();
                    }
                    return;
                }
                // Otherwise the current clip is stopped and its player closed before a new player
                // is built from the stored bytes.
                stopSound();
                if (playingIndex >= 0 && players[playingIndex] != null) {
                    players[playingIndex].close();
                }
                ByteArrayInputStream stream = new ByteArrayInputStream(
                        BattleScreen.soundData[id]);
                // Ids 0..4 are played as MIDI, higher ids as WAV.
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
        // A negative entry in musicIds means the level has no music. current must be non-negative
        // here.
        if(current < musicIds.length && musicIds[current] >= 0)
            playSound(musicIds[current], -1);
    }

    public static void stopSound()
    {
        // This only stops the player and does not close it, so playSound can restart the same id
        // without rebuilding it. Errors are ignored.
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

    private static void drawPage(Graphics graphics, int pageid, int i, int j, boolean hasItem)
    {
        // scroll the background strip to the left and wrap around
        itemCursor -= 2;
        if(itemCursor < -GameCanvas.screenWidth)
            itemCursor = 0;
        graphics.setColor(0xb37521);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Transform 1 flips the image vertically for the top copy. The bottom copies are anchored
        // BOTTOM|LEFT (0x24) at the screen's bottom edge.
        graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor, 0, 0);
        graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor + GameCanvas.screenWidth, 0, 0);
        graphics.drawImage(backgroundImage, itemCursor, GameCanvas.screenHeight, 0x24);
        graphics.drawImage(backgroundImage, itemCursor + GameCanvas.screenWidth, GameCanvas.screenHeight, 0x24);
        drawRect[0] = 0;
        drawRect[1] = 0;
        drawRect[2] = GameCanvas.screenWidth;
        drawRect[3] = GameCanvas.screenHeight;
        drawRect[4] = 0;
        drawRect[5] = 0;
        // The content area is the screen inset by 1 px, minus a 55 px header. On a 240x320 screen
        // this gives x=1, y=56, w=238, h=263, and h=220 after the 43 px cut below.
        drawRect[3] -= 2;
        drawRect[2] -= 2;
        drawRect[0]++;
        drawRect[1]++;
        drawRect[3] -= 55;
        drawRect[1] += 55;
        if(pageid >= 8 && pageid != 10)
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            fonts[1].drawString(menuLabels2[pageid], graphics, GameCanvas.centerX, 46 + fonts[1].getHeight() + (0x25 - fonts[1].getHeight()) / 2, 3);
        } else
        if(pageid < 4 || pageid == 10)
        {
            // tab row: the selected tab is wide, the others can be tapped to switch page
            int k = 27;
            // Tab index 4 stands for page 10. Setting l1 to 10 on the last pass also ends the
            // loop. The selected tab takes 72 px and the others 28 px, each with a ±13 px touch
            // box around k.
            for(int l1 = 0; l1 < 5; l1++)
            {
                boolean flag = l1 == pageid || l1 == 4 && pageid == 10;
                if(l1 == 4)
                    l1 = 10;
                if(flag)
                {
                    drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
                    fonts[1].drawString(menuLabels2[l1], graphics, k + 34, 14, 20);
                    k += 72;
                } else
                if(!debugMode && GameCanvas.inRect(k - 13, 10, k + 13, 30))
                {
                    // Tapping an unselected tab switches at once and redraws the new page in this
                    // same frame. The return keeps the old page's layout from being drawn over it.
                    nextLevel = l1;
                    actionDone = true;
                    actionPending = true;
                    drawPage(graphics, nextLevel, i, j, hasItem);
                    return;
                } else
                {
                    k += 28;
                }
            }

        } else
        if(pageid < 6)
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            for(int i2 = 4; i2 < 6; i2++)
            {
                graphics.setColor(0x431500);
                if(i2 == pageid)
                    graphics.setColor(0xff0000);
                graphics.drawString(menuLabels2[i2], 15 + (GameCanvas.font.stringWidth(menuLabels2[i2]) + 15) * (i2 - 4), 0x28 + (0x25 - GameCanvas.font.getHeight()) / 2, 20);
            }

        } else
        {
            drawPanel(graphics, 0, 0x28, GameCanvas.screenWidth, 0x25, 0xf0e69e, false);
            fonts[1].drawString(menuLabels2[pageid], graphics, GameCanvas.centerX, 60, 17);
        }
        if(pageid == 8 || pageid == 9)
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 201, 0xf0e69e, false);
        else
        if(pageid == 5 || pageid == 4)
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 110, 0xf0e69e, false);
        else
            drawPanel(graphics, 0, backgroundImage.getHeight() + 38, GameCanvas.screenWidth, 156, 0xf0e69e, false);
        menuPanel.drawAt(graphics, 25, GameCanvas.screenWidth - 15, GameCanvas.screenHeight - 8, false);
        menuPanel.drawAt(graphics, 24, 0, GameCanvas.screenHeight - 8, false);
        drawRect[3] -= 43;
        drawRect[4] = 0;
        drawRect[5] = 0;
        System.arraycopy(drawRect, 0, barRect, 0, 6);
        barRect[0] += 4;
        barRect[2] -= 8;
        // This test must match the one before the info strip is drawn, because infoRect is only
        // set here. With the 240x320 numbers, infoRect y = 56+220-53-1 = 222 and the list height
        // drops to 165.
        if((pageid < 8 && pageid != 2 && pageid != 3) || pageid == 12)
        {
            infoRect[0] = barRect[0];
            infoRect[2] = barRect[2];
            infoRect[3] = 53;
            infoRect[1] = (barRect[1] + barRect[3]) - infoRect[3] - 1;
            barRect[3] -= infoRect[3] + 2;
            drawRect[3] -= infoRect[3] + 2;
        }
        Player2 player = Player2.actorAt(0, actorIndex);
        GameCanvas.beginFrame(graphics);
        switch(pageid)
        {
        default:
            break;

        case 0: // '\0'
        {
            int textX;
            if(GameCanvas.screenHeight >= 320)
            {
                barRect[3] = 117;
                Sprite sprite = categorySprite1;
                int frame = player.getValue(5);
                String s = itemNames[player.getValue(6)];
                int offsetX = barRect[0] + 10;
                int offsetY = barRect[1];
                itemRect[0] += offsetX;
                itemRect[1] += offsetY;
                graphics.setColor(0x544484);
                graphics.fillRect(itemRect[0], itemRect[1], itemRect[2], itemRect[3]);
                sprite.drawFrame(graphics, frame, itemRect, 3, null);
                cursor.setPosition(itemRect[0], itemRect[1], false);
                cursor.draw(graphics, 0, 0);
                fonts[1].drawString(s, graphics, itemRect[0] + (itemRect[2] >> 1), itemRect[1] + itemRect[3] + 2, 17);
                textX = barRect[0] + (barRect[2] >> 1) - 10;
            } else
            {
                barRect[3] = 97;
                menuPanel.drawAt(graphics, player.getValue(7), barRect[0] + 8, barRect[1] + 30, false);
                textX = barRect[0] + (barRect[2] >> 1) - 30;
            }
            drawRect[3] -= barRect[3];
            drawRect[1] += barRect[3];
            int level = player.getValue(0);
            fonts[0].drawString((new StringBuffer()).append("\u7B49\u7EA7:").append(level).toString(), graphics, textX, barRect[1] + 2, 20);
            // The second figure is the threshold for the current level, or 0 once the level is
            // past the table.
            fonts[0].drawString((new StringBuffer()).append("\u7ECF\u9A8C:").append(player.getValue(1)).append("|").append(level >= ParseTables.thresholdValues.length ? 0 : ((int) (ParseTables.thresholdValues[level]))).toString(), graphics, textX, barRect[1] + 17, 20);
            fonts[0].drawString((new StringBuffer()).append("\u4F53\u529B:").append(player.getValue(8)).append("|").append(player.getValue(9)).toString(), graphics, textX, barRect[1] + 32, 20);
            fonts[0].drawString((new StringBuffer()).append("\u9B54\u529B:").append(player.getValue(13)).append("|").append(player.getValue(14)).toString(), graphics, textX, barRect[1] + 47, 20);
            fonts[0].drawString((new StringBuffer()).append("\u653B:").append(player.getValue(18)).toString(), graphics, textX, barRect[1] + 62, 20);
            fonts[0].drawString((new StringBuffer()).append("\u9632:").append(player.getValue(23)).toString(), graphics, textX, barRect[1] + 77, 20);
            break;
        }

        case 1: // '\001'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 12: // '\f'
            if(pageid == 6)
            {
                fonts[1].drawString("\u771F\u6C14:", graphics, barRect[0] + 15, barRect[1] + 6, 20);
                fonts[1].drawString((new StringBuffer()).append(player.getValue(13)).append("/").append(player.getValue(14)).toString(), graphics, barRect[0] + 55, barRect[1] + 6, 20);
            } else
            {
                fonts[1].drawString((new StringBuffer()).append("\u91D1\u94B1: ").append(Player2.money).toString(), graphics, GameCanvas.screenWidth - 15, barRect[1] + 6, 24);
            }
            barRect[3] = 26;
            drawRect[3] -= barRect[3];
            drawRect[1] += barRect[3];
            // Pages 4 and 5 replace the computed list area with a fixed one at y=83, h=83.
            if(pageid == 4 || pageid == 5)
            {
                barRect[3] = 26;
                drawRect[3] = 83;
                drawRect[1] = 83;
            }
            break;

        case 2: // '\002'
        case 8: // '\b'
        case 9: // '\t'
            graphics.setColor(0xfef473);
            break;

        case 3: // '\003'
        {
            int k1 = fonts[0].getHeight();
            int l2 = drawRect[3] - (k1 + 6) * 5;
            int i4 = drawRect[1] + (l2 >> 1);
            for(int i2 = 0; i2 < 5; i2++)
            {
                String s2 = itemNames[i2 + 10];
                if(i2 == 2)
                    s2 = (new StringBuffer()).append(s2).append(itemNames[soundOn ? 7 : 8]).toString();
                fonts[0].drawString(s2, graphics, GameCanvas.centerX, i4, 17);
                // On the first tap a row only becomes hovered. A second tap on the same row sends
                // the confirm event.
                if(!debugMode && GameCanvas.inRect(GameCanvas.centerX - 60, i4, GameCanvas.centerX + 60, i4 + 20))
                {
                    if(hoverIndex == i2)
                        GameCanvas.sendEvent(2, 16388);
                    hoverIndex = i2;
                }
                i4 += fonts[1].getHeight() + 6;
            }

            break;
        }
        }
        System.out.println((new StringBuffer()).append("pageid: ").append(pageid).toString());
        // actionDone is one-shot: the list is rebuilt only on the first frame after a page change,
        // not every frame.
        if(actionDone)
        {
            actionDone = false;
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
        fontMetrics.paint(graphics, false);
        if(!debugMode && GameCanvas.isKeyHeld(63))
        {
            if(pageid == 8 || pageid == 9)
            {
                GameCanvas.sendEvent(2, 16388);
            } else if(pageid != 2 && pageid != 3)
            {
                // A tap on the already selected row confirms it. A tap on another row only selects
                // it and refreshes the info text.
                int j3 = fontMetrics.hitTest(GameCanvas.pointerX, GameCanvas.pointerY);
                if(j3 >= 0)
                    if(j3 == fontMetrics.selectedIndex)
                    {
                        GameCanvas.sendEvent(2, 16388);
                    } else
                    {
                        fontMetrics.select(j3, false);
                        updateInfoText(fontMetrics);
                    }
            }
        }
        if((pageid < 8 && pageid != 2 && pageid != 3) || pageid == 12)
        {
            GameCanvas.beginFrame(graphics);
            if(nextLevel != 4 && nextLevel != 5)
                drawPanel(graphics, 0, 233, GameCanvas.screenWidth, 43, 0xf0e69e, false);
            else
                drawPanel(graphics, 0, 191, GameCanvas.screenWidth, 90, 0xf0e69e, false);
            graphics.setColor(0x431500);
            int k3 = GameCanvas.font.getHeight();
            int j4 = infoRect[2] - 4;
            // long info text scrolls after a short delay
            if(infoTextWidth > j4 && nextLevel != 4 && nextLevel != 5)
            {
                scrollTicks++;
                if(scrollTicks == 30)
                    isFullLoad = true;
                if(isFullLoad)
                    scrollOffset--;
                if(scrollOffset + infoTextWidth < 0)
                    scrollOffset = j4;
            } else
            {
                scrollOffset = 0;
            }
            // Pages reached with nextLevel 4 or 5 show the text wrapped in a larger box instead of
            // one scrolling line.
            if(nextLevel == 4 || nextLevel == 5)
            {
                drawLabelButton(graphics, currentTitle, 15, 203, GameCanvas.screenWidth - 35, 85, 0, true);
                return;
            }
            graphics.setClip(6, 233, GameCanvas.screenWidth - 12, 43);
            graphics.drawString(currentTitle, infoRect[0] + scrollOffset + 4, 233 + (43 - k3) / 2, 20);
        }
    }

    private static void setupMenu(int ai[], int pageid)
    {
        // The list sits 9 px in from the left and 6 px down from the top, and is 4 px narrower and
        // 4 px shorter.
        ai[0] += 9;
        ai[2] -= 4;
        ai[1] += 6;
        ai[3] -= 4;
        fontMetrics.rowHeight = 27;
        fontMetrics.x = ai[0];
        fontMetrics.y = ai[1];
        fontMetrics.width = ai[2];
        fontMetrics.height = ai[3];
        fontMetrics.layout();
        fontMetrics.centerText = false;
        Player2 player = Player2.actorAt(0, actorIndex);
        switch(pageid)
        {
        default:
            break;

        case 0: // '\0'
            fontMetrics.addOption(player.getSkill(2), 0);
            fontMetrics.addOption(player.getSkill(3), 0);
            break;

        case 1: // '\001'
        case 5: // '\005'
            fontMetrics.circular = false;
            // itemTable holds 12 shorts per entry, so an option id is the entry's base offset.
            // Pages 1 and 5 list owned items except type 5 and skip entry 0. Page 7 lists only
            // type 3.
            for(int l = 1; l < Player2.itemCounts.length; l++)
                if(Player2.itemCounts[l] > 0 && ParseTables.itemTable[l * 12 + 6] != 5)
                    fontMetrics.addOption(l * 12, Player2.itemCounts[l]);

            break;

        case 4: // '\004'
            fontMetrics.circular = false;
            for(int i1 = 0; i1 < ParseTables.codeGroups[Player2.selectedGroup].length; i1++)
                fontMetrics.addOption(ParseTables.codeGroups[Player2.selectedGroup][i1] * 12, -1);

            break;

        case 6: // '\006'
            fontMetrics.circular = false;
            // slots[29] holds the count, and the ids start at slots[30].
            for(int j1 = 0; j1 < player.slots[29]; j1++)
                fontMetrics.addOption(player.slots[j1 + 30] * 12, -2);

            break;

        case 7: // '\007'
            fontMetrics.circular = false;
            for(int k1 = 0; k1 < Player2.itemCounts.length; k1++)
                if(Player2.itemCounts[k1] > 0 && ParseTables.itemTable[k1 * 12 + 6] == 3)
                    fontMetrics.addOption(k1 * 12, Player2.itemCounts[k1]);

            break;

        case 8: // '\b'
        case 9: // '\t'
            fontMetrics.centerText = true;
            fontMetrics.lineSpacing = 17;
            fontMetrics.prefixChar = '+';
            fontMetrics.setTitle(itemNames[pageid != 8 ? 30 : 29]);
            break;

        case 10: // '\n'
            fontMetrics.centerText = true;
            fontMetrics.lineSpacing = 17;
            break;

        case 11: // '\013'
            fontMetrics.centerText = true;
            fontMetrics.prefixChar = '+';
            break;

        case 12: // '\f'
            fontMetrics.circular = false;
            for(int l1 = 0; l1 < Player2.equippedIds.length; l1++)
                fontMetrics.addOption(Player2.equippedIds[l1] * 12, -1);

            break;
        }
        fontMetrics.refresh();
        // Pages 2 and 8..11 have no selectable row. Other pages select the first row after a page
        // action, or keep the previous selection.
        if(pageid >= 8 && pageid <= 11 || pageid == 2)
        {
            fontMetrics.selectedIndex = -1;
            fontMetrics.setScroll(0);
            return;
        }
        fontMetrics.select(actionPending ? 0 : fontMetrics.selectedIndex, false);
        updateInfoText(fontMetrics);
    }

    private static void drawCentered(String s, Graphics graphics)
    {
        fonts[1].drawString(s, graphics, barRect[0] + (barRect[2] >> 1), barRect[1] + (barRect[3] >> 1), 3);
    }

    private static void handleInput(Menu menu)
    {
        if(GameCanvas.isKeyHeld(0x8000))
        {
            // Scrolling is reset before moving so the new row's text starts from the left edge.
            resetScroll();
            menu.move(-1);
            updateInfoText(menu);
            menu.state = 0;
        } else
        if(GameCanvas.isKeyHeld(0x8001))
        {
            resetScroll();
            menu.move(1);
            updateInfoText(menu);
            menu.state = 0;
        }
        if(nextLevel != 4 && nextLevel != 5 && !GameCanvas.isKeyHeld(0x8002))
            GameCanvas.isKeyHeld(0x8003);
    }

    private static void updateInfoText(Menu menu)
    {
        int i = menu.selectedIndex;
        String s;
        if(i == -1)
        {
            s = "";
        } else
        {
            // j is the base offset of the entry in itemTable. Offset 5 holds its name index and
            // offset 6 its type.
            int j = menu.itemAt(i, 0);
            short k = ParseTables.itemTable[j + 5];
            short l = ParseTables.itemTable[j + 6];
            String s1 = "";
            System.out.println(l);
            switch(l)
            {
            default:
                break;

            case -2:
            case -1:
                s1 = (new StringBuffer()).append(" \u6D88\u8017\u771F\u6C14:").append(ParseTables.itemTable[j + 7]).toString();
                break;

            case 0: // '\0'
                s1 = (new StringBuffer()).append(" \u66B4\u51FB\u7387:+").append(ParseTables.itemTable[j + 10]).append(" \u66B4\u51FB:+").append(ParseTables.itemTable[j + 11]).append(" \u653B\u51FB:+").append(ParseTables.itemTable[j + 2]).append(" \u4EF7\u683C:").append(ParseTables.itemTable[j + 7]).toString();
                break;

            case 1: // '\001'
                s1 = (new StringBuffer()).append(" \u9632\u5FA1:+").append(ParseTables.itemTable[j + 3]).append(" \u4EF7\u683C:").append(ParseTables.itemTable[j + 7]).toString();
                break;

            case 2: // '\002'
                s1 = (new StringBuffer()).append(" \u9632\u5FA1\u529B:+").append(ParseTables.itemTable[j + 3]).append(",\u653B\u51FB\u529B:+").append(ParseTables.itemTable[j + 2]).append(" \u4EF7\u683C:").append(ParseTables.itemTable[j + 7]).toString();
                break;

            case 3: // '\003'
                // For type 3, only positive values are shown.
                if(ParseTables.itemTable[j] > 0)
                    s1 = (new StringBuffer()).append(s1).append(" \u8840:+").append(ParseTables.itemTable[j]).toString();
                if(ParseTables.itemTable[j + 1] > 0)
                    s1 = (new StringBuffer()).append(s1).append("  \u771F\u6C14:+").append(ParseTables.itemTable[j + 1]).toString();
                s1 = (new StringBuffer()).append(s1).append(" \u4EF7\u683C:").append(ParseTables.itemTable[j + 7]).toString();
                break;
            }
            // A name index of -1 gives an empty text even when the type adds details.
            if(k == -1)
                s = "";
            else
                s = (new StringBuffer()).append(itemNames[k]).append(s1).toString();
        }
        currentTitle = s;
        int i1 = s.length();
        infoTextWidth = 0;
        // The pixel width is summed per character with the system font. drawPage compares it with
        // the strip width to decide whether to scroll.
        for(int j1 = 0; j1 < i1; j1++)
            infoTextWidth += GameCanvas.font.charWidth(currentTitle.charAt(j1));
    }

}
