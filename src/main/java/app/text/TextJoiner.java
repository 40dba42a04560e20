package app.text;

/**
 * String concatenation helper: appends the two parts to the builder and returns the text.
 */
public final class TextJoiner {
    public static String join(StringBuilder builder, String first, String second) {
        builder.append(first);
        builder.append(second);
        return builder.toString();
    }
}
