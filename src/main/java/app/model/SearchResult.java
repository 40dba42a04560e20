package app.model;

/**
 * Holds a keyword, its label, a position and a selection flag.
 */
public final class SearchResult {
    public String keyword;
    public String label;
    public int position;
    public boolean selected;
}
