/**
 * Side stories' dialogues, numbered after the main ones; lines as in MainRecords.
 */
public final class SideRecords {
    static short[][] records = {{3, 0, 120, 113, 0, 0x404, 0, 121, -1, 0}};
}
