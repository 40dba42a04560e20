package text;

/**
 * String joining helper.
 */
public abstract class Strings {
    /**
     * Appends both strings to the builder and returns its text.
     */
    public static String concat(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
