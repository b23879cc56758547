/**
 * The main story's dialogues. Each line is 5 shorts: portrait sheet 0..7 in the low byte
 * (negative for none, 0x400 to show it on the right, mirrored), portrait frame, text id,
 * speaking person's id or -1, the speaker's animation frame.
 */
public final class MainRecords {
    /**
     * Lines run back to back in one row, so a 20-short row holds four lines. 0x401 is sheet 1
     * shown on the right.
     */
    static short[][] records = {
            {0, 0, 100, 100, 0, 0x401, 0, 101, -1, 0, 0, 1, 102, 100, 1, 0x401, 1, 103, -1, 0},
            {2, 0, 110, -1, 0, -1, 0, 111, -1, 0}};
}
