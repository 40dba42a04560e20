/*
 * Serializable search entry with keyword, label, integer position and selection flag.
 */
package app.model;

public final class SearchResult implements java.io.Serializable {
    public String keyword;
    public String label;
    public int position;
    public boolean selected;
}
