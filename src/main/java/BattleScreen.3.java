import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// In-game menu screens: tab bar, skills, equipment, items, tasks and the system menu.
public final class BattleScreen {
    private static boolean initialized = false;
    private static boolean battleMode;
    private static boolean saveMode;
    /**
     * Save record names, indexed by slot number. currentSlot must stay within 0 to 3.
     */
    public static final String[] effectNames = {"qingjian3_0", "qingjian3_1", "qingjian3_2", "qingjian3_3"};
    static int imageCount;
    static Sprite[] sprites;
    static String[] itemNames;
    static int current = -1;
    private static Sprite menuPanel;
    private static Sprite categorySprite0;
    private static Sprite categorySprite1;
    static Sprite cursorSprites;
    private static Sprite categorySprite2;
    private static Sprite categorySprite3;
    private static Sprite backgroundSprite;
    private static Sprite bagPanel;
    private static BitmapFont[] fonts;
    private static String currentTitle;
    private static int cursorX;
    static boolean active;
    static boolean soundOn;
    /**
     * Party member on pages 5 and 6, and tab index on page 7.
     */
    private static int actorIndex;
    private static int hoverIndex;
    static boolean autoConfirm = false;
    static int[] customData;
    private static Image backgroundImage;
    private static boolean inSubMenu = false;
    private String[] mainMenuItems = {"角色", "装备", "物品", "任务", "系统"};
    private String[] equipMenuItems = {"装备", "药物", "剑谱", "信物"};
    private String[] systemMenuItems = {"返回游戏", "保存游戏", "声音", "读取游戏", "回主菜单"};
    /**
     * Shared by all full pages as the horizontal scroll offset of the background.
     */
    private static int itemCursor;
    private static boolean isOnline;
    private static boolean changeEquipOpen;
    /**
     * True while a target popup is open on page 5 or 7.
     */
    private boolean inBattle;
    /**
     * First visible list entry. The selected entry is always indices[battleRound + battleTurn].
     */
    private static int battleRound;
    /**
     * Highlighted row within the visible window, from 0 to the last visible row.
     */
    private static int battleTurn;
    private int[] indices;
    /**
     * Party member chosen as the target in the popup, clamped to the party size.
     */
    private int itemCount;
    /**
     * Vertical offset of the scrolling description on page 6.
     */
    private int itemCursorPos;
    private Player2 focusActor;
    public static String[] saveLabels = {"", "", "", ""};
    public static int currentSlot;

    // Pages below 5 are the tab bar; 5 to 9 are the skill, equipment, item, task and system pages.
    private void drawScreen(Graphics graphics, int screen) {
        int[] offsets = new int[6];
        if (screen < 5) {
            menuPanel.getFrameRect(offsets, 21);
            menuPanel.drawFrame(graphics, 21, 0, offsets[3], false);
            menuPanel.drawFrame(graphics, 23, GameCanvas.screenWidth - 8, offsets[3], false);
            menuPanel.getFrameRect(offsets, 22);
            // Frames 21 and 23 cap both ends, and frame 22 is tiled 16 pixels at a time between
            // them. For example, a width of 240 gives 14 tiles from x = 8.
            for (int index = 0; index < (GameCanvas.screenWidth - 16) / 16; index++) {
                menuPanel.drawFrame(graphics, 22, 8 + index * 16, offsets[3], false);
            }
            menuPanel.getFrameRect(offsets, 17);
            // The highlight and the labels share the 46-pixel tab pitch, so all five tabs must fit
            // in the screen width.
            menuPanel.drawFrame(graphics, 17, 8 + screen * 46, offsets[3] + 5, false);
            for (int index = 0; index < 5; index++) {
                fonts[0].drawString(mainMenuItems[index], graphics, 13 + index * 46, fonts[0].getHeight() + 5, 20);
            }
        } else {
            // itemCursor is the background scroll offset here. It moves 2 pixels left each frame
            // and wraps to 0 once a full screen width has passed. The two copies drawn at
            // itemCursor and itemCursor + screenWidth tile without a gap.
            if ((itemCursor -= 2) < -GameCanvas.screenWidth) {
                itemCursor = 0;
            }
            graphics.setColor(11760929);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            if (screen == 9) {
                // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the image vertically. The
                // system page puts the flipped copy at the top and the upright copy
                // bottom-anchored (36 = BOTTOM|LEFT) at the screen bottom. The other pages put the
                // flipped copy at the bottom and the upright copy at the top.
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor, 0, 0);
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor + GameCanvas.screenWidth, 0, 0);
                graphics.drawImage(backgroundImage, itemCursor, GameCanvas.screenHeight, 36);
                graphics.drawImage(backgroundImage, itemCursor + GameCanvas.screenWidth, GameCanvas.screenHeight, 36);
            } else {
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor, GameCanvas.screenHeight - backgroundImage.getHeight(), 0);
                graphics.drawRegion(backgroundImage, 0, 0, backgroundImage.getWidth(), backgroundImage.getHeight(), 1, itemCursor + GameCanvas.screenWidth, GameCanvas.screenHeight - backgroundImage.getHeight(),
                        0);
                graphics.drawImage(backgroundImage, itemCursor, 0, 20);
                graphics.drawImage(backgroundImage, itemCursor + GameCanvas.screenWidth, 0, 20);
            }
            switch (screen) {
                case 5:
                    {
                        if (!isOnline) {
                            graphics.setColor(16777215);
                            graphics.drawString("确定进入技能", GameCanvas.centerX, GameCanvas.screenHeight - 5, 33);
                            drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                            int extraA = 0;
                            drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 124, 15787678, false);
                            int[] skillOffsets = new int[6];
                            menuPanel.getFrameRect(skillOffsets, 16);
                            menuPanel.drawFrame(graphics, 20, 13, 196, false);
                            for (int member = 0; member < Player2.partyCounts[0]; member++) {
                                // focusActor is refreshed only when a party member matches
                                // actorIndex. The other pages and the skill list reuse the member
                                // chosen on the last drawn frame.
                                if (member == actorIndex) {
                                    focusActor = Player2.getPlayer(0, member);
                                    menuPanel.drawFrame(graphics, 16, 11 + member * 75, 50 + fonts[0].getHeight(), false);
                                    int[] typeOffsets = new int[6];
                                    int typeId = focusActor.getAttr(5);
                                    Sprite sprite;
                                    // Roles 0 to 5 each have their own portrait sprite, and
                                    // attribute 5 selects the frame. Any other role falls back to
                                    // categorySprite0.
                                    switch (focusActor.roleType) {
                                        case 0:
                                            sprite = categorySprite0;
                                            break;
                                        case 1:
                                            sprite = categorySprite1;
                                            break;
                                        case 2:
                                            sprite = categorySprite2;
                                            break;
                                        case 3:
                                            sprite = categorySprite3;
                                            break;
                                        case 4:
                                            sprite = backgroundSprite;
                                            break;
                                        case 5:
                                            sprite = bagPanel;
                                            break;
                                        default:
                                            sprite = categorySprite0;
                                            break;
                                    }
                                    sprite.getFrameRect(typeOffsets, typeId);
                                    sprite.drawFrame(graphics, typeId, 16, 187, true);
                                    int extraB = 0;
                                    int statY = 78 + fonts[0].getHeight();
                                    int pad = 0;
                                    fonts[0].drawString(new StringBuffer().append("等级: ").append(focusActor.getAttr(0)).toString(),
                                            graphics, 115, statY + 11, 0);
                                    graphics.setColor(11760929);
                                    graphics.drawLine(115, statY + 13, 215, statY + 13);
                                    // The rows below are placed relative to this lowered base, 19
                                    // pixels apart starting at statY + 33 of the original value.
                                    statY -= 13;
                                    graphics.drawLine(115, statY + 46, 215, statY + 46);
                                    fonts[1].drawString(new StringBuffer().append("金钱: ").append(Player2.gold).toString(),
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
                                    int unusedB = 0;
                                    int unusedC = 0;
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
                                        if (tick < focusActor.getAttr(8) * 103 / focusActor.getAttr(9)) {
                                            menuPanel.drawFrame(graphics, 3, tick + 65, infoY + 27, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, tick + 65, infoY + 48, false);
                                        if (tick < focusActor.getAttr(13) * 103 / focusActor.getAttr(14)) {
                                            menuPanel.drawFrame(graphics, 4, tick + 65, infoY + 48, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, tick + 65, infoY + 69, false);
                                        if (tick < focusActor.getAttr(1) * 103
                                                / (focusActor.getAttr(0) >= ParseTables.thresholdValues.length ? (short) 0 : ParseTables.thresholdValues[focusActor.getAttr(0)])) {
                                            menuPanel.drawFrame(graphics, 5, tick + 65, infoY + 69, false);
                                        }
                                    }
                                    String mpText = new StringBuffer().append(focusActor.getAttr(13)).append("/").append(focusActor.getAttr(14))
                                            .toString();
                                    fonts[1].drawString(mpText, graphics, GameCanvas.centerX - fonts[1].measure(mpText), infoY + 38, 0);
                                    fonts[1].drawString("真气:", graphics, 26, infoY + 48, 0);
                                    graphics.drawLine(26, infoY + 48, 214, infoY + 48);
                                    // A level past the end of thresholdValues shows 0 as the
                                    // experience target instead of indexing out of range.
                                    String expText = new StringBuffer().append(focusActor.getAttr(1)).append("/")
                                            .append(focusActor.getAttr(0) >= ParseTables.thresholdValues.length ? 0 : (int) ParseTables.thresholdValues[focusActor.getAttr(0)])
                                            .toString();
                                    fonts[1].drawString(expText, graphics, GameCanvas.centerX - fonts[1].measure(expText), infoY + 59, 0);
                                    fonts[1].drawString("经验:", graphics, 26, infoY + 69, 0);
                                    graphics.drawLine(26, infoY + 69, 214, infoY + 69);
                                }
                                fonts[0].drawString(itemNames[Player2.getPlayer(0, member).getAttr(6)], graphics, 11 + member * 75 + 6, 47 + fonts[0].getHeight(), 0);
                            }
                            // Changing member wraps around the party and resets the list window,
                            // since the next skill list belongs to a different member.
                            if (GameCanvas.isPressed(16386)) {
                                if (--actorIndex < 0) {
                                    actorIndex = Player2.partyCounts[0] - 1;
                                }
                                battleRound = 0;
                                battleTurn = 0;
                            }
                            if (GameCanvas.isPressed(16387)) {
                                if (++actorIndex >= Player2.partyCounts[0]) {
                                    actorIndex = 0;
                                }
                                battleRound = 0;
                                battleTurn = 0;
                            }
                            if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                                break;
                            }
                            isOnline = true;
                            // The skill list is built from the member shown, and the page switches
                            // to it.
                            refreshIndices(focusActor);
                            break;
                        }
                        int height = backgroundImage.getHeight();
                        drawPanel(graphics, 0, height, GameCanvas.screenWidth, 37, 15787678, false);
                        String hpText = new StringBuffer().append(focusActor.getAttr(13)).append("/").append(focusActor.getAttr(14)).toString();
                        fonts[1].drawString(hpText, graphics, 162, height + 25, 0);
                        fonts[1].drawString("真气:", graphics, 22, height + 25, 0);
                        graphics.drawLine(22, height + 26, 207, height + 26);
                        for (int index = 0; index < 103; index++) {
                            menuPanel.drawFrame(graphics, 6, index + 55, height + 25, false);
                            if (index < focusActor.getAttr(13) * 103 / focusActor.getAttr(14)) {
                                menuPanel.drawFrame(graphics, 4, index + 55, height + 25, false);
                            }
                        }
                        menuPanel.drawFrame(graphics, 2, 53, height + 25, false);
                        menuPanel.drawFrame(graphics, 7, 158, height + 25, false);
                        int listY = height + 37;
                        drawPanel(graphics, 0, listY, GameCanvas.screenWidth, 85, 15787678, false);
                        int[] skillOffsets = new int[6];
                        menuPanel.getFrameRect(skillOffsets, 19);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3], false);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3] + 22, false);
                        menuPanel.drawFrame(graphics, 19, 29, listY + 10 + skillOffsets[3] + 44, false);
                        cursorSprites.drawFrame(graphics, 5, 33, listY + 12, false);
                        cursorSprites.drawFrame(graphics, 5, 33, listY + 12 + 22, false);
                        cursorSprites.drawFrame(graphics, 5, 33, listY + 12 + 44, false);
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 26, listY + 21, 45, indices.length);
                        for (int row = 0; row < 3; row++) {
                            if (row == battleTurn) {
                                graphics.setColor(15120444);
                                graphics.fillRect(66, listY + 28 + row * 24 - GameCanvas.font.getHeight(), 144, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(66, listY + 28 + row * 24, 208, listY + 28 + row * 24);
                        }
                        graphics.setColor(4396288);
                        int row = 0;
                        int cursor = battleRound;
                        while (cursor < battleRound + 3) {
                            if (cursor < indices.length) {
                                // Skill entries in indices are absolute offsets into recordTable,
                                // not record numbers, so they are not multiplied by 12. In the
                                // skill record, +0 is the healing effect, +4 the name, +5 the
                                // description, +6 the target mode and +7 the cost.
                                graphics.drawString(itemNames[ParseTables.recordTable[indices[cursor] + 4]], 66, listY + 28 + row * 24, 36);
                            }
                            cursor++;
                            row++;
                        }
                        height += 122;
                        drawPanel(graphics, 0, height, GameCanvas.screenWidth, 116, 15787678, false);
                        graphics.setColor(4396288);
                        // This reads indices[battleTurn + battleRound] without checking the
                        // length, so the skill list must hold at least one entry while this page
                        // is open.
                        String detailText = new StringBuffer().append(" 真气:").append(ParseTables.recordTable[indices[battleTurn + battleRound] + 7])
                                .append(",").append(itemNames[ParseTables.recordTable[indices[battleTurn + battleRound] + 5]]).toString();
                        int lineIndex = 0;
                        // Wrapping puts every character on a fixed grid one wide glyph ('情')
                        // across. For example, a 240-pixel screen with a 12-pixel glyph gives (240
                        // - 46) / 12 = 16 characters per line.
                        int charsPerLine = (GameCanvas.screenWidth - 46) / GameCanvas.font.charWidth('情');
                        for (int index = 0; index < detailText.length(); index++) {
                            if (index % charsPerLine == 0 && index != 0) {
                                lineIndex++;
                            }
                            graphics.drawChar(detailText.charAt(index), 23 + index % charsPerLine * GameCanvas.font.charWidth('情'),
                                    height + 20 + lineIndex * GameCanvas.font.getHeight(), 20);
                        }
                        if (inBattle) {
                            int unusedD = 0;
                            int popX = GameCanvas.centerX - 85;
                            int popY = GameCanvas.centerY - 66;
                            drawPanel(graphics, popX, popY, 170, 132, 15120444, true);
                            menuPanel.drawFrame(graphics, 24, popX + 17, popY + 132 - 8, false);
                            menuPanel.getFrameRect(offsets, 25);
                            menuPanel.drawFrame(graphics, 25, popX + 170 - 30, popY + 132 - 8, false);
                            // A target mode of -2 in the record means the skill hits the whole
                            // party. In that case every row is highlighted and the effect is added
                            // to every member.
                            int allTarget = ParseTables.recordTable[indices[battleTurn + battleRound] + 6] == -2 ? 1 : 0;
                            for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                Player2 ld;
                                if ((ld = Player2.getPlayer(0, target)) != null) {
                                    if (target == itemCount || allTarget != 0) {
                                        menuPanel.drawFrame(graphics, 16, popX + 20, popY + 55 + target * 26, false);
                                    }
                                    fonts[0].drawString(itemNames[ld.getAttr(6)], graphics, popX + 24, popY + 52 + target * 26, 0);
                                    for (int bar = 0; bar < 64; bar++) {
                                        menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                        // (cur << 6) / max scales the value onto the 64-pixel bar.
                                        // For example, 30/60 gives 32 pixels. The maximum must be
                                        // nonzero.
                                        if (bar < (ld.getAttr(13) << 6) / ld.getAttr(14)) {
                                            menuPanel.drawFrame(graphics, 4, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                        }
                                        menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + target * 26, false);
                                        if (bar < (ld.getAttr(8) << 6) / ld.getAttr(9)) {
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
                            if (GameCanvas.isPressed(16390)) {
                                inBattle = false;
                            }
                            if (GameCanvas.isPressed(16384)) {
                                itemCount--;
                                if (itemCount < 0) {
                                    itemCount = 0;
                                }
                            }
                            if (GameCanvas.isPressed(16385)) {
                                itemCount++;
                                if (itemCount > Player2.partyCounts[0] - 1) {
                                    itemCount = Player2.partyCounts[0] - 1;
                                }
                            }
                            if (!GameCanvas.isPressed(16389) && !GameCanvas.isPressed(16388) && !GameCanvas.isPressed(53)) {
                                break;
                            }
                            short recovery = ParseTables.recordTable[indices[battleTurn + battleRound] + 7];
                            // A skill applies only if the caster has at least its cost in
                            // attribute 13 and the cost is positive. A zero-cost skill never
                            // applies, and the popup stays open whenever the cast does not happen.
                            if (focusActor.getAttr(13) >= recovery && recovery > 0) {
                                focusActor.addAttr(13, -recovery);
                                short effect = ParseTables.recordTable[indices[battleTurn + battleRound]];
                                if (allTarget == 0) {
                                    Player2.getPlayer(0, itemCount).addAttr(8, effect);
                                } else {
                                    for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                        Player2.getPlayer(0, target).addAttr(8, effect);
                                    }
                                }
                                inBattle = false;
                            }
                            break;
                        }
                        if (GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) {
                            inBattle = true;
                        }
                        if (GameCanvas.isPressed(16390)) {
                            isOnline = false;
                        }
                        if (GameCanvas.isPressed(16384)) {
                            // Moving up from the top visible row scrolls the window up one entry
                            // first. The check runs before battleTurn is decremented, so it sees
                            // the old row.
                            if (battleTurn == 0 && --battleRound < 0) {
                                battleRound = 0;
                            }
                            if (--battleTurn < 0) {
                                battleTurn = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            // battleTurn is clamped to the 3-row window and then to the list
                            // length. The window advances only when the cursor is already on row
                            // 2, and battleRound is capped at length - 3 so the last page stays
                            // full.
                            if (++battleTurn > 2) {
                                battleTurn = 2;
                            }
                            if (battleTurn > indices.length - 1) {
                                battleTurn = indices.length - 1;
                            }
                            if (battleTurn == 2 && ++battleRound > indices.length - 3) {
                                battleRound = indices.length - 3;
                            }
                        }
                        break;
                    }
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
                                fonts[0].drawString(itemNames[Player2.getPlayer(0, member).getAttr(6)], graphics, 11 + member * 75 + 6, 47 + fonts[0].getHeight(), 0);
                            }
                            drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 84, 15787678, false);
                            for (int row = 0; row < 3; row++) {
                                if (row == battleTurn) {
                                    graphics.setColor(15120444);
                                    graphics.fillRect(67, 88 + row * 23, 144, GameCanvas.font.getHeight() + 2);
                                }
                                menuPanel.drawFrame(graphics, 19, 32, 107 + row * 24, false);
                                graphics.setColor(11760929);
                                graphics.drawLine(67, 107 + row * 23, 211, 107 + row * 23);
                            }
                            cursorSprites.drawFrame(graphics, 5, 37, 90, false);
                            cursorSprites.drawFrame(graphics, 25, 37, 113, false);
                            cursorSprites.drawFrame(graphics, 76, 37, 137, false);
                            for (int row = 0; row < 3; row++) {
                                short itemId;
                                // Slots 0 to 2 are attributes 2 to 4. A name index of -1 marks an
                                // empty slot, which shows blank and clears the description.
                                graphics.drawString((itemId = ParseTables.recordTable[focusActor.getAttr(row + 2) * 12 + 4]) == -1 ? "" : itemNames[itemId], 67,
                                        107 + row * 23, 36);
                                if (row == battleTurn && itemId != -1) {
                                    currentTitle = itemNames[ParseTables.recordTable[focusActor.getAttr(row + 2) * 12 + 5]];
                                }
                                if (row == battleTurn && itemId == -1) {
                                    currentTitle = null;
                                }
                            }
                            drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                            graphics.setClip(0, 171, GameCanvas.screenWidth, 100);
                            String titleText = currentTitle;
                            int lineIndex = 0;
                            int charsPerLine = (GameCanvas.screenWidth - 24) / GameCanvas.font.charWidth('情');
                            int pad = 0;
                            if (titleText != null) {
                                // A description taller than the 100-pixel clip scrolls up one
                                // pixel per frame. Once it is fully above the top it restarts at
                                // 110, below the clip. A shorter description stays fixed at 0.
                                if (titleText.length() / charsPerLine * GameCanvas.font.getHeight() > 100) {
                                    itemCursorPos--;
                                    if (itemCursorPos < -titleText.length() / charsPerLine * GameCanvas.font.getHeight()) {
                                        itemCursorPos = 110;
                                    }
                                } else {
                                    itemCursorPos = 0;
                                }
                                for (int index = 0; index < titleText.length(); index++) {
                                    if (index % charsPerLine == 0 && index != 0) {
                                        lineIndex++;
                                    }
                                    graphics.drawChar(titleText.charAt(index), 12 + index % charsPerLine * GameCanvas.font.charWidth('情'),
                                            itemCursorPos + 78 + 86 + 10 + lineIndex * GameCanvas.font.getHeight(), 20);
                                }
                                String bonusText = describeBonus(focusActor, battleTurn);
                                graphics.setColor(16711680);
                                if (bonusText != null) {
                                    for (int index = 0; index < bonusText.length(); index++) {
                                        if (index % charsPerLine == 0 && index != 0) {
                                            lineIndex++;
                                        }
                                        // Bonus text is laid out with proportional widths, summing
                                        // each glyph's charWidth, while the description above uses
                                        // a fixed grid.
                                        graphics.drawChar(bonusText.charAt(index), pad + 12,
                                                itemCursorPos + 78 + 86 + 10 + (lineIndex + 1) * GameCanvas.font.getHeight(), 20);
                                        pad += GameCanvas.font.charWidth(bonusText.charAt(index));
                                    }
                                }
                            }
                            GameCanvas.drawOverlay(graphics);
                            if (GameCanvas.isPressed(16384)) {
                                if (--battleTurn < 0) {
                                    battleTurn = 0;
                                }
                                // A new row restarts its description at 110. If the text fits, it
                                // snaps back to 0 on the next frame.
                                itemCursorPos = 110;
                            }
                            if (GameCanvas.isPressed(16385)) {
                                if (++battleTurn > 2) {
                                    battleTurn = 2;
                                }
                                itemCursorPos = 110;
                            }
                            // Unlike page 5, changing member here keeps the slot cursor.
                            if (GameCanvas.isPressed(16386) && --actorIndex < 0) {
                                actorIndex = Player2.partyCounts[0] - 1;
                            }
                            if (GameCanvas.isPressed(16387) && ++actorIndex >= Player2.partyCounts[0]) {
                                actorIndex = 0;
                            }
                            if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                                break;
                            }
                            changeEquipOpen = true;
                            // The list is built for the highlighted slot, and the cursor starts
                            // again at the top.
                            listItems(focusActor, battleTurn);
                            battleRound = 0;
                            battleTurn = 0;
                            break;
                        }
                        // The number of rows that fit below the header. For example, a height of
                        // 320 with a 16-pixel font gives 160 / 20 = 8, and the loop draws
                        // visibleRows + 1 rows.
                        int visibleRows = (GameCanvas.screenHeight - 160) / (GameCanvas.font.getHeight() + 4);
                        drawPanel(graphics, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight, 10577963, true);
                        graphics.setColor(4204047);
                        graphics.drawString("装备列表", GameCanvas.centerX, 10, 17);
                        GameCanvas.font.getHeight();
                        int unusedE = 0;
                        if (indices != null && indices.length > 0) {
                            for (int cursor = battleRound; cursor < battleRound + visibleRows + 1; cursor++) {
                                if (cursor < indices.length) {
                                    if (battleRound + battleTurn == cursor) {
                                        graphics.setColor(16769384);
                                        graphics.fillRect(10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound), GameCanvas.screenWidth - 18,
                                                GameCanvas.font.getHeight() + 4);
                                    }
                                    graphics.setColor(4204047);
                                    // Item records are 12 shorts wide, so item n starts at n * 12.
                                    // +2 is attack, +3 defence, +4 the name index, +5 the
                                    // description index and +6 the slot kind.
                                    String nameText = itemNames[ParseTables.recordTable[indices[cursor] * 12 + 4]];
                                    short attackBonus = ParseTables.recordTable[indices[cursor] * 12 + 2];
                                    short defenseBonus = ParseTables.recordTable[indices[cursor] * 12 + 3];
                                    graphics.drawString(nameText, 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound), 0);
                                    // Only positive bonuses are listed, and they are right-aligned
                                    // at the row's top (anchor 24 = TOP|RIGHT).
                                    if (attackBonus > 0 && defenseBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("攻击+").append(attackBonus)
                                                .append(" 防御+").append(defenseBonus).toString(), GameCanvas.screenWidth - 10,
                                                50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound), 24);
                                    } else if (attackBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("攻击+").append(attackBonus)
                                                .toString(), GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound), 24);
                                    } else if (defenseBonus > 0) {
                                        graphics.drawString(new StringBuffer().append("防御+").append(defenseBonus)
                                                .toString(), GameCanvas.screenWidth - 10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound), 24);
                                    }
                                    graphics.drawLine(10, 50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound + 1) - 4, GameCanvas.screenWidth - 10,
                                            50 + (GameCanvas.font.getHeight() + 4) * (cursor - battleRound + 1) - 4);
                                }
                            }
                        }
                        if ((GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) && indices != null && indices.length > 0) {
                            int typeIndex;
                            // The slot is chosen by the candidate's kind at +6, so slot attribute
                            // 2, 3 or 4. The item in that slot goes back to the inventory before
                            // the candidate is taken out and written into it.
                            Player2.adjustItem(typeIndex = focusActor.getAttr(2 + ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 6]), 1);
                            int itemIndex;
                            Player2.adjustItem(itemIndex = indices[battleTurn + battleRound], -1);
                            focusActor.setAttr(2 + ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 6], itemIndex);
                            focusActor.recalcStats(true, true);
                            // The slot kind is read from the old indices while the argument is
                            // evaluated, before listItems replaces the list. After this call,
                            // indices holds the rebuilt list for the same slot.
                            listItems(focusActor, ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 6]);
                            // Equipping can shrink the list, so the cursor is pulled back onto the
                            // last entry if it now points past the end.
                            if (battleTurn + battleRound > indices.length - 1) {
                                battleTurn = indices.length - 1 - battleRound;
                            }
                        }
                        if (GameCanvas.isPressed(16384)) {
                            if (battleTurn == 0 && --battleRound < 0) {
                                battleRound = 0;
                            }
                            if (--battleTurn < 0) {
                                battleTurn = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            // With the cursor on the last visible row, moving down scrolls the
                            // window instead. battleRound is capped so the final window ends on
                            // the last entry.
                            if (battleTurn != indices.length - 1 && battleTurn == visibleRows && ++battleRound + visibleRows >= indices.length - 1) {
                                battleRound = indices.length - visibleRows - 1;
                            }
                            if (++battleTurn > visibleRows) {
                                battleTurn = visibleRows;
                            }
                            if (battleTurn > indices.length - 1) {
                                battleTurn = indices.length - 1;
                            }
                        }
                        break;
                    }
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
                        // The scrollbar gets at least 1 as its total, even when the list is empty.
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 26, 99, 45, indices.length > 0 ? indices.length : 1);
                        for (int row = 0; row < 3; row++) {
                            if (row == battleTurn) {
                                graphics.setColor(15120444);
                                graphics.fillRect(66, 106 + row * 24 - GameCanvas.font.getHeight(), 144, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(66, 106 + row * 24, 208, 106 + row * 24);
                        }
                        int row = 0;
                        int cursor = battleRound;
                        while (cursor < battleRound + 3) {
                            menuPanel.drawFrame(graphics, 19, 29, 107 + 22 * (cursor - battleRound), false);
                            if (cursor < indices.length) {
                                int recordBase = indices[cursor] * 12;
                                cursorSprites.drawFrame(graphics, ParseTables.recordTable[recordBase + 8], 33, 88 + (cursor - battleRound) * 22, false);
                                graphics.drawString(itemNames[ParseTables.recordTable[recordBase + 4]], 66, 106 + row * 24, 36);
                                // 208 * screenWidth / 240 keeps the count's right edge at the same
                                // proportion as on a 240-pixel screen. For example, a width of 176
                                // gives x = 152. Anchor 40 is BOTTOM|RIGHT.
                                graphics.drawString(new StringBuffer().append("x").append(Player2.itemCounts[indices[cursor]]).toString(),
                                        208 * GameCanvas.screenWidth / 240, 106 + row * 24, 40);
                            }
                            cursor++;
                            row++;
                        }
                        drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                        graphics.setColor(4396288);
                        // The detail box is drawn only when the current tab has entries, because
                        // it indexes into indices.
                        if (indices.length > 0) {
                            String statText = "";
                            int recordBase = indices[battleTurn + battleRound] * 12;
                            short kind;
                            // The kind at +6 picks the stat line. Kind 0 shows crit rate +10, crit
                            // +11, attack +2 and price +7. Kinds 1 and 2 show defence +3 and
                            // price. Kind 3 shows HP +0 and MP +1 only when positive, then the
                            // price.
                            switch (kind = ParseTables.recordTable[recordBase + 6]) {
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
                            drawWrappedText(graphics,
                                    new StringBuffer().append(itemNames[ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 4 + 1]]).append(statText).toString(),
                                    13, 178, 210, 90, 0, true);
                        }
                        GameCanvas.drawOverlay(graphics);
                        if (inBattle) {
                            int popIndex = 0;
                            int popX = GameCanvas.centerX - 85;
                            int popY = GameCanvas.centerY - 66;
                            drawPanel(graphics, popX, popY, 170, 132, 15120444, true);
                            menuPanel.drawFrame(graphics, 24, popX + 17, popY + 132 - 8, false);
                            menuPanel.getFrameRect(offsets, 25);
                            menuPanel.drawFrame(graphics, 25, popX + 170 - 30, popY + 132 - 8, false);
                            for (int target = 0; target < Player2.partyCounts[0]; target++) {
                                Player2 ld;
                                if ((ld = Player2.getPlayer(0, target)) != null) {
                                    if (target == itemCount) {
                                        menuPanel.drawFrame(graphics, 16, popX + 20, popY + 55 + target * 26, false);
                                    }
                                    fonts[0].drawString(itemNames[ld.getAttr(6)], graphics, popX + 24, popY + 52 + target * 26, 0);
                                    int leftState = 0;
                                    int rightState = 0;
                                    short kindB;
                                    // Each equipment kind compares the candidate's attack (+2) and
                                    // defence (+3) with the item in the member's slot for that
                                    // kind. 1 means higher and 2 means lower, and equal values
                                    // leave 0 so no arrow is drawn.
                                    switch (kindB = ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 6]) {
                                        case 0:
                                            {
                                                int typeId = ld.getAttr(2);
                                                short baseA = ParseTables.recordTable[typeId * 12 + 2];
                                                int itemRef = indices[battleTurn + battleRound];
                                                short valueA;
                                                if ((valueA = ParseTables.recordTable[itemRef * 12 + 2]) > baseA) {
                                                    leftState = 1;
                                                } else if (valueA < baseA) {
                                                    leftState = 2;
                                                }
                                                short baseB = ParseTables.recordTable[typeId * 12 + 3];
                                                short valueB;
                                                if ((valueB = ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 3]) > baseB) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (valueB < baseB) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        case 1:
                                            {
                                                int typeId = ld.getAttr(3);
                                                short baseA = ParseTables.recordTable[typeId * 12 + 2];
                                                int itemRef = indices[battleTurn + battleRound];
                                                short valueA;
                                                if ((valueA = ParseTables.recordTable[itemRef * 12 + 2]) > baseA) {
                                                    leftState = 1;
                                                } else if (valueA < baseA) {
                                                    leftState = 2;
                                                }
                                                short baseB = ParseTables.recordTable[typeId * 12 + 3];
                                                short valueB;
                                                if ((valueB = ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 3]) > baseB) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (valueB < baseB) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        case 2:
                                            {
                                                int typeId = ld.getAttr(4);
                                                short baseA = ParseTables.recordTable[typeId * 12 + 2];
                                                int itemRef = indices[battleTurn + battleRound];
                                                short valueA;
                                                if ((valueA = ParseTables.recordTable[itemRef * 12 + 2]) > baseA) {
                                                    leftState = 1;
                                                } else if (valueA < baseA) {
                                                    leftState = 2;
                                                }
                                                short baseB = ParseTables.recordTable[typeId * 12 + 3];
                                                short valueB;
                                                if ((valueB = ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 3]) > baseB) {
                                                    rightState = 1;
                                                    break;
                                                }
                                                if (valueB < baseB) {
                                                    rightState = 2;
                                                }
                                                break;
                                            }
                                        default:
                                            break;
                                    }
                                    // Comparison arrows appear only on tab 0 and HP/MP bars only
                                    // on tab 1. The title reads "给谁装备" on tabs 0 and 2 and "给谁使用"
                                    // otherwise.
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
                                            if (bar < (ld.getAttr(13) << 6) / ld.getAttr(14)) {
                                                menuPanel.drawFrame(graphics, 4, popX + 85 + bar, popY + 43 + 9 + target * 26, false);
                                            }
                                            menuPanel.drawFrame(graphics, 6, popX + 85 + bar, popY + 43 + target * 26, false);
                                            if (bar < (ld.getAttr(8) << 6) / ld.getAttr(9)) {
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
                            fonts[1].drawString(actorIndex != 0 && actorIndex != 2 ? "给谁使用:" : "给谁装备:",
                                    graphics, popX + 24, popY + 22, 0);
                            if (GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389) || GameCanvas.isPressed(53)) {
                                short kindC;
                                // Kinds above 2 (consumables and skill manuals) close the popup at
                                // once. Equipment closes it only after the role check passes.
                                if ((kindC = ParseTables.recordTable[indices[battleTurn + battleRound] * 12 + 6]) > 2) {
                                    inBattle = false;
                                }
                                switch (kindC) {
                                    case 0:
                                    case 1:
                                    case 2:
                                        {
                                            Player2 ld;
                                            int typeId = (ld = Player2.getPlayer(0, itemCount)).getAttr(kindC + 2);
                                            int itemRef = indices[battleTurn + battleRound];
                                            // Equipment may be restricted to certain character roles
                                            switch (ParseTables.recordTable[itemRef * 12 + 9]) {
                                                case 0:
                                                    if (ld.roleType != 0) {
                                                        return;
                                                    }
                                                    break;
                                                case 1:
                                                    if (ld.roleType != 1) {
                                                        return;
                                                    }
                                                    break;
                                                case 2:
                                                    if (ld.roleType != 2) {
                                                        return;
                                                    }
                                                    break;
                                                case 3:
                                                    if (ld.roleType != 3) {
                                                        return;
                                                    }
                                                    break;
                                                case 4:
                                                    if (ld.roleType != 0 && ld.roleType != 1) {
                                                        return;
                                                    }
                                                    break;
                                                case 5:
                                                    if (ld.roleType != 2 && ld.roleType != 3) {
                                                        return;
                                                    }
                                                    break;
                                                default:
                                                    break;
                                            }
                                            inBattle = false;
                                            System.out.println(new StringBuffer().append("personwepon: ").append(typeId)
                                                    .toString());
                                            // Equipping runs in two halves: the old item goes back
                                            // to the inventory and stats are recalculated, then
                                            // the new item is set, one copy leaves the inventory
                                            // and stats are recalculated again. itemRef is read
                                            // before either refreshIndices call because each call
                                            // may rebuild indices and shift the entries.
                                            Player2.getPlayer(0, itemCount).setAttr(kindC + 2, 0);
                                            Player2.adjustItem(typeId, 1);
                                            Player2.getPlayer(0, itemCount).recalcStats(true, true);
                                            refreshIndices((Player2) null);
                                            int typeAfter;
                                            if ((typeAfter = Player2.getPlayer(0, itemCount).getAttr(kindC + 2)) != 0) {
                                                Player2.adjustItem(typeAfter, 1);
                                            }
                                            Player2.getPlayer(0, itemCount).setAttr(kindC + 2, itemRef);
                                            Player2.adjustItem(itemRef, -1);
                                            Player2.getPlayer(0, itemCount).recalcStats(true, true);
                                            refreshIndices((Player2) null);
                                            break;
                                        }
                                    case 3:
                                        {
                                            int itemRef = indices[battleTurn + battleRound];
                                            // One copy is used up. The list is rebuilt only when
                                            // the count reaches 0, so an emptied item disappears
                                            // while the others keep their positions. itemRef was
                                            // captured earlier, so the record reads below stay
                                            // correct.
                                            Player2.itemCounts[itemRef]--;
                                            if (Player2.itemCounts[itemRef] == 0) {
                                                refreshIndices((Player2) null);
                                            }
                                            short valueA = ParseTables.recordTable[itemRef * 12];
                                            short valueB = ParseTables.recordTable[itemRef * 12 + 1];
                                            // Consumables add +0 to attribute 8 and +1 to
                                            // attribute 13 of the chosen member.
                                            Player2.getPlayer(0, itemCount).addAttr(8, valueA);
                                            Player2.getPlayer(0, itemCount).addAttr(13, valueB);
                                            break;
                                        }
                                    case 4:
                                        {
                                            int itemRef = indices[battleTurn + battleRound];
                                            Player2.itemCounts[itemRef]--;
                                            if (Player2.itemCounts[itemRef] == 0) {
                                                refreshIndices((Player2) null);
                                            }
                                            short valueA = ParseTables.recordTable[itemRef * 12 + 9];
                                            // For kind 4 the value at +9 is passed to learnSkill.
                                            // For equipment the same field holds the role rule.
                                            Player2.getPlayer(0, itemCount).learnSkill(valueA);
                                            break;
                                        }
                                    default:
                                        break;
                                }
                                battleRound = 0;
                                battleTurn = 0;
                            }
                            if (GameCanvas.isPressed(16384)) {
                                resetScroll();
                                itemCount--;
                                if (itemCount < 0) {
                                    itemCount = 0;
                                }
                                itemCursorPos = 110;
                            }
                            if (GameCanvas.isPressed(16385)) {
                                resetScroll();
                                itemCount++;
                                if (itemCount > Player2.partyCounts[0] - 1) {
                                    itemCount = Player2.partyCounts[0] - 1;
                                }
                                itemCursorPos = 110;
                            }
                            if (GameCanvas.isPressed(16390)) {
                                inBattle = false;
                            }
                            break;
                        }
                        // The target popup opens only for a non-empty list on tabs 0 to 2, so
                        // items on tab 3 cannot be used from here.
                        if ((GameCanvas.isPressed(16388) || GameCanvas.isPressed(16389)) && indices.length > 0 && actorIndex < 3) {
                            inBattle = true;
                        }
                        if (GameCanvas.isPressed(16384)) {
                            resetScroll();
                            if (battleTurn == 0 && --battleRound < 0) {
                                battleRound = 0;
                            }
                            if (--battleTurn < 0) {
                                battleTurn = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            resetScroll();
                            if (battleTurn == 2 && ++battleRound > indices.length - 3) {
                                battleRound = indices.length - 3;
                            }
                            if (++battleTurn >= 2) {
                                battleTurn = 2;
                            }
                            if (battleTurn > indices.length - 1) {
                                battleTurn = indices.length - 1 < 0 ? 0 : indices.length - 1;
                            }
                        }
                        // Tab switching clamps at both ends instead of wrapping, and it rebuilds
                        // the list and resets the cursor for the new tab.
                        if (GameCanvas.isPressed(16386)) {
                            resetScroll();
                            if (--actorIndex < 0) {
                                actorIndex = 0;
                            }
                            refreshIndices((Player2) null);
                            battleTurn = 0;
                            battleRound = 0;
                        }
                        if (GameCanvas.isPressed(16387)) {
                            resetScroll();
                            if (++actorIndex > equipMenuItems.length - 1) {
                                actorIndex = equipMenuItems.length - 1;
                            }
                            refreshIndices((Player2) null);
                            battleTurn = 0;
                            battleRound = 0;
                        }
                        break;
                    }
                case 8:
                    {
                        drawPanel(graphics, 0, 40, GameCanvas.screenWidth, 34, 15787678, false);
                        graphics.setColor(4396288);
                        graphics.drawString(battleMode ? "当前任务(按7键返回)"
                                : "未完成的任务!", GameCanvas.centerX, 40 + (34 - GameCanvas.font.getHeight()) / 2, 17);
                        drawPanel(graphics, 0, 78, GameCanvas.screenWidth, 84, 15787678, false);
                        for (int row = 0; row < 3; row++) {
                            if (row == battleTurn) {
                                graphics.setColor(15120444);
                                graphics.fillRect(31, 105 + row * 23 - GameCanvas.font.getHeight(), 177, GameCanvas.font.getHeight() + 2);
                            }
                            graphics.setColor(11760929);
                            graphics.drawLine(31, 108 + row * 23, 208, 108 + row * 23);
                        }
                        int size;
                        // An empty task list still sizes the scrollbar as 10 entries.
                        if ((size = Player2.taskList.size()) == 0) {
                            size = 10;
                        }
                        drawScrollbar(menuPanel, graphics, GameCanvas.screenWidth - 25, 99, 43, size);
                        graphics.setColor(4396288);
                        int row = 0;
                        int cursor = battleRound;
                        while (cursor < battleRound + 3) {
                            if (cursor < Player2.taskList.size()) {
                                // Each task uses two consecutive strings: the name at 449 + 2 * id
                                // and the description at 450 + 2 * id. For example, task 3 uses
                                // 455 and 456. The task list elements must print as an integer.
                                graphics.drawString(itemNames[449 + (Integer.parseInt(Player2.taskList.elementAt(cursor).toString()) << 1)],
                                        33, 107 + row * 23, 36);
                            }
                            if (Player2.taskList.size() == 0) {
                                graphics.drawString("当前无任务", 33, 107, 36);
                            }
                            cursor++;
                            row++;
                        }
                        drawPanel(graphics, 0, 164, GameCanvas.screenWidth, 116, 15787678, false);
                        if (Player2.taskList.size() > 0) {
                            drawWrappedText(graphics, itemNames[450 + (Integer.parseInt(Player2.taskList.elementAt(battleRound + battleTurn).toString()) << 1)], 18, 180,
                                    206, 84, 4396288, false);
                        }
                        if (GameCanvas.isPressed(16384)) {
                            resetScroll();
                            if (battleTurn == 0 && --battleRound < 0) {
                                battleRound = 0;
                            }
                            if (--battleTurn < 0) {
                                battleTurn = 0;
                            }
                        }
                        if (GameCanvas.isPressed(16385)) {
                            resetScroll();
                            // The clamps go negative for lists shorter than 3, so they are forced
                            // back to 0.
                            if (battleTurn == 2 && ++battleRound > Player2.taskList.size() - 3 && (battleRound = Player2.taskList.size() - 3) < 0) {
                                battleRound = 0;
                            }
                            if (++battleTurn > 2) {
                                battleTurn = 2;
                            }
                            if (battleTurn > Player2.taskList.size() - 1 && (battleTurn = Player2.taskList.size() - 1) < 0) {
                                battleTurn = 0;
                            }
                        }
                        break;
                    }
                case 9:
                    // hoverIndex above 4 means the slot screen is open. Entering save mode adds 5
                    // to the save entry (1) to give 6.
                    if (hoverIndex > 4) {
                        drawSlots(graphics);
                        if (!GameCanvas.isPressed(16388) && !GameCanvas.isPressed(16389)) {
                            break;
                        }
                        if (hoverIndex == 6) {
                            // The slot label is set to the current time and all labels are stored
                            // before the three save writes. All three writes share the record name
                            // for the current slot.
                            saveLabels[currentSlot] = formatCurrentTime();
                            saveSlotNames();
                            Player2.writeSave(effectNames[currentSlot], 2);
                            savePersonState(effectNames[currentSlot]);
                            Player2.saveFile(effectNames[currentSlot]);
                            break;
                        }
                        // The chosen slot must have a non-null label.
                        if (hoverIndex == 8 && saveLabels[currentSlot] != null) {
                            gotoScene(21);
                            Player2.deleteSave(effectNames[currentSlot]);
                        }
                        break;
                    }
                    for (int index = 0; index < systemMenuItems.length; index++) {
                        String label = systemMenuItems[index];
                        if (index == 2) {
                            label = new StringBuffer().append(label).append(soundOn ? ": 开" : ": 关").toString();
                        }
                        drawLabelButton(graphics, 58, 65 + index * 34, 122, 34, label, hoverIndex == index);
                    }
                    // The five system entries wrap at both ends.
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
                        case 0:
                            inSubMenu = false;
                            Camera.resumed = true;
                            break;
                        case 1:
                            saveMode = true;
                            currentSlot = 1;
                            hoverIndex += 5;
                            loadSlotNames();
                            break;
                        case 2:
                            // Turning sound on replays the effect loop while active is set and the
                            // music otherwise.
                            if (!(soundOn = !soundOn)) {
                                stopSound();
                                break;
                            }
                            if (active) {
                                playSound(1, -1);
                                break;
                            }
                            playMusic();
                            break;
                        case 3:
                            // Loading clears any pending auto-confirm data before the slot names
                            // are read for the load scene.
                            if (autoConfirm) {
                                autoConfirm = false;
                                customData = null;
                            }
                            saveMode = false;
                            loadSlotNames();
                            gotoScene(21);
                            break;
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
        // The corner frames are skipped while a target popup is open, because the popup draws its
        // own copies of frames 24 and 25.
        if (!inBattle) {
            menuPanel.drawFrame(graphics, 24, 0, GameCanvas.screenHeight, false);
            menuPanel.getFrameRect(offsets, 25);
            // offsets[2] is used as frame 25's width, so the frame ends exactly at the right edge.
            menuPanel.drawFrame(graphics, 25, GameCanvas.screenWidth - offsets[2], GameCanvas.screenHeight, false);
        }
    }
}
