import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

/**
 * A person of the game: a party member, an enemy in battle, or someone standing on the map. The
 * static side holds the party, the enemies, the bag and the save.
 * Stats (attributes): 0 level, 1 exp toward the next level, 2..6 the equipped item of each type,
 * 8 name (texts), 9 battle portrait frame, 10 HP, 11 max HP, 15 MP, 16 max MP, 19 base attack,
 * 20 attack total, 24 base defence, 25 defence total, 31 skill count, 32.. skill ids.
 * Flags for findSlot and the like: 0 dead, 1 poisoned, 2 asleep, 4 can act this round,
 * 5 can be targeted, 6 gets exp, 7 down.
 */
public final class GameData extends Effect2 {
    static GameData[][] units = {new GameData[0], new GameData[0]};
    static int[] unitCounts = new int[2];
    static int money;
    /**
     * ItemTable.itemData keeps 13 shorts per item. Item id's row starts at id * 13.
     */
    static byte[] itemCounts = new byte[ItemTable.itemData.length / 13];
    static Vector taskList = new Vector();
    static int latentPoints;
    static int shopIndex;
    static int[] battleShopItems = {7, 8, 9, 10};
    static int[] artifactItems = {2, 4};
    static int[] advancedArtifactItems = {2, 4, 12};
    static int[] battleRewards = new int[4];
    static int reserve;
    static int levelCap = 10;
    static boolean capUnlocked;
    static boolean battleActive;
    static boolean dayMode;
    static boolean hasEvent;
    static GameData dialogBox;
    static GameData background;
    static GameData player;
    static GameData pendingKey;
    static int lastInput;
    static boolean dialogOpen;
    static boolean resetPending;
    static boolean busy;
    static int[] loadedValues = new int[5];
    static Vector pendingEvents = new Vector();
    private static Random random = new Random();
    /** Skills each role learns: {role, level, skill id}. */
    private static short[] skillsByLevel = {0, 2, 13, 0, 3, 15, 1, 2, 14, 2, 3, 16};

    /**
     * All 40 attributes are written to the save and read back.
     */
    int[] attributes = new int[40];
    int roleId;
    int kind;
    int id;
    int scriptId;
    int slot;
    int[] bonusStats = new int[4];
    int[] levels = new int[4];
    int[] progress = new int[4];
    int selectedStat;
    int freePoints;
    int prevPotential;
    boolean canAct = true;
    boolean confirmed = true;
    GameData target;
    int damage;
    int mpDelta;
    int penalty;
    int animFrames;
    boolean isDone;
    boolean active = true;
    int homeX;
    int homeY;
    boolean facingLeft;
    boolean stunned;
    int stunTimer;
    boolean poisoned;
    int poisonTimer;
    int state;
    int action;
    private int attackUp;
    private int defenceUp;

    GameData(int sheet, int id, int x, int y) {
        sprite = GameScreen.sprites[Effect2.indexOf(sheet)];
        this.id = id;
        setPosition(x, y);
    }

    /** A fighter with the given role, name text, level, HP, MP, attack and defence. */
    static GameData createUnit(int role, int name, int level, int hp, int mp, int attack, int defence) {
        GameData unit = new GameData(207, name, 0, 0);
        unit.roleId = role;
        unit.attributes[0] = level;
        unit.attributes[8] = name;
        unit.attributes[9] = role;
        unit.attributes[10] = unit.attributes[11] = hp;
        unit.attributes[15] = unit.attributes[16] = mp;
        unit.attributes[19] = attack;
        unit.attributes[24] = defence;
        // true clamps the starting HP and MP to their new maxima.
        unit.refreshStats(true);
        return unit;
    }

    /** A new game: the party, its bag, money and tasks. */
    public static void reset() {
        deleteSave(null);
        units[0] = new GameData[] {createUnit(0, 0, 1, 120, 40, 12, 5), createUnit(1, 1, 1, 90, 60, 8, 4), createUnit(2, 2, 1, 150, 20, 14, 7)};
        unitCounts[0] = 3;
        for (int i = 0; i < 3; i++) {
            units[0][i].slot = i;
        }
        units[0][0].learnSkill(13);
        units[0][0].learnSkill(15);
        units[0][1].learnSkill(14);
        units[0][1].learnSkill(19);
        units[0][2].learnSkill(18);
        money = 500;
        latentPoints = 8;
        addItem(7, 3);
        addItem(2, 1);
        addItem(4, 1);
        addItem(9, 1);
        addItem(12, 1);
    }

    public static GameData getMember(int team, int i) {
        return i >= 0 && i < units[team].length ? units[team][i] : null;
    }

    public static void addItem(int id, int delta) {
        // Counts are kept inside a byte, so a large delta cannot wrap them.
        itemCounts[id] = (byte) MathUtil.limit(itemCounts[id] + delta, 0, 100);
    }

    public static int nextRandom(int n) {
        // Masking the sign bit keeps the result at 0 or above. n must be above 0, or the % throws.
        return (random.nextInt() & 0x7fffffff) % n;
    }

    public static GameData findById(int id) {
        for (int i = 0; i < Scene.people.size(); i++) {
            GameData person = (GameData) Scene.people.elementAt(i);
            if (person.id == id) {
                return person;
            }
        }
        return null;
    }

    /** Runs an object the player stands at: picks up what it holds. */
    public static void interact(GameData object) {
        addItem(object.scriptId, 1);
        GameScreen.showMessage("\u83b7\u5f97:" + GameScreen.itemName(object.scriptId * 13));
        // Clearing kind and removing the object keeps a pickup from running twice.
        object.kind = 0;
        Scene.people.removeElement(object);
        pendingKey = null;
    }

    /** The wipe's midpoint: the player steps to this marker's place. */
    void play() {
        player.setPosition(posX, posY);
    }

    int getScriptId() {
        return scriptId;
    }

    /** Whether the object starts by itself when the player walks onto it (kind 1). */
    boolean isTriggered(int input) {
        return kind == 1 && input != 0;
    }

    void face(GameData other) {
        // other turns toward the player: it faces left when it stands to the player's right.
        other.facingLeft = other.posX > player.posX;
    }

    public int getStat(int i) {
        return attributes[i];
    }

    public void setStat(int i, int value) {
        attributes[i] = value;
    }

    /** Adds to a stat; HP and MP stay between 0 and their maxima. */
    public void addStat(int i, int delta) {
        attributes[i] += delta;
        if (i == 10 || i == 15) {
            // The max sits one slot above: 11 for HP 10 and 16 for MP 15.
            attributes[i] = MathUtil.limit(attributes[i], 0, attributes[i + 1] + 1);
        }
    }

    /** Attack and defence totals from the base, the equipment and the 天眼 levels. */
    public void refreshStats(boolean clampPoints) {
        int attack = attributes[19];
        int defence = attributes[24];
        for (int type = 0; type < 5; type++) {
            // An empty slot holds 0 and adds item 0's row.
            attack += ItemTable.itemData[attributes[type + 2] * 13 + 2];
            defence += ItemTable.itemData[attributes[type + 2] * 13 + 3];
        }
        for (int i = 0; i < 4; i++) {
            bonusStats[i] = levels[i] * GameScreen.statGainPercent[i];
        }
        // A 10% attack bonus turns 20 into 22. Attack uses bonusStats[2] and defence uses
        // bonusStats[0].
        attributes[20] = attack * (100 + bonusStats[2]) / 100;
        attributes[25] = defence * (100 + bonusStats[0]) / 100;
        if (clampPoints) {
            // A delta of 0 only clamps HP and MP to their maxima.
            addStat(10, 0);
            addStat(15, 0);
        }
    }

    public boolean hasSkill(int skill) {
        for (int i = 0; i < attributes[31]; i++) {
            if (attributes[32 + i] == skill) {
                return true;
            }
        }
        return false;
    }

    public void learnSkill(int skill) {
        // At most 8 skills fit, in attributes 32..39.
        if (!hasSkill(skill) && attributes[31] < 8) {
            attributes[32 + attributes[31]++] = skill;
        }
    }

    /**
     * Adds exp and levels up while it fills the level's need, up to the cap or the table's last
     * level. Each level raises HP, MP, attack and defence, gives 5 potential points and teaches
     * the role's skills. Returns the new level, or 0 when the level did not change.
     */
    public int addExp(int exp) {
        int old = attributes[0];
        attributes[1] += exp;
        // Leftover exp carries over. At level 1 with a need of 100, adding 130 exp reaches level 2
        // with 30 toward the next.
        while (attributes[0] < ItemTable.expTable.length - 1 && (attributes[0] < levelCap || capUnlocked)
                && attributes[1] >= ItemTable.expTable[attributes[0]]) {
            attributes[1] -= ItemTable.expTable[attributes[0]];
            attributes[0]++;
            attributes[11] += 20;
            attributes[16] += 10;
            attributes[19] += 2;
            attributes[24] += 1;
            freePoints += 5;
            hasEvent = true;
        }
        if (attributes[0] == old) {
            return 0;
        }
        int[] learned = getLearnedSkills(old, attributes[0]);
        // The array is one longer than the table can fill, so a 0 always ends it. Skill ids must
        // not be 0.
        for (int i = 0; learned[i] != 0; i++) {
            learnSkill(learned[i]);
        }
        refreshStats(true);
        return attributes[0];
    }

    /** The skills this role learns above level from up to level to, ended by a 0. */
    public int[] getLearnedSkills(int from, int to) {
        int[] skills = new int[skillsByLevel.length / 3 + 1];
        int count = 0;
        for (int i = 0; i < skillsByLevel.length; i += 3) {
            if (skillsByLevel[i] == roleId && skillsByLevel[i + 1] > from && skillsByLevel[i + 1] <= to) {
                skills[count++] = skillsByLevel[i + 2];
            }
        }
        return skills;
    }

    // ---- battle ----

    private boolean hasFlag(int flag) {
        // Flag 0 ignores active. Flag 7 and every unlisted flag mean not alive.
        boolean alive = attributes[10] > 0 && active;
        switch (flag) {
            case 0:
                return attributes[10] <= 0;
            case 1:
                return alive && poisoned;
            case 2:
                return alive && stunned;
            case 4:
                return alive && !isDone && !stunned;
            case 5:
            case 6:
                return alive;
            default:
                return !alive;
        }
    }

    public static int findSlot(int team, byte flag) {
        return tryMove(team, -1, flag, 0);
    }

    /** The next unit after from (dir >= 0) or before it (dir < 0) with the flag, or -1. */
    public static int tryMove(int team, int from, byte flag, int dir) {
        int step = dir < 0 ? -1 : 1;
        // from -1 starts the search at unit 0 (or one below it when dir < 0, which finds nothing).
        for (int i = from + step; i >= 0 && i < unitCounts[team]; i += step) {
            if (units[team][i].hasFlag(flag)) {
                return i;
            }
        }
        return -1;
    }

    public static boolean hasStatus(int team, byte flag) {
        return findSlot(team, flag) != -1;
    }

    /** Whether every unit of the team has the flag. */
    public static boolean checkKey(int team, byte flag) {
        for (int i = 0; i < unitCounts[team]; i++) {
            if (!units[team][i].hasFlag(flag)) {
                return false;
            }
        }
        return true;
    }

    /** Starts a new round for the team once none of its units can act any more. */
    public static void refreshTeam(int team) {
        // The round is renewed only when no unit can still act.
        if (hasStatus(team, (byte) 4)) {
            return;
        }
        for (int i = 0; i < unitCounts[team]; i++) {
            units[team][i].isDone = false;
        }
    }

    /** Clears the team's floating numbers before its next unit acts. */
    public static void selectUnit(int team) {
        for (int i = 0; i < unitCounts[team]; i++) {
            units[team][i].damage = units[team][i].mpDelta = units[team][i].penalty = 0;
        }
    }

    /** A unit of the team that can be hit, chosen at random. */
    public static GameData getLeader(int team) {
        // The team must have at least one unit, or nextRandom divides by zero.
        int pick = nextRandom(unitCounts[team]);
        for (int i = 0; i < unitCounts[team]; i++) {
            GameData unit = units[team][(pick + i) % unitCounts[team]];
            if (unit.hasFlag(5)) {
                return unit;
            }
        }
        // When nobody can be hit, unit 0 comes back anyway.
        return units[team][0];
    }

    /** Leaves battle: the party goes back to the map, and the enemies are gone. */
    public static void setBattleOver(boolean over) {
        if (!GameScreen.isVisible) {
            return;
        }
        GameScreen.setFlag(!over, 0);
        GameScreen.applySound(0, -1);
        battleActive = false;
        units[1] = new GameData[0];
        unitCounts[1] = 0;
        for (int i = 0; i < unitCounts[0]; i++) {
            units[0][i].stunned = units[0][i].poisoned = false;
            units[0][i].state = 0;
        }
        Camera.reset();
    }

    /** Readies the team for the reward screens; units with the flag are left as they are. */
    public static void setupTeam(int team, int flag) {
        for (int i = 0; i < unitCounts[team]; i++) {
            if (!units[team][i].hasFlag(flag)) {
                units[team][i].isDone = false;
                units[team][i].attackUp = units[team][i].defenceUp = 0;
            }
        }
        selectUnit(team);
    }

    /** The beaten enemies leave the field. */
    public static void resetGrid() {
        for (int i = 0; i < unitCounts[1]; i++) {
            units[1][i].active = false;
        }
    }

    /** The enemies leave the field and their rewards are forfeit. */
    public static void clearGrid() {
        resetGrid();
        for (int i = 0; i < battleRewards.length; i++) {
            battleRewards[i] = 0;
        }
        reserve = 0;
    }

    /** Moves the team dx, dy a frame; the escape runs the party off the field. */
    public static void playEffect(int team, int dx, int dy) {
        for (int i = 0; i < unitCounts[team]; i++) {
            units[team][i].setPosition(units[team][i].posX - dx, units[team][i].posY + dy, units[team][i].facingLeft);
        }
    }

    /** Whether the unit's escape rank lies in lo..hi: such an enemy does not let the party flee. */
    boolean isReady(int lo, int hi) {
        return hasFlag(5) && kind >= lo && kind <= hi;
    }

    /** Starts the unit's turn: its buffs count down and it is done for the round. */
    void prepare() {
        isDone = true;
        if (attackUp > 0) {
            attackUp--;
        }
        if (defenceUp > 0) {
            defenceUp--;
        }
    }

    /** Skill effect 1 raises attack, 2 defence, each for 2 rounds. */
    void applyItem(int effect) {
        if (effect == 1) {
            attackUp = 2;
        } else {
            defenceUp = 2;
        }
        animFrames = 11;
    }

    /** Brings a fallen unit back with a fifth of its HP. */
    void activate() {
        // A max HP of 150 revives at 30, and never below 1.
        attributes[10] = Math.max(1, attributes[11] / 5);
        state = 0;
        animFrames = 11;
    }

    boolean canAttack() {
        return Math.abs(posX - target.posX) <= 60;
    }

    void moveTo(int x, int y, boolean unused) {
        setPosition(x, y, facingLeft);
    }

    /**
     * 1 use, 2 attack in place, 3 attack after moving up, 8 take a hit; on the map 9 takes off
     * and 1 lands. An attack is worked out at once on the target, or on the target's whole side
     * for a skill on all. The party uses the skill chosen in GameScreen.selectedOffset; enemies only strike.
     */
    void setAction(int n) {
        action = n;
        animFrames = 8;
        // Only attacks (2, 3) with a target work out damage; other actions just run their frames.
        if ((n != 2 && n != 3) || target == null) {
            return;
        }
        if (n == 3) {
            // The attacker stops 40 pixels from the target, on the side the target faces.
            moveTo(target.posX + (target.facingLeft ? -40 : 40), target.posY, false);
        }
        // facingLeft marks the enemy side, which always uses skill 0, the plain blow.
        int skill = facingLeft ? 0 : GameScreen.selectedOffset;
        int team = target.facingLeft ? 1 : 0;
        for (int i = 0; i < unitCounts[team]; i++) {
            GameData victim = units[team][i];
            if (victim == target || skill != 0 && ItemTable.itemData[skill + 6] == -2 && victim.hasFlag(5)) {
                hit(victim, skill);
            }
        }
    }

    /**
     * Damage is a skill's share of the victim's max HP, or attack less defence for a plain blow,
     * with the weapon's crit; a skill's poison or sleep may then take hold. A hit wakes a sleeper.
     */
    private void hit(GameData victim, int skill) {
        int loss;
        if (damage < 0) {
            // A negative damage set on the attacker takes that percentage of the victim's max HP.
            // -30 against 200 max HP removes 60.
            loss = victim.attributes[11] * -damage / 100;
        } else if (skill == 0) {
            int weapon = attributes[2] * 13;
            // A buff raises attack or defence by half. Attack 20 buffed against defence 8 gives 30
            // - 8 = 22.
            loss = attributes[20] * (attackUp > 0 ? 3 : 2) / 2 - victim.attributes[25] * (victim.defenceUp > 0 ? 3 : 2) / 2;
            if (nextRandom(100) < ItemTable.itemData[weapon + 10] + bonusStats[3]) {
                loss += ItemTable.itemData[weapon + 11] + bonusStats[1];
            }
            // A plain blow always removes at least 1 HP.
            loss = Math.max(1, loss);
        } else {
            loss = 0;
        }
        victim.addStat(10, -loss);
        victim.damage = -loss;
        victim.animFrames = 8;
        // Only a hit that deals damage wakes a sleeper.
        victim.stunned = victim.stunned && loss == 0;
        int effect = ItemTable.itemData[skill + 11];
        if (skill != 0 && (effect == 3 || effect == 4)
                && nextRandom(100) < (ItemTable.itemData[skill + 12] == 1 ? 15 : 5)) {
            if (effect == 3) {
                victim.poisoned = true;
                victim.poisonTimer = 3;
                victim.state = 1;
            } else {
                victim.stunned = true;
                victim.stunTimer = 2;
                victim.state = 2;
            }
        }
        if (victim.attributes[10] <= 0) {
            victim.poisoned = victim.stunned = false;
        }
    }

    /** Counts the action's frames down; true once the unit and its target are still again. */
    boolean isFinished() {
        if (animFrames > 0) {
            animFrames--;
        }
        if (target != null && target.animFrames > 0) {
            target.animFrames--;
        }
        return animFrames <= 0 && (target == null || target.animFrames <= 0);
    }

    // ---- save ----

    /** Writes the game into record rec of the store. */
    public static void writeSave(String store, int rec) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // This field order is the record's layout, and loadRecord reads it back in the same
            // order. Change both together.
            out.writeInt(GameScreen.stageIndex);
            out.writeInt(GameScreen.mapId);
            out.writeInt(player.posX);
            out.writeInt(player.posY);
            out.writeInt(money);
            out.writeInt(latentPoints);
            out.writeInt(levelCap);
            out.writeBoolean(capUnlocked);
            // The counts are written with no length. A load needs the same ItemTable size.
            out.write(itemCounts);
            out.writeInt(taskList.size());
            for (int i = 0; i < taskList.size(); i++) {
                // Each task is stored as the int its toString gives, so only numeric tasks can be
                // saved.
                out.writeInt(Integer.parseInt(taskList.elementAt(i).toString()));
            }
            out.writeInt(unitCounts[0]);
            for (int i = 0; i < unitCounts[0]; i++) {
                GameData hero = units[0][i];
                out.writeInt(hero.roleId);
                out.writeInt(hero.freePoints);
                for (int j = 0; j < 40; j++) {
                    out.writeInt(hero.attributes[j]);
                }
                for (int j = 0; j < 4; j++) {
                    out.writeInt(hero.levels[j]);
                    out.writeInt(hero.progress[j]);
                }
            }
            byte[] data = bytes.toByteArray();
            GameCanvas.readWriteRecord(store, true, rec, data, 0, data.length);
        } catch (Exception exception) {
            // On failure nothing is written, and the game goes on with only this printed line.
            System.out.println("save failed: " + exception);
        }
    }

    /** Reads record 2 of the store back: whether the save is there to be loaded. */
    public static boolean readSave(String store) {
        return GameCanvas.readWriteRecord(store, false, 2, new byte[4096], 0, 0) > 0;
    }

    /** Drops the game in play, ready for a load; the store is left as it is. */
    public static void deleteSave(String store) {
        units[0] = new GameData[0];
        unitCounts[0] = 0;
        units[1] = new GameData[0];
        unitCounts[1] = 0;
        money = 0;
        latentPoints = 0;
        levelCap = 10;
        capUnlocked = false;
        itemCounts = new byte[ItemTable.itemData.length / 13];
        taskList.removeAllElements();
    }

    /**
     * Loads the game from record rec of the store; loadedValues gets [1] stage, [2] map and
     * [3], [4] the player's place. False when the store holds no save.
     */
    public static boolean loadRecord(String store, int rec, int unused, Object none) {
        // A save is read into 4096 bytes.
        byte[] data = new byte[4096];
        if (GameCanvas.readWriteRecord(store, false, rec, data, 0, 0) <= 0) {
            return false;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The game in play is dropped before reading. A read that fails partway returns false
            // and leaves it partly loaded.
            deleteSave(store);
            loadedValues[1] = in.readInt();
            loadedValues[2] = in.readInt();
            loadedValues[3] = in.readInt();
            loadedValues[4] = in.readInt();
            money = in.readInt();
            latentPoints = in.readInt();
            levelCap = in.readInt();
            capUnlocked = in.readBoolean();
            in.readFully(itemCounts);
            for (int i = in.readInt(); i > 0; i--) {
                taskList.addElement(new Integer(in.readInt()));
            }
            unitCounts[0] = in.readInt();
            units[0] = new GameData[unitCounts[0]];
            for (int i = 0; i < unitCounts[0]; i++) {
                // Only the role is kept from these arguments; the 40 attributes read next replace
                // the rest.
                GameData hero = units[0][i] = createUnit(in.readInt(), 0, 1, 1, 1, 0, 0);
                hero.slot = i;
                hero.freePoints = in.readInt();
                for (int j = 0; j < 40; j++) {
                    hero.attributes[j] = in.readInt();
                }
                for (int j = 0; j < 4; j++) {
                    hero.levels[j] = in.readInt();
                    hero.progress[j] = in.readInt();
                }
                hero.refreshStats(true);
            }
            return true;
        } catch (Exception exception) {
            return false;
        }
    }
}
