package app.model;

/**
 * Style of lyric text: text size and line height in sp and the colour of the highlighted line.
 * LyricConfig fills it from the settings.
 */
public class LyricStyle {
    public int textSize;
    public int lineHeight;
    public int color;
}
