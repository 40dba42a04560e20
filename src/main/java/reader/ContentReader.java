package reader;

/**
 * The parsed body of a reply (null when it could not be parsed).
 */
public final class ContentReader {
    public final Object value;

    public ContentReader(Object value) {
        this.value = value;
    }
}
