import javax.microedition.lcdui.Graphics;

/**
 * All state is static. paintBattle both draws the battle and advances its state machine, running
 * one pendingState case per call, so a state change takes effect on the next call.
 */
public final class BattleScreen
{
    static String[] itemNames;
    static int[] frameCoords;

    /**
     * cooldown does double duty. During an action it is the offset of the chosen record in
     * GameData.recordTable; records are 12 entries apart, so offset 24 is record 2. In the escape
     * and settling states it counts frames, and resetting it there also moves later record lookups
     * back to offset 0.
     */
    static int lastSlot, cooldown, current = -1;
    private static int selectedIndex;
    private static final int STATE_PLAYER_TURN = 0;
    private static final int STATE_PLAYER_SKILL_SELECT = 1;
    private static final int STATE_PLAYER_TARGET_SELECT = 2;
    private static final int STATE_PLAYER_ACTION = 3;
    private static final int STATE_PLAYER_ACTION_RESULT = 4;
    private static final int STATE_ENERMY_TURN = 5;
    private static final int STATE_ENEMY_ACTION = 6;
    private static final int STATE_SETTLING = 7;
    private static final int STATE_ESCAPE_SUCCESS = 8;
    private static final int STATE_ENEMY_TURN_TRANSITION = 100;
    private static final int STATE_WAIT_SHOW_OTHER_ROLE_INFO = 17;

    static boolean debugMode;
    private static boolean needRepaint, isFullLoad;
    private static char[] textBuffer = new char[512];

    private static int[] drawRect = new int[6];
    private static SpriteSheet menuPanel, detailPanel;
    private static Animation cursor;
    private static BitmapFont[] fonts;
    private static int[] barRect = new int[6];
    private static String[][] attributeNames;
    private static TextBox bottomMenu;
    private static int pendingState;
    private static int actionType;
    private static int actorIndex;
    private static int scrollOffset;
    private static int scrollStep;
    private static int scrollTicks;
    private static int soundVolume;
    private static int bestLevel;
    static int nextLevel;
    private static int type;
    private static int lastLevel;
    private static int maxTurns;
    private static BattleUnit currentSession;

    private static boolean isPaused;
    public static int cursorX;
    public static int creditsY;
    public static boolean escaped;
    private static int resultFlag;
    private static int deathTimer;
    static boolean playerSide;

    private static void paintBattle(Graphics x) {
        BattleUnit currentUnit = BattleUnit.getUnit(0, actorIndex);
        // 绘制剩余血量
        for (int i = 0; i < BattleUnit.units[1].length; i++) {
            BattleUnit session;
            if ((session = BattleUnit.units[1][i]) != null) {
                x.setColor(0x0);
                int lifeValue = session.getStat(8);
                int maxLifeValue = session.getStat(9);
                // Units keep their horizontal position in y and their vertical position in z,
                // hence y minus cameraX and z minus cameraY.
                int sessionX = session.y - Game.cameraX - 10;
                int sessionY = session.z - Game.cameraY + 3;
                if (lifeValue != 0) {
                    x.drawRoundRect(sessionX, sessionY, 20, 5, 7, 7);
                    x.setColor(0xff0000);
                    // The fill scales to the 18 inner pixels of the 20-pixel outline: 30 of 120 HP
                    // gives 4 pixels. Stat 9 must be non-zero.
                    x.fillRoundRect(sessionX + 1, sessionY + 1, (lifeValue * 18)/ maxLifeValue, 4, 7, 7);
                }
            }
        }
        switch (pendingState) {
            case STATE_PLAYER_TURN:
                // The turn waits here until one of these keys is down or escaped is set.
                if (!MainCanvas.isKeyDown(32772) &&
                        !MainCanvas.isKeyDown(63) &&
                        !escaped &&
                        !MainCanvas.isKeyDown(16389)) {
                    break;
                }

                // 开始我方行动
                showActionMenu(5, actorIndex, currentUnit.getStat(6));
                pendingState = STATE_PLAYER_SKILL_SELECT;
                break;

            case STATE_PLAYER_SKILL_SELECT: {
                // While debugMode is set the chosen action is held; endPhase clears it.
                if (debugMode) {
                    break;
                }
                switch (actionType) {

                    // 攻击
                    case 6:
                        pendingState = STATE_PLAYER_TARGET_SELECT;
                        playerSide = true;
                        // 显示攻击目标
                        selectedIndex = BattleUnit.firstAliveIndex(1, false);
                        currentSession = BattleUnit.getUnit(1, selectedIndex);
                        break;
                    case 0:
                        // 点取消退出选择攻击目标/使用技能/魔法状态
                        pendingState = STATE_PLAYER_TURN;
                        break;

                    // 魔法 | 绝招
                    case 7:
                    case 8:
                        openMenu(17, 0);
                        // nextLevel is reused. Here it carries the menu mode (6 for type 7, 7 for
                        // type 8, 12 for type 12); in the enemy states it is the index of the
                        // acting enemy.
                        nextLevel = actionType == 7 ? 6 : 7;
                        pendingState = STATE_PLAYER_TURN;
                        break;

                    case 9:
                        // 防御
                        currentUnit.defending = true;
                        currentUnit = nextUnit(false);
                        break;

                    case 10:
                        // 逃跑
                        if (!BattleUnit.getUnit(1, 0).hasStatus(0, 1) && !BattleUnit.isEscapeBlocked(0)
                                && !escaped) {
                            int chance;
                            // Escape succeeds only when the roll lies strictly between 0 and 20,
                            // and only if both checks above pass.
                            if ((chance = BattleUnit.random(100)) > 0 && chance < 20) {
                                cooldown = 0;
                                pendingState = STATE_ESCAPE_SUCCESS;
                                break;
                            }
                        }
                        // Clearing escaped matters: while it is set, STATE_PLAYER_TURN reopens the
                        // action menu without a key press.
                        escaped = false;
                        showMessage("逃跑失败");
                        // A failed escape waits 8 calls, then nextUnit(true) hands the turn to the
                        // enemies even if other party members have not acted.
                        pendingState = STATE_WAIT_SHOW_OTHER_ROLE_INFO;
                        break;

                    case 12: {
                        openMenu(17, 0);
                        nextLevel = 12;
                        pendingState = STATE_PLAYER_TURN;
                        System.out.println("buyskill");
                        break;
                    }
                }
                break;
            }
            case STATE_PLAYER_TARGET_SELECT: {
                int orientation = navigate(0, -2, 2, 3);
                int side = playerSide ? 1 : 0;
                if (orientation != 0) {
                    selectedIndex = BattleUnit.nextAliveIndex(side,
                            selectedIndex, orientation, false);
                    currentSession = BattleUnit.getUnit(side, selectedIndex);
                }
                else {
                    if (MainCanvas.isPointerPressed(63)) {
                        int targetIndex;

                        if ((targetIndex = BattleUnit.findTouchedIndex(side, false)) >= 0) {
                            // Tapping the unit that is already selected confirms the action;
                            // tapping another unit only moves the selection.
                            if (selectedIndex == targetIndex) {
                                pendingState = STATE_PLAYER_ACTION;
                            }
                            else {
                                selectedIndex = targetIndex;
                                currentSession = BattleUnit.getUnit(side, selectedIndex);
                            }
                        }
                    }
                }
                if (!MainCanvas.isKeyDown(32772) && !MainCanvas.isKeyDown(16389)) {
                    if (MainCanvas.isKeyDown(16390)) // 退出选择目标
                        pendingState = STATE_PLAYER_TURN;
                }
                else {
                    pendingState = STATE_PLAYER_ACTION;
                    currentUnit.startAction();
                    // Only a plain attack walks up to the target, stopping 40 pixels to its right.
                    if (actionType == 6) {
                        currentUnit.moveTo(currentSession.y + 40, currentSession.z,
                                false);
                    }
                    soundVolume++;
                }
                break;
            }

            // 执行动作
            case STATE_PLAYER_ACTION: {
                currentUnit.target = currentSession;
                switch (actionType) {
                    // 攻击
                    case 6:
                    {
                        // An offset of 0 makes the later recordTable[cooldown + 6] checks in the
                        // result state and the cursor code read record 0 for a plain attack.
                        cooldown = 0;
                        currentUnit.hpChange = 0;
                        currentUnit.setAction(3);
                        break;
                    }


                    // 魔法 | 绝招
                    case 7:
                    case 12: {
                        // Type 7 takes field +7 from stat 0xd (the value in the lower bar) and
                        // field +9 from money. Type 12 takes field +7 from money and floors money
                        // at 0.
                        if (actionType == 7) {
                            currentUnit.addStat(0xd,
                                    -GameData.recordTable[cooldown + 7]);
                            BattleUnit.money -= GameData.recordTable[cooldown + 9];
                        }
                        else {
                            BattleUnit.money -= GameData.recordTable[cooldown + 7];
                            if (BattleUnit.money <= 0)
                                BattleUnit.money = 0;
                            System.out.println("money: " + BattleUnit.money);
                        }
                        // Record fields used here: +0 HP change, +1 MP change, +4 name index, +6
                        // scope (-2 means every living unit on the target side), +7 and +9 costs.
                        // cooldown / 12 turns the offset into the skill or item number, so offset
                        // 36 is number 3.
                        currentUnit.useSkill(cooldown/12);
                        // A negative HP field stores the change on the actor, and the break skips
                        // the direct stat changes below. Non-negative effects fall through into
                        // the item code and are applied at once.
                        if (GameData.recordTable[cooldown] < 0) {
                            currentUnit.hpChange =
                                    GameData.recordTable[cooldown];
                            currentUnit.setAction(2);
                            break;
                        }
                    }
                    // fall through

                    // 魔法 | 绝招
                    case 8: {
                        if (actionType == 8) {
                            BattleUnit.addItem(cooldown/12, -1);
                        }
                        currentUnit.setAction(1);
                        currentUnit.effectTimer = 5;
                        if (GameData.recordTable[cooldown + 6] == -2) {
                            // 对全体产生影响
                            int side = playerSide ? 1 : 0;
                            for (int i = 0; i < BattleUnit.unitCount[side]; i++) {
                                BattleUnit session = BattleUnit
                                        .units[side][i];
                                if (session.getStat(0x8) > 0) {
                                    // The actor keeps its own action 1 when it is among the
                                    // affected units; every other affected unit gets action 8.
                                    if (session != currentUnit)
                                        session.setAction(8);
                                    session.effectTimer = 5;
                                    session.hpChange = GameData.recordTable[cooldown];
                                    session.mpChange = GameData.recordTable[cooldown + 1];
                                    session.addStat(0x8, session.hpChange);
                                    session.addStat(0xd, session.mpChange);
                                }
                            }
                        }
                        else {
                            if (currentSession != currentUnit) {
                                currentSession.setAction(8);
                            }
                            currentSession.effectTimer = 0x5;
                            currentSession.hpChange
                                    = GameData.recordTable[cooldown];
                            currentSession.mpChange
                                    = GameData.recordTable[cooldown + 1];
                            currentSession.addStat(0x8, currentSession.hpChange);
                            currentSession.addStat(0xd, currentSession.mpChange);
                        }
                        break;
                    }

                }

                pendingState = STATE_PLAYER_ACTION_RESULT;
                break;
            }
            // 查看动作结果
            case STATE_PLAYER_ACTION_RESULT: {
                // The timer chosen here shifts the floating numbers and hides them once it reaches
                // 0. Attacks and damaging skills use the target's timer; other actions use the
                // actor's timer.
                if (GameData.recordTable[cooldown + 6] == -2) {
                    // 对全体产生影响
                    int side = playerSide ? 1 : 0;
                    for(int i=0;i<BattleUnit.unitCount[side];i++)
                        drawStatusIcons(x,
                                BattleUnit.units[side][i],
                                (actionType != 8 && GameData.recordTable[cooldown] < 0)
                                        ? currentUnit.target.effectTimer
                                        : currentUnit.effectTimer);
                } else {
                    drawStatusIcons(x, currentUnit.target,
                        (actionType != 8 && (GameData.recordTable[cooldown] < 0 || cooldown <= 0))
                                ? currentUnit.target.effectTimer
                                : currentUnit.effectTimer);
                }
                if (currentUnit.isActionDone()) {
                    // 角色移动回初始位置
                    BattleUnit.critical = false;
                    currentUnit.moveTo(currentUnit.homeX,
                            currentUnit.homeY, false);

                    // On victory, selectedIndex becomes the settlement step and bestLevel the
                    // party index whose result is shown, starting with member 0.
                    if (BattleUnit.isSideDefeated(1)) // 胜利
                    {
                        pendingState = STATE_SETTLING;

                        selectedIndex = 0;

                        cooldown = 0;

                        bestLevel = 0;
                        BattleUnit.setSideState(0, 7);
                        BattleUnit.settle();

                        applyResult(bestLevel, 0);
                        break;
                    }
                    currentUnit = nextUnit(false);


                    BattleUnit session = BattleUnit.units[1][0];
                    // nextUnit may already have started the enemy turn. Enemy 0 having status 17
                    // overrides that: the status is cleared and the party gets a fresh turn.
                    if (session.status == 17)
                    {
                        session.status = -1;
                        pendingState = STATE_PLAYER_TURN;
                        actorIndex = BattleUnit.firstAliveIndex(0, false);
                        currentUnit = BattleUnit.getUnit(0, actorIndex);
                        BattleUnit.startTurn(0);
                    }
                }
                break;
            }
            // 敌方开始行动
            case STATE_ENERMY_TURN: {
                System.out.println("enemy: " + null);

                BattleUnit session2 = BattleUnit.getUnit(1, nextLevel);

                session2.chooseAction();
                session2.setAction(3);
                pendingState = STATE_ENEMY_ACTION;
                break;
            }
            // 敌方执行动作
            case STATE_ENEMY_ACTION: {
                BattleUnit session = BattleUnit.getUnit(1, nextLevel);

                if (GameData.recordTable[cooldown + 6] == -2) {
                    // 对全体产生影响
                    for (int i = 0; i < BattleUnit.unitCount[0]; i++) {
                        BattleUnit member = BattleUnit.units[0][i];
                        if (member.getStat(8) > 0)
                            drawStatusIcons(
                                    x,
                                    member,
                                    session.target.effectTimer);
                    }
                }
                else {
                    drawStatusIcons(x, session.target, session.target.effectTimer);
                }
                if (session.isActionDone()) {
                    session.moveTo(session.homeX, session.homeY,
                            false);

                    if (BattleUnit.isSideDefeated(0)) // 输了
                    {
                        BattleUnit.lost = true;
                        BattleUnit.endBattle(true);
                        Game.setState(-2);
                        break;
                    }

                    // If the next alive index is not past the current one, the enemy round is over
                    // and the party moves. Otherwise the next enemy approaches via
                    // STATE_ENEMY_TURN_TRANSITION.
                    int lvMethod = BattleUnit.nextAliveIndex(1, nextLevel, 1, false);
                    if (nextLevel >= lvMethod) {
                        resultFlag = 1;
                        pendingState = STATE_PLAYER_TURN;
                        actorIndex = BattleUnit.firstAliveIndex(0, false);
                        currentUnit = BattleUnit.getUnit(0, actorIndex);
                        BattleUnit.startTurn(0);
                    }
                    else {
                        nextLevel = lvMethod;
                        pendingState = STATE_ENEMY_TURN_TRANSITION;
                    }
                    BattleUnit.refreshSide(0);
                    BattleUnit.refreshSide(1);
                }
                break;
            }
            case STATE_SETTLING: {
                boolean ok = false;
                // Here cooldown counts frames. A step advances after 51 calls or on a confirm key,
                // and the counter then restarts.
                if (++cooldown > 50 || MainCanvas.isKeyDown(32772) || MainCanvas.isKeyDown(16389))
                {
                    ok = true;
                    cooldown = 0;
                }

                // selectedIndex is the settlement step: 0 member results, 1 rewards, 2 drops, 3
                // ends the battle. Clearing ok keeps the same step for another page.
                switch(selectedIndex) {
                    case 0:
                        if (ok) {
                            int tmpTmp;

                            if ((tmpTmp = BattleUnit.nextAliveIndex(0, bestLevel, 1, true)) > bestLevel) {
                                bestLevel = tmpTmp;
                                applyResult(tmpTmp, 0);
                                ok = false;
                                break;
                            }
                            if (BattleUnit.rewardCounts[1] > 0) {
                                applyResult(bestLevel, 1);
                            } else if (BattleUnit.dropCount > 0) {
                                bestLevel = 2;
                                applyResult(bestLevel, 2);
                            } else {
                                // With nothing to show, 0 + 2 plus the increment below lands on
                                // step 3.
                                selectedIndex += 2;
                            }
                        }
                        break;

                    case 1:
                        if (ok) {
                            if (BattleUnit.dropCount > 0) {
                                bestLevel = 2;
                                applyResult(bestLevel, 2);
                            } else {
                                // 1 + 1 plus the increment below lands on step 3.
                                selectedIndex++;
                            }
                        }
                        break;
                    case 2:
                        if (ok){
                            // Drops page two at a time from index 2. With dropCount 5, pages 2 and
                            // 4 are shown, and reaching 6 lets the step advance.
                            bestLevel+=2;
                            if (bestLevel < BattleUnit.dropCount) {
                                applyResult(bestLevel, 2);
                                ok = false;
                            }
                        }break;

                    case 3:
                        BattleScreen.endPhase();
                        BattleUnit.endBattle(true);
                        break;

                    case 4:
                        if (ok) {
                            if (lastLevel == maxTurns) {
                                selectedIndex = -1;
                                cooldown = 30;
                            } else {
                                applyResult(bestLevel, 3);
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
                BattleUnit.setSideAction(0, 0x8, 0);
                cooldown++;
                // cooldown was reset on success, so the escape animation runs 16 calls before the
                // battle ends.
                if (cooldown > 15) {
                    BattleUnit.endBattle(true);
                }
                break;

            case STATE_WAIT_SHOW_OTHER_ROLE_INFO:
                deathTimer++;
                if (deathTimer == 8) {
                    deathTimer = 0;

                    endPhase();
                    currentUnit = nextUnit(true);
                }
                break;

            case STATE_ENEMY_TURN_TRANSITION: {
                // 选择攻击目标
                BattleUnit session2 = BattleUnit.getUnit(1, nextLevel);

                // The enemy stops 50 pixels left of a random living party member;
                // STATE_ENERMY_TURN then picks its action.
                session2.target = BattleUnit.randomTarget(0, false);
                session2.startAction();
                session2.moveTo(
                        session2.target.y - 50,
                        session2.target.z, true);
                pendingState = BattleScreen.STATE_ENERMY_TURN;
                break;
            }
        }
        // 画出选择光标
        if ( pendingState < STATE_PLAYER_ACTION) {
            if (pendingState == STATE_PLAYER_TURN || pendingState == STATE_PLAYER_SKILL_SELECT) {
                cursor.draw(x, 0x1a, currentUnit.y - Game.cameraX, currentUnit.z - Game.cameraY - 60);
            }
            else {
                // A plain attack always marks one target. Other actions mark every living unit on
                // the side when the scope field is -2.
                if (actionType == 6 || GameData.recordTable[cooldown + 6] != -2) {
                    cursor.draw(x, 0x1a, currentSession.y - Game.cameraX,
                            currentSession.z - Game.cameraY - 60);
                }
                else {
                    // 对全体产生影响
                    int side = playerSide ? 1 : 0;
                    for (int i = 0; i < BattleUnit.unitCount[side]; i++) {
                        BattleUnit session
                                = BattleUnit.units[side][i];
                        if (session.getStat(0x8) > 0)
                            cursor.draw(x, 0x1a, session.y - Game.cameraX,
                                    session.z - Game.cameraY - 60);
                    }
                }
            }
        }

        drawRect[0] = 0;
        drawRect[2] = MainCanvas.width;
        drawRect[3] = 64;
        drawRect[1] = MainCanvas.height - drawRect[3];
        drawRect[4] = 0;
        drawRect[5] = 0;

        int[] constants = new int[6];
        x.setColor(0xfff4a3);
        // The clip keeps the panel fill and edge tiles inside the bottom 77 pixels; it is reset
        // before the corner pieces are drawn.
        x.setClip(0, MainCanvas.height - 77, MainCanvas.width,
                77);

        x.fillRect(0, MainCanvas.height - 73,
                MainCanvas.width, 73);

        menuPanel.getFrameRect(constants, 30);
        // One extra tile covers the partial tile at the right edge: width 176 with 32-pixel tiles
        // draws 6 tiles, 192 pixels.
        int len = MainCanvas.width / constants[2]
                + 1;
        for (int i = 0; i < len; i++) {
            menuPanel.drawFrame(x, 30, constants[2] * i,
                    MainCanvas.height - 73 + constants[3],
                    false);// 画横板
            menuPanel.drawFrame(x, 29, constants[2] * i,
                    MainCanvas.height, false);// 画横板
        }
        // The edge strips use 16-pixel tiles: width 176 gives 175 / 16 + 1 = 11 tiles.
        len = (MainCanvas.width - 2) / 0x10 + 1;
        for (int i = 0; i < len; i++) {
            menuPanel.drawFrame(x, 35, i << 0x4,
                    MainCanvas.height - 73, false);
            menuPanel.drawFrame(x, 36, i << 0x4,
                    MainCanvas.height + 1, false);
        }
        for (int i = 0; i < 5; i++) {
            menuPanel.drawFrame(x, 0x25, 0,
                    MainCanvas.height - 73 + (i << 0x4) + 0x10,
                    false);
            menuPanel.drawFrame(x, 0x26, MainCanvas.width - 5,
                    MainCanvas.height - 73 + (i << 0x4) + 0x10,
                    false); // 画竖板
        }

        MainCanvas.resetClip(x);

        menuPanel.getFrameRect(constants, 0x1b);
        menuPanel.drawFrame(x, 0x1b, 0, MainCanvas.height
                - 73 + (constants[3]) - 5,
                false);
        menuPanel.drawFrame(x, 0x1c, MainCanvas.width - constants[2],
                MainCanvas.height + 1, false);
        menuPanel.drawFrame(x, 0x21, 0, MainCanvas.height + 1, false);
        menuPanel.drawFrame(x, 0x20, MainCanvas.width - 5, MainCanvas.height
                - 73, false);

        // 显示我方成员
        int tx = drawRect[0] + 54;
        drawRect[1] += 6;
        drawRect[3] -= 6;
        // Each party member gets an 80-pixel column, with bars starting at x = 13 + 80 × i.
        for (int i = 0; i < BattleUnit.unitCount[0]; i++) {
            BattleUnit session = BattleUnit.units[0][i];
                fonts[1].drawString(itemNames[session.getStat(6)], x,
                        0x14 + i * 0x50, drawRect[1] - 0xd
                                + (fonts[1].getHeight() + 0x2), 0x0);
                int y = drawRect[1];
                barRect[1] = drawRect[1] + 0x19;
                barRect[0] = 0xd + i * 0x50;
                barRect[2] = 0x36;
                barRect[3] = 0x3;
                // Fill length is 54 × current / max, so 45 of 90 HP gives 27 pixels. Stats 9 and
                // 0xe must be non-zero.
                barRect[2] =
                        barRect[2] * session.getStat(0x8)
                                / session.getStat(0x9);
                menuPanel.drawFrame(x, 0x2, barRect[0] - 2,
                        barRect[1], false);
                menuPanel.drawFrame(x, 0x7, barRect[0] + 54,
                        barRect[1], false);
                // The bar is drawn one pixel column per frame: filled frames up to the fill
                // length, empty frames after it.
                for (int j = 0; j < 54; j++) {
                    if (j < barRect[2]) {
                        menuPanel.drawFrame(x, 0x3, barRect[0] + j,
                                barRect[1], false);
                    }
                    else
                        menuPanel.drawFrame(x, 0x6, barRect[0] + j,
                                barRect[1], false);
                }

                fonts[1].drawString(session.getStat(8) + "/"
                                + session.getStat(9), x,
                        barRect[0], barRect[1] + 0x3, 0x24);

                barRect[1] += 0x14;
                barRect[2] = 0x36;
                barRect[2] =
                        barRect[2] * session.getStat(0xd)
                                / session.getStat(0xe);
                menuPanel.drawFrame(x, 0x2, barRect[0] - 2,
                        barRect[1], false);
                menuPanel.drawFrame(x, 0x7, barRect[0] + 54,
                        barRect[1], false);
                for (int j = 0; j < 54; j++) {
                    if (j < barRect[2]) {
                        menuPanel.drawFrame(x, 0x4, barRect[0] + j,
                                barRect[1], false);
                    }
                    else
                        menuPanel.drawFrame(x, 0x6, barRect[0] + j,
                                barRect[1], false);
                }
                fonts[1].drawString(
                        (session.getStat(0xd) + "/")
                                + session.getStat(0xe), x,
                        barRect[0], barRect[1] + 0x3,
                        0x24);
                // Restoring these fields keeps every member on the same baseline; drawRect[1]
                // keeps the +6 added before the loop.
                drawRect[0] = tx;
                drawRect[4] = 0;
               drawRect[1] = y;
        }

    }

    /**
     * Releases the hold debugMode puts on action selection and re-enables input.
     */
    private static void endPhase() {
        debugMode = false;

        Game.inputEnabled = true;
    }

    /**
     * z is the effect timer. Nothing is drawn for a null unit or a timer of 0 or less, and the
     * timer also pushes the numbers down by that many pixels.
     */
    private static void drawStatusIcons(Graphics x, BattleUnit session, int z) {
        if (!(session != null && z > 0 ))
            return;

        int x_add = 0;
        if (session.wide)
            x_add = -15;
        else
            x_add = -10;

        int px = session.y - Game.cameraX + x_add;
        int py = session.z - Game.cameraY - 5 - 30 + z;
        if (session.hpChange != 0) {
            String hp;
            if (session.hpChange > 0) {
                hp = "j"+ (session.hpChange);
                fonts[4].drawString(hp, x, px, py, 20);
            }
            else if (session.hpChange < 0) {
                hp = "a" + (-(session.hpChange));
                fonts[(BattleUnit.critical) ? 2
                        : 5].drawString(hp, x, px, py,
                        20);
            }
        }

        if (session.mpChange != 0) {
            String mp = session.mpChange < 0
                    ? "a" + (-(session.mpChange))
                    : "j" + session.mpChange;
            fonts[3].drawString(mp, x, px, py + 30, 20);
        }
    }

    /**
     * silence true always hands the turn to the enemies. Otherwise the next living party member
     * acts, and when none follows actorIndex the enemy turn starts with the first living enemy.
     * The unit returned is member 0 on an enemy turn.
     */
    private static BattleUnit nextUnit(boolean silence) {
        int prevChoice = BattleUnit.nextAliveIndex(0, actorIndex, 1, false);

        if (!silence && prevChoice > actorIndex) {
            pendingState = STATE_PLAYER_TURN;
            actorIndex = prevChoice;
        } else {
            actorIndex = 0;
            nextLevel = BattleUnit.firstAliveIndex(1, false);
            pendingState = STATE_ENEMY_TURN_TRANSITION;
        }
        BattleUnit.refreshSide(1);
        BattleUnit.refreshSide(0);
        BattleUnit session = BattleUnit.getUnit(0, actorIndex);
        return session;
    }

    private static void drawDialog(Graphics x, String alternative,
                                   String leftBottomText, String rightBottomText,
                                   boolean instant) {
        // The text box is created once and rebuilt only when needRepaint is set; other calls just
        // repaint it.
        if (needRepaint) {
            needRepaint = false;

            if (bottomMenu == null)
                bottomMenu = new TextBox(0x14, 0x0, MainCanvas.font);
            bottomMenu.setBounds(0xa, 0xa, MainCanvas.width - 0x14,
                    MainCanvas.height - bottomMenu.lineHeight - 0x14, 0xa);
            bottomMenu.reset();
            bottomMenu.anchor = 0x11;
            bottomMenu.setText(alternative);
        }
        MainCanvas.selectFont(0);
        x.setColor(0xffffff);

        bottomMenu.paint(x, false);
        MainCanvas.resetClip(x);

        if (leftBottomText != null)
            x.drawString(leftBottomText, 2,
                    MainCanvas.height - bottomMenu.lineHeight, 0x14);
        if (rightBottomText != null)
            x.drawString(rightBottomText, MainCanvas.width - 2,
                    MainCanvas.height - bottomMenu.lineHeight, 0x18);
    }

    /**
     * skillIndex is a record offset: offset 24 reads the name index at recordTable[28]. A name
     * index of -1 yields an empty string.
     */
    public static String getSkillName(int skillIndex)
    {
        short stringIndex = 0;
        if ((stringIndex =
                GameData.recordTable[skillIndex + 4]) == -1)
            return "";

        return BattleScreen.itemNames[(stringIndex)];
    }

    /**
     * Lists the non-zero fields among the first four of a record. For example, values 0, 5, -3, 0
     * give name 1 "+5" then name 2 "-3", each followed by two spaces. Negative values get their
     * sign from append.
     */
    public static String describeStats(int skillIdx)
    {
        StringBuffer sb = new StringBuffer(0x1e);
        short value = 0;
        for (int i = 0; i < 4; i++) {
            if ((value = GameData.recordTable[skillIdx + i]) != 0) {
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
        lastSlot = 0;
        // The wipe moves width / 16 pixels per call, so width 176 moves 11. Widths under 16 give a
        // step of 0, and the wipe never finishes.
        scrollStep = MainCanvas.width >> 4;
        Game.inputEnabled = false;
    }

    private static void drawWipe(Graphics x) { // 横条擦除过渡
        lastSlot += (scrollStep);

        MainCanvas.resetClip(x);
        x.setColor(0x0);

        // One extra row covers any remainder: height 208 gives 27 rows, 216 pixels.
        int numHorizontalLine = (MainCanvas.height + 8) / 8;
        for (int i = 0; i < numHorizontalLine; i++) {
            // Even rows slide in from the left, odd rows from the right.
            if ((i & 0x1) == 0) {
                x.fillRect(lastSlot - MainCanvas.width,
                        i << 3, MainCanvas.width + scrollStep, 0x8);
            }
            else
                x.fillRect(MainCanvas.width - BattleScreen.lastSlot,
                        i << 3, MainCanvas.width + scrollStep, 0x8);
        }

        // The callback fires once, on the call where lastSlot first reaches the width and the
        // screen is fully covered. The bars keep sliding until twice the width, then lastSlot
        // becomes -1 and input is re-enabled.
        if (lastSlot >=  MainCanvas.width) {
            if (lastSlot < MainCanvas.width + scrollStep) {
                BattleUnit.wipeCallback.onWipe();
                return;
            }
            if (lastSlot >= MainCanvas.width << 0x1) {
                lastSlot = -1;
                Game.inputEnabled = true;
            }
        }
    }

    /**
     * Call this before new text so drawWrappedText starts unscrolled, with its 30-frame pause.
     */
    private static void resetScroll() {
        scrollOffset = 0;
        scrollTicks = 0;
        isFullLoad = false;
    }

    private static void drawWrappedText(Graphics x, String text, int px, int py,
                                        int maxWidth, int maxy, int textColor, boolean isAuto) {

        int textHeight = MainCanvas.font.getHeight();
        int textHeightGap = textHeight + 5;
        // The clip is still set when the method returns.
        x.setClip(px, py, maxWidth + 15, maxy);
        if (isAuto) {
            x.setColor(textColor);
            char[] charBuffer = text.toCharArray();
            int wrap = 0;
            int newWordOffset = 0;
            for (int i = 0; i < charBuffer.length; i++) {
                // In auto mode 'r' and 'g' switch colour and are never drawn, so those letters
                // cannot appear literally.
                if (charBuffer[i] == 'r') {
                    x.setColor(BattleUnit.highlightColor);
                }
                else if (charBuffer[i] == 'g') {
                    x.setColor(textColor);
                }
                else {
                    x.drawChar(charBuffer[i], px + wrap,
                            py + newWordOffset * (textHeightGap)
                                    + scrollOffset, 0);

                    wrap += MainCanvas.font.charWidth(charBuffer[i]);
                    if (wrap >= (maxWidth - textHeight)) {
                        newWordOffset++;
                        wrap = 0;
                    }
                }
            }

            // 竖向滚动画面
            if ((newWordOffset + 1)
                    * (textHeightGap) - 5 > maxy) {
                scrollTicks++;
                if (scrollTicks == 30)
                    isFullLoad = true;
                if (isFullLoad)
                    scrollOffset -= 2;
                if (((newWordOffset + 1) * textHeightGap + scrollOffset) < 0) {
                    scrollOffset = maxy + 5;
                }
            }
        }
        else {
            String message[];
            // Every character is counted as wide as '游'. maxWidth - 2 must be at least that width,
            // or the division below divides by zero.
            int charsPerLine = (maxWidth - 2)
                    / MainCanvas.font.charWidth('游');
            int length = text.length();
            // Ceiling division: 25 characters at 10 per line give 3 lines, the last holding 5.
            // Empty text gives no lines and draws nothing.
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

            if ((lines + 1) * textHeightGap - 5 > maxy) {

                x.setColor(textColor);

                scrollTicks++;
                if (scrollTicks == 30)
                    isFullLoad = true;
                if (isFullLoad)
                    scrollOffset -= 2;
                if ((textHeightGap) * lines + scrollOffset < 0) {
                    scrollOffset = maxy + 5;
                }

                for (int i = 0; i < lines; i++) {
                    x.drawString(message[i], px, py
                            + textHeightGap * i + scrollOffset,
                            0x14);
                }
            }
            else {
                // Text that fits is drawn without scrollOffset.
                x.setColor(textColor);

                for (int i = 0; i < lines; i++) {
                    x.drawString(message[i], px, py
                                    + (textHeightGap)
                                    * i,
                            0x14);
                }
            }
        }
    }
}
