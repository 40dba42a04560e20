package text;

/**
 * Query and search type ids count from 1 (1 music, 2 artist, 3 album, 4 folder, 5 favourite);
 * ordinal gives the 0-based position used by the switches.
 */
public final class StringUtils {
    private StringUtils() {
    }

    public static int ordinal(int typeId) {
        return typeId - 1;
    }
}
