/*
 * Groups lyric text lines with an integer offset and a title.
 */
package app.model;

public final class Lyric {
    public String[] lines;
    public int offset;
    public String title;
}
