/**
 * Short remarks, numbered after the side stories; lines as in MainRecords.
 */
public final class ExtraRecords {
    static short[][] records = {{-1, 0, 130, -1, 0}};
}
