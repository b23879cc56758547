/**
 * The item table: 13 shorts an item, at offset id * 13. Fields: 0 HP %, 1 MP %, 2 attack,
 * 3 defence, 4 name and 5 description (indexes into texts), 6 type (0 weapon, 1 armour,
 * 2 accessory, 3 hat, 4 shoes, 5 medicine, 6 special, 7 skill book, -1 skill on one, -2 skill on
 * all), 7 price or MP cost, 8 icon frame, 9 role (equipment) or the skill a book teaches,
 * 10 crit rate (equipment) or the state a medicine cures, 11 crit power or skill effect,
 * 12 required level or skill subtype. Skills are items too: a hero's skill ids index this table.
 */
public final class ItemTable {
    /**
     * Row id starts at id * 13: item 7 starts at index 91 and is a medicine (type 5) restoring 30
     * HP % for price 20. Item 12 is a skill book (type 7) whose field 9 teaches skill 17, and row
     * 17 is a one-target skill (-1) costing 12 MP. The battle test's 8 MP skill takes 30% of a 60
     * HP enemy, leaving 42.
     */
    public static short[] itemData = {
            0, 0, 0, 0, -1, 40, 8, 0, -1, 0, 0, 0, 0,
            0, 0, 10, 0, 21, 41, 0, 100, 1, 0, 5, 5, 1,
            0, 0, 25, 0, 22, 42, 0, 300, 2, 0, 8, 10, 5,
            0, 0, 0, 5, 23, 43, 1, 80, 3, 0, 0, 0, 1,
            0, 0, 2, 2, 24, 44, 2, 120, 4, 2, 2, 2, 1,
            0, 0, 0, 3, 25, 45, 3, 50, 5, 0, 0, 0, 1,
            0, 0, 1, 2, 26, 46, 4, 40, 6, 0, 0, 0, 1,
            30, 0, 0, 0, 27, 47, 5, 20, 7, 0, 0, 0, 0,
            0, 30, 0, 0, 28, 48, 5, 20, 8, 0, 0, 0, 0,
            20, 0, 0, 0, 29, 49, 5, 100, 9, 0, 1, 0, 0,
            0, 0, 0, 0, 30, 50, 5, 30, 10, 0, 2, 0, 0,
            0, 0, 0, 0, 31, 51, 6, 0, 11, 0, 0, 0, 0,
            0, 0, 0, 0, 32, 52, 7, 200, 12, 17, 0, 0, 0,
            40, 0, 0, 0, 33, 53, -1, 10, 78, 0, 0, 0, 0,
            25, 0, 0, 0, 34, 54, -2, 20, 78, 0, 0, 0, 0,
            -30, 0, 0, 0, 35, 55, -1, 8, 78, 0, 0, 0, 0,
            0, 0, 0, 0, 36, 56, -2, 12, 78, 0, 0, 1, 0,
            0, 0, 0, 0, 37, 57, -1, 12, 78, 0, 0, 2, 0,
            0, 0, 0, 0, 38, 58, -2, 15, 78, 0, 0, 3, 1,
            0, 0, 0, 0, 39, 59, -1, 15, 78, 0, 0, 4, 1};

    /** Exp needed to pass each level; the last level a hero can reach is expTable.length - 1. */
    public static short[] expTable = {10, 30, 60, 100, 150, 220, 300, 400, 520, 660, 820, 1000};

    /** Item ids each shop sells, by GameData.shopIndex. */
    public static int[][] shopItems = {{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, {7, 8, 12}};
}
