import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {
    private static boolean initialized = false;
    public static int[] screenSize = new int[2];
    static Image[] images;
    static int[] frameCoords;
    static Sprite[] sprites;
    static String[] itemNames;
    private static char[] charBuffer = new char[512];
    static int lastIndex;
    static int current = -1;
    private static Sprite menuPanel;
    private static Sprite bgPanel;
    private static Sprite categorySprite0;
    private static Sprite categorySprite1;
    private static Sprite categorySprite2;
    private static Sprite categorySprite3;
    private static Sprite backgroundSprite;
    private static Sprite bagPanel;
    private static int[] barRect = new int[6];
    private static BitmapFont[] fonts;
    private static Menu bottomMenu;
    private static FontMetrics fontMetrics;
    static boolean debugMode;
    private static String currentMapName;
    /**
     * Holds the row texts of the open box, up to eight.
     */
    private static String[] menuLabels = new String[8];
    private static boolean isPaused;
    private static byte[] flagBytes = new byte[8];
    /**
     * Usually a record offset; menu type 5 uses it as a party index instead.
     */
    private static int itemOffset;
    /**
     * The number of rows in the open box.
     */
    private static int cursorX;
    private static int menuType;
    /**
     * Holds the open box's x, y, width and height, then two extra values.
     */
    private static int[] hpValues = new int[6];
    /**
     * The selected row; a negative value means no row is selectable.
     */
    static int counter;
    private static int posX;
    private static int actionType;
    private static boolean isDirty;
    private static int frameIndex;
    /**
     * The offset of the current script row, which steps by five.
     */
    private static int animTick;
    private static boolean active2;
    static boolean active;
    private static int bestLevel;
    private static int cursorY;
    static int cooldown;
    private static int pendingState;
    static final short[][] defaultScript = {{74, 0, 1, 110, 330}};
    private static int extraCounter;
    private static boolean actionDone;
    private static boolean actionPending;
    private static int actorIndex;
    public static int sharedIndex;
    static boolean sharedFlag = false;
    public static int sharedCount;
    private static int expMultiplier = 1;
    private static int goldMultiplier = 1;
    private static short[][] optionTable;
    private static int lastLevel;
    private static int maxTurns;
    private static int[] markerOffsets;
    private static int maxLevel;
    public static boolean escaped;
    private static int scrollPhase;
    private static int scrollIndex;
    private static int[][] equipTable;
    private static String[] dialogLines;
    private static int scrollTick;

    /**
     * The option rows hold label/flag pairs. Because there are eight slots, a row can have at most
     * 16 values; for example, 6 values give 3 entries. Option sets 1 and 2 open in the
     * left-aligned layout, and a negative titleIndex means no title.
     */
    private static void loadOptions(int optionSet, int offset, int titleIndex) {
        itemOffset = offset;
        int i = 0;
        // Option rows hold pairs of (label index, action flag)
        while(i < BattleScreen.optionTable[optionSet].length) {
            BattleScreen.menuLabels[i >> 1] = BattleScreen.itemNames[BattleScreen.optionTable[optionSet][i]];
            BattleScreen.flagBytes[i >> 1] = ((byte)BattleScreen.optionTable[optionSet][i + 1]);
            i += 2;
        }
        BattleScreen.openMenu(i >> 1, (titleIndex >= 0 ? BattleScreen.itemNames[titleIndex] : null), 0, (optionSet == 1 ? true : optionSet == 2), optionSet);
    }

    /**
     * Sizes and centres the box. Height is (rows + 1 if titled) × line height + 12, so two rows
     * with a title and a 16-pixel line height give 60. A negative count means no row is selected.
     */
    private static void openMenu(int lineCount, String title, int count, boolean isConfirm, int flag) {
        GameCanvas.refresh();
        BattleScreen.menuType = flag;
        BattleScreen.currentMapName = title;
        BattleScreen.cursorX = lineCount;
        BattleScreen.isPaused = isConfirm;
        if(BattleScreen.cursorX == 1) {
            // A single-line box is measured with the font image height instead of
            // fontMetrics.lineHeight.
            BattleScreen.hpValues[3] = (BattleScreen.cursorX + (title != null ? 1 : 0)) * GameCanvas.fontImage.getHeight() + 12;
        }
        else {
            BattleScreen.hpValues[3] = (BattleScreen.cursorX + (title != null ? 1 : 0)) * BattleScreen.fontMetrics.lineHeight + 12;
        }
        // Boxes with no selection use the full width, and selectable ones are 30 narrower.
        BattleScreen.hpValues[2] = count >= 0 ? GameCanvas.width - 30 : GameCanvas.width;
        if(flag == 0) {
            // Menu type 0 always uses a fixed width of 195.
            BattleScreen.hpValues[2] = 195;
        }
        BattleScreen.hpValues[0] = GameCanvas.centerX - (BattleScreen.hpValues[2] >> 1);
        BattleScreen.hpValues[1] = GameCanvas.centerY - (BattleScreen.hpValues[3] >> 1);
        BattleScreen.hpValues[4] = 0;
        BattleScreen.hpValues[5] = 0;
        BattleScreen.debugMode = true;
        BattleScreen.counter = count;
        BattleScreen.actionType = -1;
        BattleScreen.posX = 0;
        Camera.locked = false;
    }

    /**
     * Kind 0 grants experience, 1 grants gold, 2 grants an item and 3 checks the next skipped
     * level for a skill. Any other kind opens an empty box. The result box has no selection.
     */
    private static void applyResult(int playerIndex, int kind) {
        int lineCount;
        switch(kind) {
            case 0: {
                Player2 player = Player2.playerGrid[0][playerIndex];
                BattleScreen.currentMapName = BattleScreen.itemNames[player.roll(6)];
                // The experience is split evenly over rewardCounts[0] with truncating division, so
                // rewardCounts[0] must be nonzero.
                int exp = Player2.rewards[0] / Player2.rewardCounts[0];
                lineCount = 1;
                if((!Player2.noReward) && (player.stats[1] != ParseTables.thresholdValues[50])) {
                    // The "*n" suffix appears only when expMultiplier is 2, but the gain below
                    // always applies expMultiplier.
                    BattleScreen.menuLabels[0] = new StringBuffer().append("获得经验").append((BattleScreen.expMultiplier == 2 ? new StringBuffer().append(exp).append("*").append(BattleScreen.expMultiplier).toString() : new StringBuffer().append(exp).append("").toString())).append("点").toString();
                    // The level before the gain is kept so that a jump can be detected and kind 3
                    // can walk the skipped levels.
                    BattleScreen.lastLevel = player.stats[0];
                    int newLevel = player.tryLevelUp(exp * BattleScreen.expMultiplier);
                    if(newLevel > 0) {
                        ++lineCount;
                        BattleScreen.menuLabels[1] = new StringBuffer().append("升级到").append(newLevel).append("级").toString();
                        // On a jump of more than one level, no skill is learned here. maxTurns
                        // keeps the new level and pendingState becomes 4; kind 3 then raises
                        // lastLevel one step per call. For example, going from 5 to 8 leaves
                        // levels 6, 7 and 8 to be checked one at a time.
                        if(newLevel > BattleScreen.lastLevel + 1) {
                            BattleScreen.maxTurns = newLevel;
                            BattleScreen.pendingState = 4;
                        }
                        else {
                            // A single level-up learns at most one skill; a negative result from
                            // findSkill means there is none.
                            int skill = player.findSkill(newLevel);
                            if(skill >= 0) {
                                player.learnSkill(skill);
                                ++lineCount;
                                // getSkillName takes a record offset rather than an index. Records
                                // are twelve values wide, so skill 3 becomes 36.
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
                BattleScreen.currentMapName = null;
                lineCount = 1;
                // The "*n" suffix appears only when goldMultiplier is 3, but the gold added below
                // always applies goldMultiplier.
                BattleScreen.menuLabels[0] = new StringBuffer().append("获得金钱").append((BattleScreen.goldMultiplier == 3 ? new StringBuffer().append(Player2.rewards[1]).append("*").append(BattleScreen.goldMultiplier).toString() : new StringBuffer().append(Player2.rewards[1]).append("").toString())).append("两").toString();
                Player2.gold += Player2.rewards[1] * BattleScreen.goldMultiplier;
                break;
            }
            case 2: {
                BattleScreen.currentMapName = null;
                lineCount = 1;
                // Here playerIndex is an offset into rewards. The item id is at that offset and
                // the count is at the next one.
                BattleScreen.menuLabels[0] = new StringBuffer().append("获得:").append(BattleScreen.getSkillName(Player2.rewards[playerIndex] * 12)).append("x").append(Player2.rewards[playerIndex + 1]).toString();
                Player2.addItem(Player2.rewards[playerIndex], Player2.rewards[playerIndex + 1]);
                break;
            }
            case 3: {
                BattleScreen.currentMapName = null;
                Player2 player = Player2.playerGrid[0][playerIndex];
                lineCount = 1;
                ++BattleScreen.lastLevel;
                int skill = player.findSkill(BattleScreen.lastLevel);
                if(skill >= 0) {
                    player.learnSkill(skill);
                    BattleScreen.menuLabels[0] = new StringBuffer().append("学会技能:").append(BattleScreen.getSkillName(skill * 12)).toString();
                    break;
                }
                // When there is no skill at this level, the box still opens with one line and
                // cooldown is set to 30.
                BattleScreen.cooldown = 30;
                break;
            }
            default: {
                lineCount = 0;
                break;
            }
        }

        BattleScreen.openMenu(lineCount, BattleScreen.currentMapName, -1, false, -2);
    }

    public static void showTaskUpdate(int taskIndex) {
        BattleScreen.currentMapName = "任务更新";
        // Task texts sit at every second name starting at 449, so task 3 reads entry 455.
        BattleScreen.menuLabels[0] = BattleScreen.itemNames[449 + (taskIndex << 1)];
        BattleScreen.openMenu(1, BattleScreen.currentMapName, -1, false, -1);
    }

    public static void showMessage(String message) {
        BattleScreen.menuLabels[0] = message;
        BattleScreen.openMenu(1, null, -1, false, -1);
    }

    public static void showDialog(String title, String firstLine, String secondLine, int type) {
        BattleScreen.menuLabels[0] = firstLine;
        BattleScreen.menuLabels[1] = secondLine;
        // A count of 0 starts with the first line selected and makes the box 30 narrower.
        BattleScreen.openMenu(2, title, 0, false, type);
    }

    private static void paintMenu(Graphics g) {
        GameCanvas.drawCanvas(g);
        // Type 5 is a ring of six markers around the player. Its selection wraps between 0 and 5.
        if(BattleScreen.menuType == 5) {
            Player2 player = Player2.getPlayer(0, BattleScreen.itemOffset);
            int markerIndex = 0;
            int baseX = player.screenX - Camera.offsetX - 40;
            int baseY = player.screenY - Camera.offsetY - 80;
            // Each marker entry is five values wide
            for(int i = 0; i < 6; ++i) {
                // A marker entry holds a normal frame, a highlighted frame, an x and y offset and
                // an option id; the highlighted frame is used when counter equals that id. Offsets
                // are scaled by maxLevel/1024, so a maxLevel of 512 turns an x offset of 80 into
                // 40.
                BattleScreen.bgPanel.draw(g, BattleScreen.markerOffsets[BattleScreen.counter == BattleScreen.markerOffsets[markerIndex + 4] ? markerIndex + 1 : markerIndex], baseX + BattleScreen.markerOffsets[markerIndex + 2] * BattleScreen.maxLevel / 1024, baseY + BattleScreen.markerOffsets[markerIndex + 3] * BattleScreen.maxLevel / 1024, false);
                markerIndex += 5;
            }

            if(!BattleScreen.escaped) {
                if(GameCanvas.isPressed(0x8003)) {
                    if(++BattleScreen.counter > 5) {
                        BattleScreen.counter = 0;
                        return;
                    }

                    return;
                }

                if(GameCanvas.isPressed(0x8002)) {
                    if(--BattleScreen.counter < 0) {
                        BattleScreen.counter = 5;
                        return;
                    }

                    return;
                }

                if((GameCanvas.isPressed(0x8004)) || (GameCanvas.isPressed(16389))) {
                    if(BattleScreen.counter >= 0) {
                        // The two remaps run in this order, so a 3 becomes 6 and stays 6, while a
                        // 5 becomes 3 and is not then turned into 6.
                        if(BattleScreen.counter == 3) {
                            BattleScreen.counter = 6;
                        }

                        if(BattleScreen.counter == 5) {
                            BattleScreen.counter = 3;
                        }

                        BattleScreen.executeAction(BattleScreen.flagBytes[BattleScreen.counter]);
                    }

                    // endPhase runs on confirm even when nothing is selected.
                    BattleScreen.endPhase();
                }

                return;
            }

            if(BattleScreen.scrollPhase == 0) {
                if(GameCanvas.isPressed(0x8001)) {
                    BattleScreen.scrollTick += 2;
                    if(BattleScreen.scrollTick >= ((Object[]) null).length) {
                        BattleScreen.scrollTick = 0;
                        BattleScreen.equipTable[BattleScreen.scrollIndex][1] = 1;
                        // Entry 0 only moves scrollIndex to 1 and stays in phase 0. Later entries
                        // switch to phase -1 and wait for confirm.
                        if(BattleScreen.scrollIndex > 0) {
                            BattleScreen.scrollPhase = -1;
                        }

                        if(BattleScreen.scrollIndex == 0) {
                            BattleScreen.scrollIndex = 1;
                        }

                        BattleScreen.dialogLines = null;
                        return;
                    }

                    return;
                }
            }
            else if(BattleScreen.scrollPhase == 1) {
                BattleScreen.counter = BattleScreen.equipTable[BattleScreen.scrollIndex][2];
                BattleScreen.scrollPhase = 0;
                return;
            }
            else if(BattleScreen.scrollPhase == -1) {
                if((GameCanvas.isPressed(0x8004)) && (BattleScreen.scrollIndex > 0)) {
                    if(BattleScreen.counter >= 0) {
                        BattleScreen.executeAction(BattleScreen.flagBytes[BattleScreen.counter]);
                    }

                    BattleScreen.endPhase();
                    return;
                }

                return;
            }

            return;
        }

        BattleScreen.drawPanel(g, BattleScreen.hpValues[0], BattleScreen.hpValues[1], BattleScreen.hpValues[2], BattleScreen.hpValues[3], 15787678, false);
        // barRect is a copy of the box used for row layout, while the whole hpValues box is used
        // for the no-selection tap test.
        System.arraycopy(BattleScreen.hpValues, 0, BattleScreen.barRect, 0, 4);
        int centerX = BattleScreen.barRect[0] + (BattleScreen.barRect[2] >> 1);
        int lineY = BattleScreen.barRect[1] + 6;
        if(BattleScreen.currentMapName != null) {
            g.setColor(45567);
            // Anchor 17 is HCENTER|TOP, so the title is centred over the box.
            g.drawString(BattleScreen.currentMapName, centerX, lineY, 17);
            lineY += BattleScreen.fontMetrics.lineHeight;
        }

        boolean arrowsShown = false;
        g.setColor(4396288);
        for(int row = 0; row < BattleScreen.cursorX; ++row) {
            if(BattleScreen.counter == row) {
                g.setColor(15120444);
                // The highlight uses the font image height, while rows advance by
                // fontMetrics.lineHeight.
                g.fillRect(BattleScreen.barRect[0] + 16, lineY, BattleScreen.barRect[2] - 32, GameCanvas.fontImage.getHeight());
            }

            // Labels are left-aligned at x+15 (anchor 20 is TOP|LEFT). Rows with flag 1 or 3 also
            // show the name of the party member at posX between arrows.
            if(BattleScreen.isPaused) {
                if(BattleScreen.counter >= 0) {
                    BattleScreen.fonts[1].drawString(BattleScreen.menuLabels[row], g, BattleScreen.barRect[0] + 15, lineY, 20);
                }
                else {
                    g.drawString(BattleScreen.menuLabels[row], BattleScreen.barRect[0] + 15, lineY, 20);
                }

                byte flag = BattleScreen.flagBytes[row];
                if((flag == 1) || (flag == 3)) {
                    // Anchor 24 is TOP|RIGHT, so "<" ends at x+56.
                    g.drawString("<", BattleScreen.barRect[0] + 56, lineY, 24);
                    g.drawString(">", BattleScreen.barRect[0] + 144, lineY, 20);
                    g.drawString(BattleScreen.itemNames[Player2.getPlayer(0, BattleScreen.posX).roll(6)], BattleScreen.barRect[0] + 100, lineY, 17);
                    if(BattleScreen.counter == row) {
                        arrowsShown = true;
                        // On the selected row, taps just left or right of the name send a key
                        // through sendKey.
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
                if(BattleScreen.counter >= 0) {
                    g.setColor(6554770);
                }

                g.drawString(BattleScreen.menuLabels[row], centerX, lineY, 17);
            }

            if(BattleScreen.counter < 0) {
                if(GameCanvas.inRect(BattleScreen.hpValues)) {
                    GameCanvas.sendKey(2, 16388);
                }
            }
            else if(GameCanvas.inRect(BattleScreen.barRect[0], lineY, BattleScreen.barRect[0] + BattleScreen.barRect[2], lineY + 20)) {
                if(BattleScreen.counter == row) {
                    GameCanvas.sendKey(2, 16388);
                }

                BattleScreen.counter = row;
            }

            lineY += BattleScreen.fontMetrics.lineHeight;
        }

        // Type 0 adds a bordered description panel at the bottom. screenSize has two slots, so
        // counter must be 0 or 1 here.
        if(BattleScreen.menuType == 0) {
            int[] frame = new int[6];
            g.setColor(16774307);
            g.setClip(0, GameCanvas.height - 84, GameCanvas.width, 84);
            g.fillRect(0, GameCanvas.height - 80, GameCanvas.width, 80);
            BattleScreen.menuPanel.getFrame(frame, 30);
            // One extra tile is drawn so the last partial tile reaches the right edge. For
            // example, a width of 240 with 32-pixel tiles draws 8 tiles covering 256.
            for(int i = 0; i < GameCanvas.width / frame[2] + 1; ++i) {
                BattleScreen.menuPanel.draw(g, 30, frame[2] * i, GameCanvas.height - 80 + frame[3], false);
                BattleScreen.menuPanel.draw(g, 29, frame[2] * i, GameCanvas.height - 80 + 80, false);
            }

            for(int i = 0; i < (GameCanvas.width - 2) / 16 + 1; ++i) {
                BattleScreen.menuPanel.draw(g, 35, i << 4, GameCanvas.height - 80, false);
                BattleScreen.menuPanel.draw(g, 36, i << 4, GameCanvas.height - 80 + 80, false);
            }

            for(int i = 0; i < 6; ++i) {
                BattleScreen.menuPanel.draw(g, 37, 0, GameCanvas.height - 80 + (i << 4), false);
                BattleScreen.menuPanel.draw(g, 38, GameCanvas.width - 5, GameCanvas.height - 80 + (i << 4), false);
            }

            BattleScreen.menuPanel.getFrame(frame, 27);
            BattleScreen.menuPanel.draw(g, 27, 0, GameCanvas.height - 80 + frame[3] - 5, false);
            BattleScreen.menuPanel.draw(g, 28, GameCanvas.width - frame[2], GameCanvas.height - 80 + 80, false);
            BattleScreen.menuPanel.draw(g, 33, 0, GameCanvas.height - 80 + 80, false);
            BattleScreen.menuPanel.draw(g, 32, GameCanvas.width - 5, GameCanvas.height - 80, false);
            String text = null;
            // Item records are twelve values wide
            int itemBase = BattleScreen.screenSize[BattleScreen.counter] * 12;
            // The record type decides which fields are listed: 0 lists attack, crit and price; 1
            // lists defence; 2 lists both; 3 lists hp, mp and price.
            int itemType = ParseTables.recordTable[itemBase + 6];
            switch(itemType) {
                case 0: {
                    text = new StringBuffer().append("r").append(BattleScreen.itemNames[ParseTables.recordTable[itemBase + 4]]).append("g:攻击:r+").append(ParseTables.recordTable[itemBase + 2]).append("g,暴击率:r").append(ParseTables.recordTable[itemBase + 10]).append("%g,暴击:r+").append(ParseTables.recordTable[itemBase + 11]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g金").toString();
                    break;
                }
                case 1: {
                    text = new StringBuffer().append("r").append(BattleScreen.itemNames[ParseTables.recordTable[itemBase + 4]]).append("g:防御:r+").append(ParseTables.recordTable[itemBase + 3]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g").toString();
                    break;
                }
                case 2: {
                    text = new StringBuffer().append("r").append(BattleScreen.itemNames[ParseTables.recordTable[itemBase + 4]]).append("g:防御:+r").append(ParseTables.recordTable[itemBase + 3]).append("g:攻击:r+").append(ParseTables.recordTable[itemBase + 2]).append("g,价格:r").append(ParseTables.recordTable[itemBase + 7]).append("g金").toString();
                    break;
                }
                case 3: {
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

            BattleScreen.drawWrappedText(g, text, 20, GameCanvas.height - 73, GameCanvas.width - 30, 63, 0, true);
        }

        if(BattleScreen.counter >= 0) {
            // Only the vertical keys move the selection, and only when a row is selected.
            BattleScreen.counter = BattleScreen.navigate(BattleScreen.counter, 0, BattleScreen.cursorX, 1);
        }

        // The side keys cycle posX through the party, but only while a selector row is
        // highlighted.
        if(arrowsShown) {
            if(GameCanvas.isPressed(0x8003)) {
                BattleScreen.posX = Player2.moveSelection(0, BattleScreen.posX, 1, true);
            }
            else if(GameCanvas.isPressed(0x8002)) {
                BattleScreen.posX = Player2.moveSelection(0, BattleScreen.posX, -1, true);
            }
        }

        if((GameCanvas.isPressed(0x8004)) || (GameCanvas.isPressed(16389))) {
            // In a two-row yes/no box, row 0 sets confirmFlag and row 1 clears it before the row's
            // action runs.
            if(BattleScreen.counter == 0) {
                Player2.confirmFlag = true;
            }

            if(BattleScreen.counter == 1) {
                Player2.confirmFlag = false;
            }

            if(BattleScreen.counter >= 0) {
                BattleScreen.executeAction(BattleScreen.flagBytes[BattleScreen.counter]);
            }

            BattleScreen.endPhase();
        }
    }

    /**
     * Bit 1 enables the vertical keys, which also reset scrolling, and bit 2 enables the
     * horizontal keys. If both are pressed, the horizontal step wins because it is checked last.
     * The result is clamped with min and max.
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

        if(step != 0) {
            result = MathUtil.clamp(value + step, min, max);
        }
        else {
            result = value;
        }

        return result;
    }

    /**
     * itemOffset is a twelve-wide record offset. Action 1 equips to the member at posX, 2 unequips
     * from the actor, 3 uses an item, 4 buys and 5 sells.
     */
    private static void executeAction(int action) {
        Player2 actor = Player2.getPlayer(0, BattleScreen.actorIndex);
        BattleScreen.actionType = action;
        switch(action) {
            case 1: {
                Player2 target = Player2.getPlayer(0, BattleScreen.posX);
                short slotType = ParseTables.recordTable[BattleScreen.itemOffset + 6];
                // The slot's stat index is the record's type plus one, so type 0 uses stat 1. A
                // nonzero result is the item in that slot, which goes back to the bag before the
                // new id overwrites it.
                int equipped = target.roll(slotType + 2 - 1);
                if(equipped != 0) {
                    Player2.addItem(equipped, 1);
                }

                // itemOffset is a record offset, so dividing by 12 gives the item id stored in the
                // slot and passed to addItem.
                target.setStat(slotType + 2 - 1, BattleScreen.itemOffset / 12);
                Player2.addItem(BattleScreen.itemOffset / 12, -1);
                target.refresh(true, true);
                break;
            }
            case 2: {
                actor.setStat(ParseTables.recordTable[BattleScreen.itemOffset + 6] + 2 - 1, 0);
                Player2.addItem(BattleScreen.itemOffset / 12, 1);
                actor.refresh(true, true);
                break;
            }
            case 3: {
                Player2 target = Player2.getPlayer(0, BattleScreen.posX);
                short hp = ParseTables.recordTable[BattleScreen.itemOffset];
                if(hp > 0) {
                    // Only positive hp and mp amounts are added, to stats 8 and 13.
                    target.addStat(8, hp);
                }

                short mp = ParseTables.recordTable[BattleScreen.itemOffset + 1];
                if(mp > 0) {
                    target.addStat(13, mp);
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
                // When gold is short nothing changes, but the action is still marked done below.
                if(price <= Player2.gold) {
                    Player2.gold -= price;
                    Player2.addItem(BattleScreen.itemOffset / 12, 1);
                }

                break;
            }
            case 5: {
                short price = ParseTables.recordTable[BattleScreen.itemOffset + 7];
                // Selling returns half the price, rounded down, so a price of 15 gives 7.
                Player2.gold += price / 2;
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

        // Any nonzero action, including ones with no case here, marks the action done and clears
        // the pending flag.
        if(action != 0) {
            BattleScreen.actionDone = true;
            BattleScreen.actionPending = false;
        }
    }

    /**
     * This opens a dialogue script. Each five-value row holds a portrait code, a portrait frame, a
     * text index, a speaker id (-1 for none) and a speaker position.
     */
    public static void openScript(int scriptIndex) {
        BattleScreen.isDirty = true;
        Camera.locked = false;
        BattleScreen.frameIndex = scriptIndex;
        BattleScreen.animTick = 0;
        // hpValues is reused as a full-screen rectangle. Slot 5 is the text area height: two lines
        // plus 30.
        BattleScreen.hpValues[0] = 6;
        BattleScreen.hpValues[1] = 0;
        BattleScreen.hpValues[2] = GameCanvas.width - 6;
        BattleScreen.hpValues[3] = GameCanvas.height - 3;
        BattleScreen.hpValues[4] = 0;
        BattleScreen.hpValues[5] = (BattleScreen.fontMetrics.lineHeight << 1) + 30;
        // When bit 1024 is clear, the portrait is drawn at the left edge with the last draw
        // argument true. When it is set, the portrait is drawn past the right edge of the box.
        BattleScreen.active2 = (ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick] & 1024) == 0;
        BattleScreen.bottomMenu.setBounds(BattleScreen.hpValues[0] + 8, BattleScreen.hpValues[3] - BattleScreen.hpValues[5] + 6, BattleScreen.hpValues[2] - 16, BattleScreen.fontMetrics.lineHeight << 1, 0);
        BattleScreen.bottomMenu.reset();
        // Each advance scrolls by two rows, which matches the two-line text area.
        BattleScreen.bottomMenu.scrollOffset = BattleScreen.bottomMenu.rowHeight << 1;
        BattleScreen.bottomMenu.wrap = false;
        BattleScreen.bottomMenu.setTitle(BattleScreen.itemNames[ScriptData.entries[BattleScreen.frameIndex][2]]);
        Player2 speaker;
        if(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 3] != -1) {
            speaker = (Player2)Player2.lookup(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 3]);
            if(speaker != null) {
                speaker.place(110, ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 4], false);
            }
        }

        // The previous state is saved so that closeScript can return to it.
        GameCanvas.prevState = GameCanvas.state;
        GameCanvas.state = BattleScreen.stateTable[4];
    }

    private static void paintScript(Graphics g) {
        // A negative code means this row has no portrait.
        if(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick] >= 0) {
            Sprite portrait;
            // The low byte picks the portrait set. Codes outside 0 to 5 fall back to
            // categorySprite0.
            switch(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick] & 255) {
                case 5: {
                    portrait = BattleScreen.bagPanel;
                    break;
                }
                default: {
                    portrait = BattleScreen.categorySprite0;
                    break;
                }
                case 4: {
                    portrait = BattleScreen.backgroundSprite;
                    break;
                }
                case 3: {
                    portrait = BattleScreen.categorySprite3;
                    break;
                }
                case 2: {
                    portrait = BattleScreen.categorySprite2;
                    break;
                }
                case 1: {
                    portrait = BattleScreen.categorySprite1;
                    break;
                }
                case 0: {
                    portrait = BattleScreen.categorySprite0;
                    break;
                }
            }

            if(BattleScreen.active2) {
                portrait.draw(g, ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 1], 0, BattleScreen.hpValues[3] - 59, true);
            }
            else {
                portrait.draw(g, ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 1], BattleScreen.hpValues[2] + 6, BattleScreen.hpValues[3] - 59, false);
            }
        }

        int[] frame = new int[6];
        g.setColor(16774307);
        g.setClip(0, GameCanvas.height - 84, GameCanvas.width, 77);
        g.fillRect(0, GameCanvas.height - 80, GameCanvas.width, 73);
        BattleScreen.menuPanel.getFrame(frame, 30);
        for(int i = 0; i < GameCanvas.width / frame[2] + 1; ++i) {
            BattleScreen.menuPanel.draw(g, 30, frame[2] * i, GameCanvas.height - 80 + frame[3], false);
            BattleScreen.menuPanel.draw(g, 29, frame[2] * i, GameCanvas.height - 80 + 73, false);
        }

        for(int i = 0; i < (GameCanvas.width - 2) / 16 + 1; ++i) {
            BattleScreen.menuPanel.draw(g, 35, i << 4, GameCanvas.height - 80, false);
            BattleScreen.menuPanel.draw(g, 36, i << 4, GameCanvas.height - 80 + 74, false);
        }

        for(int i = 0; i < 6; ++i) {
            BattleScreen.menuPanel.draw(g, 37, 0, GameCanvas.height - 80 + (i << 4), false);
            BattleScreen.menuPanel.draw(g, 38, GameCanvas.width - 5, GameCanvas.height - 80 + (i << 4), false);
        }

        BattleScreen.menuPanel.getFrame(frame, 27);
        BattleScreen.menuPanel.draw(g, 27, 0, GameCanvas.height - 80 + frame[3] - 5, false);
        BattleScreen.menuPanel.draw(g, 28, GameCanvas.width - frame[2], GameCanvas.height - 80 + 74, false);
        BattleScreen.menuPanel.draw(g, 33, 0, GameCanvas.height - 80 + 74, false);
        BattleScreen.menuPanel.draw(g, 32, GameCanvas.width - 5, GameCanvas.height - 80, false);
        g.setColor(4396032);
        BattleScreen.bottomMenu.paint(g, true);
        GameCanvas.drawCanvas(g);
        BattleScreen.fonts[1].drawString("跳过", g, GameCanvas.width - BattleScreen.fonts[1].measure("跳过") - 10, GameCanvas.height - BattleScreen.fonts[1].getHeight(), 0);
        // The continue marker shows while text is still scrolling or more rows follow.
        if((!BattleScreen.bottomMenu.isDone()) || (BattleScreen.animTick < ScriptData.entries[BattleScreen.frameIndex].length - 5)) {
            BattleScreen.menuPanel.draw(g, 26, GameCanvas.centerX, BattleScreen.hpValues[3] - 10, false);
        }

        // If the current text has not finished, the key scrolls it. If it has finished, the key
        // moves to the next row, or closes the script on the last row.
        if((GameCanvas.isPressed(0x8001)) || (GameCanvas.isPressed(0x8004))) {
            if(BattleScreen.bottomMenu.isDone()) {
                // The last row starts five values before the end. For example, a 15-value script
                // has rows at 0, 5 and 10 and closes at 10.
                if(BattleScreen.animTick == ScriptData.entries[BattleScreen.frameIndex].length - 5) {
                    BattleScreen.closeScript();
                    return;
                }

                // Script rows are five values wide
                BattleScreen.animTick += 5;
                BattleScreen.bottomMenu.reset();
                BattleScreen.bottomMenu.scrollOffset = BattleScreen.bottomMenu.rowHeight << 1;
                BattleScreen.bottomMenu.wrap = false;
                BattleScreen.active2 = (ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick] & 1024) == 0 ? true : false;
                BattleScreen.bottomMenu.setBounds(BattleScreen.hpValues[0] + 8, BattleScreen.hpValues[3] - BattleScreen.hpValues[5] + 6, BattleScreen.hpValues[2] - 16, BattleScreen.fontMetrics.lineHeight << 1, 0);
                BattleScreen.bottomMenu.setTitle(BattleScreen.itemNames[ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 2]]);
                if(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 3] != -1) {
                    Player2 speaker = (Player2)Player2.lookup(ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 3]);
                    if(speaker != null) {
                        speaker.place(110, ScriptData.entries[BattleScreen.frameIndex][BattleScreen.animTick + 4], false);
                    }

                    return;
                }

                return;
            }

            BattleScreen.bottomMenu.scrollTo(BattleScreen.bottomMenu.top + BattleScreen.bottomMenu.scrollOffset);
        }
    }

    /**
     * This undoes openScript: it locks the camera again and restores the saved state.
     */
    private static void closeScript() {
        BattleScreen.isDirty = false;
        Camera.locked = true;
        GameCanvas.state = GameCanvas.prevState;
    }

    public static void setActive(boolean isActive, int unusedArg) {
        BattleScreen.active = isActive;
        BattleScreen.bestLevel = 0;
        BattleScreen.cursorY = 0;
        BattleScreen.actorIndex = 0;
    }
}
