import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {

    static int energy;
    private static int level;
    private static int cursorY;
    private static int columnCount;
    private static String[] labels;

    // Battle phase state machine
    private static int phase;
    private static int critPower;

    private int scrollOffset;
    private static Dialog dialogBox;
    private static boolean dialogPending;

    static boolean inTransition;

    static int activeAction = 0;

    // Vertical offsets of the status counters, indexed by the unit's slot
    private static int[] widths = {0, 18, 18, 24, 24, 18, 30, 16, 0};
    private static String[][] labelTable = {{"[ ", "] ", "{ ", "} "}, {"武器", "盔甲", "坐骑"}};

    static int activeEvent = -1;

    /** Scroll step per frame of the sliding transition */
    private static int animFrame;

    // ── SKILL DESCRIPTION ─────────────────────────────────────────────────────

    // Human-readable skill description for the action dialog.
    // Includes skill name + costs + effect summary.
    private static String describeSkill(int skillIndex) {
        // The record layout used here: +0 is the signed HP percent, +4 is the name index, +6 is
        // the target (-2 for all, -1 for single), +7 is the cost, +11 is the effect kind and +12
        // is the subtype. Any other target value yields only the name and cost.
        String s = skillNames[ItemTable.data[skillIndex+4]] + "";
        s = s + " 耗真气" + ItemTable.data[skillIndex+7];

        switch (ItemTable.data[skillIndex+6]) {
            case -2: { // group skills
                int kind = ItemTable.data[skillIndex+11];
                if (kind == 0) {
                    int hp = ItemTable.data[skillIndex];
                    // A positive value heals the caster's side. Zero or below is shown as damage
                    // to the other side, so zero prints as 0% damage.
                    if (hp > 0) {
                        s = s + " 使己方全体加血"+hp+"%";
                    } else {
                        s = s + " 使对方全体伤害"+(-hp)+"%";
                    }
                } else if (kind == 1) {
                    s = s + " 己方全体增强攻击2回合";
                } else if (kind == 2) {
                    s = s + " 己方全体增强防御2回合";
                } else if (kind == 3) {
                    int subType = ItemTable.data[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方全体中毒3回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.data[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方全体加血"+hp+"%";
                        } else {
                            s = s + " 使对方全体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方全体中毒3回合(成功率5%)";
                    }
                } else if (kind == 4) {
                    int subType = ItemTable.data[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方全体昏睡2回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.data[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方全体加血"+hp+"%";
                        } else {
                            s = s + " 使对方全体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方全体昏睡2回合(成功率5%)";
                    }
                }
            } break;

            case -1: { // single-target skills
                int kind = ItemTable.data[skillIndex+11];
                if (kind == 0) {
                    int hp = ItemTable.data[skillIndex];
                    if (hp > 0) {
                        s = s + " 使己方单体加血"+hp+"%";
                    } else {
                        s = s + " 使对方单体伤害"+(-hp)+"%";
                    }
                } else if (kind == 1) {
                    s = s + " 己方单体增强攻击2回合";
                } else if (kind == 2) {
                    s = s + " 己方单体增强防御2回合";
                } else if (kind == 3) {
                    int subType = ItemTable.data[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方单体中毒3回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.data[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方单体加血"+hp+"%";
                        } else {
                            s = s + " 使对方单体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方单体中毒3回合(成功率5%)";
                    }
                } else if (kind == 4) {
                    int subType = ItemTable.data[skillIndex+12];
                    if (subType == 1) {
                        s = s + " 专门技能,使对方单体昏睡2回合(成功率15%)";
                    } else if(subType == 2) {
                        int hp = ItemTable.data[skillIndex];
                        if (hp > 0) {
                            s = s + " 使己方单体加血"+hp+"%";
                        } else {
                            s = s + " 使对方单体伤害"+(-hp)+"%";
                        }
                        s = s + " 附加技能,使对方单体昏睡2回合(成功率5%)";
                    }
                }
            } break;
        }

        return s;
    }

    private static void resetFlags() {
        inTransition = false;
        // Marks any scroll wipe as finished, so nothing waits on it.
        Camera.scrollDone = true;
    }

    // ── INITIALIZATION HELPERS ────────────────────────────────────────────────

    private static void initBattle() {
        // Counters are zeroed before showReward so that it receives a columnCount of 0.
        phase = 7;
        level = 0;
        energy = 0;
        columnCount = 0;
        GameData.setupTeam(0, 7);
        GameData.resetGrid();
        showReward(columnCount, 0);
    }

    private static void finishBattle() {
        // The grid is cleared before the phase moves to 8.
        GameData.clearGrid();
        phase = 8;
        level = 0;
        energy = 0;
        columnCount = 0;
    }

    // ── UNIT STATUS ───────────────────────────────────────────────────────────

    private static void drawUnitStatus(Graphics graphics, GameData gameData, int team) {
        if (gameData == null || team <= 0) {
            return;
        }

        int baseX   = gameData.posX - Camera.cameraX + (gameData.facingLeft ? -45 : -10);
        // Teams 9 and above are pushed 500 pixels down. The per-slot offset from widths applies
        // only outside day mode and for teams below 9; otherwise index 0, which is zero, is used.
        int baseY   = gameData.posY - Camera.cameraY - 50 + ((team >= 9) ? 500 : 0) - widths[!GameData.dayMode && team < 9 ? team % 9 : 0];

        // bonus counter
        if (gameData.bonus != 0) {
            if (gameData.bonus > 0) {
                String s = "j" + gameData.bonus;
                textFonts[3].drawString(s, graphics, baseX, baseY, 20);
            } else if (gameData.bonus < 0) {
                String s = "a" + ( -gameData.bonus);
                // The negative counter is drawn with anchor 3 (centred both ways) at baseX plus
                // half its width. This puts its left edge at baseX, like the top-left-anchored
                // positive counter.
                int w = textFonts[2].stringWidth(s);
                textFonts[GameData.dayMode && team % 3 == 0 ? 5 : 2].drawString(s, graphics, baseX + (w >> 1), baseY, 3);
            }
        }

        // penalty counter
        if (gameData.penalty != 0) {
            String s = gameData.penalty < 0
                    ? "a" + ( -gameData.penalty)
                    : "j" + gameData.penalty;
            textFonts[3].drawString(s, graphics, baseX, baseY + 30, 20);
        }
    }

    /** Picks the next living unit for the active team, skipping dead ones. */
    private static GameData selectActiveUnit(boolean force) {
        // Looks for the next team 0 unit after selectedIndex. A result of -1 means no unit is left
        // this round.
        int found = GameData.findNearest(0, selectedIndex, (byte)4, 0);
        // Once team 0 is exhausted or a switch is forced, the round ends. If team 1 has no free
        // unit, team 0 starts again from its first free unit in phase 0. Otherwise control passes
        // to team 1 in phase 100, with critPower holding team 1's first free index. Both branches
        // tick team 1 stuns and team 0 poison once per round.
        if (force || found == -1) {
            if (GameData.findFree(1, (byte)4) == -1) {
                selectedIndex = GameData.findFree(0, (byte)4);
                phase     = 0;
                tickCooldowns(1);
                applyDotEffects(0);
            } else {
                selectedIndex = 0;
                critPower = GameData.findFree(1, (byte)4);
                phase     = 100;
                tickCooldowns(1);
                applyDotEffects(0);
            }
        } else {
            phase     = 0;
            selectedIndex = found;
        }

        // Both teams are refreshed before the unit is returned, so its state includes the
        // round-end ticks above.
        GameData.refreshTeam(1);
        GameData.refreshTeam(0);

        return GameData.getUnit(0, selectedIndex);
    }

    private static void tickCooldowns(int team) {
        for (int i = 0; i < GameData.teamSize[team]; i++) {
            GameData unit = GameData.getUnit(team, i);
            if (unit.stunned) {
                // The timer is decremented before the test, so a stunTimer of 2 keeps the unit
                // stunned for two calls and clears it on the third.
                if (--unit.stunTimer < 0) {
                    unit.stunned  = false;
                    unit.state = 0;
                }
            }
        }
    }

    /** Applies poison ticks to all units on a team. */
    private static void applyDotEffects(int team) {
        for (int i = 0; i < GameData.teamSize[team]; i++) {
            GameData unit = GameData.getUnit(team, i);
            if (unit.poisoned) {
                // A poisonTimer of 3 deals three ticks and clears on the fourth call. The loss
                // uses integer division, so a stat of 95 loses 9, and a stat below 10 loses
                // nothing.
                if (--unit.poisonTimer >= 0) {
                    unit.addStat(15, -unit.getStat(15) * 10 / 100);  // lose 10% per tick
                    unit.addStat(10, -unit.getStat(10) * 10 / 100);  // lose 10% per tick
                } else {
                    unit.poisoned = false;
                    unit.state     = 0;
                }
            }
        }
    }

    // ── MESSAGE DIALOG ────────────────────────────────────────────────────────

    private static void drawTitleDialog(Graphics graphics, String message, String leftLabel, String rightLabel, boolean isSubDialog) {
        // The layout is rebuilt only once per request via dialogPending. Later frames just
        // repaint. The box is created lazily on first use.
        if (dialogPending) {
            dialogPending = false;
            if (dialogBox == null) {
                dialogBox = new Dialog(20, 0, GameCanvas.font);
            }
            // The height passed in depends on dialogBox.height as it is before reset.
            dialogBox.setBounds(10, 10, GameCanvas.screenWidth - 20,
                    GameCanvas.screenHeight - dialogBox.height - 20,
                    10);
            dialogBox.reset();
            dialogBox.setAlign(Graphics.TOP | Graphics.HCENTER);
            dialogBox.setText(message, false);
        }
        GameCanvas.fillBackground(0);
        graphics.setColor(0xFFFFFF);
        dialogBox.paint(graphics, false);
        GameCanvas.setClipArea(graphics);

        // Both soft-key labels sit on the same baseline, just below the dialog's bottom margin.
        drawOutlinedText(graphics, leftLabel,
                2,
                GameCanvas.screenHeight - dialogBox.height,
                14794359, 3674113,
                Graphics.TOP | Graphics.LEFT);
        drawOutlinedText(graphics, rightLabel,
                GameCanvas.screenWidth - 2,
                GameCanvas.screenHeight - dialogBox.height,
                14794359, 3674113,
                Graphics.TOP | Graphics.RIGHT);
    }


    // ── STATIC HELPERS ────────────────────────────────────────────────────────

    public static String formatAmount(int skillIndex) {
        // -1 marks a record with no name, giving an empty string instead of an out-of-range index.
        short iconId = ItemTable.data[skillIndex + 4];
        if (iconId == -1) {
            return "";
        }
        return skillNames[iconId];
    }

    public static String describeStats(int skillIndex) {
        StringBuffer buf = new StringBuffer(30);
        // Only the first four fields are listed, and zero fields are skipped. Positive values get
        // an explicit plus sign, while negative values already carry their minus.
        for (int i = 0; i < 4; i++) {
            short val = ItemTable.data[skillIndex + i];
            if (val != 0) {
                buf.append(labelTable[0][i]);
                if (val > 0) buf.append("+");
                buf.append(val);
                buf.append("  ");
            }
        }
        return buf.toString();
    }

    // ── SCROLL TRANSITION ANIMATION ───────────────────────────────────────────

    /**
     * Starts the horizontal scroll wipe transition between screens.
     */
    public static void startScroll() {
        activeEvent    = 0;
        // One sixteenth of the width per frame, so covering the screen takes about 16 frames and
        // the whole wipe about 32. For example, a width of 176 gives a step of 11.
        int steps  = GameCanvas.screenWidth >> 4;
        animFrame = steps;
        Camera.scrollDone = false;
    }

    /** Draws the horizontal scroll wipe transition. */
    private static void drawScrollTransition(Graphics graphics) {
        // Each frame the wipe edge advances by one step. Even rows slide in from the left and odd
        // rows from the right, so the screen is fully covered once activeEvent reaches
        // screenWidth.
        activeEvent += animFrame;
        GameCanvas.setClipArea(graphics);
        graphics.setColor(0);

        // Adding 8 before dividing rounds up by a full row, so a height that is not a multiple of
        // 8 still gets its bottom strip covered. For example, a height of 204 gives 26 rows.
        int rowCount = (GameCanvas.screenHeight + 8) / 8;
        for (int row = 0; row < rowCount; row++) {
            if ((row & 1) == 0) {
                graphics.fillRect(activeEvent - GameCanvas.screenWidth, (row << 3), GameCanvas.screenWidth + animFrame, 8);
            } else {
                graphics.fillRect(GameCanvas.screenWidth - activeEvent, (row << 3), GameCanvas.screenWidth + animFrame, 8);
            }
        }

        // The background plays exactly once, on the first frame that activeEvent lands in
        // [screenWidth, screenWidth + step). The wipe then keeps running until it reaches twice
        // the width, where activeEvent returns to -1 to mark it idle.
        if (activeEvent >= GameCanvas.screenWidth) {
            if (activeEvent < GameCanvas.screenWidth + animFrame) {
                GameData.background.play();
            } else if (activeEvent >= (GameCanvas.screenWidth << 1)) {
                activeEvent = -1;
                Camera.scrollDone = true;
            }
        }
    }
}
