import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {

    static int battleMode = 2;

    private static boolean isEquipping = false;
    static int energy;
    private static int level;
    static boolean isFast = false;
    static boolean isSlow = false;

    private static int spawnCount = 0;
    private static int cursorY;

    private static int columnCount;
    private static int phase;

    private static GameData activePlayer;


    private static boolean hasWaitingUnit = false;
    private static int shakeAmount;
    private static boolean firstRound = true;
    private static int scrollX;
    private static int duration;
    private static int critRate;
    private static String[] labels;
    private static Effect2 bossEffect;
    private static Effect cursorSprite;
    private static Effect effectSprite0;
    private static Effect armorIcon;
    private static Effect effectSprite2;
    private static Effect bootIcon;
    private int scrollOffset;
    private static int endFrames = 0;

    static boolean isVisible;
    static boolean isLocked;

    static boolean inTransition = false;
    private static int lastAction;


    private static void paintBattle(Graphics graphics) {
        Object playerUnit = null;
        GameData tmpUnit = GameData.getUnit(0, pointerX);

        for (int i = 0; i < GameData.units[1].length; i++) {
            GameData enemyUnit;
            if ((enemyUnit = GameData.units[1][i]) != null && enemyUnit.active) {
                graphics.setColor(0);
                int hp = enemyUnit.getStat(10);
                int maxHp = enemyUnit.getStat(11);
                int x = enemyUnit.posX - Camera.cameraX;
                int y = enemyUnit.posY - Camera.cameraY;

                int hpBarX = x - 10;
                int hpBarY = y + 3;
                // Dead enemies draw no bar.
                if (hp != 0) {
                    graphics.drawRect(hpBarX, hpBarY, 20, 3);
                    graphics.setColor(16711680);
                    // The bar's inner width is 18 pixels, scaled by the HP fraction: 30 of 60 HP
                    // fills 9.
                    graphics.fillRect(hpBarX + 1, hpBarY + 1, hp * 18 / maxHp, 2);
                }
            }
        }

        int itemDamage;
        int mpCost;
        switch (phase) {
            case 0: {
                // 等待按键进入行动菜单
                if (GameCanvas.consumeKey(32772)) {
                    // The menu is built from the selected ally's stat 8.
                    openActionMenu(2, pointerX, tmpUnit.getStat(8));
                    phase = 1;
                }
                break;
            }
            case 1: {
                if (!inTransition) {
                    switch (lastAction) {
                        case 0: {
                            phase = 0;
                            break;
                        }
                        case 6: {
                            phase = 2;
                            energy = 0;
                            isLocked = true;
                            level = GameData.findSlot(1, (byte) 5);
                            activePlayer = GameData.getUnit(1, level);
                            break;
                        }
                        case 7:
                        case 8: {
                            int tmpStatus = 15;
                            // Actions 7 and 8 open the skill or item list; critRate records which
                            // list (2 or 3, and 4 for action 12).
                            setState(15);
                            if (lastAction == 7) {
                                critRate = 2;
                            } else {
                                critRate = 3;
                            }
                            phase = 0;
                            break;
                        }
                        case 9: {
                            tmpUnit.isDone = true;
                            tmpUnit = selectActiveUnit(false);
                            break;
                        }
                        case 10: {
                            boolean hasLiveEnemy = false;
                            int totalEnemies = GameData.unitCounts[1];
                            for (int i = 0; i < totalEnemies; i++) {
                                GameData enemyCheck = GameData.getUnit(1, i);
                                if (enemyCheck.isReady(0, 1)) {
                                    hasLiveEnemy = true;
                                    break;
                                }
                            }
                            // Escape is only rolled when no enemy is ready to act and the check on
                            // group 0 fails; otherwise it fails at once.
                            if (!hasLiveEnemy && !GameData.canUse(0, (byte) 0)) {
                                // 约 20% 概率逃跑成功
                                int escapeLimit = 20;
                                int escapeRoll;
                                // The roll must be strictly between 0 and 20, so values 1 to 19
                                // out of the roll range succeed.
                                if ((escapeRoll = GameData.rollChance(100)) > 0 && escapeRoll < escapeLimit) {
                                    energy = 0;
                                    phase = 8;
                                    break;
                                }
                            }
                            showMessage("\u9003\u8dd1\u5931\u8d25");
                            // Phase 17 waits 8 frames before handing the turn on, so the failure
                            // message stays visible.
                            phase = 17;
                            break;
                        }
                        case 11: {
                            // While isFast is set this command is refused and the menu is
                            // reopened.
                            if (isFast) {
                                showMessage("\u6b64\u6218\u6597\u4e0d\u53ef\u4f7f\u7528\u201c\u706d\u201d\u529f\u80fd");
                                phase = 0;
                            } else {
                                int tmpStatus = 18;
                                setState(18);
                                phase = 11;
                                //屏幕闪烁
                                Camera.setFlashColor(16711680);
                                // The effect is created once and reused; it is stopped and cleared
                                // when phase 11 ends.
                                if (bossEffect == null) {
                                    bossEffect = Effect2.create(169, -1, 0, 0);
                                    bossEffect.start(168, 1, false, true);
                                }
                            }
                            break;
                        }
                        case 12: {
                            int tmpStatus = 15;
                            setState(15);
                            critRate = 4;
                            phase = 0;
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                int dir = stepSelection(0, -2, 2, 3);
                // Side 1 is the enemy group; isLocked is set when entering targeting from action 6
                // so attacks aim at enemies.
                int side = isLocked ? 1 : 0;
                if (dir != 0) {
                    // Column 10 of the current skill entry restricts which units the cursor may
                    // step between; 0 means any unit in group 5.
                    if (ItemTable.values[energy + 10] != 0) {
                        if ((ItemTable.values[energy + 10] == 1) && GameData.canUse(0, (byte) 0)) {
                            int nextUid;
                            // When no further valid unit lies in that direction, the cursor stays
                            // on the current one; only the default branch falls back to the first
                            // slot.
                            if ((nextUid = GameData.tryMove(side, level, (byte) 0, dir)) == -1) {
                            } else{
                                level = nextUid;
                            }
                            activePlayer = GameData.getUnit(side, level);
                        }
                        if ((ItemTable.values[energy + 10] == 2) && GameData.canUse(0, (byte) 1)) {
                            int nextUid;
                            if ((nextUid = GameData.tryMove(side, level, (byte) 1, dir)) == -1) {
                            } else{
                                level = nextUid;
                            }
                            activePlayer = GameData.getUnit(side, level);
                        }
                        if ((ItemTable.values[energy + 10] == 3) && GameData.canUse(0, (byte) 2)) {
                            int nextUid;
                            if ((nextUid = GameData.tryMove(side, level, (byte) 2, dir)) == -1) {
                            } else{
                                level = nextUid;
                            }
                            activePlayer = GameData.getUnit(side, level);
                        }
                    } else {
                        int nextUid;
                        if ((nextUid = GameData.tryMove(side, level, (byte) 5, dir)) == -1) {
                            level = GameData.findSlot(side, (byte) 5);
                        } else{
                            level = nextUid;
                        }
                        activePlayer = GameData.getUnit(side, level);
                    }
                }
                // Either confirm key commits the target and moves on to execution; the cancel key
                // returns to the action menu.
                if (!GameCanvas.consumeKey(32772) && !GameCanvas.consumeKey(16389)) {
                    if (GameCanvas.consumeKey(16390)) {
                        phase = 0;
                        isEquipping = false;
                    }
                } else {
                    phase = 3;
                    tmpUnit.prepare();
                }
                break;
            }
            case 3: {
                isEquipping = false;
                tmpUnit.target = activePlayer;
                switch (lastAction) {
                    case 6: {
                        energy = 0;
                        tmpUnit.damage = 0;
                        tmpUnit.setAction(3);
                        break;
                    }
                    case 7: {
                        tmpUnit.addStat(15, -ItemTable.values[energy + 7]);                    //内力扣除
                        short effectId;
                        // Effect ids 1 and 2 are status effects applied to the target, and they
                        // leave without setting an attack action.
                        if (((effectId = ItemTable.values[energy + 11]) == 1) || (effectId == 2)) {
                            // A target value of -2 in the table marks an effect that hits the
                            // whole party rather than the selected unit.
                            if (ItemTable.values[energy + 6] == -2) {     //如果发动目标为全体
                                for (int i = 0; i < GameData.unitCounts[0]; i++) {
                                    GameData target;
                                    (target = GameData.units[0][i]).applyItem(effectId);
                                }
                            } else {
                                activePlayer.applyItem(effectId);
                            }
                            break;
                        }
                        // A non-positive first table value is stored as the damage amount and the
                        // unit switches to the attack action instead of the heal path.
                        if (ItemTable.values[energy] <= 0) {
                            tmpUnit.damage = ItemTable.values[energy];
                            tmpUnit.setAction(2);
                            break;
                        }
                    }
                    // Case 7 reaches here by falling through when the skill neither applies a
                    // status effect nor has a non-positive first table value, so healing-type
                    // skills share the item path below.
                    case 8: {
                        // Only a real item use (action 8) consumes an inventory slot; a skill
                        // arriving by fall-through must not remove one.
                        if (lastAction == 8) {
                            // The inventory index is derived from the table offset, which advances
                            // by 13 per entry: an offset of 39 clears slot 3.
                            GameData.setTile(energy / 13, -1);
                        }
                        tmpUnit.setAction(1);
                        tmpUnit.animFrames = 11;                    //设置动画帧数
                        if (ItemTable.values[energy + 6] == -2) {
                            int side = isLocked ? 1 : 0;
                            for (int i = 0; i < GameData.unitCounts[side]; i++) {
                                GameData unit;
                                // Units with zero HP are skipped, so a party-wide heal never
                                // revives the fallen.
                                if ((unit = GameData.units[side][i]).getStat(10) > 0) {
                                    // The user already runs its own action, so only other party
                                    // members get the hit-reaction action.
                                    if (unit != tmpUnit) {
                                        unit.setAction(8);
                                    }
                                    unit.startAnim(165, 0, false, true);
                                    unit.animFrames = 11;                //设置动画帧数
                                    // Heal amounts are percentages of the maximum: a unit with 200
                                    // max HP and a table value of 25 gets 200 * 25 / 100 = 50.
                                    unit.damage = unit.getStat(11) * ItemTable.values[energy] / 100;
                                    // Mana restored follows the same percentage rule, based on
                                    // stat 16 (maximum) and the second table column.
                                    unit.bonus = unit.getStat(16) * ItemTable.values[energy + 1] / 100;
                                    unit.addStat(10, unit.damage);
                                    unit.addStat(15, unit.bonus);
                                }
                            }
                        } else {    //单体指定目标
                            if (activePlayer != tmpUnit) {
                                activePlayer.animFrames = 11;
                                activePlayer.setAction(8);
                            }
                            // Column 10 selects a cure: 1 reactivates the unit, 2 clears casting,
                            // 3 clears the counter state; any other value heals by percentage.
                            if (ItemTable.values[energy + 10] == 1) {
                                activePlayer.activate();
                            } else if (ItemTable.values[energy + 10] == 2) {
                                activePlayer.isCasting = false;
                                activePlayer.castTime = 0;
                                activePlayer.cooldown = 0;
                            } else {
                                if (ItemTable.values[energy + 10] == 3) {
                                    activePlayer.isCounter = false;
                                    activePlayer.counter = 0;
                                    activePlayer.cooldown = 0;
                                } else {
                                    activePlayer.startAnim(165, 0, false, true);
                                    activePlayer.animFrames = 11;        //设置动画帧数
                                    itemDamage = activePlayer.getStat(11);
                                    activePlayer.damage = itemDamage * ItemTable.values[energy] / 100;
                                    mpCost = activePlayer.getStat(16);
                                    activePlayer.bonus = mpCost * ItemTable.values[energy + 1] / 100;
                                    activePlayer.addStat(10, activePlayer.damage);
                                    activePlayer.addStat(15, activePlayer.bonus);
                                }
                            }
                        }
                        break;
                    }
                }
                phase = 4;
                break;
            }
            case 4: {
                if (ItemTable.values[energy + 6] == -2) {
                    int side = isLocked ? 1 : 0;
                    for (int i = 0; i < GameData.unitCounts[side]; i++) {
                        GameData target;
                        drawUnitStatus(graphics, (target = GameData.units[side][i]),
                                lastAction != 8 && ItemTable.values[energy] < 0 ? tmpUnit.target.animFrames : tmpUnit.animFrames);
                    }
                } else {
                    // The animation that decides when the status overlay ends is the target's for
                    // attack skills and the user's for items and heals.
                    itemDamage = lastAction != 8 && (ItemTable.values[energy] < 0 || energy <= 0) ? tmpUnit.target.animFrames : tmpUnit.animFrames;
                    drawUnitStatus(graphics, tmpUnit.target, itemDamage);
                }
                if (tmpUnit.isFinished()) {
                    tmpUnit.moveTo(tmpUnit.sprite, tmpUnit.frame, false);
                    // Once every enemy meets the check on key 7, the first win ends the battle;
                    // later wins start a new one.
                    if (GameData.checkKey(1, (byte) 7)) {
                        isSlow = true;
                        isFast = false;
                        if (firstRound) {
                            firstRound = false;
                            finishBattle();
                        } else {
                            initBattle();
                        }
                    } else {
                        tmpUnit = selectActiveUnit(false);
                    }
                }
                break;
            }
            case 5: {
                GameData enemyUnit = GameData.getUnit(1, duration);
                if (hasWaitingUnit) {
                    enemyUnit.setAction(2);
                } else {
                    enemyUnit.setAction(3);
                }
                phase = 6;
                break;
            }
            case 6: {
                GameData enemyUnit = GameData.getUnit(1, duration);
                if (hasWaitingUnit) {
                    int readyCount = 0;
                    for (int i = 0; i < GameData.unitCounts[0]; i++) {
                        GameData allyUnit;
                        if ((allyUnit = GameData.units[0][i]).getStat(10) > 0) {
                            drawUnitStatus(graphics, allyUnit, enemyUnit.target.animFrames);
                        }
                    }
                } else {
                    drawUnitStatus(graphics, enemyUnit.target, enemyUnit.target.animFrames);
                }
                if (enemyUnit.isFinished()) {
                    enemyUnit.moveTo(enemyUnit.sprite, enemyUnit.frame, false);
                    // Every ally meeting the check on key 7 means defeat, unless isFast turns it
                    // into a scripted finish.
                    if (GameData.checkKey(0, (byte) 7)) {
                        isSlow = false;
                        if (isFast) {
                            finishBattle();
                            isFast = false;
                            break;
                        }
                        GameData.setBattleOver(true);
                        int tmpStatus = 11;
                        setState(11);
                        break;
                    }
                    int nextUid;
                    // Next enemy in turn order; when none is left the round returns to the player,
                    // or if no ally can act, enemies go again from the first slot.
                    if ((nextUid = GameData.tryMove(1, duration, (byte) 4, 0)) == -1) {
                        if (GameData.findSlot(0, (byte) 4) == -1) {
                            pointerX = 0;
                            duration = GameData.findSlot(1, (byte) 4);
                            phase = 100;
                            // Cooldowns and damage-over-time effects are applied once per full
                            // round, at the point where the turn passes back.
                            tickCooldowns(0);
                            applyDotEffects(1);
                        } else {
                            phase = 0;
                            pointerX = GameData.findSlot(0, (byte) 4);
                            tmpUnit = GameData.getUnit(0, pointerX);
                            GameData.selectUnit(0);
                            tickCooldowns(0);
                            applyDotEffects(1);
                        }
                    } else{
                        duration = nextUid;
                        phase = 100;
                    }
                    // Both groups are refreshed after every enemy action so HP changes are
                    // reflected before the next turn.
                    GameData.refreshUnit(0);
                    GameData.refreshUnit(1);
                }
                break;
            }
            case 7: {
                boolean phaseDone = false;
                // Each reward step advances after 20 frames or on a key press, whichever comes
                // first.
                if (++energy > 20 || GameCanvas.consumeKey(32772)) {
                    phaseDone = true;
                    energy = 0;
                }
                // level is reused here as a step counter through the reward screens: items, then
                // group pending, then reserve, then end at step 4.
                switch (level) {
                    case 0: {
                        if (phaseDone) {
                            int nextUid;
                            // Each confirm advances to the next item slot beyond columnCount;
                            // phaseDone is cleared so the step repeats until items run out.
                            if ((nextUid = GameData.tryMove(0, columnCount, (byte) 6, 0)) > columnCount) {
                                columnCount = nextUid;
                                showReward(nextUid, 0);
                                phaseDone = false;
                            } else{
                                if (GameData.hasEvent) {
                                    showReward(0, 3);
                                } else {
                                    if (GameData.pending[1] > 0) {
                                        showReward(columnCount, 1);
                                        // Together with the increment below this skips the step
                                        // that would show the same reward again.
                                        ++level;
                                    } else {
                                        if (GameData.reserve > 0) {
                                            columnCount = 2;
                                            showReward(2, 2);
                                            level += 2;
                                        } else {
                                            level += 3;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case 1: {
                        if (phaseDone) {
                            if (GameData.pending[1] > 0) {
                                showReward(columnCount, 1);
                            } else {
                                if (GameData.reserve > 0) {
                                    columnCount = 2;
                                    showReward(2, 2);
                                    ++level;
                                } else {
                                    level += 2;
                                }
                            }
                        }
                        break;
                    }
                    case 2: {
                        if (phaseDone) {
                            if (GameData.reserve > 0) {
                                columnCount = 2;
                                showReward(2, 2);
                            } else {
                                ++level;
                            }
                        }
                        break;
                    }
                    case 3:
                        break;
                    case 4: {
                        resetFlags();
                        GameData.setBattleOver(true);
                        GameData.hasEvent = false;
                        break;
                    }
                }
                // The shared increment runs after the switch, so each branch adds only the extra
                // steps it wants to skip.
                if (phaseDone) {
                    ++level;
                }
                break;
            }
            case 8: {
                GameData.playEffect(0, 8, 0);
                // The escape effect plays for 16 frames before the battle closes.
                if (++energy > 15) {
                    GameData.setBattleOver(true);
                }
                break;
            }
            case 11: {
                if (bossEffect != null) {
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 120, GameData.dialogBox.posY - Camera.cameraY - 30);
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 70, GameData.dialogBox.posY - Camera.cameraY + 30);
                    bossEffect.draw(graphics, GameData.dialogBox.posX - Camera.cameraX - 85, GameData.dialogBox.posY - Camera.cameraY + 80);
                }
                // The closing effect runs for about 10 frames before the battle is wrapped up.
                if (endFrames++ > 9) {
                    endFrames = 0;
                    isSlow = true;
                    isFast = false;
                    if (firstRound) {
                        firstRound = false;
                        finishBattle();
                    } else {
                        initBattle();
                    }

                    // Enemy units are only deactivated, not removed, so the array keeps its length
                    // for later scans.
                    for (int i = 0; i < GameData.units[1].length; i++) {
                        if (GameData.units[1][i] != null) {
                            GameData.units[1][i].active = false;
                        }
                    }
                    Camera.reset();
                    GameData.battleActive = false;
                    if (bossEffect != null) {
                        bossEffect.stop(true);
                        bossEffect = null;
                    }
                }
                break;
            }
            case 17: {
                if (++spawnCount == 8) {
                    spawnCount = 0;
                    resetFlags();
                    tmpUnit = selectActiveUnit(true);
                }
                break;
            }
            case 100: {
                isLocked = false;
                GameData enemyUnit;
                (enemyUnit = GameData.getUnit(1, duration)).target = GameData.getLeader(0);
                hasWaitingUnit = enemyUnit.canAttack();
                enemyUnit.prepare();
                // An enemy that cannot attack from its place first walks to 50 pixels left of the
                // party leader.
                if (!hasWaitingUnit) {
                    enemyUnit.moveTo(enemyUnit.target.posX - 50, enemyUnit.target.posY, true);
                }
                phase = 5;
                break;
            }
        }

        if (phase < 3 && isVisible) {
            if (phase != 0 && phase != 1) {
                // During targeting a party-wide effect marks every living unit of the target side;
                // single targets mark only the chosen one.
                if (lastAction != 6 && ItemTable.values[energy + 6] == -2) {
                    int side = isLocked ? 1 : 0;
                    for (int i = 0; i < GameData.unitCounts[side]; i++) {
                        GameData unit;
                        if ((unit = GameData.units[side][i]).getStat(10) > 0) {
                            cursorSprite.draw(graphics, 26, unit.posX - Camera.cameraX, unit.posY - Camera.cameraY - 50, false);
                        }
                    }
                } else {
                    cursorSprite.draw(graphics, 26, activePlayer.posX - Camera.cameraX, activePlayer.posY - Camera.cameraY - 50, false);
                }
            } else {
                cursorSprite.draw(graphics, 26, tmpUnit.posX - Camera.cameraX, tmpUnit.posY - Camera.cameraY - 50, false);
            }
        }

        // The bottom 80 pixels hold the status panel for all phases.
        drawFramePanel(graphics, 0, GameCanvas.screenHeight - 80, GameCanvas.screenWidth, 80, true);
        switch (phase) {
            case 2: {
                if (isEquipping) {
                    drawFramePanel(graphics, 0, 0, GameCanvas.screenWidth, 40, false);
                    graphics.setClip(8, 4, GameCanvas.screenWidth - 16, 30);
                    shakeAmount = graphics.getFont().stringWidth(describeSkill(energy));
                    // The description scrolls left one pixel per frame and wraps back to the right
                    // edge after it has fully left view.
                    if (scrollX-- + shakeAmount < 0) {
                        scrollX = GameCanvas.screenWidth - 8;
                    }
                    drawOutlinedText(graphics, describeSkill(energy), 5 + scrollX, 6, 14794359, 3674113, 20);
                    GameCanvas.setClipArea(graphics);
                }
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
            case 11:
            case 17:
            // Outside player input all party members are shown side by side, 75 pixels apart, and
            // the detailed single-unit panel is skipped.
            case 100: {
                for (int i = 0; i < GameData.unitCounts[0]; i++) {
                    GameData unit;
                    textRenderers[0].draw(unitNames[(unit = GameData.units[0][i]).getStat(8)], graphics, 16 + i * 75, GameCanvas.screenHeight - 53, 20);
                    drawSliderBar(graphics, 16 + i * 75, GameCanvas.screenHeight - 35, 50);
                    for (int j = 0; j < 50; j++) {
                        // Each bar has 50 one-pixel segments; 40 of 80 HP lights 25.
                        if (j < 50 * unit.getStat(10) / unit.getStat(11)) {
                            cursorSprite.draw(graphics, 20, 19 + j * 1 + i * 75, GameCanvas.screenHeight - 35 - 3, false);
                        }
                    }
                    textRenderers[1].draw(unit.getStat(10) + "/" + unit.getStat(11), graphics, 48 + i * 75, GameCanvas.screenHeight - 46, 17);
                    drawSliderBar(graphics, 16 + i * 75, GameCanvas.screenHeight - 17, 50);
                    for (int j = 0; j < 50; j++) {
                        if (j < 50 * unit.getStat(15) / unit.getStat(16)) {
                            cursorSprite.draw(graphics, 21, 19 + j * 1 + i * 75, GameCanvas.screenHeight - 17 - 3, false);
                        }
                    }
                    textRenderers[1].draw(unit.getStat(15) + "/" + unit.getStat(16), graphics, 48 + i * 75, GameCanvas.screenHeight - 28, 17);
                }
                return;
            }
        }

        for (int i = 0; i < GameData.unitCounts[0]; i++) {
            if (pointerX == i) {
                GameData unit = GameData.units[0][i];
                // The portrait is only drawn on screens at least 208 pixels wide, where it fits
                // beside the bars.
                if (GameCanvas.screenWidth >= 208) {
                    switch (unit.kind) {
                        case 0: {
                            effectSprite0.draw(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 1: {
                            armorIcon.draw(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 2: {
                            effectSprite2.draw(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                        case 3: {
                            bootIcon.draw(graphics, unit.getStat(9), 0, GameCanvas.screenHeight, false);
                            break;
                        }
                    }
                }

                drawSliderBar(graphics, 120, GameCanvas.screenHeight - 35, 90);
                for (int j = 0; j < 90; j++) {
                    // The selected unit's bars are 90 segments long: 45 of 90 HP lights 45.
                    if (j < 90 * unit.getStat(10) / unit.getStat(11)) {
                        cursorSprite.draw(graphics, 20, 123 + j * 1, GameCanvas.screenHeight - 35 - 3, false);
                    }
                }
                textRenderers[1].draw(unit.getStat(10) + "/" + unit.getStat(11), graphics, 166, GameCanvas.screenHeight - 46, 17);

                drawSliderBar(graphics, 120, GameCanvas.screenHeight - 17, 90);
                for (int j = 0; j < 90; j++) {
                    if (j < 90 * unit.getStat(15) / unit.getStat(16)) {
                        cursorSprite.draw(graphics, 21, 123 + j * 1, GameCanvas.screenHeight - 17 - 3, false);
                    }
                }
                textRenderers[1].draw(unit.getStat(15) + "/" + unit.getStat(16), graphics, 166, GameCanvas.screenHeight - 28, 17);
            }
        }

    }

};
