package app.util;

/**
 * String building shortcut: a StringBuilder that already holds the two given parts.
 */
public final class StringUtils {
    public static StringBuilder concat(String first, String second) {
        StringBuilder builder = new StringBuilder();
        builder.append(first);
        builder.append(second);
        return builder;
    }
}
